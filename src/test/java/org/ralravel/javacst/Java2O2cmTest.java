package org.ralravel.javacst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.ralravel.javacst.ProgramRun.*;

import java.io.File;

import org.junit.Test;

/**
 * Java2O2cm: the same process, silent, from the home directory, its base.dir set by a
 * configuration file.
 */
public class Java2O2cmTest {

	@Test
	public void processesADirectorySilently() throws Exception {
		File home = tempDir();
		File dir = tempDir();
		write(home, ".stc/conf/javacst.properties", "base.dir=" + dir.getPath() + "\n");
		write(dir, "java/Counter.java", read(new File(HOME, "example/java/Counter.java")));
		ProgramRun r = run(HOME, home, "org.ralravel.javacst.Java2O2cm", new File(dir, "java").getPath());
		assertEquals(r.output, 0, r.status);
		assertEquals("", r.output.trim());
		assertTrue(new File(dir, "build/class/Counter.class").exists());
		assertTrue(new File(dir, "build/tclass/Counter.class").exists());
	}

	@Test
	public void printsTheHelpWithoutArgument() throws Exception {
		ProgramRun r = run(HOME, tempDir(), "org.ralravel.javacst.Java2O2cm");
		assertEquals(0, r.status);
		assertTrue(r.output, r.output.contains("-sov"));
	}
}
