package com.quadarix.core;

import java.io.File;
import java.net.URI;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One HTTP request of the SDK as HttpClient sends it (URL, method, body, headers, the file a
 * download is stored in) and the callbacks hand back with the response.
 */
class HttpResponse {
    enum HttpMethod { GET, POST, DELETE }

    enum ContentType {
        JSON("application/json; charset=utf-8");

        final String mediaType;

        ContentType(String mediaType) {
            this.mediaType = mediaType;
        }
    }

    private final String url;
    private final String baseUrl;
    private final HttpMethod method;
    private final String body;
    private final ContentType contentType;
    private final String ifModifiedSince;
    private final File cacheFile;
    private final MPBookingAuthConfig authConfig;

    private HttpResponse(HttpRequestBuilder b) {
        this.url = b.url;
        this.baseUrl = b.baseUrl != null ? b.baseUrl : baseOf(b.url);
        this.method = b.method;
        this.body = b.body;
        this.contentType = b.contentType;
        this.ifModifiedSince = b.ifModifiedSince;
        this.cacheFile = b.cacheFile != null ? b.cacheFile : (b.fileName != null ? StorageUtils.getFile(b.fileName, b.folder) : null);
        this.authConfig = b.authConfig;
    }

    String getUrl() {
        return url;
    }

    /**
     * Scheme and host of the URL ("https://api.quadarix.com"), unless the builder set another.
     */
    String getBaseUrl() {
        return baseUrl;
    }

    HttpMethod getMethod() {
        return method;
    }

    File getCacheFile() {
        return cacheFile;
    }

    /**
     * The OkHttp request. The gateway's session token and the booking access token go in the
     * Authorization header, the booking token first.
     */
    Request buildRequest(GatewayConfig gateway) {
        Request.Builder rb = new Request.Builder().url(url);
        if (ifModifiedSince != null) {
            rb.header("If-Modified-Since", ifModifiedSince);
        }
        if (authConfig != null && authConfig.getAccessToken() != null) {
            rb.header("Authorization", "Bearer " + authConfig.getAccessToken());
        } else if (gateway != null && gateway.getSessionToken() != null) {
            rb.header("Authorization", "Bearer " + gateway.getSessionToken());
        }
        MediaType type = MediaType.parse(contentType != null ? contentType.mediaType : "text/plain; charset=utf-8");
        switch (method) {
            case POST:
                rb.post(RequestBody.create(body != null ? body : "", type));
                break;
            case DELETE:
                if (body != null) {
                    rb.delete(RequestBody.create(body, type));
                } else {
                    rb.delete();
                }
                break;
            default:
                rb.get();
        }
        return rb.build();
    }

    private static String baseOf(String url) {
        try {
            URI u = URI.create(url);
            return u.getScheme() + "://" + u.getAuthority();
        } catch (RuntimeException e) {
            return url;
        }
    }

    @Override
    public String toString() {
        return method + " " + url;
    }

    static class HttpRequestBuilder {
        final String url;
        String baseUrl;
        HttpMethod method = HttpMethod.GET;
        String body;
        ContentType contentType;
        String ifModifiedSince;
        String fileName;
        String folder;
        File cacheFile;
        MPBookingAuthConfig authConfig;

        HttpRequestBuilder(String url) {
            this.url = url;
        }

        HttpRequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        HttpRequestBuilder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        HttpRequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        HttpRequestBuilder setContentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        HttpRequestBuilder setAuthConfig(MPBookingAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        /**
         * Sends the date as If-Modified-Since, so the server may answer 304.
         */
        HttpRequestBuilder setIfModifiedSince(String date) {
            this.ifModifiedSince = date;
            return this;
        }

        /**
         * Stores the response body in fileName inside folder (relative to the SDK's files folder).
         */
        HttpRequestBuilder setDestination(String fileName, String folder) {
            this.fileName = fileName;
            this.folder = folder;
            return this;
        }

        /**
         * Stores the response body in the given file.
         */
        HttpRequestBuilder setCacheFile(File file) {
            this.cacheFile = file;
            return this;
        }

        HttpResponse build() {
            return new HttpResponse(this);
        }
    }

    /**
     * A request whose body is stored in a file.
     */
    static class DownloadRequestBuilder extends HttpRequestBuilder {
        DownloadRequestBuilder(String url) {
            super(url);
        }
    }
}
