/*
 * Downloads a URL's body into a sibling ".part" file and renames it over the target, so the target
 * only ever receives a complete body. The outcome of the most recent call is kept in one static
 * status shared by every caller, and get's map reports what was written.
 */
package com.bralevio.toyotoshi.webapi;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.cyvabex.maizdroide.core.Logcat;

/**
 * Saves the body of a GET into a file. getStatus() tells how the latest download ended.
 */
public class HTTPDownloader {

    public enum Status {
        OK, HTTP_ERROR, IO_ERROR
    }

    /**
     * Null until the first get; every return of get sets it, so it reflects whichever call
     * returned last.
     */
    private static Status status;

    public static Status getStatus() {
        return status;
    }

    /**
     * Writes the body into target (replacing it only once the whole body has arrived) and
     * answers the url, the file and its size; null when the download fails.
     */
    public static Map get(Context context, String url, File target) {
        HttpURLConnection connection = null;
        // For example, target files/a.png downloads into files/a.png.part; the rename below swaps
        // it in, and any IOException deletes it.
        File partial = new File(target.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HTTPJsonReader.TIMEOUT_MS);
            connection.setReadTimeout(HTTPJsonReader.TIMEOUT_MS);
            // Checked before any file is created, so a non-200 answer leaves the disk untouched;
            // the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                status = Status.HTTP_ERROR;
                return null;
            }
            // Creates any missing folders for the partial file, which sits in the target's folder,
            // since FileOutputStream fails when the folder is missing.
            target.getAbsoluteFile().getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (!partial.renameTo(target)) {
                throw new IOException("Cannot write " + target);
            }
            Map<String, Object> result = new HashMap<>();
            result.put("url", url);
            result.put("file", target.getAbsolutePath());
            result.put("bytes", target.length());
            status = Status.OK;
            return result;
        } catch (IOException e) {
            Logcat.exception("IOException @ HTTPDownloader::get()", e);
            partial.delete();
            status = Status.IO_ERROR;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
