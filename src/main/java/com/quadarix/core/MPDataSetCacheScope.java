package com.quadarix.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scope levels for synchronizing a data set. Determines what is downloaded and cached.
 * The DataSet object can be configured to download and cache more or less detailed information.
 * <p/>
 *
 *
 * @see MPDataSetCache#setScope(MPDataSetCacheScope)
 */
public enum MPDataSetCacheScope {
    /**
     * Basic data set enables offline location search and caching of location data without maps for lower level venues.<br>
     * <br>When setting this scope, the cache data for the DataSet matching the key given, is stored along with all the images
     * attached to locations in the data set. Also Icons and other venue logos are downloaded and cached.<br>
     */
    BASIC(MPUrlResourceGroupType.TYPE_JSON,
            MPUrlResourceGroupType.TYPE_IMAGES),

    /**
     * Detailed data set enables offline location search and caching of location data without maps for lower level venues.<br>
     * <br>When setting this scope, the cache data for the DataSet matching the key given, is stored along with all the media
     * content attached to locations in the data set. Also Icons and other venue logos are downloaded and cached along with Images
     * attached to other locations in the data set.<br>
     */
    DETAILED(MPUrlResourceGroupType.TYPE_JSON,
            MPUrlResourceGroupType.TYPE_IMAGES,
            MPUrlResourceGroupType.TYPE_EXT_IMAGES),

    /**
     * Full scope enables offline location search and caching of location data also applying for maps to be stored for lower level venues.<br>
     * <br>When setting this scope, the cache data for the DataSet matching the key given, will also lead to the QuadaRix Core to store
     * tile build files for each floor in the venues related to the data set.<br>
     */
    FULL(MPUrlResourceGroupType.TYPE_JSON,
            MPUrlResourceGroupType.TYPE_IMAGES,
            MPUrlResourceGroupType.TYPE_EXT_IMAGES,
            MPUrlResourceGroupType.TYPE_TILES);

    /**
     * Each constant lists the group types it downloads. Reordering the constants changes which
     * scope changes delete files, because updateScope compares ordinals.
     */
    private final List groupTypes = new ArrayList(3);

    //adds the types included by the scope
    MPDataSetCacheScope(MPUrlResourceGroupType... types)
    {
        groupTypes.addAll(Arrays.asList(types));
    }

    /**
     * Whether the scope includes the tile files
     */
    public boolean hasTiles()
    {
        // True only for FULL.
        return typeIsIncluded(MPUrlResourceGroupType.TYPE_TILES);
    }

    /**
     * Whether the scope includes the particular group type
     */
    public boolean typeIsIncluded(MPUrlResourceGroupType type) {
        // Used to filter groups for download, size estimates and tile checks.
        return groupTypes.contains(type);
    }
}
