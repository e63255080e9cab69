/*
 * Sends a JSON body as a POST on a new thread for each call, reads the whole reply as UTF-8 text,
 * and hands either the text or the exception to the callback through a handler on the main looper.
 * The one shared instance holds only that handler, so calls may run at the same time.
 */
package com.sellalia.update.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP请求: posts JSON on a worker thread and hands the reply body to the callback.
 */
public class RequestFactory {
    private static final RequestFactory instance = new RequestFactory();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RequestFactory getInstance() {
        return instance;
    }

    public void post(String url, String json, IRequestCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // An HTTP error status makes getInputStream throw, so such replies reach onFailure
                // rather than onSuccess.
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                }
                String response = body.toString("UTF-8");
                // Posting to the main looper lets the callback touch views directly.
                mainHandler.post(() -> callback.onSuccess(response));
            } catch (Exception e) {
                // Any failure lands here, from a malformed URL to a broken connection.
                mainHandler.post(() -> callback.onFailure(e));
            }
        }).start();
    }
}
