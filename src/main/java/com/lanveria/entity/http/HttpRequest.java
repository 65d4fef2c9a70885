/*
 * Builds multipart image uploads, url-encoded form posts and plain GETs with OkHttp and hands them
 * to OkHttpUtil, either waiting for the response body or passing a Callback. The path-based image
 * methods share imageForm, which puts the "api" text field and the file part "icon" into one
 * builder. The blocking overload builds it through the first uploadImage and the callback
 * overloads through imageRequest, and both set the multipart/form-data type before building.
 */
package com.lanveria.entity.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class HttpRequest {

    /**
     * Any builder passed in is switched to multipart/form-data here, so callers may leave the type
     * unset; the response body is read fully into a string.
     */
    public static String uploadImage(String url, MultipartBody.Builder builder) throws Exception {
        builder.setType(MultipartBody.FORM);
        MultipartBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        return OkHttpUtil.execute(requestBuilder.build()).body().string();
    }

    /**
     * Posts the form field "api" and the file as the part "icon", and waits for the answer.
     */
    public static String uploadImage(String url, String filePath, String api) throws Exception {
        return uploadImage(url, imageForm(filePath, api));
    }

    public static void uploadImage(String url, String filePath, String api, Callback callback) {
        OkHttpUtil.enqueue(imageRequest(url, filePath, api), callback);
    }

    /**
     * Sends exactly the same request as the callback overload of uploadImage.
     */
    public static void uploadFeedBackImage(String url, String filePath, String api, Callback callback) {
        OkHttpUtil.enqueue(imageRequest(url, filePath, api), callback);
    }

    /**
     * Posts the body as a form (application/x-www-form-urlencoded).
     */
    public static void post(String url, String body, Callback callback) {
        // A null body is sent as an empty form rather than failing.
        RequestBody form = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"), body == null ? "" : body);
        OkHttpUtil.enqueue(new Request.Builder().url(url).post(form).build(), callback);
    }

    public static void httpGet(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // No callback is given, so the response never reaches the caller.
        OkHttpUtil.enqueue(requestBuilder.build());
    }

    private static MultipartBody.Builder imageForm(String filePath, String api) {
        final File image = new File(filePath);
        final RequestBody file = RequestBody.create(MediaType.parse("image/*"), image);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("api", api);
        // A missing file fails its own call while the length is counted, before anything is sent.
        builder.addFormDataPart("icon", image.getName(), new RequestBody() {
            public MediaType contentType() {
                return file.contentType();
            }

            public long contentLength() throws IOException {
                if (!image.isFile())
                    throw new FileNotFoundException(image.getPath());
                return file.contentLength();
            }

            public void writeTo(BufferedSink sink) throws IOException {
                file.writeTo(sink);
            }
        });
        return builder;
    }

    private static Request imageRequest(String url, String filePath, String api) {
        return new Request.Builder().url(url)
                .post(imageForm(filePath, api).setType(MultipartBody.FORM).build()).build();
    }
}
