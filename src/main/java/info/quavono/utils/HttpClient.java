/*
 * Each request goes through open, which applies the public timeout, redirect and cookie settings
 * and adds the stored cookies for the URL. It then goes through read, which stores the answer's
 * cookies before checking the status. The cookie store lives in the instance, so cookies carry
 * over between calls until init replaces it.
 */
package info.quavono.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP client of the API calls over HttpURLConnection: post() sends a form, get() reads a page.
 * Both return the body and throw ServerException on an HTTP error status.
 */
public class HttpClient {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    public int timeout = 15000;
    public boolean followRedirects = true;
    public boolean useCookies = true;
    CookieManager cookies;

    public HttpClient(Context context) {
        // The context is not kept; construction only creates the cookie store.
        init();
    }

    /**
     * Starts a new session with an empty cookie store.
     */
    public void init() {
        cookies = new CookieManager();
    }

    /**
     * POSTs the params as a UTF-8 form.
     */
    public String post(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            // Keys and values are URL-encoded and joined as key=value pairs with '&'; for example
            // a value "x y" under key a gives a=x+y.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            // The body is fully written and the stream closed before read asks for the status
            // code.
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    public String get(String url) throws Exception {
        return read(open(url));
    }

    HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setInstanceFollowRedirects(followRedirects);
        if (useCookies) {
            // The Cookie headers that CookieManager matches to this URI are copied onto the
            // request.
            for (Map.Entry<String, List<String>> header : cookies.get(new URI(url), new HashMap<>()).entrySet()) {
                for (String value : header.getValue()) connection.addRequestProperty(header.getKey(), value);
            }
        }
        return connection;
    }

    String read(HttpURLConnection connection) throws Exception {
        int status = connection.getResponseCode();
        // This runs before the status check, so cookies are kept even from error answers.
        if (useCookies) cookies.put(connection.getURL().toURI(), connection.getHeaderFields());
        // Status 400 or above disconnects and throws with the code. Lower statuses are read as a
        // body.
        if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
            connection.disconnect();
            throw new ServerException("HTTP " + status, status);
        }
        try (InputStream in = connection.getInputStream()) {
            // The whole body is read into memory and decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
