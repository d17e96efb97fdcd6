/*
 * Holds the cache state of one data set (scope, sync time, status, file cache and download
 * manifest) in fields that Gson serializes under the annotated names. The manager and
 * MPDataSetCache drive it: setUrlResourceCollection stores the manifest after scoping, and
 * buildDownloadRequests and getSyncSize then read that manifest, filtered by the current scope.
 * getCacheSize measures what is actually on disk. updateScope deletes files that a narrower scope
 * no longer covers.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the internal representation of a data set cache
 * <p/>
 * <br>For now we are using only one item per dataset cache.
 */
public class MPDataSetCacheItem {
    /**
     * MPDataSetCache passes its solution id here, and clearCachedFiles uses this id as the root
     * folder for the paths it deletes.
     */
    @SerializedName("id")
    private final String itemId;

    @SerializedName("scope")
    private MPDataSetCacheScope scope;

    /**
     * Milliseconds since the epoch, written by the manager from System.currentTimeMillis when a
     * sync starts.
     */
    @SerializedName("cachedTimestamp")
    private long timestamp;
    /**
     * Stays 0 until the manager sets it: 3 when performSync runs and 2 from markItemDone.
     */
    @SerializedName("status")
    private int status = 0;

    @SerializedName("fileCache")
    private final FileCache fileCache;
    @SerializedName("urlResourceCollection")
    private DownloadManifest urlResourceCollection;
    @SerializedName("syncSize")
    private long syncSize;

    /**
     * Builds one request per URL in every resource group the scope includes. Each file goes to the
     * cache folder plus the group type's folder name, or straight into the cache folder when that
     * name is null; for example, tile groups are skipped unless the scope is FULL.
     */
    List buildDownloadRequests()
    {
        List requests = new ArrayList();

        DownloadManifest collection = this.urlResourceCollection;

        for(final ResourceGroup resourceGroup : collection.getResources())
        {
            if(scope.typeIsIncluded(resourceGroup.getType()))
            {
                final String folder;
                final String typeFolder = resourceGroup.getType().getFolderName();

                if(typeFolder != null)
                {
                    folder = fileCache.getFolder() + File.separator + typeFolder;
                }
                else
                {
                    folder = fileCache.getFolder();
                }

                for (String url : resourceGroup.getUrls())
                {
                    final String fileName = FileCache.fileNameForUrl(url);
                    requests.add(new HttpResponse.HttpRequestBuilder(url)
                            .setDestination(fileName, folder)
                            .build());
                }
            }
        }

        return requests;
    }

    @Deprecated(since = "4.1.0")
    public long getCacheSize(Context context) {
        return getCacheSize();
    }

    /**
     * Adds up the lengths of regular files under the cache folder, recursing into subfolders
     * through getFileSize. Returns 0 when there is no file cache or the folder does not exist.
     */
    public long getCacheSize() {
        if (fileCache != null) {
            File folder = StorageUtils.getFilesFolder(fileCache.getFolder());

            if (folder.isDirectory()) {
                long bytes = 0;
                for (File f : folder.listFiles()) {
                    bytes += (f.isFile()) ? f.length() : getFileSize(f);
                }
                return bytes;

            } else if (folder.isFile()) {
                return folder.length();
            }
        }

        return 0;
    }

    private long getFileSize(File dir) {
        if (dir.isDirectory()) {
            long bytes = 0;

            for (File f : dir.listFiles()) {
                bytes += (f.isFile()) ? f.length() : getFileSize(f);
            }
            return bytes;

        } else if (dir.isFile()) {
            return dir.length();
        } else return 0;
    }

    public String getId()
    {
        return itemId;
    }

    /**
     * With a manifest, the estimate covers only groups the current scope includes, so it follows
     * later scope changes. Otherwise it falls back to the stored syncSize.
     */
    public long getSyncSize()
    {
        if(urlResourceCollection != null) {
            long accSyncSize = 0;
            for (ResourceGroup group : urlResourceCollection.getResources())
            {
                if(scope.typeIsIncluded(group.getType())) {
                    accSyncSize += group.getEstimatedSize();
                }
            }
            return accSyncSize;
        }

        return syncSize;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * syncSize holds the estimated total for all groups, whatever the scope.
     */
    void setUrlResourceCollection(DownloadManifest urlResourceCollection){
        this.urlResourceCollection = urlResourceCollection;
        this.syncSize = urlResourceCollection.getTotalEstimatedSize();
    }

    /**
     * The ordinal comparison depends on the declaration order BASIC, DETAILED, FULL; for example,
     * going from FULL to DETAILED clears only the tile folder.
     */
    void updateScope(MPDataSetCacheScope newScope)
    {
        // Narrowing the scope removes the files no longer covered by it
        if(newScope.ordinal() < scope.ordinal())
        {
            clearCachedFiles(newScope);
        }

        scope = newScope;
    }

    /**
     * The argument is the target scope. BASIC removes external images and the tile folder,
     * DETAILED removes only the tile folder, and FULL removes nothing.
     */
    void clearCachedFiles(MPDataSetCacheScope scope)
    {
        String solutionFolder = getId();

        switch(scope)
        {
            case BASIC:
                // Without a manifest, no image files are deleted, but the tile folder below is
                // still removed.
                final ResourceGroup resourceGroup = (urlResourceCollection != null) ? urlResourceCollection.findResourceGroup(MPUrlResourceGroupType.TYPE_EXT_IMAGES) : null;
                String iconFolder = MPUrlResourceGroupType.TYPE_IMAGES.getFolderName();

                if(resourceGroup != null) {
                    for(final String url : resourceGroup.getUrls()) {
                        final String fileName = FileCache.fileNameForUrl(url);
                        StorageUtils.deleteFile(solutionFolder + File.separator + iconFolder + File.separator + fileName);
                    }
                }

                String tileFolder = MPUrlResourceGroupType.TYPE_TILES.getFolderName();
                StorageUtils.deleteFolder(solutionFolder + File.separator + tileFolder);
                break;

            case DETAILED:
                tileFolder = MPUrlResourceGroupType.TYPE_TILES.getFolderName();
                StorageUtils.deleteFolder(solutionFolder + File.separator + tileFolder);
                break;
        }
    }

    MPDataSetCacheItem(final String itemId, FileCache fileCache, MPDataSetCacheScope scope)
    {
        this.itemId = itemId;
        this.fileCache = fileCache;
        this.scope = scope;
    }
}
