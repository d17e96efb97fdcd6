/*
 * Checks an API key first by its format and then by asking the server. The outcome goes to a
 * listener as a null error for a valid key or as an MIError with a code. The request is
 * asynchronous. Whether the caller was on the main thread is captured before dispatch, and later
 * that flag chooses the thread the listener runs on.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MPApiKeyValidator {
    /**
     * Matches one or more ASCII letters or digits across the whole string, so an empty key or one
     * containing a dash fails.
     */
    public static final Pattern REGEXP_PATTERN_SOLUTION_ALIAS_VALIDITY = Pattern.compile("[0-9a-zA-Z]+");

    private static void handleValidationResponse(boolean isMainThread, OnResultReadyListener listener, @SuppressWarnings("unused") HttpResponse request, @SuppressWarnings("unused") String body, int statusCode, @SuppressWarnings("unused") String statusText) {
        // A 200 means the key is valid and a 401 gives code 100. A status classed as a server
        // error gives 8001, and anything else gives 10.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            //API Key is valid
            deliverResult(isMainThread, null, listener);
        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            //API Key is not valid
            deliverResult(isMainThread, new MIError(100, "Invalid API key"), listener);
        } else {
            ResponseStatus status = HttpStatusUtils.statusOf(statusCode);

            if (status == ResponseStatus.SERVER_ERROR) {
                deliverResult(isMainThread, new MIError(8001, "Server error"), listener);
            } else {
                //Network error
                deliverResult(isMainThread, new MIError(10, "Unknown network error"), listener);
            }
        }
    }

    /**
     * A true flag schedules the listener through runOnDefaultThread, and false schedules it
     * through runOnMainThread. checkAPIKeyValidity passes whether the call began on the main
     * thread.
     */
    private static void deliverResult(boolean isAsync, MIError error, OnResultReadyListener listener) {
        if (isAsync) {
            ThreadManager.runOnDefaultThread(() -> notifyListener(listener, error));

        } else {
            ThreadManager.runOnMainThread(() -> notifyListenerLater(listener, error));
        }
    }

    private static void notifyListener(OnResultReadyListener listener, MIError error) {
        listener.onResultReady(error);
    }

    private static void notifyListenerLater(OnResultReadyListener listener, MIError error) {
        listener.onResultReady(error);
    }

    public static void checkAPIKeyValidity(String apiKey, OnResultReadyListener listener) {
        boolean isMainThread = ThreadManager.isOnMainThread();

        // A badly formatted key fails with code 100 without sending any request.
        if (!validateAPIKeyStringFormat(apiKey)) {
            deliverResult(isMainThread, new MIError(100, "Invalid API key formatting"), listener);
            return;
        }

        //Create URI request to api to check validity of API key
        MPUriTemplate tmpl = new MPUriTemplate(BuildConfig.apiURL + "/{solutionId}/api/validateapikey");
        HashMap<String, String> map = new HashMap<>(1);
        map.put("solutionId", apiKey);
        String uri = tmpl.generate(map);

        HttpResponse.HttpRequestBuilder builder
                = new HttpResponse.HttpRequestBuilder(uri);

        HttpResponse req = builder.build();

        HttpClient.dispatch(req, (request, body, statusCode, statusText) -> handleValidationResponse(isMainThread, listener, request, body, statusCode, statusText));
    }

    @SuppressWarnings("unused")
    public static void checkAuthToken(String token, OnResultReadyListener listener) {
        checkAPIKeyValidity(token, listener);
    }

    public static boolean validateAPIKeyStringFormat(String apiKey) {
        return REGEXP_PATTERN_SOLUTION_ALIAS_VALIDITY.matcher(apiKey).matches();
    }

}
