/*
 * Ant task that reads a module metadata file listing modules by name and version and resolves each
 * module's dependencies through Module. It registers an Ant Path of all their build.xml files
 * under the given reference id. execute first validates the reference and location attributes,
 * then reads the file and collects the modules. It merges each module with its dependencies into
 * one set before building the path. Build files that do not exist are still added to the path, but
 * their locations are gathered into an error message. That message either fails the build or, when
 * a fail property is set, is stored in project properties. The task also acts as Module's
 * listener, so resolution messages reach the Ant log.
 */
package edu.fenmeno.lexwiki.installer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

public class ModulePathBuilder extends Task implements ModuleListener {

    String reference = null;
    String location = null;
    File moduleMetadata = null;
    Path modulePath = null;
    String basedir = null;
    String failProperty  = null;
    String failMessageProperty  = null;
    String errorMsg;
    Set<Module> moduleList = new HashSet<Module>();
    Set<Module> finalList = new HashSet<Module>();
   
    
   // Property setters
    // ----------------
    public void setFailProperty(String failProperty){
    	this.failProperty = failProperty;
    }
    
    public void setFailMessageProperty(String failMessageProperty){
    	this.failMessageProperty = failMessageProperty;
    }
    
    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setLocation(String location) {

        this.location = location;
    }

    /**
     * Besides checking the attributes, this sets moduleMetadata, which execute reads afterwards.
     */
    public void validate() {
        String errMsg = " attribute has been set to null. Need a valid value to proceed.";

        if (reference == null) {

            throw new BuildException("reference" + errMsg);

        }

        if (location == null) {

            throw new BuildException("location" + errMsg);

        }

        moduleMetadata = new File(location);
         if (!moduleMetadata.exists()) {

             throw new BuildException("The file specified by the location attribute does not exist");

       }

    }
    @Override
    public void execute() {
    	 errorMsg = "";
    	validate();
    	basedir = this.getProject().getBaseDir().getPath();
    	   modulePath = new Path(getProject());
        
    	   // Registers this task as Module's static listener, so Module's log calls reach this
    	   // task's Ant log.
    	   Module.setListener(this);
     
        try {
            FileReader fr = new FileReader(moduleMetadata);
            BufferedReader br = new BufferedReader(fr);

            String strLine;
            while ((strLine = br.readLine()) != null) {
                if (strLine.startsWith("#") || (strLine.trim().isEmpty())) {

                    continue;

                }
                // The last character of each line is dropped before parsing, so the line
                // "module.name=wiki module.version=1.2X" yields version "1.2".
                buildModules(strLine.substring(0, (strLine.length() - 1)));

            }
            br.close();
             // Each listed module is added after its dependencies into a set, so a module listed
             // twice or reached through several others appears only once.
             for (Module m:moduleList){
    		   finalList.addAll(m.getDependencies(basedir));
    		   finalList.add(m);
    	   }
    	   
    	 System.out.println("\n Final list of modules to be installed:");
    	   for (Module m:finalList){
    		   System.out.println(m.toString());
    		   Path.PathElement pathElement = modulePath.createPathElement();
    		   String moduleLocation = m.getLocation(basedir);
    		   File f = new File(moduleLocation);
           		if (!f.exists()){ 
           			 errorMsg = errorMsg +"\n "+moduleLocation;
           			
           		}
	           pathElement.setLocation(f);
    	   }
  
        } catch (Exception e) {
            // Any failure, including a ModuleErrorException for a missing module or a cycle, is
            // rethrown as a BuildException and stops the task.
            throw new BuildException(e);

        }
        if (!errorMsg.isEmpty()){
        	if (failProperty == null)
        		throw new BuildException(" Some modules specified in module-metadata.txt were not found.\n "+errorMsg);
        	else {
        		// With a fail property set, the build continues and the path is still registered,
        		// including the missing locations.
        		this.getProject().setProperty(failProperty, "true");
        		this.getProject().setProperty(failMessageProperty, errorMsg);
        	}
        }
        this.getProject().addReference(reference, modulePath);

       log("\n adding path with path id:" + reference);
        log("\n adding path with path value:\n" + modulePath.toString());

    }

    /**
     * Parses a line the same way as buildModules but adds its build.xml straight to modulePath, so
     * execute must already have set modulePath and basedir.
     */
    public void parseLine(String line) { // A line from the module metadata file
        String nameString = "module.name=";
         String versionString = " module.version=";
          String name= line.substring(line.indexOf(nameString) + nameString.length(),
                line.indexOf(versionString));
        String version = line.substring(line.indexOf(versionString) + versionString.length());
        
              
        Path.PathElement pathElement = modulePath.createPathElement();
        String moduleLocation = basedir+"/extensions/"+name+"/"+version+"/build.xml";

        File f = new File(moduleLocation);
        if (!f.exists()){ 
           errorMsg = errorMsg +"\n "+moduleLocation;
          
        }
       pathElement.setLocation(f);
       
    }
    public void buildModules(String line) { // A line from the module metadata file
        String nameString = "module.name=";
         String versionString = " module.version=";
          // The name lies between "module.name=" and " module.version=", the second marker
          // including its leading space; a line lacking either marker makes substring throw.
          String name= line.substring(line.indexOf(nameString) + nameString.length(),
                line.indexOf(versionString));
        String version = line.substring(line.indexOf(versionString) + versionString.length());
        moduleList.add(new Module(name+"---"+version));
        
       
    }

	@Override
	public void logMessage(String message) {
		log(message);
		
	}
	
	
    
}
