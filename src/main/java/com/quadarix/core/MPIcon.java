package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A location's marker icon: layers of MapIcons drawn on top of each other, the first at the
 * bottom, one a placement: a layer added at a placement replaces the one there (the display
 * rule's icon the default one, a new live badge the old). Its id is made from the layers, so
 * equal stacks share one cached bitmap.
 */
class MPIcon {
    // Written on the main thread (live badges) while the render thread draws.
    private final List<MapIcon> layers = new CopyOnWriteArrayList<>();

    MPIcon(MapIcon base) {
        layers.add(base);
    }

    void add(MapIcon icon) {
        remove(icon.getAlign());
        layers.add(icon);
    }

    void remove(MPAlign align) {
        layers.removeIf(i -> i.getAlign() == align);
    }

    String getId() {
        StringBuilder sb = new StringBuilder();
        for (MapIcon i : layers) {
            sb.append(Integer.toHexString(i.hashCode())).append('_');
        }
        return sb.toString();
    }

    /**
     * Draws the layers onto a bitmap as large as the largest layer; centred layers are centred,
     * LEFT_BOTTOM layers sit in the bottom-left corner.
     */
    Bitmap draw() {
        int w = 1, h = 1;
        for (MapIcon i : layers) {
            Bitmap b = i.getIcon();
            if (b != null) {
                w = Math.max(w, b.getWidth());
                h = Math.max(h, b.getHeight());
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        for (MapIcon i : layers) {
            Bitmap b = i.getIcon();
            if (b == null) continue;
            if (i.getAlign() == MPAlign.LEFT_BOTTOM) {
                canvas.drawBitmap(b, 0, h - b.getHeight(), null);
            } else {
                canvas.drawBitmap(b, (w - b.getWidth()) / 2f, (h - b.getHeight()) / 2f, null);
            }
        }
        return out;
    }
}
