package com.quadarix.core;

class SyncTask extends DownloadTask
{
    private static final String LOG_TAG = "q1";

    private final String name;
    private final String path;
    private final String version;

    SyncTask( String name, String path, String version )
    {
        this.name = name;
        this.path = path;
        this.version = version;
    }

    /**
     * Reports EXECUTING and calls onStart before dispatch. FINISHED, or FAILED, and onSuccess
     * follow from the dispatch callback.
     */
    void download( StartCallback startCallback, SuccessCallback successCallback )
    {
        notifyStatus( TaskStatus.EXECUTING );
        if(startCallback != null)
        {
            startCallback.onStart();
        }
        SyncTask self = this;
        HttpClient.dispatch( new HttpResponse.DownloadRequestBuilder( this.name ).setDestination( this.path, this.version ).build(), ( response, value, code, message ) -> {
            self.onDownloadFinished( successCallback, response, value, code, message );
        } );
    }

    /**
     * Runs for any outcome. A code other than a success, including no response, reports FAILED;
     * onSuccess is called either way, as the callers count it as the task's completion.
     */
    private void onDownloadFinished( SuccessCallback successCallback, HttpResponse response, String value, int code, String message )
    {
        MPDebugLog.LogI( LOG_TAG, "Finished Downloading: " + this.name );
        notifyStatus( HttpStatusUtils.statusOf( code ) == ResponseStatus.SUCCESS ? TaskStatus.FINISHED : TaskStatus.FAILED );
        if(successCallback != null)
        {
            successCallback.onSuccess();
        }
    }
}
