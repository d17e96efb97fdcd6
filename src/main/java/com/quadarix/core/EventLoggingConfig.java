/*
 * Gson-mapped flag with a getter and setter; it stays false when the field is absent.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

class EventLoggingConfig
{
    @SuppressWarnings( { "FieldCanBeLocal", "unused" } )
    @SerializedName( "eventLoggingEnabled" ) private boolean eventLoggingEnabled;

    boolean getEventLoggingEnabled()
    {
        return eventLoggingEnabled;
    }

    void setEventLoggingEnabled( boolean eventLoggingEnabled )
    {
        this.eventLoggingEnabled = eventLoggingEnabled;
    }
}
