/*
 * Performs one blocking HTTP request through HttpURLConnection and returns the status, reason and
 * body in an HttpResponse. request parses the URL string and always asks for a binary body;
 * requestUrl opens the connection, sends headers, then reads the whole stream either as raw bytes
 * or as charset-decoded text. Failures are logged and swallowed, so callers must check which
 * fields were filled rather than expect an exception.
 */
package com.dorrira.app.gamewatcher.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class HttpUtil {

    /**
     * Returns null only when the URL string cannot be parsed; otherwise it returns whatever
     * requestUrl filled, which may be a partial response.
     */
    public static HttpResponse request(String url, String method, HashMap<String, String> headers, String charset) {
        HttpResponse httpResponse = null;
        URL aUrl;
        try {
            aUrl = new URL(url);
            httpResponse = requestUrl(aUrl, method, headers, charset, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return httpResponse;
    }

    /**
     * Fills exactly one of bytes or content depending on isBinary; any exception stops filling
     * there and the partly filled response is still returned.
     */
    public static HttpResponse requestUrl(URL url, String method, HashMap<String, String> headers, String charset, boolean isBinary) {
        InputStream in = null;
        HttpResponse httpResponse = new HttpResponse();
        Logger.warn("HttpUtil", "request url = " + url.toString());

        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Connecting and each read may wait at most 10 seconds, after which an exception ends
            // the request.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);

            // addRequestProperty appends rather than replaces, so these values sit alongside any
            // defaults the connection already has.
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String key : keys)
                    conn.addRequestProperty(key, headers.get(key));
            }

            conn.connect();
            // The charset default matters only for the text branch; the binary branch never
            // decodes.
            if (TextUtils.isEmpty(charset)) {
                charset = "UTF-8";
            }
            // Status and reason are stored before getInputStream, so when getInputStream throws on
            // an error status, code and message survive while bytes and content stay null.
            httpResponse.code = conn.getResponseCode();
            httpResponse.message = conn.getResponseMessage();

            in = conn.getInputStream();

            // Reads in 1024-byte chunks and boxes every byte into a list, then copies them into an
            // exact-size array; an empty body gives a zero-length array, not null.
            if (isBinary) {
                byte[] buffer = new byte[1024];
                int rlen = 0;
                ArrayList<Byte> list = new ArrayList<Byte>();

                while ((rlen = in.read(buffer)) != -1) {
                    for (int i = 0; i < rlen; i++) {
                        list.add(buffer[i]);
                    }
                }
                byte[] bytes = new byte[list.size()];

                for (int i = 0; i < list.size(); i++) {
                    bytes[i] = list.get(i);
                }
                httpResponse.bytes = bytes;



            } else {
                // readLine strips every line terminator and lines are rejoined with "\n" only
                // between them, so "a\r\nb\n" becomes "a\nb" with no trailing newline.
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = newReader(in, charset);
                int lineCount = 0;
                for (String line; (line = reader.readLine()) != null; ) {
                    if (lineCount > 0) {
                        sb.append("\n");
                    }
                    sb.append(line);
                    lineCount++;
                }
                httpResponse.content = sb.toString();
            }

            // Only feeds the log line below; the response fields were already set above.
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();
            Logger.warn("HttpUtil", url + " " + method + " " + code + " " + message);
        } catch (Exception e) {
            // Logs the failure; no exception reaches the caller.
            Logger.errorWithException("HttpUtil", e.toString(), e);
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; in is still null if the failure came before the
            // stream was opened.
            IoUtils.close(in);
        }
        return httpResponse;
    }

    private static BufferedReader newReader(InputStream in, String charset) throws UnsupportedEncodingException {
        return new BufferedReader(new InputStreamReader(in, charset));
    }
}
