package com.jalbevio.wordsnack.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DesktopStartTest {

	/**
	 * Runs the probe class's main in a child JVM under Xvfb as a new player (a fresh user.home), with
	 * the JVM options and arguments given, working in <home>/run/dir; returns what it printed.
	 */
	public static String runProbe(Class<?> probe, List<String> jvmOptions, String... args) throws Exception {
		// A fresh temp home on every call, so each run is a new player.
		return runProbe(Files.createTempDirectory("wordsnack-home").toFile(), probe, jvmOptions, args);
	}

	public static String runProbe(File home, Class<?> probe, List<String> jvmOptions, String... args) throws Exception {
		// -a lets xvfb-run pick a free display. The virtual screen is 1280x1024 with 24-bit
		// colour.
		List<String> command = new ArrayList<>(List.of("xvfb-run", "-a", "-s", "-screen 0 1280x1024x24",
				System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-Duser.language=en"));
		command.addAll(jvmOptions);
		String probeShots = System.getProperty("probe.shots");
		if (probeShots != null) command.add("-Dprobe.shots=" + probeShots);
		// Uses Surefire's test class path when run under it, otherwise the JVM's own.
		command.addAll(List.of("-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), probe.getName()));
		command.addAll(Arrays.asList(args));
		File dir = new File(home, "run/dir");
		dir.mkdirs();
		// stderr is merged so crashes show in the returned output.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// Reads everything before waitFor, so the child never blocks on a full pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}

	/** The first line that starts with the prefix, or the whole output when none does. */
	public static String line(String output, String prefix) {
		// Falls back to the whole output so a failed assertion shows everything the probe printed.
		return output.lines().filter(l -> l.startsWith(prefix)).findFirst().orElse(output);
	}

	/** A new player's desktop start (under Xvfb) goes from the start screen to level 1: 3 words, wheel C, A, T. */
	@Test
	public void desktopStartReachesLevelOne() throws Exception {
		String line = line(runProbe(DesktopStartProbe.class, List.of()), "LEVEL_SCREEN");
		assertTrue(line, line.startsWith("LEVEL_SCREEN level=1 words=3 wheel="));
		// 6 is the length of "wheel=". The letters are sorted because the wheel's order can vary.
		char[] wheel = line.substring(line.indexOf("wheel=") + 6).trim().toCharArray();
		Arrays.sort(wheel);
		assertEquals("ACT", new String(wheel));
	}
}
