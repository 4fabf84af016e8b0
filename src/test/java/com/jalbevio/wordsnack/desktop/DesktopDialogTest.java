package com.jalbevio.wordsnack.desktop;

import static com.jalbevio.wordsnack.desktop.DesktopStartTest.runProbe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Dialog jobs and developer tools through the running desktop game (DesktopDialogProbe), against
 * the backend stand-in.
 */
public class DesktopDialogTest {

	private static String report(String output, String name) {
		return DesktopStartTest.line(output, "REPORT " + name + "=").replace("REPORT " + name + "=", "");
	}

	@Test
	public void settingsRun() throws Exception {
		String out = runProbe(DesktopDialogProbe.class, List.of("-D" + DesktopLauncher.TEXT_INPUT_PROPERTY + "=SNACK50"), "settings");
		System.out.println(out);
	}

	@Test
	public void shopRun() throws Exception {
		String out = runProbe(DesktopDialogProbe.class, List.of(), "shop");
		System.out.println(out);
	}

	@Test
	public void rewardsRun() throws Exception {
		String out = runProbe(DesktopDialogProbe.class, List.of(), "rewards");
		System.out.println(out);
	}
}
