/*
 * Sends HTTP requests through one shared OkHttp client, which is built lazily from the network
 * options, and reports results through callbacks or returned streams. dispatch and dispatchStream
 * check the URL and hand GET, DELETE and POST requests to a background thread. Both paths then
 * reach sendRequest, which enqueues the call and passes the body stream, status code and a
 * validated Last-Modified value to a DownloadCallback. For dispatch, handleResponse may write the
 * body to the request's cache file, reads it as text and notifies the LiveUpdateCallback on
 * another thread. openStream and downloadBytes run a request synchronously, and the gateway and
 * options are static state shared by all requests.
 */
package com.quadarix.core;

import android.webkit.URLUtil;

import com.quadarix.core.errors.MIError;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSession;

abstract class HttpClient {
    /**
     * Passed to every buildRequest call. It stays null until setGateway runs, which loadGateway
     * does once a response parses.
     */
    private static GatewayConfig gateway;
    private static MPNetworkOptions networkOptions;
    final static String TAG;
    /**
     * Serialises cache-file writes and whole-stream reads, so only one of writeStreamToFile or
     * readStreamAsString runs at a time across all requests.
     */
    private final static Object lock;
    /**
     * Built on demand by getHttpClient. setNetworkOptions and release set it to null so the next
     * call builds a fresh client.
     */
    private static okhttp3.OkHttpClient httpClient;

    static {
        TAG = "p3";
        lock = new Object();
    }

    private static boolean acceptAllHosts(String hostName, SSLSession session) {
        return true;
    }

    static MPNetworkOptions getNetworkOptions() {
        return networkOptions;
    }

