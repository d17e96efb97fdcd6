/*
 * Downloads every request built from one cache item and blocks until all of them have completed.
 * downloadAll reports EXECUTING, calls the start callback and dispatches each request. It then
 * waits on a latch that each callback counts down, whatever its response code, before reporting
 * FINISHED and calling the success callback.
 */
package com.quadarix.core;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class ItemSyncTask extends DownloadTask
{
    private static final String LOG_TAG = "r1";

    private final MPDataSetCacheItem cacheItem;

    ItemSyncTask( MPDataSetCacheItem cacheItem )
    {
        this.cacheItem = cacheItem;
    }

    void downloadAll( StartCallback startCallback, SuccessCallback successCallback )
    {
        this.notifyStatus( TaskStatus.EXECUTING );
        if(startCallback != null)
        {
            startCallback.onStart();
        }
        List<HttpResponse> requests = this.cacheItem.buildDownloadRequests();
        // With no requests the count is zero, so await returns at once and the task finishes
        // immediately.
        CountDownLatch latch = new CountDownLatch( requests.size() );
        for(HttpResponse item : requests)
        {
            HttpClient.dispatch( item, ( response, value, code, message ) ->
                    onItemDownloaded( latch, item, response, value, code, message ) );
        }
        try
        {
            latch.await();
        } catch(InterruptedException e)
        {
            // On interrupt the wait ends early, and completion is not reported.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return;
        }
        this.notifyStatus( TaskStatus.FINISHED );
        if(successCallback != null)
        {
            successCallback.onSuccess();
        }
    }

    private static void onItemDownloaded( CountDownLatch latch, HttpResponse item, HttpResponse response, String value, int code, String message )
    {
        // Counts down first and for every outcome, so a failed download still lets downloadAll
        // finish.
        latch.countDown();
        MPDebugLog.LogI( LOG_TAG, "Finished Downloading: " + item.getUrl() );
    }
}
