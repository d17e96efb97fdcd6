package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The folder (under the SDK's files folder, named by the data set's id, as removing a data set
 * deletes it) that holds one data set's downloaded files, and the file names downloads are stored
 * under.
 */
public class FileCache {
    @SerializedName("folder")
    private final String folder;

    FileCache(String id) {
        this.folder = id;
    }

    /**
     * The folder, relative to the SDK's files folder.
     */
    String getFolder() {
        return folder;
    }

    /**
     * The folder, relative to the SDK's files folder, as StorageUtils takes its sub-folders.
     */
    String getFolderPath() {
        return folder;
    }

    /**
     * A file-system safe name for a URL: every character other than a letter, a digit or the '?'
     * that starts the query becomes '_', so "a/b.png?v=2" gives "a_b_png?v_2", and the name less
     * its query part is the name of the URL without one.
     */
    static String fileNameForUrl(String url) {
        return url == null ? null : url.replaceAll("[^A-Za-z0-9?]", "_");
    }

}
