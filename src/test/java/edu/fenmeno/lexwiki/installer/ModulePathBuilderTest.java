/*
 * Runs the Ant task ModulePathBuilder against an installer tree that writeInstaller builds once in
 * a class-wide temporary folder. Each module gets extensions/<name>/1.0 with a build.xml and a
 * module-RDF.xml: a requires b, which requires c, while x and y require each other. execute runs
 * the task in a fresh Project based on that folder, so the path stored under "modules.path" can be
 * read back. listing writes a one-module list file, and failure returns the BuildException message
 * or fails the test.
 */
package edu.fenmeno.lexwiki.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Module keeps its dependency set, path stack and reasoner for the whole JVM, so every case runs
 * in one installer directory written once.
 */
public class ModulePathBuilderTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static File baseDir;

	@BeforeClass
	public static void writeInstaller() throws IOException {
		baseDir = folder.getRoot();
		// The ontology is copied from the working directory, so the tests must run from the
		// directory that holds module-ontology.owl.
		Files.copy(Paths.get("module-ontology.owl"), new File(baseDir, "module-ontology.owl").toPath());
		module("a", "b");
		module("b", "c");
		module("c", null);
		module("x", "y");
		module("y", "x");
		// norDF has a build file but no module-RDF.xml, so the task finds the module and then
		// stops on its missing metadata.
		write("extensions/norDF/1.0/build.xml", "<project/>");
	}

	static void module(String name, String requires) throws IOException {
		String dir = "extensions/" + name + "/1.0/";
		write(dir + "build.xml", "<project/>");
		// Modules are named by the fragment "#name---1.0", and a requirement points to the same
		// form.
		write(dir + "module-RDF.xml", "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
				+ " xmlns:kc='http://www.semanticbits.com/kc#'><kc:Module rdf:about='#" + name + "---1.0'>"
				+ (requires == null ? "" : "<kc:requires rdf:resource='#" + requires + "---1.0'/>")
				+ "</kc:Module></rdf:RDF>");
	}

	static File write(String name, String text) throws IOException {
		File f = new File(baseDir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	static Project execute(String location) {
		Project project = new Project();
		project.init();
		project.setBaseDir(baseDir);
		ModulePathBuilder task = new ModulePathBuilder();
		task.setProject(project);
		task.setReference("modules.path");
		task.setLocation(location);
		task.execute();
		return project;
	}

	static String listing(String module) throws IOException {
		// The list file holds a comment, a blank line and one "module.name=...
		// module.version=1.0;" entry.
		return write(module + ".txt", "# list\n\nmodule.name=" + module + " module.version=1.0;\n").getPath();
	}

	static String failure(String location) {
		try {
			execute(location);
		} catch (BuildException e) {
			return e.getMessage();
		}
		fail("no BuildException for " + location);
		return null;
	}

	@Test
	public void registersBuildFilesOfListedModuleAndItsDependencies() throws IOException {
		Path path = (Path) execute(listing("a")).getReference("modules.path");
		List<String> files = Arrays.asList(path.list());
		for (String name : new String[] {"a", "b", "c"})
			assertTrue(files.toString(), files.contains(new File(baseDir, "extensions/" + name + "/1.0/build.xml").getPath()));
	}

	@Test
	public void reportsMissingAttributesFilesAndCircularDependencies() throws IOException {
		// A missing location attribute is reported before any file is looked at.
		assertTrue(failure(null).startsWith("location attribute"));
		assertEquals("The file specified by the location attribute does not exist", failure(new File(baseDir, "none.txt").getPath()));
		// No extensions/missing directory exists, so the lookup fails at the module itself.
		assertTrue(failure(listing("missing")).contains("Module was not found"));
		assertTrue(failure(listing("norDF")).contains("Module metadata file was not found"));
		// x requires y and y requires x, so following the requirements comes back to x.
		assertTrue(failure(listing("x")).contains("A circular dependency was found"));
	}
}
