/*
 * Sends GET or form-encoded POST requests and decodes JSON answers with Gson. Each public call
 * builds its request, request performs the exchange and records statusCode and rawBody in static
 * fields, and parse turns the body into a Map or ArrayList only when the status was 200. The
 * statics are shared by every caller, so they describe whichever request finished last.
 */
package com.bralevio.toyotoshi.webapi;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyvabex.maizdroide.core.Logcat;

/**
 * JSON over HTTP. Every call answers null on any failure or a status other than 200; the status
 * code and body of the latest request stay readable in statusCode and getRawBody().
 */
public class HTTPJsonReader {

    /**
     * Used for both the connect and read timeouts, here and in HTTPDownloader; a stalled server
     * fails after 10 seconds with an IOException.
     */
    static final int TIMEOUT_MS = 10000;

    /**
     * Of the latest request, 0 when it got no answer.
     */
    public static int statusCode;

    private static String rawBody;

    public static String getRawBody() {
        return rawBody;
    }

    /**
     * Gson fills an untyped Map with its default types, so JSON numbers arrive as Double;
     * Floats.extractor accepts such values.
     */
    public static Map queryMap(Context context, String url) {
        return parse(request(url, null), Map.class);
    }

    public static ArrayList queryArrayList(Context context, String url) {
        return parse(request(url, null), ArrayList.class);
    }

    /**
     * Posts the entries form-encoded, each value as its text (null as empty).
     */
    public static Map postMap(Context context, String url, List<SimpleEntry> params) {
        StringBuilder form = new StringBuilder();
        for (SimpleEntry entry : params) {
            Object value = entry.getValue();
            // The separator goes before every entry but the first; for example, entries (a, "x y")
            // and (b, null) give "a=x+y&b=".
            form.append(form.length() == 0 ? "" : "&")
                    .append(encode(String.valueOf(entry.getKey())))
                    .append('=')
                    .append(encode(value == null ? "" : String.valueOf(value)));
        }
        return parse(request(url, form.toString()), Map.class);
    }

    private static String encode(String text) {
        try {
            // Every Java platform must support UTF-8, so the wrapped checked exception cannot
            // occur in practice.
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T parse(String body, Class<T> type) {
        // A 201 or 404 answer with a valid JSON body still yields null here; the error body stays
        // readable through getRawBody.
        if (body == null || statusCode != HttpURLConnection.HTTP_OK) {
            return null;
        }
        try {
            // A malformed body makes Gson throw a JsonSyntaxException, which is a
            // RuntimeException, and that becomes null here.
            return new Gson().fromJson(body, type);
        } catch (RuntimeException e) {
            Logcat.exception("Exception @ HTTPJsonReader::parse()", e);
            return null;
        }
    }

    /**
     * GET, or POST of form when it is not null. Returns the body, of an error status too.
     */
    private static String request(String url, String form) {
        // Reset first, so a failure before any response leaves statusCode 0 and rawBody null
        // instead of the previous request's values.
        statusCode = 0;
        rawBody = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (form != null) {
                byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is in bytes, not characters ("é" counts as 2 in UTF-8); this also
                // lets the body stream without being buffered.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            // Codes 400 and above deliver their body on the error stream, which may be null; a
            // null stream gives an empty rawBody.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            rawBody = in == null ? "" : readAll(in);
            // Set only after the body is read, so an IOException while reading leaves statusCode
            // at 0.
            statusCode = code;
            return rawBody;
        } catch (IOException e) {
            Logcat.exception("IOException @ HTTPJsonReader::request()", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decodes all the bytes at once, so a multi-byte character split across two 8192-byte
            // reads still comes out whole.
            return out.toString("UTF-8");
        }
    }
}
