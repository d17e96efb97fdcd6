/*
 * Callback receiving a finished download's response, stream, code and message.
 */
package com.quadarix.core;

import java.io.InputStream;

interface DownloadCallback
{
    void onDownloaded(HttpResponse response, InputStream inputStream, int responseCode, String message);
}
