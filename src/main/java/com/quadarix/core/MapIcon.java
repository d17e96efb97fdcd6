/*
 * Holds a marker bitmap with its alignment. The bitmap is either given directly, with its own
 * alignment, or looked up by name from IconCache on the first getIcon call (alignment CENTER) and
 * then kept for later calls.
 */
package com.quadarix.core;

import android.graphics.Bitmap;

class MapIcon  {

    private final MPAlign align;
    private Bitmap icon;
    private String iconName = "";

    public MapIcon(String iconName)
    {
        this.iconName = iconName;
        this.align = MPAlign.CENTER;
    }

    public MapIcon(Bitmap icon, MPAlign align) {
        this.icon = icon;
        this.align = align;
    }

    MPAlign getAlign() {
        return this.align;
    }

    Bitmap getIcon() {

        if(icon == null) {
            // Bitmap is null, so we fetch it from the cache via the name
            icon = IconCache.getInstance().getIconOrDefault(iconName).getIcon();
        }

        return icon;
    }

    @Override
    public boolean equals(Object o) {
        // Bitmaps are compared by reference, not by pixels. Both sides call getIcon, so comparing
        // a name-based icon can trigger its cache lookup.
        if (this == o)
            return true;
        if (!(o instanceof MapIcon))
            return false;

        MapIcon other  = (MapIcon) o;
        boolean b0 = other.getIcon() == this.getIcon();
        boolean b1 = this.align.equals(other.getAlign());
        return b0 && b1;
    }

    @Override
    public int hashCode() {
        // Equal icons share one bitmap reference and alignment, so they get the same product of
        // hashes, which keeps this consistent with equals.
        if(this.getIcon() != null) {
            return this.getIcon().hashCode() * this.align.hashCode();
        } else {
            return this.align.hashCode();
        }
    }
}
