/*
 * Gathers exception, app, user and custom game data into one object, which CrashReporter turns
 * into a map and writes to Firestore. Each part is read when the object is built.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.CommonsConfig;
import com.google.gson.annotations.SerializedName;

import java.io.PrintWriter;
import java.io.StringWriter;

class CrashInfo {

	public final ExceptionInfo exception;
	public final AppInfo app;
	public final UserInfo user;
	public final Object game;

	public CrashInfo(Throwable e) {
		this.exception = new ExceptionInfo(e);
		this.app = new AppInfo();
		this.user = new UserInfo();
		this.game = CommonsConfig.getInstance().getCustomGameInfo();
	}

	public static class ExceptionInfo {

		/**
		 * Gson writes this field as class, which a Java field cannot be named.
		 */
		@SerializedName(value = "class")
		public final String clazz;

		public final String message;

		public final String stackTrace;

		public ExceptionInfo(Throwable e) {
			this.clazz = e.getClass().getName();

			this.message = e.getMessage();

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			this.stackTrace = sw.toString();
		}
	}
}
