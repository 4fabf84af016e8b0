package com.jalbevio.commons.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalbevio.commons.server.StandIn;

import java.util.Map;

import backendserver.BackendServer;

import org.junit.Test;

public class CrashReportTest {

	@Test
	public void crashReportArrivesInTheCompanyDatabase() throws Exception {
		BackendServer server = StandIn.start();
		// The report is sent in the background, so the test polls the server for it instead of
		// reading it at once.
		CrashReporter.logException(new IllegalStateException("boom"), false);
		// Database "sample-company-project" is the project named in jalbevio-google-services.json.
		StandIn.await("a crash report arrives", () -> !server.documentIds("sample-company-project", "crashes").isEmpty());
		String id = server.documentIds("sample-company-project", "crashes").get(0);
		Map<String, Object> report = server.getDocument("sample-company-project", "crashes/" + id);
		Map<?, ?> exception = (Map<?, ?>) report.get("exception");
		assertEquals(IllegalStateException.class.getName(), exception.get("class"));
		assertEquals("boom", exception.get("message"));
		// The server sets the time, so its value is not known here and only its presence is
		// checked.
		assertNotNull("the server sets the time", report.get("createdAt"));
	}
}
