/*
 * Sends one JSON POST over HttpURLConnection and reads the whole answer into memory; opening,
 * writing, reading and disconnecting all happen within one call.
 */
package com.dornemex.bos.qing.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {

    /**
     * POSTs a JSON body and returns the response body as UTF-8 text. Transport failures are
     * thrown unchecked.
     */
    public static String post(String url, Map<String, String> headers, String jsonBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Set before the caller's headers, so a Content-Type given in headers replaces this
            // one.
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                // A null body is sent as zero bytes.
                out.write(StringUtils.getBytes(jsonBody == null ? "" : jsonBody));
            }
            // For status 400 and up the error stream is read instead, so callers get the error
            // body as text rather than an exception; that stream can be null, hence the check
            // below.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    IOUtil.copy(in, body);
                } finally {
                    CloseUtil.close(in);
                }
            }
            // Decoded as UTF-8 whatever charset the server declares; when there is no body the
            // result is "".
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