    /**
     * Failures map to status codes: 404 for an unknown host, 408 when the exception message is
     * exactly "timeout", and 400 otherwise. If building or enqueuing the call throws, the code is
     * 503. In every failure case the listener receives a null stream and a null date.
     */
    private static void sendRequest(final HttpResponse request, final DownloadCallback listener) {
        okhttp3.Request httpRequest = request.buildRequest(gateway);

        try {
            okhttp3.OkHttpClient client = getHttpClient();
            okhttp3.Call call = client.newCall(httpRequest);

            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    String Msg = null;
                    int statusCode = 400;
                    // The class is compared exactly, so a subclass of UnknownHostException falls
                    // through to the timeout or generic branch.
                    if (e.getClass() == UnknownHostException.class) {
                        statusCode = 404;
                        Msg = "UnknownHostException for " + request.getUrl();
                    } else if ("timeout".equals(e.getMessage())) {
                        statusCode = 408;
                        Msg = "Connection timed out : " + request.getUrl();
                    } else {
                        Msg = "Unknown error: " + e.getMessage();
                    }

                    MPDebugLog.LogE(HttpClient.TAG, Msg);
                    if (listener != null) {
                        listener.onDownloaded(request, null, statusCode, null);
                    }

                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    InputStream responseStream = null;
                    String dateStr = null;
                    int code = response.code();
                    // The body is read only for a success status. For any other code the listener
                    // still receives the real code, but with a null stream and null date.
                    if (HttpStatusUtils.statusOf(code) == ResponseStatus.SUCCESS) {
                        String encoding = response.header("Content-Encoding");
                        okhttp3.ResponseBody body = response.body();
                        if (body != null) {
                            responseStream = new BufferedInputStream(body.source().inputStream());
                        }

                        if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("gzip")) {
                            // Wraps the buffered body so the listener reads decompressed bytes.
                            // The header check ignores case, so "GZIP" matches as well.
                            responseStream = new GZIPInputStream((InputStream) responseStream);
                        }

                        dateStr = response.header("Last-Modified");
                        // A Last-Modified header that HttpDates cannot parse is dropped, so
                        // listeners receive either a parseable date string or null.
                        if (HttpDates.parse(dateStr) == null) {
                            dateStr = null;
                        }

                        MPDebugLog.LogI(HttpClient.TAG, "Response from: " + request.getUrl() + " ResponseCode : " + code);
                    }

                    // The listener must consume the stream during this call, because the body is
                    // closed right after it returns.
                    if (listener != null) {
                        listener.onDownloaded(request, (InputStream) responseStream, code, dateStr);
                    }

                    if (response.body() != null) {
                        response.body().close();
                    }

                }
            });
        } catch (Exception e) {
            MPDebugLog.LogE(TAG, e.getMessage());
            if (listener != null) {
                listener.onDownloaded(request, null, 503, null);
            }
        }

    }

    static void dispatch(HttpResponse request, LiveUpdateCallback listener) {
        if (URLUtil.isValidUrl(request.getUrl())) {
            // Only GET, DELETE and POST are sent. Any other method, or a URL that URLUtil rejects,
            // is dropped without calling the listener. The two branches differ only in the helper
            // chain; both end in sendRequest on a ThreadManager task.
            if (request.getMethod() != HttpResponse.HttpMethod.GET && request.getMethod() != HttpResponse.HttpMethod.DELETE) {
                if (request.getMethod() == HttpResponse.HttpMethod.POST) {
                    postRequestAsync(request, listener);
                }
            } else {
                runRequestAsync(request, listener);
            }
        }
    }

    private static void postRequestAsync(HttpResponse request, LiveUpdateCallback listener) {
        ThreadManager.executeAsync(() -> {
            startRequest(request, listener);
        });
    }

    /**
     * The next getHttpClient call builds a client with the new timeouts. Calls already enqueued
     * keep running on the old client.
     */
    static synchronized void setNetworkOptions(MPNetworkOptions mpos) {
        networkOptions = mpos;
        httpClient = null;
    }

    private static void enqueueRequest(HttpResponse aRequest, LiveUpdateCallback callback) {
        fetchWithCallback(aRequest, callback);
    }

    private static void startRequest(HttpResponse aRequest, LiveUpdateCallback callback) {
        fetchWithCallback(aRequest, callback);
    }

    private static void enqueueStream(HttpResponse aRequest, DownloadCallback callback) {
        sendRequest(aRequest, callback);
    }

    private static void startStream(HttpResponse aRequest, DownloadCallback callback) {
        sendRequest(aRequest, callback);
    }

    private static void postStreamAsync(HttpResponse request, DownloadCallback listener) {
        ThreadManager.executeAsync(() -> {
            startStream(request, listener);
        });
    }

    /**
     * Timeouts come from the network options in milliseconds, or are 60 seconds each when no
     * options are set. Being synchronized alongside setNetworkOptions and release means a client
     * is never built while it is being reset.
     */
    static synchronized okhttp3.OkHttpClient getHttpClient() {
        if (httpClient == null) {
            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
            if (networkOptions != null) {
                builder.connectTimeout(networkOptions.getConnectionTimeout(), TimeUnit.MILLISECONDS);
                builder.readTimeout(networkOptions.getReadTimeout(), TimeUnit.MILLISECONDS);
            } else {
                builder.connectTimeout(60L, TimeUnit.SECONDS);
                builder.readTimeout(60L, TimeUnit.SECONDS);
            }

            // The setting quadarix.server (e.g. http://127.0.0.1:8321) sends every request to that
            // server, keeping its path and query; the hosts named in the code stay as they are.
            String server = System.getProperty("quadarix.server");
            if (server != null) {
                okhttp3.HttpUrl to = okhttp3.HttpUrl.get(server);
                // A bar in a query (RouteRequest joins its stops with one) goes percent-encoded: the
                // server's URI parser takes no raw one.
                builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url()
                        .newBuilder().scheme(to.scheme()).host(to.host()).port(to.port())
                        .encodedQuery(chain.request().url().encodedQuery() == null ? null
                                : chain.request().url().encodedQuery().replace("|", "%7C")).build()).build()));
            }
            httpClient = builder.build();
            // At most 50 asynchronous calls run at once, and at most 10 to one host; further calls
            // wait in the dispatcher queue.
            httpClient.dispatcher().setMaxRequests(50);
            httpClient.dispatcher().setMaxRequestsPerHost(10);
        }

        return httpClient;
    }

    static GatewayConfig getGateway() {
        return gateway;
    }

    /**
     * Blocks the calling thread. Only status 200 returns the body stream, whereas sendRequest
     * accepts any success status. The caller must close the returned stream, which also releases
     * the response. Any other code closes the response and returns null, and an IOException also
     * yields null.
     */
    static InputStream openStream(HttpResponse request) {
        try {
            okhttp3.Request httpRequest = request.buildRequest(gateway);
            okhttp3.OkHttpClient client = getHttpClient();
            okhttp3.Call call = client.newCall(httpRequest);
            okhttp3.Response response = call.execute();
            if (response.code() == 200) {
                String encoding = response.header("Content-Encoding");
                okhttp3.ResponseBody body = response.body();
                InputStream responseStream = null;
                if (body != null) {
                    responseStream = new BufferedInputStream(body.source().inputStream());
                }

                if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("gzip")) {
                    return new GZIPInputStream((InputStream) responseStream);
                }

                return responseStream;
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void fetchWithCallback(final HttpResponse request, final LiveUpdateCallback callback) {
        // Adapts the raw stream callback to handleResponse, which reads the stream before
        // sendRequest closes the body.
        sendRequest(request, (response, responseData, statusCode, lastModified) -> {
            handleResponse(request, callback, response, responseData, statusCode, lastModified);
        });
    }

    private static okhttp3.OkHttpClient.Builder createClientBuilder() {
        return new okhttp3.OkHttpClient.Builder();
    }

    static void dispatchStream(HttpResponse request, DownloadCallback callback) {
        if (URLUtil.isValidUrl(request.getUrl())) {
            // Same method filter as dispatch, but the raw stream goes straight to the
            // DownloadCallback with no caching or text conversion.
            if (request.getMethod() != HttpResponse.HttpMethod.GET && request.getMethod() != HttpResponse.HttpMethod.DELETE) {
                if (request.getMethod() == HttpResponse.HttpMethod.POST) {
                    postStreamAsync(request, callback);
                }
            } else {
                runStreamAsync(request, callback);
            }
        }
    }

    static synchronized void release() {
        if (httpClient != null) {
            // Cancels queued and running calls and closes idle pooled connections before dropping
            // the client, so the next request builds a new one.
            httpClient.dispatcher().cancelAll();
            httpClient.connectionPool().evictAll();
        }

        httpClient = null;
    }

    private static void runRequestAsync(HttpResponse request, LiveUpdateCallback callback) {
        ThreadManager.executeAsync(() -> {
            enqueueRequest(request, callback);
        });
    }

    private static void runStreamAsync(HttpResponse request, DownloadCallback callback) {
        ThreadManager.executeAsync(() -> {
            enqueueStream(request, callback);
        });
    }

    /**
     * On success, if the request has a cache file, the stream is not null and isCacheable allows
     * it, the body is written to that file. The status code then becomes the write result (200 or
     * 404), and the text is read back from the file. Otherwise the text is read straight from the
     * stream. A non-success status notifies the callback with null data.
     */
    private static void handleResponse(HttpResponse request, LiveUpdateCallback callback, HttpResponse response, InputStream responseData, int statusCode, String lastModified) {
        String data = null;
        boolean writtenToDisk = false;
        if (HttpStatusUtils.statusOf(statusCode) == ResponseStatus.SUCCESS) {
            boolean cacheable = isCacheable(request);
            if (request.getCacheFile() != null && responseData != null && cacheable) {
                statusCode = writeStreamToFile(responseData, request.getCacheFile(), lastModified);
                writtenToDisk = true;
            }

            if (!writtenToDisk) {
                data = readStreamAsString(responseData);
            } else {
                try {
                    // Reading back the file just written gives the callback the same bytes that
                    // were cached.
                    data = readStreamAsString(new FileInputStream(request.getCacheFile()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (callback != null) {
                // The text is normalised here, before the notification is handed to another
                // thread.
                String processed = ResponseUtils.Text.normalize(data);
                final int resultCode = statusCode;
                ThreadManager.executeAsync(() -> {
                    notifyListener(callback, request, processed, resultCode, lastModified);
                });
            }
        } else if (callback != null) {
            final int resultCode = statusCode;
            ThreadManager.executeAsync(() -> {
                notifyListenerError(callback, request, resultCode, lastModified);
            });
        }

        MPDebugLog.LogI(TAG, "Response from: " + request.getUrl() + " ResponseCode : " + statusCode + " WrittenToDisk: " + writtenToDisk);
    }

    private static void notifyListener(LiveUpdateCallback callback, HttpResponse request, String responseData, int statusCode, String lastModified) {
        callback.onUpdate(request, responseData, statusCode, lastModified);
    }

    private static void notifyListenerError(LiveUpdateCallback callback, HttpResponse request, int statusCode, String lastModified) {
        callback.onUpdate(request, null, statusCode, lastModified);
    }

    static boolean isCacheable(HttpResponse response) {
        // Requests whose base URL equals the fixed API address used by loadGateway are cached
        // unless the URL contains "&appUserRoleIds=". Every other base URL is always cacheable.
        // For example, a matching base URL with that parameter returns false, so the body is only
        // read into memory.
        if (response.getBaseUrl().equals("https://api.quadarix.com")) {
            return !response.getUrl().contains("&appUserRoleIds=");
        } else {
            return true;
        }
    }

    static void setGateway(GatewayConfig config) {
        MPDebugLog.LogD(TAG, "Setting new MPGateway for UrlClient");
        gateway = config;
    }

    /**
     * Returns 200 when StorageUtils.copyStream returns a file, and 404 when it returns null.
     * Missing parent folders are created first. The Last-Modified string is applied to the file
     * only when the copy succeeded and a date was given.
     */
    private static int writeStreamToFile(InputStream stream, File file, String lastModified) {
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        synchronized (lock) {
            File resultFile = StorageUtils.copyStream(file, stream);
            if (resultFile != null && lastModified != null) {
                StorageUtils.setLastModifiedFromString(resultFile, lastModified);
            }

            if (resultFile == null) {
                return 404;
            }
        }

        return 200;
    }

    /**
     * Reads the whole stream as text in 8192-character chunks, using the default charset of
     * InputStreamReader. The stream is always closed. The result is null for a null stream, or
     * when a read throws, because result is only set after the loop finishes.
     */
    private static String readStreamAsString(InputStream in) {
        synchronized (lock) {
            String result = null;
            if (in != null) {
                try {
                    StringBuilder sb = new StringBuilder();
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));

                    char[] chunk = new char[8192];
                    int n;
                    while ((n = r.read(chunk)) != -1) {
                        sb.append(chunk, 0, n);
                    }

                    result = sb.toString();
                } catch (IOException e) {
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }

            return result;
        }
    }

    /**
     * bufferSize sizes both the BufferedInputStream and the read array, so it must be positive.
     * Returns null when openStream fails or a read throws. Closing bis also closes the response
     * stream.
     */
    static byte[] downloadBytes(HttpResponse request, int bufferSize) {
        InputStream inputStream = openStream(request);
        if (inputStream == null) {
            return null;
        } else {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                BufferedInputStream bis = new BufferedInputStream(inputStream, bufferSize);
                byte[] buf = new byte[bufferSize];

                int len;
                while ((len = bis.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }

                bos.flush();
                bos.close();
                bis.close();
                return bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
                return null;
            }
        }
    }

    /**
     * Fills the solution id into the URI template and fetches the gateway configuration through
     * dispatch. The URL also serves as the base URL, and the request has no cache file, so the
     * body is only read into memory.
     */
    static void loadGateway(String solutionId, OnResultReadyListener listener) {
        HashMap<String, String> gatewayUriParams = new HashMap(1);
        gatewayUriParams.put("solutionId", solutionId);
        MPUriTemplate gatewayTemplate = new MPUriTemplate();
        gatewayTemplate.setTemplate("https://api.quadarix.com/{solutionId}/api");
        String url = gatewayTemplate.generate(gatewayUriParams);
        dispatch(new HttpResponse.HttpRequestBuilder(url).setBaseUrl(url).build(), (response, responseData, statusCode, lastModified) -> {
            onGatewayResponse(listener, response, responseData, statusCode, lastModified);
        });
    }

    /**
     * Whenever data arrives, the listener gets a null error, even if parsing fails. In that case
     * only a warning is logged and the gateway is left unchanged. No data yields an MIError with
     * code 8001.
     */
    private static void onGatewayResponse(OnResultReadyListener listener, HttpResponse request, String responseData, int statusCode, String lastModified) {
        if (responseData != null) {
            GatewayConfig g = (GatewayConfig) MPJsonParser.parse(responseData, GatewayConfig.class);
            if (g != null) {
                setGateway(g);
            } else {
                MPDebugLog.LogW(TAG, "Error in gateway resolving");
            }

            listener.onResultReady(null);
        } else {
            listener.onResultReady(new MIError(8001));
        }

    }
}
