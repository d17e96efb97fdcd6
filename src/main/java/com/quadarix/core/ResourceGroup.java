/*
 * Gson-mapped group of URLs for one resource type, with an estimated size.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class ResourceGroup
{
    @SuppressWarnings({ "FieldCanBeLocal", "unused" })
    @SerializedName( "estimatedSize" ) private long estimatedSize;

    @SerializedName( "type" ) private MPUrlResourceGroupType type;
    @SerializedName( "urls" ) private List<String> urls;

    public long getEstimatedSize() {
        return estimatedSize;
    }

    /**
     * The first call allocates a list sized to the input; later calls append, so duplicates are
     * kept.
     */
    void addUrls( List<String> urls )
    {
        if(this.urls == null)
        {
            this.urls = new ArrayList<>( urls.size() );
        }
        this.urls.addAll( urls );
    }

    MPUrlResourceGroupType getType()
    {
        return type;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one, which later addUrls calls
     * append to.
     */
    List<String> getUrls()
    {
        if(urls == null)
        {
            urls = new ArrayList<>( 0 );
        }
        return this.urls;
    }
}
