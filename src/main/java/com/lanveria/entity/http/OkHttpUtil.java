package com.lanveria.entity.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one HTTP client that HttpRequest sends through.
 */
public class OkHttpUtil {

    /**
     * One shared client lets every request reuse its connection pool; each of the three timeouts
     * is 30 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static Response execute(Request request) throws IOException {
        // Blocks the calling thread until the response headers arrive; the caller must close the
        // Response.
        return newCall(request).execute();
    }

    public static Call newCall(Request request) {
        // The Call is not started yet; it can be executed or enqueued once, and cancelled from
        // another thread.
        return client.newCall(request);
    }

    public static void enqueue(Request request, Callback callback) {
        newCall(request).enqueue(callback);
    }

    /**
     * Fire and forget: the answer is only logged.
     */
    public static void enqueue(Request request) {
        enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp dispatcher thread, not the UI thread.
                Log.w("OkHttpUtil", call.request().url() + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d("OkHttpUtil", call.request().url() + " answered " + response.code());
                // Closing returns the connection to the pool, since the body is never read.
                response.close();
            }
        });
    }
}
