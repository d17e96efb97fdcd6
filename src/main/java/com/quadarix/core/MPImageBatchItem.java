package com.quadarix.core;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * One image of a batch load: the bitmap (null when it failed) and its status, 200 on success,
 * otherwise the error code.
 */
public class MPImageBatchItem {
    private final Bitmap bitmap;
    private final int status;

    MPImageBatchItem(Bitmap bitmap, int status) {
        this.bitmap = bitmap;
        this.status = status;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getStatus() {
        return status;
    }
}
