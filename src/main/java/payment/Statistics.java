/*
 * Collects analytics for one session at a time in a static JSON object: startSession builds it
 * with an empty event list under "l" and device and app info under "i", logEvent appends
 * timestamped events, addParam adds keys to the info, and endSession hands the finished object to
 * a StatsUploader thread. A session must be started before events or params are recorded;
 * otherwise they are logged as ignored. Unsent sessions are kept on disk as a gzip-compressed JSON
 * array of sessions, read and written through loadEvents, compress, decompress and saveToDisk. The
 * enabled flag gates every public recording call.
 */
package payment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.DebugLog.Logger;
import app.network.DeviceUtils;
import app.network.DeviceUtils.OperatorInfo;

public class Statistics {
	/**
	 * Set to true here and not changed in this file; when false, the recording methods do nothing.
	 */
	private static boolean enabled = true;
	/**
	 * The session being built; null before startSession, after endSession, or when building it
	 * failed.
	 */
	private static JSONObject session;
	/**
	 * Name of the cache file holding sessions not yet uploaded; StatsUploader uses the same name.
	 */
	static String sessionFileName = "session-data.file";
	/**
	 * Cached result of getApkSource; a null result is computed again on the next call.
	 */
	private static String apkSource = null;
	/**
	 * Lookup for digitAt: indexes 0 to 25 give A to Z and 26 to 35 give 0 to 9; e.g. index 26 is
	 * '0'.
	 */
	private static char[] digitChars = new char[] { 'A', 'B', 'C', 'D', 'E',
			'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
			'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9' };

	/**
	 * Replaces any current session, so events already in it are dropped without being uploaded.
	 */
	public static void startSession(Context context) {
		if (enabled) {
			session = new JSONObject();
			try {
				session.put("l", new JSONArray());
				session.put("i", createSessionInfo(context));
			} catch (JSONException e) {
				Logger.error("Statistics: Error while starting session", e);
				// A half-built session is discarded so later calls see no session.
				session = null;
			}
		}
	}

	public static void logEvent(String event) {
		// Records the event with an empty parameter map.
		logEvent(event, new Hashtable());
	}

	public static void logEvent(String event, Map params) {
		if (enabled) {
			if (session != null) {
				try {
					// A JSONException here leaves only this event out; the session keeps the
					// earlier ones.
					JSONObject evt = new JSONObject();
					evt.put("p", new JSONObject(params));
					evt.put("ts", System.currentTimeMillis());
					evt.put("e", event);
					session.getJSONArray("l").put(evt);
				} catch (JSONException e) {
					Logger.warning("Statistics: Error while adding event "
							+ event + ", " + e);
				}
			} else {
				Logger.error("Statistics: Event " + event
						+ " was ignored, session isn't started.");
			}
		}
	}

	/**
	 * Adds or replaces a key in the session info; putOpt skips the put when key or value is null.
	 * With no session, getJSONObject is called on null and the NullPointerException is caught and
	 * logged.
	 */
	public static void addParam(String key, Object value) {
		if (enabled) {
			try {
				session.getJSONObject("i").putOpt(key, value);
			} catch (JSONException e) {
				Logger.warning("Statistics: Error while adding param " + key
						+ "=" + value);
			} catch (NullPointerException e) {
				Logger.error("Statistics: Can't add parameter " + key
						+ ", session isn't started.");
			}
		}
	}

	public static void endSession(Context context) {
		if (enabled) {
			if (session != null) {
				// The session is detached before the thread starts, so the uploader alone owns
				// this object and later events need a new startSession.
				JSONObject data = session;
				File cacheDir = context.getCacheDir();
				session = null;
				// Disk and network work run on a new thread, off the caller's thread.
				new Thread(new StatsUploader(cacheDir, data, context)).start();
			} else
				Logger.error("Statistics: session isn't started, "
						+ "endSession was ignored.");
		}
	}

