package com.quadarix.core;

/** What gives way when map labels and icons overlap. */
public enum MPCollisionHandling {
    ALLOW_OVERLAP,
    REMOVE_ICON_AND_LABEL,
    REMOVE_LABEL_FIRST,
    REMOVE_ICON_FIRST
}
