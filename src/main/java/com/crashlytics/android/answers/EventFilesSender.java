/*
 * Posts the listed event files as one request body, each file's bytes written straight after the
 * previous file's, and reports whether the endpoint answered with a 2xx status. Any IOException,
 * from connecting, copying a file or reading the response, is logged and becomes false, so the
 * caller keeps the files for a later try. The connection is disconnected on every path.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Uploads the gzipped events files in one POST to the analytics endpoint; the files follow each
 * other as members of one gzip stream. True when the endpoint answers with a 2xx status.
 */
class EventFilesSender {
    private final String url;
    private final String instanceIdentifier;

    EventFilesSender(String url, String instanceIdentifier) {
        this.url = url;
        this.instanceIdentifier = instanceIdentifier;
    }

    boolean send(List<File> files) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("X-Instance-Identifier", instanceIdentifier);
            // The output stream is closed before the status is read, which ends the body.
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (File file : files) {
                    try (InputStream in = new FileInputStream(file)) {
                        // Stops at the end of each file, where read returns -1.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
            int status = connection.getResponseCode();
            // For example, 204 counts as sent, while 304 or 500 does not.
            return status >= 200 && status < 300;
        } catch (IOException e) {
            Log.w("Answers", "Failed to send events files", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
