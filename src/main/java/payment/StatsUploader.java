/*
 * Runs on a background thread started by Statistics.endSession: it appends the finished session to
 * any sessions saved in the cache file, gzips the whole array, and posts it as JSON when a network
 * is connected. A 200 response deletes the saved file if one existed; an IO failure while sending,
 * or no network, writes the combined compressed array back to disk so it goes out with a later
 * session. A non-200 response leaves the file as it was.
 */
package payment;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.DebugLog.Logger;
import app.network.HttpRequester;

final class StatsUploader implements Runnable {
	final JSONObject sessionData;
	final Context appContext;
	final File dataDir;

	StatsUploader(File dataDir, JSONObject sessionData, Context appContext) {
		this.dataDir = dataDir;
		this.sessionData = sessionData;
		this.appContext = appContext;
	}

	@Override
	public void run() {
		// Checked once up front; this flag later decides whether the file is deleted after a
		// successful send.
		boolean dataFileExists = new File(dataDir, Statistics.sessionFileName)
				.exists();
		byte[] compressed;
		try {
			JSONArray data;
			if (dataFileExists)
				data = Statistics.loadEvents(new File(dataDir,
						Statistics.sessionFileName));
			else
				data = new JSONArray();
			// Appending puts the newest session last and the oldest at index 0, which is the one
			// loadEvents trims first.
			data.put(data.length(), sessionData);
			compressed = Statistics.compress(data.toString());
		} catch (JSONException e) {
			// A JSON or compression failure drops this session and leaves the saved file
			// untouched.
			Logger.warning("Statistics: Exception while creating final JSON");
			return;
		} catch (IOException e) {
			Logger.warning("Statistics: Exception while compressing final JSON");
			return;
		}

		if (Statistics.isNetworkConnected(appContext)) {
			Logger.debug("network available, prepare sending");
			HttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			// Connect timeout of 10 seconds and read timeout of 5 seconds, both in milliseconds.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);

			HttpClientParams.setRedirecting(httpParams, true);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			Uri.Builder uri = HttpRequester.uriBuilder("https://statistics.example/");
			uri.appendPath("api");
			uri.appendPath("v1");
			uri.appendPath("in-app");
			uri.appendPath("android.json");
			String url = uri.build().toString();
			Logger.debug("sending wutlar session to " + url);
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-Type", "application/json");
			// The body is the gzip bytes, and this header tells the server to inflate them before
			// parsing the JSON.
			httpPost.addHeader("Content-Encoding", "gzip");
			httpPost.setEntity(new ByteArrayEntity(compressed));
			try {
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					Logger.debug("Data sent");
					if ((dataFileExists)
							&& (!new File(dataDir, Statistics.sessionFileName)
									.delete()))
						Logger.warning("Statistics: could not delete data on disk");
				}
			} catch (IOException e) {
				// The bytes already include the older saved sessions, so overwriting the file
				// keeps them all.
				Statistics.saveToDisk(compressed, dataDir);
			}
		} else {
			Statistics.saveToDisk(compressed, dataDir);
		}
	}
}
