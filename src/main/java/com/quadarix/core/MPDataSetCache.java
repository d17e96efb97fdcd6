package com.quadarix.core;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * MPDataSetCache represents a single data set to be chached and QuadaRix Core will handle
 * the synchronization of assets related to this data set. The level of detail of the synchronization can be
 * handled using the method {@link #setScope}.<br>
 * To register the a data set as managed by MapsInodor Core the method {@link MPDataSetCacheManager#addDataSetWithCachingScope} must be called
 * <p/>
 * <pre>
 * {@code
 *     MPDataSetCache myCache = MPDataSetCacheManager.getInstance().addDataSetWithCachingScope(dataSetId, scope);
 * }
 * </pre>
 */
public class MPDataSetCache {
    static final String LOG_TAG = "MPDataSetCache";

    /**
     * These serialized names form the record written under "datasets" and read back when the
     * manager starts. Renaming them stops stored data sets from loading their values.
     */
    @SerializedName("solutionId")
    private final String solutionId;
    @SerializedName("venueIds")
    private final Set<String> venueIds;

    @SerializedName("fileCache")
    private final FileCache fileCache;
    @SerializedName("urlResourceCollection")
    private DownloadManifest urlResourceCollection;

    /**
     * The key is plural, but it holds the single item.
     */
    @SerializedName("cacheItems")
    private final MPDataSetCacheItem cacheItem;

    @SerializedName("scope")
    private MPDataSetCacheScope scope;

    /**
     * Set only by loadCollection. The manager re-runs the sync while this stays true.
     */
    private boolean loadFailed = false;

    MPDataSetCache(final String dataSetId, List<String> venueIds, MPDataSetCacheScope scope)
    {
        this.fileCache = new FileCache(dataSetId);
        this.solutionId = dataSetId;

        // Null means no venue filter is passed to UrlBuilder. The LinkedHashSet drops duplicates
        // and keeps first-seen order: [a, b, a] becomes [a, b].
        if(venueIds != null)
        {
            this.venueIds = new LinkedHashSet<>(venueIds);
        }
        else
        {
            this.venueIds = null;
        }

        this.scope = scope;
        // The item shares this FileCache instance and starts with the same scope.
        this.cacheItem = new MPDataSetCacheItem(solutionId, fileCache, scope);
    }

    DownloadManifest getUrlResourceCollection()
    {
        return urlResourceCollection;
    }

    SyncTask createSyncTask()
    {
        // The local file name is derived from the data set URL, so the download and the later read
        // use the same file.
        final String url = UrlBuilder.datasetUrl(solutionId, venueIds, null);
        final String fileName = FileCache.fileNameForUrl(url);
        final String folder = fileCache.getFolder();
        SyncTask syncTask = new SyncTask(url, fileName, folder);
        // The collection is loaded only when the download status is FINISHED. Other statuses leave
        // the previous collection and the error flag unchanged.
        syncTask.addListener(status -> onScopingFinished(fileName, folder, status));
        return syncTask;
    }

    /**
     * List of file paths to the tile files of this cache
     */
    List getTileFilePaths()
    {
        // Empty when there is no collection, the scope has no tiles, or there is no tile group.
        List paths = new ArrayList(1);

        if(urlResourceCollection != null && hasTileData())
        {
            ResourceGroup resourceGroup = urlResourceCollection.findResourceGroup(MPUrlResourceGroupType.TYPE_TILES);

            if(resourceGroup != null)
            {
                // Tiles live in the tile type's subfolder of this cache's folder. This must match
                // where the download requests put them.
                final String folder = fileCache.getFolder() + File.separator + resourceGroup.getType().getFolderName();

                for(String url : resourceGroup.getUrls())
                {
                    paths.add(folder + File.separator + FileCache.fileNameForUrl(url));
                }
            }
        }

        return paths;
    }

    /**
     * If the DownloadManifest has tile data for this scope
     */
    boolean hasTileData()
    {
        if(urlResourceCollection == null)
        {
            return false;
        }

        // Both must hold: the scope covers tiles, and the tile group exists with at least one URL.
        final boolean mightHaveTiles = scope.hasTiles();

        ResourceGroup resourceGroup = urlResourceCollection.findResourceGroup(MPUrlResourceGroupType.TYPE_TILES);

        if(mightHaveTiles && resourceGroup != null)
        {
            return !resourceGroup.getUrls().isEmpty();
        }

        return false;
    }

    /**
     * Indicates if the sync process failed
     */
    boolean hasError()
    {
        return loadFailed;
    }

    public MPDataSetCacheItem getCacheItem()
    {
        return cacheItem;
    }

    /**
     * Returns the data set id (same as the Solution id)
     */
    public String getDataSetId()
    {
        return solutionId;
    }

    /**
     * Returns the file cache
     */
    public FileCache getFileCache()
    {
        return fileCache;
    }

    /**
     * Gets the current scope of this cache
     * @return MPDataSetCacheScope
     */
    public MPDataSetCacheScope getScope()
    {
        return scope;
    }

    /**
     * Returns the solution id of this cache
     */
    public String getSolutionId()
    {
        return solutionId;
    }

    /**
     * Returns the list of venue ids associated with this data set cache, or an empty list if none.
     * @return a list of venue IDs.
     */
    public List<String> getVenueIds() {
        // A fresh copy every call, so edits do not reach the cache. Empty rather than null when no
        // venues were given.
        return (venueIds != null) ? new ArrayList<>(venueIds) : new ArrayList<>();
    }

    private void onScopingFinished(final String fileName, final String folder, final TaskStatus status)
    {
        if(status == TaskStatus.FINISHED)
        {
            loadCollection(fileName, folder);
        }
    }

    private void loadCollection(String fileName, String folder) {
        this.urlResourceCollection = StorageUtils.readObject(fileName, folder, DownloadManifest.class);

        // A failed read is flagged so that resyncIfFailed in the manager runs the sync again.
        if (urlResourceCollection == null) {
            MPDebugLog.LogE(LOG_TAG, "DownloadManifest is null");
            loadFailed = true;
            return;
        }

        // Cleared on success so an earlier failure does not keep triggering resyncs.
        loadFailed = false;

        // Update the collection with all URLs for the specified venue IDs.
        List<String> urls = UrlBuilder.allUrls(solutionId, venueIds);
        urlResourceCollection.addUrls(urls, MPUrlResourceGroupType.TYPE_JSON);

        cacheItem.setUrlResourceCollection(urlResourceCollection);

        // Persist only after the item holds the collection, so the stored record includes it.
        MPDataSetCacheManager.getInstance().persistDataSets();
    }

    /**
     * The method for setting the scope of the data set cache.<br>
     * <br>
     * <b>BASIC:</b> All JSON file as well as all images associated with the DataSet are downloaded and cached.<br>
     * <b>DETAILED:</b> All files in the BASIC scope as well as any images referenced in the JSON files are also downloaded and cached.<br>
     * <b>FULL:</b> All files in the DETAILED scope as well as all tile files necessary to build a venue map is also downloaded and cached.<br>
     *
     * @param context The application context
     * @param scope The scope to use when synchronizing
     * @deprecated Use {@link #setScope(MPDataSetCacheScope)} instead
     */
    @Deprecated(since = "4.1.0")
    public void setScope(Context context, MPDataSetCacheScope scope)
    {
        setScope(scope);
    }

    /**
     * The method for setting the scope of the data set cache.<br>
     * <br>
     * <b>BASIC:</b> All JSON file as well as all images associated with the DataSet are downloaded and cached.<br>
     * <b>DETAILED:</b> All files in the BASIC scope as well as any images referenced in the JSON files are also downloaded and cached.<br>
     * <b>FULL:</b> All files in the DETAILED scope as well as all tile files necessary to build a venue map is also downloaded and cached.<br>
     *
     * @param scope The scope to use when synchronizing
     */
    public void setScope(MPDataSetCacheScope scope)
    {
        this.scope = scope;
        // Must run before the field on the item changes. The item compares against its own old
        // scope to decide whether to delete files.
        cacheItem.updateScope(scope);

        MPDataSetCacheManager.getInstance().persistDataSets();
    }
}
