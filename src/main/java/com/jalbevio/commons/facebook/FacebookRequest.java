/*
 * Describes one Graph API call: a path, optional query parameters, an HTTP method that defaults to
 * GET, and a listener for the result. The Builder fills a single instance and returns it from
 * build(), and setListener lets the listener be swapped after building.
 */
package com.jalbevio.commons.facebook;

import java.util.Map;

public class FacebookRequest {
	private String path;
	private Map<String, String> parameters;
	/**
	 * Stays GET unless the builder overrides it; FacebookManager's request for the me path relies
	 * on this default.
	 */
	private String httpMethod = "GET";
	private FacebookRequestListener listener;
	
	public static class Builder {
		private final FacebookRequest request = new FacebookRequest();
		
		public Builder path(String path) {
			request.path = path;
			return this;
		}

		public Builder parameters(Map<String, String> parameters) {
			request.parameters = parameters;
			return this;
		}
		
		public Builder httpMethod(String httpMethod) {
			request.httpMethod = httpMethod;
			return this;
		}
		
		public Builder listener(FacebookRequestListener listener) {
			request.listener = listener;
			return this;
		}

		public FacebookRequest build() {
			return request;
		}
	}

	public String getPath() {
		return path;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public FacebookRequestListener getListener() {
		return listener;
	}

	public void setListener(FacebookRequestListener listener) {
		this.listener = listener;
	}

	
}
