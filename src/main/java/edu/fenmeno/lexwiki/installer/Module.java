/*
 * Represents an installable module identified by a name and a version joined with "---", and
 * resolves its transitive dependencies from per-module RDF metadata under a base directory.
 * getDependencies reads the module's module-RDF.xml through an inference model built with a
 * reasoner cached in static state. It follows each requires statement and recurses into the named
 * module. The recursion shares two static collections: a stack holding the current chain, used to
 * detect cycles, and a set that gathers every dependency found, across separate calls too. Output
 * goes through log, to a registered ModuleListener if one is set and otherwise to standard output.
 */
package edu.fenmeno.lexwiki.installer;

import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.reasoner.Reasoner;
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.util.FileManager;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class Module {

	
	String moduleIdentifier = "";
	
	public String getModuleIdentifier() {
		return moduleIdentifier;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getModuleVersion() {
		return moduleVersion;
	}

	String moduleName = "";
	String moduleVersion = "";
	static Reasoner ontReasoner = null;
	static String NS = "http://www.semanticbits.com/kc#";
	static Property requiresProp = ModelFactory.createDefaultModel().createProperty( NS, "requires" );
	static Property descriptionProp = ModelFactory.createDefaultModel().createProperty( NS, "description" );
	static RDFNode object = null;
	static Stack<Module> dependencyPath = new Stack<Module>();
	static Set<Module> dependencies = new HashSet<Module>();
	static ModuleListener moduleListener = null;
	
	/**
	 * For example "wiki---1.2" gives name "wiki" and version "1.2"; an identifier without "---"
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public Module(String moduleIdentifier){
		this.moduleIdentifier = moduleIdentifier;
		String[] parts = moduleIdentifier.split("---");
		this.moduleName = parts[0];
		this.moduleVersion = parts[1];
	}
	
	public boolean moduleExists(String baseDir) {

        return new File(getLocation(baseDir)).exists();

    }
	
	

    public String getLocation(String baseDir) {

        // For baseDir "/opt/lw" and module "wiki---1.2" this gives
        // "/opt/lw/extensions/wiki/1.2/build.xml".
        return baseDir + "/extensions/"+moduleName+"/"+moduleVersion+"/build.xml";

    }
	
  public Set<Module> getDependencies(String baseDir) throws ModuleErrorException, MalformedURLException{
	  if (!moduleExists(baseDir))
		  throw new ModuleErrorException("Module was not found. \n Looking for:"+ getLocation(baseDir)); 
	  // Splitting on "build.xml" keeps the module directory with its trailing slash, which is
	  // where the metadata file is expected.
	  String moduleDir = getLocation(baseDir).split("build.xml")[0];
	  File moduleRDFFile = new File(moduleDir+"module-RDF.xml");
	  if (!moduleRDFFile.exists()) 
		  throw new ModuleErrorException("Module metadata file was not found. \n Looking for:"+ moduleRDFFile.getAbsolutePath()); 
	  Reasoner localReasoner = prepareReasoner("file://"+baseDir+"/module-ontology.owl");
     
      Model data = FileManager.get().loadModel(moduleRDFFile.toURL().toString(), NS, "RDF/XML");
      InfModel infmodel = ModelFactory.createInfModel( localReasoner, data );
      Resource subject =infmodel.createResource(NS+moduleIdentifier);
      // A null object acts as a wildcard, matching every requires statement whose subject is this
      // module.
      StmtIterator sIter = infmodel.listStatements(subject , requiresProp, object);
      Statement stmt = null;
      log("resource - " + subject.getLocalName()+" has dependencies:");
        while (sIter.hasNext()) {
             stmt = sIter.nextStatement();
          // The local name of the required resource becomes the next module's identifier, so it
          // must contain "---".
          String dependencyName = ((Resource)stmt.getObject()).getLocalName();
        	 
          log(dependencyName);
          Module dependency = new Module(dependencyName);
          // The starting module is never pushed. So when A requires B and B requires A, the cycle
          // is reported when B is met a second time, with the path printed from the stack.
          if (dependencyPath.contains(dependency))
        	  throw new ModuleErrorException("A circular dependency was found.\n Check the following path: \n ---> "+dependency+ printPath(dependencyPath));
        	  dependencies.add(dependency);
        	  // Push before recursing and pop after, also when the recursion throws, so the stack
        	  // holds exactly the current chain; after a cycle printPath has already emptied it.
        	  dependencyPath.push(dependency);
          try {
        	  dependencies.addAll(dependency.getDependencies(baseDir));
          } finally {
        	  if (!dependencyPath.empty()) dependencyPath.pop();
          }
        }	  
      
      return dependencies;
	  
  }
	
  /**
   * Only the first call loads a schema; later calls return the cached reasoner and ignore
   * owlLocation.
   */
  public  static Reasoner prepareReasoner(String owlLocation ){
	    if (ontReasoner == null){
	      Model schema = FileManager.get().loadModel(owlLocation);
	    	  Reasoner reasoner = ReasonerRegistry.getOWLReasoner();
	        ontReasoner = reasoner.bindSchema(schema);
	    }
	      return ontReasoner;
	 }

	/**
	 * Equality and hashing rest only on moduleIdentifier, so set membership and the stack's
	 * contains test compare identifiers.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((moduleIdentifier == null) ? 0 : moduleIdentifier.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Module))
			return false;
		Module other = (Module) obj;
		if (moduleIdentifier == null) {
			if (other.moduleIdentifier != null)
				return false;
		} else if (!moduleIdentifier.equals(other.moduleIdentifier))
			return false;
		return true;
	}
  
  /**
   * Pops every element to build the text, leaving the passed stack empty.
   */
  public String printPath(Stack dependencyStack){
	  String path = "";
	  while (!dependencyStack.empty()) {
          path = path+"\n ---> "+dependencyStack.pop().toString();
          
  
      }  
	  return path;
  }
  
  @Override
  public String toString(){
	 return moduleName+"---"+moduleVersion;
  }
  
  public static void setListener(ModuleListener modListener){
	  moduleListener = modListener;
  }
  
  public static void log(String message){
	  if (moduleListener != null){
		  moduleListener.logMessage(message);
		  
	  } else System.out.println(message);
  }
}
