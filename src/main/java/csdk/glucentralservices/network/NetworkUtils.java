/*
 * Both request methods open a connection with one timeout for both connecting and reading, read
 * the status code and disconnect in finally. sendRequest sends headers and an optional UTF-8 body,
 * then returns the response bytes together with the Content-MD5 header. downloadIntoFile only
 * streams a 2xx body into a file and returns the code. An IOException becomes code 0, with an
 * empty body from sendRequest and a null body from downloadIntoFile.
 */
package csdk.glucentralservices.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP over HttpURLConnection; a connection failure gives code 0.
 */
public class NetworkUtils {
    public static NetworkResponse sendRequest(String method, URL url, Map<String, String> headers, String body, long timeoutMS) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, timeoutMS);
            conn.setRequestMethod(method);
            // headers must not be null; pass an empty map for none.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Output is enabled only when there is a body, so a null body sends none.
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode carries out the exchange and throws IOException when no response
            // arrives, which ends in code 0.
            int code = conn.getResponseCode();
            // An error response carries its body in the error stream, which is null when empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, data);
            }
            return new NetworkResponse(code, data.toByteArray(), conn.getHeaderField("Content-MD5"));
        } catch (IOException e) {
            // Callers tell this case apart from an HTTP error by code 0; the body is empty, not
            // null.
            return new NetworkResponse(0, new byte[0], null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Streams a 2xx body into file; other codes are returned with the file left untouched.
     */
    public static NetworkResponse downloadIntoFile(URL url, File file, long timeoutMS) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, timeoutMS);
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                // The file is created or truncated only here, and an IOException during the copy
                // leaves it partly written while code 0 is returned.
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(conn.getInputStream(), out);
                } finally {
                    out.close();
                }
            }
            // No body or checksum is returned; the data is in the file.
            return new NetworkResponse(code, null, null);
        } catch (IOException e) {
            return new NetworkResponse(0, null, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(URL url, long timeoutMS) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Cast to int; the 60000 ms used by Downloader fits.
        conn.setConnectTimeout((int) timeoutMS);
        conn.setReadTimeout((int) timeoutMS);
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[16 * 1024];
            int read;
            // read returns -1 at end of stream; a zero-length read writes nothing.
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Only the input is closed here; the output stays the caller's to close.
            in.close();
        }
    }
}
