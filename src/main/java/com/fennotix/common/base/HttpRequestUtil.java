package com.fennotix.common.base;

import com.fennotix.common.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP request: a GET of the url, or a POST of a JSON body once setPostBody is called.
 * HttpURLConnection honours the JVM's http.proxyHost and http.proxyPort.
 */
public class HttpRequestUtil {

    public static final int TIMEOUT_MS = 15000;

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String postBody;

    public HttpRequestUtil(String url) {
        this.url = url;
    }

    public void addHeader(Map<String, String> headerParas) {
        headers.putAll(headerParas);
    }

    public void setPostBody(JSONObject body) {
        postBody = body.toString();
    }

    /**
     * Sends the request and returns the response body as UTF-8 text. An answer other than 2xx
     * throws IOException.
     */
    public String getString() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (postBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(postBody.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                return StreamUtil.readString(in, "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
