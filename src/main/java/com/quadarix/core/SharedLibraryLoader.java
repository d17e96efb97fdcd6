package com.quadarix.core;

import android.util.Log;

import java.util.HashMap;

abstract class SharedLibraryLoader {

    private static HashMap<String,Boolean> loadedLibraries;

    static void loadDefaultLibrary() {
        // We load the micommon library by default
        loadLibrary("micommon");
    }

    static boolean isLibraryLoaded(String libName) {
        return loadedLibraries != null && loadedLibraries.get(libName) != null;
    }

    /**
     * Each name is loaded at most once per process. A library with no native code to load
     * (UnsatisfiedLinkError) counts as loaded: its classes come as a Java stand-in (stubs/). Other
     * failures are logged and not recorded, so a later call retries and isLibraryLoaded stays
     * false meanwhile.
     */
    static void loadLibrary(String libName) {
        if(loadedLibraries == null) {
            loadedLibraries = new HashMap<>(1);
        }
        try {
            final boolean isLoaded = loadedLibraries.containsKey(libName);
            if (!isLoaded) {
                System.loadLibrary(libName);
                loadedLibraries.put(libName, true);
            }
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "No native lib, using its Java classes: " + e.getMessage());
            loadedLibraries.put(libName, true);
        } catch (SecurityException | NullPointerException e) {
            Log.w(TAG, "Didn't load the native lib: " + e.getMessage());
        }
    }

    private static final String TAG = "SharedLibraryLoader";
}
