package com.quadarix.core;

import java.io.File;

/**
 * The tiles of one venue floor in one map style: the venue's tile URL template with the style and
 * floor filled in. A tile that the offline data set holds is read from its folder.
 */
public class MPTileProvider {
    private final String baseFolder;
    private final String tilesUrl;
    private final String styleFolder;
    private final int floorIndex;
    private final TileScale scale;
    private final boolean isDefaultStyle;

    MPTileProvider(String baseFolder, String tilesUrl, String styleFolder, int floorIndex, TileScale scale, boolean isDefaultStyle) {
        this.baseFolder = baseFolder;
        this.tilesUrl = tilesUrl;
        this.styleFolder = styleFolder;
        this.floorIndex = floorIndex;
        this.scale = scale;
        this.isDefaultStyle = isDefaultStyle;
    }

    /** The URL template with {z}, {x} and {y} left for the map to fill. */
    public String getTileUrlTemplate() {
        return tilesUrl.replace("{style}", styleFolder).replace("{floor}", String.valueOf(floorIndex));
    }

    /** The tile's local file when the offline data set holds it, else its URL. */
    public String getTileUrl(int x, int y, int zoom) {
        String url = getTileUrlTemplate().replace("{z}", String.valueOf(zoom))
                .replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y));
        File local = new File(baseFolder + File.separator + "tiles" + File.separator + styleFolder.replace('/', '_')
                + File.separator + floorIndex + File.separator + zoom + File.separator + x + File.separator + y + ".png");
        return local.exists() ? local.toURI().toString() : url;
    }

    public int getTileSize() {
        return scale.getValue();
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public boolean isDefaultStyle() {
        return isDefaultStyle;
    }
}
