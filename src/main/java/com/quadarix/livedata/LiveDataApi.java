/*
 * Calls the live data HTTP service through OkHttp and hands parsed results to listeners. Each
 * request builds its own client and is queued with enqueue, so listener callbacks run on OkHttp's
 * worker thread, not on the caller's thread. Response bodies go through parseLiveUpdates or
 * parseActiveLiveDataModel, which normalize the text, parse it with MPJsonParser, and return null
 * on empty or malformed input. The callbacks turn that null, or an HTTP error code, into an
 * MIError.
 */
package com.quadarix.livedata;

import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadarix.core.MPDebugLog;
import com.quadarix.core.MPJsonParser;
import com.quadarix.core.BuildConfig;
import com.quadarix.core.MPUriTemplate;
import com.quadarix.core.errors.MIError;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class LiveDataApi {
    static final String TAG = "d";
    private static final String STATE_URL_TEMPLATE = BuildConfig.liveDataApi + "/api/state?topic={topic}";

    /**
     * Returns true for null and for strings of length 0 or 1. The shortest JSON array "[]" has
     * length 2 and passes.
     */
    public static boolean isNullOrShort(String text) {
        return text == null || text.length() < 2;
    }

    /**
     * Sends a GET for a single topic. The listener receives either a list with a null error, or a
     * null list with an error.
     */
    void requestState(String topic, String ifModifiedSince, LiveUpdatesListener updateListener) {
        String theUrl = STATE_URL_TEMPLATE;
        HashMap<String, String> uriParams = new HashMap<>(2);
        MPUriTemplate uriTemplate = new MPUriTemplate();
        // The extra query parameter is added to the template only when a timestamp is given, so
        // the server is asked for changed data only in that case.
        if (ifModifiedSince != null) {
            theUrl = theUrl + "&onlyModifiedSince={onlyModifiedSince}";
            uriParams.put("onlyModifiedSince", ifModifiedSince);
        }

        // The template URL-encodes the topic ('/' as "%2F", '+' as "%2B").
        uriParams.put("topic", topic);
        uriTemplate.setTemplate(theUrl);
        String uri = uriTemplate.generate(uriParams);
        Request request = new Request.Builder()
                .url(uri)
                .build();

        // This request waits up to 100 seconds to connect and to read. The other requests use the
        // client's default timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(100L, TimeUnit.SECONDS)
                .readTimeout(100L, TimeUnit.SECONDS)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MPDebugLog.LogE(TAG, "Call failed - " + call);
                // Any transport failure, such as no network or a timeout, becomes error 6005.
                updateListener.onResult(null, new MIError(6005));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                MIError error = null;

                if (response.isSuccessful()) {
                    // A body that is null after parsing, because it is too short or malformed, is
                    // also reported as 6005.
                    List<LiveUpdate> liveUpdates = parseLiveUpdates(response.body().string());
                    if (liveUpdates != null) {
                        updateListener.onResult(liveUpdates, null);
                    } else{
                        updateListener.onResult(null, new MIError(6005));
                    }

                } else {
                    // OkHttp counts only 2xx codes as successful, so a 304 lands in this branch.
                    MPDebugLog.LogE(TAG, "HTTP Error: " + response.code() + "url: " + request.url());

                    // Only 304, 400 and 403 map to an error. Any other code is logged, and the
                    // listener is not called.
                    switch (response.code()) {
                        case 304:
                            error = new MIError(6004, "Live data not modified");
                            break;
                        case 400:
                            error = new MIError(20, "Topic sent to server was invalid");
                            break;
                        case 403:
                            error = new MIError(100, response.code());
                            break;
                    }

                    if (error != null) {
                        updateListener.onResult(null, error);
                    }

                }

                response.close();
            }
        });
    }

    /**
     * Sends a POST for many topics at once. For topics ["x/1","x/2"] and a null timestamp, the
     * body is {"topics":["x/1","x/2"]}. The success and error handling is the same as in
     * requestState.
     */
    void requestStates(List topics, String ifModifiedSince, LiveUpdatesListener updateListener) {
        String theUrl = BuildConfig.liveDataApi + "/api/state";
        String json = buildTopicsJson(topics, ifModifiedSince);
        RequestBody requestBody = RequestBody.create(json, MediaType.get("application/json"));
        Request request = new Request.Builder()
                .url(theUrl)
                .post(requestBody)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MPDebugLog.LogE(TAG, "Call failed - " + call.toString());
                updateListener.onResult(null, new MIError(6005));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                MIError error = null;

                if (response.isSuccessful()) {
                    List<LiveUpdate> liveUpdates = parseLiveUpdates(response.body().string());
                    if (liveUpdates != null) {
                        updateListener.onResult(liveUpdates, null);
                    }else{
                        updateListener.onResult(null, new MIError(6005));
                    }

                } else {
                    MPDebugLog.LogE(TAG, "HTTP Error: " + response.code() + "url: " + request.url());

                    switch (response.code()) {
                        case 304:
                            error = new MIError(6004, "Live data not modified");
                            break;
                        case 400:
                            error = new MIError(20, "Topics sent to server was invalid");
                            break;
                        case 403:
                            error = new MIError(100, response.code());
                            break;
                    }

                    if (error != null) {
                        updateListener.onResult(null, error);
                    }

                }

                response.close();
            }
        });
    }

    /**
     * Fetches details for the key held by the LiveDataManager singleton. The listener gets null on
     * a network failure, on a non-2xx status, or when the body does not parse.
     */
    void requestActiveLiveData(final OnActiveLiveDataResultListener listener) {
        String theUrl = BuildConfig.liveDataApi + "/api/livedata/details/" + LiveDataManager.getInstance().getLiveDataKey();
        Request request = new Request.Builder()
                .url(theUrl)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDataReceived(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ActiveLiveDataModel activeLiveDataModel;
                if (response.isSuccessful()) {
                    activeLiveDataModel = parseActiveLiveDataModel(response.body().string());
                    listener.onDataReceived(activeLiveDataModel);
                } else {
                    listener.onDataReceived(null);
                    response.close();
                }
            }
        });
    }
    /**
     * The "ifModifiedSince" property is written only when a timestamp is given. Every element of
     * topics is cast to String, so a non-String element throws ClassCastException while the body
     * is being built.
     */
    private String buildTopicsJson(List topics, String timestamp) {
        JsonObject json = new JsonObject();
        if (timestamp != null) {
            json.addProperty("ifModifiedSince", timestamp);
        }

        JsonArray jsonArray = new JsonArray();
        for (String topic : (List<String>) topics) {
            jsonArray.add(topic);
        }

        json.add("topics", jsonArray);

        return MPJsonParser.toJson(json);
    }

    /**
     * Returns null for null or one-character input, and when Gson reports bad syntax or an I/O
     * problem.
     */
    ActiveLiveDataModel parseActiveLiveDataModel(String json) {
        if (!isNullOrShort(json)) {
            // Transform the payload text before parsing
            json = com.quadarix.core.ResponseUtils.Text.normalize(json);
            try {
                ActiveLiveDataModel activeLiveDataModel = MPJsonParser.parse(json, ActiveLiveDataModel.class);
                return activeLiveDataModel;
            } catch (JsonIOException | JsonSyntaxException e) {
                MPDebugLog.LogE(TAG, e.getMessage());
            }
        }

        return null;
    }

    /**
     * Returns null in the same cases as parseActiveLiveDataModel. Otherwise it returns an
     * ArrayList of LiveUpdate.
     */
    List parseLiveUpdates(String json) {
        if (!isNullOrShort(json)) {
            // Transform the payload text before parsing
            json = com.quadarix.core.ResponseUtils.Text.normalize(json);

            // The anonymous TypeToken subclass keeps the generic element type, which erasure would
            // otherwise drop, so Gson builds LiveUpdate elements rather than maps.
            Type arrayType = new TypeToken<ArrayList<LiveUpdate>>() {
            }.getType();
            try {
                List<LiveUpdate> liveUpdates = (List<LiveUpdate>) MPJsonParser.parse(json, arrayType);
                return liveUpdates;
            } catch (JsonIOException | JsonSyntaxException e) {
                MPDebugLog.LogE(TAG, e.getMessage());
            }
        }

        return null;
    }
}
