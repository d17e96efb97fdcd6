/*
 * Unpacks the tile archives named by the data set cache on a background thread and reports the
 * result through status notifications and callbacks. executeTask marks the task as executing and
 * unpacks each archive into the tiles folder. A CountDownLatch sized to the number of archives
 * holds the task until every archive's callback has run. Each callback applies a version prefix to
 * the unpacked PNG tiles, deletes the archive and records any error. Once every callback has run,
 * the task ends as FINISHED or FAILED.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TileCacheTask extends DownloadTask {

    private final MPDataSetCache dataSetCache;

    TileCacheTask(final MPDataSetCache dataSetCache) {
        this.dataSetCache = dataSetCache;
    }

    // region - public methods

    /**
     * Execute this task asynchronously
     * @param startCallback Invoked immediately after the task has started
     * @param successCallback Invoked once all tile archives have been processed
     */
    void start(StartCallback startCallback, SuccessCallback successCallback) {
        // Returns at once; the callbacks and status changes happen on the ThreadManager thread.
        ThreadManager.executeAsync(() -> executeTask(startCallback, successCallback));
    }
    // endregion

    private void executeTask(StartCallback startCallback, SuccessCallback successCallback) {
        // EXECUTING is reported before the start callback runs.
        notifyStatus(TaskStatus.EXECUTING);
        if (startCallback != null) startCallback.onStart();

        // Unpack each tile archive into the tiles folder and wait for all of them to finish
        final String tilesDir = dataSetCache.getFileCache().getFolderPath() + File.separator + "tiles";
        List<String> tileFilePaths = dataSetCache.getTileFilePaths();
        // With no archives the task fails without invoking the success callback.
        if (tileFilePaths.isEmpty()) {
            notifyStatus(TaskStatus.FAILED);
        } else {
            // unpackZip calls its callback before returning, so the error list is only touched on
            // this thread, and the latch counts down once per archive.
            final CountDownLatch latch = new CountDownLatch(tileFilePaths.size());
            List<MIError> errors = new ArrayList<>();

            for (String zipName : tileFilePaths) {
                StorageUtils.unpackZip(zipName, null, tilesDir, miError -> onTileUnpacked(zipName, errors, latch, miError));
            }

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag and returns with no final status and no success
                // callback.
                Thread.currentThread().interrupt();
                return;
            }

            // A single failed archive marks the whole task FAILED; the success callback below runs
            // either way.
            if(errors.isEmpty()) {
                notifyStatus(TaskStatus.FINISHED);
            } else {
                notifyStatus(TaskStatus.FAILED);
            }
            if (successCallback != null) successCallback.onSuccess();
        }
    }

    private void onTileUnpacked(String zipName, List<MIError> errors, CountDownLatch latch, MIError miError) {
        // Runs after every archive, so tiles from earlier archives are seen again; the prefix
        // check in renameTiles skips them.
        renameTiles(dataSetCache);
        StorageUtils.deleteFile(zipName);
        if(miError != null) {
            errors.add(miError);
        }
        latch.countDown();
    }

    /**
     * Uses the first URL of the last tiles resource group that has URLs; the first "/digits/"
     * segment gives the version, so ".../3/..." yields 3, and "a.png" becomes "v3_a.png". A
     * version of 0 or no match renames nothing.
     */
    private void renameTiles(final MPDataSetCache dataSetCache) {
        String urlString = null;
        final List<ResourceGroup> collection = dataSetCache.getUrlResourceCollection().getResources();
        for (ResourceGroup urg : collection) {
            if (urg.getType().equals(MPUrlResourceGroupType.TYPE_TILES)) {
                if (urg.getUrls().size() > 0)
                    urlString = urg.getUrls().get(0);
            }
        }
        if (urlString != null) {
            Pattern versionPettern = Pattern.compile("/([0-9])+/");
            Matcher matcher = versionPettern.matcher(urlString);
            int version = -1;
            if (matcher.find()) {
                String s = matcher.group().replace("/", "");
                version = Integer.parseInt(s);
            }
            if (version > 0) {
                // getFilesFolder creates the solution's tiles folder if it is missing, so the
                // isDirectory check normally holds.
                File tileDir = StorageUtils.getFilesFolder(dataSetCache.getSolutionId() + File.separator + "tiles");
                if (tileDir.isDirectory()) {
                    File files[] = tileDir.listFiles(pathname -> pathname.getName().endsWith(".png"));
                    if (files != null) {
                        for (File f : files) {
                            // Tiles of an earlier archive or sync already carry the prefix.
                            if (f.getName().startsWith("v" + version + "_")) continue;
                            String newName = "v" + version + "_" + f.getName();
                            f.renameTo(new File(f.getParent(), newName));
                        }
                    }
                }
            }
        }
    }
}
