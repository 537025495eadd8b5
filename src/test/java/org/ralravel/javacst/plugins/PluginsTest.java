/*
 * Compiles a recording plugin at run time, writes eight plugin descriptors under conf/plugins in a
 * temporary directory, and runs the program on one source file there. The four enabled
 * descriptors, one per type, share the compiled class and one output file. Each plugin instance
 * appends to that file under its own name. The disabled descriptor and the three broken ones must
 * write nothing, and the run must still end with status 0.
 */
package org.ralravel.javacst.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ralravel.javacst.ProgramRun.*;

import java.io.File;

import javax.tools.ToolProvider;

import org.junit.Test;
import org.ralravel.javacst.ProgramRun;

/**
 * Plugins compiled outside the project, found through their descriptors in a configuration
 * directory, launched and applied once for each of the four types.
 */
public class PluginsTest {

	/**
	 * Each call appends the line "<tag> <text>" to the file named by the out property, in append
	 * mode so that all plugins share that file; launch records its parameter as "map", as
	 * "collection", or as its runtime class's simple name.
	 */
	private static final String RECORDER = "package p;\n"
			+ "import org.ralravel.javacst.plugins.*;\n"
			+ "public class Recorder extends Plugin {\n"
			+ "  public void launch(Object param) { record(\"launch \" + (param instanceof java.util.Map ? \"map\""
			+ "    : param instanceof java.util.Collection ? \"collection\" : param.getClass().getSimpleName())); }\n"
			+ "  public void apply() { record(\"apply\"); }\n"
			+ "  void record(String s) {\n"
			+ "    try (java.io.FileWriter w = new java.io.FileWriter(getPropertyValue(\"out\"), true)) {\n"
			+ "      w.write(getPropertyValue(\"tag\") + \" \" + s + \"\\n\");\n"
			+ "    } catch (java.io.IOException e) { throw new RuntimeException(e); }\n"
			+ "  }\n"
			+ "}\n";

	/**
	 * Returns the written conf/plugins/<name>/stclass-plugin.conf; the name is also the tag
	 * option's default, so each plugin's lines start with its name.
	 */
	private File descriptor(File dir, String name, String type, String state, String mainClass, File classes, File out)
			throws Exception {
		return write(dir, "conf/plugins/" + name + "/stclass-plugin.conf", "<Plugin state=\"" + state + "\">\n"
				+ " <Identity>\n  <Ident name=\"" + name + "\" id=\"" + name + ".id\" role=\"records\"/>\n"
				+ "  <Kind language=\"java\" type=\"" + type + "\"/>\n  <Description>records its calls</Description>\n"
				+ " </Identity>\n"
				+ " <Ressources mainClass=\"" + mainClass + "\">\n  <SourcePath url=\"" + classes.toURI() + "\"/>\n"
				+ " </Ressources>\n"
				+ " <Options>\n  <Option name=\"tag\" type=\"string\" default=\"" + name + "\" comment=\"tag\"/>\n"
				+ "  <Option name=\"out\" type=\"path\" default=\"" + out.getPath() + "\" comment=\"file\"/>\n"
				+ " </Options>\n</Plugin>\n");
	}

	@Test
	public void pluginsOfEachTypeAreLaunchedAndApplied() throws Exception {
		File dir = tempDir();
		File classes = new File(dir, "plugin-classes");
		File src = write(dir, "plugin-src/p/Recorder.java", RECORDER);
		// The test's own class path lets the source resolve Plugin, and a result of 0 from the
		// system compiler means the compile succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), "-d", classes.getPath(), src.getPath()));
		File out = new File(dir, "calls.txt");
		descriptor(dir, "all", "all_classes", "on", "p.Recorder", classes, out);
		descriptor(dir, "main", "main_classes", "on", "p.Recorder", classes, out);
		descriptor(dir, "files", "all_files", "on", "p.Recorder", classes, out);
		descriptor(dir, "file", "file", "on", "p.Recorder", classes, out);
		descriptor(dir, "off", "file", "off", "p.Recorder", classes, out);
		descriptor(dir, "lost", "file", "on", "p.NoSuchPlugin", classes, out);
		descriptor(dir, "stranger", "file", "on", "java.lang.Object", classes, out);
		File badUrl = descriptor(dir, "badurl", "file", "on", "p.Recorder", classes, out);
		// Rewrites the badurl descriptor in place, putting nosuch:x where the class directory's
		// URI was.
		write(badUrl.getParentFile(), badUrl.getName(), read(badUrl).replace(classes.toURI().toString(), "nosuch:x"));
		write(dir, "java/A.java", "public class A {\n}\n");

		ProgramRun r = main(dir, "java/A.java");
		// The broken descriptors have to be reported in the output without failing the run.
		assertEquals(r.output, 0, r.status);
		assertTrue(r.output, r.output.contains("p.NoSuchPlugin"));
		assertTrue(r.output, r.output.contains("not a plugin") && r.output.contains("nosuch:x"));
		String calls = read(out);
		for (String call : new String[] { "all launch collection", "main launch JstClass", "files launch map",
				"file launch JstFile", "all apply", "main apply", "files apply", "file apply" })
			assertTrue(call + " in " + calls, calls.contains(call));
		assertFalse(calls, calls.contains("off "));
		// Four enabled plugins with one launch and one apply each give 8 lines; split drops the
		// empty string after the final newline, so any extra call would change this count.
		assertEquals(calls, 8, calls.split("\n").length);
	}
}