	/**
	 * Reads the whole file, gunzips it and parses a JSON array of sessions; any IO or parse error
	 * yields an empty array, so an unreadable file counts as no saved sessions.
	 */
	static JSONArray loadEvents(File dataFile) {
		FileInputStream input = null;
		ByteArrayOutputStream output = null;
		byte[] buffer;
		JSONArray result;
		try {
			input = new FileInputStream(dataFile);
			output = new ByteArrayOutputStream();
			buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = input.read(buffer)) != -1)
				output.write(buffer, 0, bytesRead);
			String jsonText = decompress(output.toByteArray());
			// Empty decompressed text gives an empty array instead of a parse error.
			if (jsonText.length() > 0) {
				result = new JSONArray(jsonText);
				JSONArray array;
				// Once more than 100 sessions are stored, drop the oldest one
				if (result.length() > 100) {
					array = new JSONArray();
					// Copying starts at index 1, skipping the first and oldest entry; e.g. 101
					// stored entries become 100.
					for (int i = 1; i < result.length(); i++)
						array.put(array.length(), result.get(i));
					result = array;
				}
			} else
				result = new JSONArray();
			return result;
		} catch (IOException e) {
			Logger.error("IO exception while loading saved statistics.", e);
			return new JSONArray();
		} catch (JSONException e) {
			Logger.error("Can't parse saved statistics.", e);
			return new JSONArray();
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					Logger.error("Statistics: Error closing a stream.", e);
				}
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
					Logger.error("Statistics: Error closing a stream.", e);
				}
		}
	}

	/**
	 * A null active network counts as offline, as does one that exists but is not connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null) && (activeNetwork.isConnected());
	}

	/**
	 * Overwrites the cache file with bytes that are already compressed; failures are only logged.
	 */
	static void saveToDisk(byte[] data, File dataDir) {
		Logger.debug("writing statistics data to disk");
		try {
			File statistics = new File(dataDir, sessionFileName);
			FileOutputStream output = new FileOutputStream(statistics);
			output.write(data);
			output.close();
		} catch (FileNotFoundException e) {
			Logger.warning("Statistics: FileNotFoundException while writing" +
					" JSON to disk");
			return;
		} catch (IOException e) {
			Logger.warning("Statistics: IOException while writing JSON to" +
					" disk");
		}
	}

	/**
	 * Gzips the string's UTF-8 bytes; closing the gzip stream before reading the buffer flushes
	 * the remaining data and writes the gzip trailer.
	 */
	static byte[] compress(String string) throws IOException {
		byte[] compressed;
		// The string length is only an initial capacity hint for the buffer.
		ByteArrayOutputStream output = new ByteArrayOutputStream(string
				.length());
		GZIPOutputStream gos = new GZIPOutputStream(output);
		gos.write(string.getBytes("UTF8"));
		gos.close();
		compressed = output.toByteArray();
		output.close();
		return compressed;
	}

	/**
	 * Inverse of compress: reads the gzip data 64 bytes at a time into memory.
	 */
	private static String decompress(byte[] data) throws IOException {
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		GZIPInputStream gzip = new GZIPInputStream(input);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		int bytesRead;
		while ((bytesRead = gzip.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
		gzip.close();
		input.close();
		// Decode all bytes at once so multi-byte characters split across reads stay intact
		return output.toString("UTF8");
	}

	/**
	 * Reads the modification time of the manifest entry inside the installed APK and turns it into
	 * a three-character tag, cached in apkSource.
	 */
	public static String getApkSource(Context context) {
		if (apkSource == null)
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), 0);
				GregorianCalendar gc = new GregorianCalendar();
				ZipFile zf = new ZipFile(ai.sourceDir);
				ZipEntry ze = zf.getEntry("AndroidManifest.xml");
				// getEntry returns null when the entry is absent; the exception that follows is
				// caught below and leaves apkSource null.
				long time = ze.getTime();
				zf.close();
				// Worked example in the device's default time zone: a manifest time of 5 February
				// 2002 at 00:07:10 gives second 10/2=5 'F', date 5-1=4 'E', minute 7 'H', so
				// "FEH".
				gc.setTime(new Date(time));
				// The source tag is encoded in the manifest timestamp, which is only valid in February 2002
				if ((gc.get(Calendar.YEAR) != 2002)
						|| (gc.get(Calendar.MONTH) != 1))
					apkSource = null;
				else
					apkSource = new String(new char[] {
							digitAt(gc.get(Calendar.SECOND) / 2),
							digitAt(gc.get(Calendar.DATE) - 1),
							digitAt(gc.get(Calendar.MINUTE)) });
			} catch (Exception e) {
				Logger.error("getApkSource", e);
				apkSource = null;
			}
		// Null when the manifest time falls outside February 2002 or reading it failed.
		return apkSource;
	}

	/**
	 * Indexes outside the table become '_'; e.g. minute 40 gives '_' because the table has 36
	 * entries.
	 */
	private static char digitAt(int i) {
		char result;
		if ((i < 0) || (i >= digitChars.length))
			result = '_';
		else
			result = digitChars[i];
		return result;
	}

	/**
	 * Builds the info object stored under "i": the tag, build fields, device and locale data,
	 * screen size, operator, phone and feature flags.
	 */
	private static JSONObject createSessionInfo(Context context)
			throws JSONException {
		JSONObject data = new JSONObject();
		String apkSource = getApkSource(context);
		String secure = "2-o";
		data.put("src", apkSource);
		data.put("v", "9.1");

		// With secure = "2-o" this branch is skipped, "b" becomes "2", and only the "-o" pattern
		// matches, setting the plugin name.
		if (secure.matches("[0-9]{1,3}")) {
			data.put("b", secure);
			data.put("plugin", JSONObject.NULL);
		} else {
			// Drops the last two characters, a dash and one letter; a suffix matching none of the
			// patterns leaves "plugin" unset.
			data.put("b", new String(secure.substring(0, secure.length() - 2)));
			if (secure.matches("[0-9]{1,3}-c"))
				data.put("plugin", "corona");
			if (secure.matches("[0-9]{1,3}-m"))
				data.put("plugin", "marmalade");
			if (secure.matches("[0-9]{1,3}-u"))
				data.put("plugin", "unity");
			if (secure.matches("[0-9]{1,3}-o")) {
				data.put("plugin", "OpenIAB");
			}
		}
		
		data.put("ts", System.currentTimeMillis());
		data.put("d", false);
		data.put("brand", android.os.Build.BRAND);
		data.put("model", android.os.Build.MODEL);
		data.put("android", android.os.Build.VERSION.RELEASE);
		String androidId = Settings.Secure.getString(context
				.getContentResolver(), "android_id");
		data.put("android id", androidId);
		data.put("package", context.getPackageName());
		Object installerPackage = getInstallerPackage(context);
		// JSONObject.NULL keeps the key present, since put with a null value would remove it.
		if (installerPackage == null)
			installerPackage = JSONObject.NULL;
		data.put("installer", installerPackage);
		data.put("locale", context.getResources().getConfiguration().locale
				.toString());
		int w;
		int h;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		// Display.getSize exists from API 13; older devices use the width and height getters.
		if (android.os.Build.VERSION.SDK_INT >= 13) {
			wm.getDefaultDisplay().getSize(size);
			w = size.x;
			h = size.y;
		} else {
			Display dp = wm.getDefaultDisplay();
			w = dp.getWidth();
			h = dp.getHeight();
		}
		data.put("scw", w);
		data.put("sch", h);
		OperatorInfo operatorInfo = DeviceUtils.getOperatorInfo(context);
		data.put("mcc", operatorInfo.getMcc());
		data.put("mnc", operatorInfo.getMnc());
		data.put("sim", DeviceUtils.hasSimCard(context));
		data.put("tablet", DeviceUtils.isTablet(context));
		// "msisdn" records only whether a number is known; the number itself goes under "phone
		// number", or JSONObject.NULL when empty.
		boolean hasPhoneNumber = !TextUtils.isEmpty(DeviceUtils
				.getPhoneNumber(context));
		data.put("msisdn", hasPhoneNumber);
		data.put("phone number", hasPhoneNumber ? DeviceUtils
				.getPhoneNumber(context) : JSONObject.NULL);
		data.put("user id", DeviceUtils.getUserId(context));
		data.put("network", DeviceUtils.getNetworkType(context));
		data.put("nfc", hasSystemFeature2(context, "android.hardware.nfc"));
		data.put("telephony", hasSystemFeature2(context,
				"android.hardware.telephony"));

		data.put("brc", PaymentApi.isBroadcastEnabled(context));
		return data;
	}

	/**
	 * Reports whether the device declares the named hardware feature.
	 */
	private static boolean hasSystemFeature2(Context context, String featureName) {
		return context.getPackageManager().hasSystemFeature(featureName);
	}

	private static String getInstallerPackage(Context context) {
		String packageName = context.getPackageName();
		return context.getPackageManager().getInstallerPackageName(packageName);
	}
}
