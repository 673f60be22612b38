/*
 * Loads an OWL schema and an RDF/XML module description, taken from the first two arguments or
 * from fixed default paths, and binds Jena's OWL reasoner to the schema to build an inference
 * model. It then prints the local name of every subject in that model. For each subject carrying
 * the kc requires property, it also prints the local names of the resources it requires. Only the
 * static main does work; nothing from the Ant Task base is used.
 */
package edu.fenmeno.lexwiki.installer;

import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.reasoner.Reasoner;
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.util.FileManager;

import org.apache.tools.ant.Task;

public class DependencyManager extends Task {
	
	public static void main(String[] args) throws Exception {	
		
		 //
        // Setup Variables
        // ---------------
        String NS = "http://www.semanticbits.com/kc#";
        
       
        
        //
        // Read the ontology and the RDF/XML file
        // --------------------------------------
        Model schema = FileManager.get().loadModel(args.length > 0 ? args[0] : "file://C:/workspace/lexwiki-installer/module-ontology.owl");
        Model data = FileManager.get().loadModel(args.length > 1 ? args[1] : "file://C:/workspace/lexwiki-installer/module-RDF.xml");
        
        Reasoner reasoner = ReasonerRegistry.getOWLReasoner();
        // bindSchema returns a new reasoner rather than changing this one, so the result must be
        // kept.
        reasoner = reasoner.bindSchema(schema);
        
        // Queries on this model see the statements the reasoner derives from the schema as well as
        // those stated in the data.
        InfModel infmodel = ModelFactory.createInfModel( reasoner, data );
        
        Property requiresProp = infmodel.createProperty( NS, "requires" );
        ResIterator rIter = infmodel.listSubjects();
       
        while (rIter.hasNext() ) {
        	Resource subject = rIter.nextResource();	

        	System.out.println("resource - " + subject.getLocalName() );
           
        }
        	rIter = infmodel.listSubjectsWithProperty(requiresProp);
        	
         while (rIter.hasNext() ) {
         	Resource module = rIter.nextResource();	
         	
         	String s = "\n Module: "+ module.getLocalName()+" has dependencies:\n";
         	 StmtIterator sIter = module.listProperties(requiresProp);
         	while (sIter.hasNext()) {
         		Statement stmt = sIter.nextStatement();
                // A requires value that is a literal rather than a resource throws
                // ClassCastException here.
                Resource dependency = (Resource)stmt.getObject(); 
                
                
               s = s + "\t-- "+ dependency.getLocalName()+"\n";
         	}
         System.out.println(s);
         }
         
         
         
        
	}

}
