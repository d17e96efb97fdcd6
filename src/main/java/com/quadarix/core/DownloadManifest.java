/*
 * Gson-mapped download manifest whose resource groups are found by type, so that more URLs can be
 * added to them.
 */
package com.quadarix.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

class DownloadManifest
{
    @SuppressWarnings( "unused" )
    @SerializedName( "name" ) private String name;

    @SuppressWarnings( "unused" )
    @Expose
    @SerializedName( "totalEstimatedSize" ) private long totalEstimatedSize;

    @SuppressWarnings( "unused" )
    @SerializedName( "requestedVenues" ) private List<String> requestedVenues;

    @SuppressWarnings( "unused" )
    @SerializedName( "venueResources" ) private List<Object> venueResources;

    @SuppressWarnings( "unused" )
    @SerializedName( "resources" ) private List<ResourceGroup> resources;

    List<ResourceGroup> getResources()
    {
        return resources;
    }

    /**
     * Linear scan that returns the first group of the given type, or null; resources must have
     * been set by parsing before this runs.
     */
    ResourceGroup findResourceGroup( final MPUrlResourceGroupType urlResourceGroupType )
    {
        for(ResourceGroup urlResourceGroup : resources)
        {
            if(urlResourceGroup.getType() == urlResourceGroupType)
            {
                return urlResourceGroup;
            }
        }

        return null;
    }

    /**
     * Silently does nothing when the manifest has no group of that type.
     */
    void addUrls( List<String> urls, final MPUrlResourceGroupType urlResourceGroupType )
    {

        ResourceGroup group = findResourceGroup( urlResourceGroupType );
        if(group != null)
        {
            group.addUrls( urls );
        }
    }

    long getTotalEstimatedSize()
    {
        return totalEstimatedSize;
    }
}
