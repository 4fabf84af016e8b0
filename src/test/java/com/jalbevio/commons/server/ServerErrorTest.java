/*
 * Checks how ServerError reads an error reply. The code is read from a JSON number or numeric
 * text, and error is preferred over message. An error value that holds JSON is read as the error
 * itself. A plain-text body gives code 0 and a toString with an "Error: " prefix, and an HTTP
 * status given to the constructor overrides the body's code.
 */
package com.jalbevio.commons.server;

import static org.junit.Assert.assertEquals;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

/**
 * The account managers decide between re-registering and retrying by the code that ServerError
 * reads from an error reply.
 */
public class ServerErrorTest {

	/**
	 * Wraps JSON text as an OkHttp response body, the form that the reply-reading constructors
	 * take.
	 */
	private static ResponseBody body(String text) {
		return ResponseBody.create(MediaType.get("application/json"), text);
	}

	@Test
	public void codeComesFromTheJsonBodyAsNumberOrText() {
		ServerError login = new ServerError(body("{\"code\":3003,\"message\":\"Invalid login or password\"}"));
		assertEquals(3003, login.getCode());
		assertEquals("Invalid login or password", login.getMessage());

		// The String constructor turns the code text "404" into the int 404.
		ServerError text = new ServerError("{\"error\":\"Not found\",\"code\":\"404\"}");
		assertEquals(404, text.getCode());
		assertEquals("error wins over message", "Not found", text.getMessage());
	}

	@Test
	public void errorHoldingJsonIsReadAsTheError() {
		// The error value is itself an escaped JSON object, and its message and code are the ones
		// used.
		ServerError error = new ServerError("{\"error\":\"{\\\"message\\\":\\\"Session expired\\\",\\\"code\\\":3006}\"}");
		assertEquals(3006, error.getCode());
		assertEquals("Session expired", error.getMessage());
	}

	@Test
	public void plainTextBodiesAndHttpStatus() {
		ServerError text = new ServerError("Service unavailable");
		// Text that is not JSON gives code 0.
		assertEquals(0, text.getCode());
		assertEquals("Error: Service unavailable", text.toString());

		// The status 602 replaces the body's code 7, while the message still comes from the body.
		ServerError status = new ServerError(602, body("{\"code\":7,\"message\":\"rejected\"}"));
		assertEquals("the HTTP status replaces the body's code", 602, status.getCode());
		assertEquals("rejected", status.getMessage());
	}
}
