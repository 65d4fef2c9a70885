package com.lanveria.netWork;

import okhttp3.MultipartBody;
import okhttp3.Request;

public class HttpRequest {

    public static String uploadImage(String url, MultipartBody.Builder builder) throws Exception {
        // The type must be set before build(); the body is sent as multipart/form-data.
        builder.setType(MultipartBody.FORM);
        MultipartBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        // Reads the whole response body into a String.
        return OkHttpUtil.execute(requestBuilder.build()).body().string();
    }

    public static void httpGet(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        OkHttpUtil.enqueue(requestBuilder.build());
    }
}
