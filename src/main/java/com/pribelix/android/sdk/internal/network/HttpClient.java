/*
 * Sends HTTP requests asynchronously through one shared OkHttpClient and delivers the results to
 * optional handlers on the Android main thread. Every asynchronous method builds a request with a
 * fresh random uuid header and passes it to buildCallbackWrapper. That wrapper logs the outcome
 * and routes it to onFailure, onError or onResponse. GET first appends URL-encoded query
 * parameters. JSON bodies go out either as application/json or wrapped in a form field named
 * payload. loadBitmap is the one blocking call and does not use the wrapper.
 */
package com.pribelix.android.sdk.internal.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.pribelix.android.sdk.internal.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class HttpClient {

    /**
     * Shared by every call, so all requests use its connection pool and the settings chosen in the
     * constructor.
     */
    private OkHttpClient okHttpClient;

    @Inject
    public HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Lets OkHttp retry quietly after a connection-level failure. The read timeout applies to
        // each read from the socket, not to the whole call.
        builder.retryOnConnectionFailure(true);
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        this.okHttpClient = builder.build();
    }

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";
    private static final String METHOD_DELETE = "DELETE";

    private static final MediaType APPLICATION_FORM_URL_ENCODED = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType APPLICATION_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * In seconds, because the constructor passes TimeUnit.SECONDS. It is a compile-time constant,
     * so it is already set when the constructor above reads it.
     */
    private static final long READ_TIMEOUT = 10;

    public void httpPostWithPayload(String url, JSONObject message, @Nullable HttpResponseHandler responseHandler) {
        httpPost(true, url, message, responseHandler);
    }

    public void httpPost(String url, JSONObject message) {
        httpPost(false, url, message, null);
    }

    public void httpPost(String url, JSONObject message, HttpResponseHandler responseHandler) {
        httpPost(false, url, message, responseHandler);
    }

    private void httpPost(boolean formEncoded, final String url, final JSONObject message, final HttpResponseHandler responseHandler) {
        // The debug log shows the unencoded JSON, before any form wrapping.
        String body = message.toString();
        Logger.d("HTTP POST request [URL: " + url + ", Payload: " + body + "]");

        RequestBody requestBody;
        if (formEncoded) {

            try {
                // Example: the JSON {"a":1} becomes payload=%7B%22a%22%3A1%7D. Every Java platform
                // must support UTF-8, so the catch is not expected to run. If it did, nothing
                // would be sent and the handler would never be called.
                body = "payload=" + URLEncoder.encode(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.e("Failed to URL encode payload for HTTP POST call.");
                return;
            }
            requestBody = RequestBody.create(APPLICATION_FORM_URL_ENCODED, body);
        } else {
            requestBody = RequestBody.create(APPLICATION_JSON, body);
        }

        // The uuid value is a new random UUID on each call of this method; OkHttp's own retries
        // resend the same Request, so they carry the same value.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("uuid", UUID.randomUUID().toString())
                .build();

        Callback callback = buildCallbackWrapper(METHOD_POST, url, responseHandler);
        // enqueue returns at once. OkHttp runs the call on its own threads and later invokes the
        // wrapper callback on one of them.
        okHttpClient.newCall(request).enqueue(callback);
    }

    public void httpGet(String url, Map<Object, Object> queryParams, HttpClientHandler responseHandler)
            throws UnsupportedEncodingException {
        // Logs the parameters before they are encoded, so the logged map does not match the final
        // URL text.
        Logger.d("HTTP GET request [URL: " + url + ((queryParams != null) ? ", Parameters: " + queryParams.toString() : "") + "]");
        url = addQueryStringToUrlString(url, queryParams);
        httpGet(url, responseHandler);
    }

    /**
     * Appends each entry as key=value, with both parts URL-encoded as UTF-8. The separator depends
     * on whether the string built so far already contains a question mark: the first entry gets ?
     * and later ones get &, and a URL that already has a query continues with &. Example: /p with
     * {a=1, b=x y} gives /p?a=1&b=x+y, in the map's iteration order. A null or empty map returns
     * the URL unchanged. A null key or value throws NullPointerException from toString.
     */
    private String addQueryStringToUrlString(String url, Map<Object, Object> parameters)
            throws UnsupportedEncodingException {
        if (parameters == null) {
            return url;
        }

        StringBuilder urlBuilder = new StringBuilder(url);
        for (Map.Entry<Object, Object> param : parameters.entrySet()) {
            String key = URLEncoder.encode(param.getKey().toString(), "UTF-8");
            String value = URLEncoder.encode(param.getValue().toString(), "UTF-8");

            if (!urlBuilder.toString().contains("?")) {
                urlBuilder.append("?");
                urlBuilder.append(key);
                urlBuilder.append("=");
                urlBuilder.append(value);
            } else {
                urlBuilder.append("&");
                urlBuilder.append(key);
                urlBuilder.append("=");
                urlBuilder.append(value);
            }
        }
        return urlBuilder.toString();
    }

    /**
     * Unlike the overload that takes parameters, this one writes no request log line.
     */
    public void httpGet(final String url, HttpClientHandler responseHandler) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("uuid", UUID.randomUUID().toString())
                .build();

        Callback callback = buildCallbackWrapper(METHOD_GET, url, responseHandler);
        okHttpClient.newCall(request).enqueue(callback);
    }

    public void httpPut(final String url, JSONObject message) {
        httpPut(false, url, message, null);
    }

    /**
     * The body follows the same path as POST: form-encoded wraps the JSON as payload= plus its
     * encoding, otherwise it goes as application/json. An encoding failure drops the request
     * without calling the handler.
     */
    public void httpPut(boolean formEncoded, final String url, final JSONObject message, final HttpResponseHandler responseHandler) {
        String body = message.toString();
        Logger.d("HTTP PUT request [URL: " + url + ", Payload: " + body + "]");

        RequestBody requestBody;
        if (formEncoded) {
            try {
                body = "payload=" + URLEncoder.encode(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.e("Failed to URL encode payload for HTTP POST call.");
                return;
            }

            requestBody = RequestBody.create(APPLICATION_FORM_URL_ENCODED, body);
        } else {
            requestBody = RequestBody.create(APPLICATION_JSON, body);
        }

        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .addHeader("uuid", UUID.randomUUID().toString())
                .build();

        Callback callback = buildCallbackWrapper(METHOD_PUT, url, responseHandler);
        okHttpClient.newCall(request).enqueue(callback);
    }

    public void httpDelete(String url) {
        httpDelete(url, null);
    }

    public void httpDelete(String url, HttpResponseHandler responseHandler) {
        Logger.d("HTTP DELETE request [URL: " + url + "]");

        Request request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader("uuid", UUID.randomUUID().toString())
                .build();

        Callback callback = buildCallbackWrapper(METHOD_DELETE, url, responseHandler);
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Builds the OkHttp callback that every asynchronous method uses. OkHttp calls both methods on
     * a background thread. Each method posts its work to a new Handler on the main looper, so
     * logging and handler calls run on the main thread.
     */
    private Callback buildCallbackWrapper(final String action, final String url, final HttpClientHandler responseHandler) {
        return new Callback() {

            @Override
            public void onFailure(final Call call, final IOException exception) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("HTTP " + action + " response failure [URL: " + call.request().url().toString() + "]", exception);
                        if (responseHandler != null) {
                            responseHandler.onFailure(exception);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read here, on OkHttp's thread, because reading it is network I/O,
                // which Android forbids on the main thread; string() also closes the body. If
                // reading throws, the IOException goes back to OkHttp and no handler method is
                // called.
                final String responseStr = response.body().string();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // isSuccessful covers codes 200 to 299. Any other code, including 304 Not
                        // Modified, goes to onError with the raw body and the code; 304 is logged
                        // only as a warning, every other code as an error.
                        if (!response.isSuccessful()) {
                            if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                Logger.w("HTTP " + action + " unexpected response [Code: " + response.code() + ", URL: " + url + ", Response: " + responseStr + "]");
                            } else {
                                Logger.e("HTTP " + action + " unexpected response [Code: " + response.code() + ", URL: " + url + ", Response: " + responseStr + "]");
                            }
                            if (responseHandler != null) {
                                responseHandler.onError(responseStr, response.code());
                            }
                            return;
                        }

                        Logger.d("HTTP " + action + " response success [URL: " + url + ", Response: " + responseStr + "]");

                        if (responseHandler != null) {
                            // The JSON handler type is checked first, so such a handler gets the
                            // parsed object, or onJsonException if the body is not a JSON object,
                            // and never the raw string. A handler of neither type receives nothing
                            // on success.
                            if (responseHandler instanceof HttpJSONResponseHandler) {
                                try {
                                    ((HttpJSONResponseHandler) responseHandler).onResponse(new JSONObject(responseStr));

                                } catch (JSONException e) {
                                    Logger.e("HTTP " + action + " malformed JSON [Code: " + response.code() + ", URL: " + url + ", Response: " + responseStr + "]");
                                    ((HttpJSONResponseHandler) responseHandler).onJsonException(e);
                                }
                            } else if (responseHandler instanceof HttpResponseHandler) {
                                ((HttpResponseHandler) responseHandler).onResponse(responseStr);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Runs synchronously and blocks the calling thread until the image is read. Android forbids
     * network calls on the main thread. BitmapFactory returns null if the bytes cannot be decoded.
     * The response is closed afterwards, which hands its connection back.
     */
    public Bitmap loadBitmap(String url) throws IOException {
        // No method is set, so the request is a GET. It also lacks the uuid header that the
        // asynchronous methods add.
        Request request = new Request.Builder().url(url).build();
        Response response = okHttpClient.newCall(request).execute();
        try {
            InputStream is = response.body().byteStream();
            return BitmapFactory.decodeStream(is);
        } finally {
            response.close();
        }
    }
}
