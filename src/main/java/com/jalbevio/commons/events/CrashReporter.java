/*
 * Uploads crash reports to the crashes collection of a Firestore database. registerCrashReporter
 * installs a default uncaught-exception handler that sends a report and waits up to five seconds
 * for it. The handler then calls the handler that was set before it and ends the process.
 * logException sends handled exceptions the same way.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.jalbevio.commons.server.firebase.firestore.FirestoreFieldValue;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CrashReporter {

	private static final Object LOCK = new Object();
	/**
	 * In milliseconds; the longest a waiting send can block.
	 */
	private static final long SEND_TIMEOUT = 5000;
	private static boolean exceptionSent;

	private static Thread.UncaughtExceptionHandler defaultUEH;

	public static void registerCrashReporter() {
		// Saved before being replaced, so the earlier handler still runs after the report is sent.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handleUncaughtException(t, e));
	}

	public static void logException(Throwable e, boolean waitForSignOn) {
		sendException(e, waitForSignOn);
	}

	public static void handleUncaughtException(Thread t, Throwable e) {
		e.printStackTrace();
		// Waits for the upload, so the process does not exit before it completes.
		sendException(e, true);

		if (defaultUEH != null) {
			defaultUEH.uncaughtException(t, e);
		}

		// On Android the process is killed by its pid; System.exit runs only if that call returns.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			killAndroid();
		}
		System.exit(0);
	}

	private static void sendException(Throwable e, boolean waitForSignOn) {
		CrashInfo crashInfo = new CrashInfo(e);

		String documentID = Firestore.getTimestampKey(crashInfo.user.id);
		Map<String, Object> data = Firestore.convertDataToMap(crashInfo);
		data.put("createdAt", FirestoreFieldValue.serverTimestamp());
		// The set callback counts this down, so the wait below can end as soon as the write is
		// confirmed.
		CountDownLatch sent = new CountDownLatch(1);
		Firestore.getDatabase("jalbevio")
				.collection("crashes").document(documentID).set(data, (r) -> {
					System.out.println("Crash report sent!");
					sent.countDown();
				});
		if (waitForSignOn) {
			// Bounded, since the answer may be due on the very thread that crashed.
			try {
				// Returns after the callback or after 5000 ms, whichever comes first; an interrupt
				// just ends the wait.
				sent.await(SEND_TIMEOUT, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ignored) {
			}
		}
	}

	public static void killAndroid() {
		try {
			int pid;
			Class<?> processClass = Class.forName("android.os.Process");
			// Found by name, so where the class is absent the exception is caught and printed.
			Method methodMyPid = processClass.getDeclaredMethod("myPid", new Class[0]);
			pid = (Integer) methodMyPid.invoke(null, new Object[0]);

			Method method = processClass.getDeclaredMethod("killProcess", new Class[]{ int.class });
			method.invoke(null, new Object[]{ pid });
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
