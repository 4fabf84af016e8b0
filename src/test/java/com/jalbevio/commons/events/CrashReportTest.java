/*
 * Starts the in-process BackendServer, logs two exceptions through CrashReporter and reads them
 * back from the server's crashes collection. The first call passes false, so the test polls with
 * StandIn.await until a document exists before it checks the exception class, the message and the
 * server-set createdAt. The second passes true and is checked with no wait, so that check holds
 * only if the upload has finished when logException returns.
 */
package com.jalbevio.commons.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.server.StandIn;

import java.util.Map;

import backendserver.BackendServer;

import org.junit.Test;

public class CrashReportTest {

	@Test
	public void crashReportArrivesInTheCompanyDatabase() throws Exception {
		BackendServer server = StandIn.start();
		CrashReporter.logException(new IllegalStateException("boom"), false);
		// Database "sample-company-project" is the project named in jalbevio-google-services.json.
		StandIn.await("a crash report arrives", () -> !server.documentIds("sample-company-project", "crashes").isEmpty());
		// At this point only the boom report has been logged, so the first id in the collection is
		// that report.
		String id = server.documentIds("sample-company-project", "crashes").get(0);
		Map<String, Object> report = server.getDocument("sample-company-project", "crashes/" + id);
		Map<?, ?> exception = (Map<?, ?>) report.get("exception");
		assertEquals(IllegalStateException.class.getName(), exception.get("class"));
		assertEquals("boom", exception.get("message"));
		assertNotNull("the server sets the time", report.get("createdAt"));

		// handleUncaughtException's call: the process exit follows, so the upload must be done.
		CrashReporter.logException(new IllegalStateException("fatal"), true);
		assertTrue("sent before the call returns", server.documentIds("sample-company-project", "crashes").stream().anyMatch(crash ->
				"fatal".equals(((Map<?, ?>) server.getDocument("sample-company-project", "crashes/" + crash).get("exception")).get("message"))));
	}
}
