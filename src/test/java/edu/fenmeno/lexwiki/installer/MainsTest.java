/*
 * Tests two command-line entry points by capturing what they print to standard output. output
 * swaps System.out for a UTF-8 buffer, runs the entry point, puts the old stream back even when
 * the run throws, and returns the captured text. write creates each input file in a temporary
 * folder that is new for every test. One test checks the requirements listed for a module, and the
 * other checks how bulleted category lines are turned into page names.
 */
package edu.fenmeno.lexwiki.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	interface Main {
		void run(String[] args) throws Exception;
	}

	String output(Main main, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			main.run(args);
		} finally {
			// System.out is shared by the whole JVM, so restoring it in finally keeps a failing
			// entry point from leaving later output going into this buffer.
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	File write(String name, String text) throws Exception {
		File f = folder.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void dependencyManagerListsAssertedAndInferredRequirements() throws Exception {
		String kc = "http://www.semanticbits.com/kc#";
		File data = write("module-RDF.xml", "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
				+ " xmlns:kc='" + kc + "'>"
				+ "<rdf:Description rdf:about='" + kc + "a---1.0'><kc:requires rdf:resource='" + kc + "b---1.0'/></rdf:Description>"
				+ "<rdf:Description rdf:about='" + kc + "b---1.0'><kc:requires rdf:resource='" + kc + "c---1.0'/></rdf:Description>"
				+ "</rdf:RDF>");
		String out = output(DependencyManager::main, "module-ontology.owl", data.getPath());
		// The text is cut from a's header to the first blank line, so only a's entries are
		// checked; c---1.0 is reached only through b, so finding it shows an inferred requirement.
		String block = out.substring(out.indexOf("Module: a---1.0"));
		block = block.substring(0, block.indexOf("\n\n"));
		assertTrue(out, block.contains("-- b---1.0"));
		assertTrue(out, block.contains("-- c---1.0"));
	}

	@Test
	public void parseTemplatePrintsCategoryLines() throws Exception {
		// The blank line adds nothing, and the member count after a name is dropped, as in "Genes
		// (12 members)" becoming "Category:Genes".
		File list = write("categories.txt", "  *   Genes (12 members)\n\n  *   Proteins\n");
		String out = output(parseTemplate::main, list.getPath());
		assertEquals("Category:Genes\nCategory:Proteins", out.trim());
	}
}
