/*
 * Static helpers that read and write files under a ".quadarix" folder inside the app's files
 * directory and cache directory. The shared paths are stored in static fields by init, so init
 * must run before any other call. Reads go through openInputStream, which checks fileExists and
 * then opens the file from getFile; readObject and readList parse that stream as JSON and delete
 * the file when its content cannot be parsed. Writes go through getFile, which creates the
 * subfolder first, so a write into a new subfolder does not fail for a missing directory.
 * unpackZip reads an archive from the files directory, writes each entry through writeBytes into a
 * target subfolder, and reports the outcome through its callback.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.quadarix.core.errors.MIError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *
 * Helper class for file system reads / writes in the scope of the .quadarix files and cache folders
 *
 * @Note
 * Internal use only.
 */


abstract class StorageUtils {
    public final static String LOG_TAG = "v";
    /**
     * Root of the files store, set once by init and shared by every path helper; cacheDir is set
     * alongside it.
     */
    private static String filesDir;
    private static String cacheDir;

    /**
     * Get the absolute path of the quadarix cache directory
     */
    private static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator + ".quadarix";
    }

    /**
     * Get the absolute path of the quadarix files directory
     */
    private static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + ".quadarix";
    }

    /**
     * Initialize this class
     */
    static void init(Context context) {
        // Only the first call sets the paths, so later calls with another Context keep the first
        // directories.
        if (filesDir == null) {
            filesDir = getFilesPath(context);
            cacheDir =  getCachePath(context);
        }
    }

    /**
     * Extracts the file `filename` as a byte array.
     * @return the given file contents as a byte array, or null if it could not be read
     */
    static byte[] readBytes(String filename, String subFolder) {
        // The buffer is sized from available(), which for a local FileInputStream is the bytes
        // left in the file, and a single read fills it; an empty file gives a zero-length buffer,
        // read returns 0, and the method returns null.
        byte[] result = null;
        try {
            final InputStream fis = openInputStream(filename, subFolder);
            if (fis == null) return null;

            // try-with-resources closes the stream on both the normal return and the early null
            // return.
            try (InputStream is = fis) {
                result = new byte[is.available()];
                if (is.read(result) <= 0) {
                    return null;
                }
            }

        } catch (IOException e) {
            MPDebugLog.LogE(LOG_TAG, "getFileAsByteArray() file not loaded: " + e.getMessage());
            return null;
        }

        return result;
    }

    /**
     * Checks existence first because getFile also creates the subfolder as a side effect.
     */
    static void deleteFileInFolder(final String filename, final String subFolder) {
        if(fileExists(filename, subFolder)) {
            getFile(filename,subFolder).delete();
        }
    }

    static void deleteFolder(final String foldername) {
        // The folder name is resolved against filesDir, so callers pass a path relative to the
        // files store.
        deleteRecursive(new File(filesDir, foldername));
    }

    static void deleteFile(final String filename) {
        final File file = new File(filesDir + File.separator + filename);
        if (file.exists())
            file.delete();
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete fails on a
     * non-empty directory; listFiles returns null for a plain file, which ends the recursion.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        final File[] files = fileOrDirectory.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteRecursive(child);
                child.delete();
            }
        }
        fileOrDirectory.delete();
    }

    static File getFile(String filename, String subFolder) {
        // A null subFolder places the file directly under filesDir; otherwise the subfolder is
        // created so the returned File can be written straight away.
        final String parent = subFolder == null ? filesDir : filesDir + File.separator + subFolder;
        if (subFolder != null) {
            getFilesFolder(subFolder);
        }
        return new File(parent, filename);
    }

    static File getCacheFolder(final String subFolder) {
        // Creates the cache subfolder and any missing parents on first use, and returns it whether
        // or not creation succeeded.
        final File cacheFolder = new File(cacheDir, subFolder);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        return cacheFolder;
    }

    /**
     * Constructs a new Model using the file named `filename` in the
     * folder `subFolder`, if found in the local store.
     *
     * @return Object
     */
    static <T> T readObject(String filename, String subFolder, Class<T> type) {
        // Returns null if the file is missing or anything fails; only parse failures delete the
        // file, so a corrupt file is not read again, while IO errors leave it in place.
        T result = null;

        try {
            final InputStream is = openInputStream(filename, subFolder);
            if (is != null) {
                try (InputStream objectInputStream = is) {
                    result = MPJsonParser.parse(objectInputStream, type);
                }
            } else {
                MPDebugLog.LogW(LOG_TAG, "fileToObject() InputStream is null for file: " + filename);
            }
        } catch (IOException | IllegalArgumentException | JsonSyntaxException | JsonIOException e) {
            if(!(e instanceof IOException))
                StorageUtils.deleteFileInFolder(filename, subFolder);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * fileExists(subFolder, null) checks the same path as filesFolder; mkdirs also creates
     * intermediate folders, so a value like "id/tiles" works.
     */
    static File getFilesFolder(final String subFolder) {
        final File filesFolder = new File(filesDir, subFolder);
        if (!fileExists(subFolder, null)) {
            filesFolder.mkdirs();
        }
        return filesFolder;
    }

    static boolean fileExists(String filename, final String subFolder) {
        final String parent = subFolder == null ? filesDir : filesDir + File.separator + subFolder;
        return new File(parent, filename).exists();
    }

    /**
     * Constructs a new Model using the file named `filename` in the
     * folder `sub_folder`, if found in the local store
     *
     * @param filename   name of the file
     * @param sub_folder name of the folder, if needed, leave empty if not applicable
     * @param c          model class of the list entries
     * @return Returns list of instances read, or null if the file could not be opened.
     */
    static List readList(String filename, final String sub_folder, final Class c) {
        // Returns null only when the file is absent; on a parse failure it returns the entries
        // parsed so far, possibly none, and deletes the file.
        final ArrayList list = new ArrayList<>();
        try {
            final InputStream fis = openInputStream(filename, sub_folder);
            if (fis != null) {
                try (InputStream is = fis) {
                    final Reader containerReader = new InputStreamReader(is);
                    // getAsJsonArray throws IllegalStateException when the top-level value is not
                    // an array, which is why that exception is caught below.
                    final JsonArray jsonArray = JsonParser.parseReader(containerReader).getAsJsonArray();

                    list.ensureCapacity(jsonArray.size());

                    for (final JsonElement jsonElement : jsonArray) {
                        list.add(MPJsonParser.parse(jsonElement, c));
                    }
                }
            } else {
                MPDebugLog.LogW(LOG_TAG, "getListFromFile() InputStream is null for file: " + filename);
                return null;
            }
        } catch (IOException | IllegalArgumentException | IllegalStateException | JsonSyntaxException | JsonIOException e) {
            if(!(e instanceof IOException))
                StorageUtils.deleteFileInFolder(filename, sub_folder);
            e.printStackTrace();
        }
        return list;
    }


    static File writeObject(String filename, final String sub_folder, final Object object) {
        return writeJson(getFile(filename, sub_folder), object);
    }

    /**
     * FileWriter creates or truncates the file; the object's runtime class is passed as the type,
     * and on an IO error the method returns null instead of the file.
     */
    static File writeJson(File file, final Object object) {
        try {
            try (final Writer writer = new FileWriter(file)) {
                final String json = MPJsonParser.toJson(object, (Type) object.getClass());
                writer.write(json);
            }
        } catch (IOException e) {
            MPDebugLog.LogE(LOG_TAG, "IO Exception: " + e.getMessage());
            file = null;
        }
        return file;
    }

    static File writeBytes(String filename, final String sub_folder, final byte[] bytes) {
        return writeBytes(getFile(filename, sub_folder), bytes);
    }

    /**
     * Opening the FileOutputStream creates or truncates the file, so the check below passes once
     * the open succeeds; a failed open throws and the method returns null.
     */
    static File writeBytes(final File file, final byte[] bytes) {
        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                if (file.exists() || file.length() == 0) {
                    fileOutputStream.write(bytes);
                    return file;
                }
            }
        } catch (IOException ioE) {
            MPDebugLog.LogE(LOG_TAG, "IO Exception: " + ioE.getMessage());
        }
        return null;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; both streams are closed on exit, and on an
     * IO error null is returned and a partly written file may remain.
     */
    static File copyStream(final File file, final InputStream inputStream) {

        try (FileOutputStream outStream = new FileOutputStream(file)) {

            final int BUFFER_SIZE = 8192;
            try (BufferedInputStream bin = new BufferedInputStream(inputStream, BUFFER_SIZE)) {
                final byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = bin.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * The callback runs on the calling thread before this method returns, once with null on
     * success or with MIError 2001 on any exception; a missing archive is only logged here, and
     * processing continues.
     */
    static void unpackZip(final String zipName, final String zipFileSubFolder, final String targetDirPath, final OnResultReadyListener callback) {
        InputStream zipInputStream = openInputStream(zipName, zipFileSubFolder);
        if (zipInputStream == null)
            MPDebugLog.LogW(LOG_TAG, "StorageUtils.unpackZip() Zip input is null: " + zipName);

        try (ZipInputStream zipInputStreamWithoutSubfolder = new ZipInputStream(zipInputStream)) {

            ZipEntry ze;
            while ((ze = zipInputStreamWithoutSubfolder.getNextEntry()) != null) {
                // Entries with size 0 or unknown size (-1), such as directory entries, are
                // skipped, so only entries with a known positive size are written.
                if (ze.getSize() > 0) {
                    final int uncompressedInputFileSize = (int) ze.getSize();
                    byte[] buffer = new byte[uncompressedInputFileSize];
                    int bufferOffset = 0;
                    // read may return fewer bytes than requested, so the offset accumulates until
                    // the whole entry is in the buffer.
                    while (bufferOffset < uncompressedInputFileSize) {
                        bufferOffset += zipInputStreamWithoutSubfolder.read(buffer, bufferOffset, uncompressedInputFileSize - bufferOffset);
                    }

                    // The validated entry name becomes the file name inside targetDirPath under
                    // filesDir.
                    File bytes = writeBytes(validateZipEntryPath(ze.getName(), "."), targetDirPath, buffer);
                    // Throwing here routes a failed write to the error callback; entries already
                    // written stay on disk.
                    if (bytes == null)
                        throw new IOException("Could not write zip entry: " + ze.getName());
                    // ZipEntry.getTime returns -1 when no time is stored, so the file keeps its
                    // write time in that case.
                    if (ze.getTime() != -1)
                        bytes.setLastModified(ze.getTime());
                }
            }
            MPDebugLog.LogI(LOG_TAG, "Finished unpacking zip file: " + zipName);
            callback.onResultReady(null);
        } catch (Exception e) {
            MPDebugLog.LogE(LOG_TAG, "Exception while unpacking zip: " + e.getMessage());
            callback.onResultReady(new MIError(2001));
        }
    }

    /**
     * An unparsable or non-positive date sets the time to 0, so the file then reads as older than
     * any valid date; a missing file is left untouched.
     */
    static void setLastModifiedFromString(final File file, final String timeString) {
        if (file.exists()) {
            final long lastModified = HttpDates.parseToMillis(timeString);
            if (lastModified > 0)
                file.setLastModified(lastModified);
            else
                file.setLastModified(0);
        }
    }

    /**
     * Returns the RFC date of the file's last-modified time, or an empty string when the file is
     * missing, the time is 0, or formatting throws.
     */
    static String getLastModifiedString(final File file) {
        if (file.exists()) {
            final long lastModified = file.lastModified();

            if (lastModified > 0) {
                try {
                    return HttpDates.formatRfc(lastModified);
                } catch (ArrayIndexOutOfBoundsException e) {
                    MPDebugLog.LogW(LOG_TAG, "getLastModified( " + file.getName() + " ) WARNING: " + lastModified);
                }
            }
        }
        return "";
    }

    /**
     * Returns null when the file is absent or cannot be opened; otherwise the caller owns the
     * stream and must close it.
     */
    static InputStream openInputStream(final String filename, final String subFolder) {
        if (fileExists(filename, subFolder)) {
            try {
                final File file = getFile(filename, subFolder);
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String validateZipEntryPath(String entryName, String outputFolder) throws IOException {
        // Canonical paths resolve ".." segments, so with a working folder of /app the entry "../x"
        // becomes "/x", which lacks the "/app" prefix and is rejected; the IllegalStateException
        // reaches unpackZip's general catch.
        String updatedPath = new File(entryName).getCanonicalPath();
        String root = new File(outputFolder).getCanonicalPath();
        if (!updatedPath.startsWith(root)) {
            throw new IllegalStateException("Error when validating zipped file: File outside directory");
        }
        // The entry's path below the output folder, whichever folder the process runs in.
        return updatedPath.substring(root.length());
    }
}
