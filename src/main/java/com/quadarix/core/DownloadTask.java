/*
 * Base for download tasks that report status changes to registered listeners.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

abstract class DownloadTask
{
    final List<StatusListener> listeners = new ArrayList<>();

    /**
     * A listener already present, by equals, is not added twice.
     */
    void addListener( StatusListener listener )
    {
        if(listeners.contains( listener ))
        {
            return;
        }
        listeners.add( listener );
    }

    void notifyStatus( TaskStatus status )
    {
        // Listeners run in registration order on the calling thread.
        for(StatusListener listener : listeners)
        {
            listener.onStatusChanged( status );
        }
    }

    interface StartCallback
    {
        void onStart();
    }

    interface SuccessCallback
    {
        void onSuccess();
    }
}
