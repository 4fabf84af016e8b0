package com.jalbevio.wordsnack.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class DesktopStartTest {

	/** A new player's desktop start (under Xvfb) goes from the start screen to level 1: 3 words, wheel C, A, T. */
	@Test
	public void desktopStartReachesLevelOne() throws Exception {
		File home = Files.createTempDirectory("wordsnack-home").toFile();
		String java = System.getProperty("java.home") + "/bin/java";
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process process = new ProcessBuilder("xvfb-run", "-a", "-s", "-screen 0 1280x1024x24", java,
				"-Duser.home=" + home, "-cp", classPath, DesktopStartProbe.class.getName())
				.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();

		String line = output.lines().filter(l -> l.startsWith("LEVEL_SCREEN")).findFirst().orElse(output);
		assertTrue(line, line.startsWith("LEVEL_SCREEN level=1 words=3 wheel="));
		char[] wheel = line.substring(line.indexOf("wheel=") + 6).trim().toCharArray();
		Arrays.sort(wheel);
		assertEquals("ACT", new String(wheel));
	}
}
