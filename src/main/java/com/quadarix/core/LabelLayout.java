/*
 * Fixed label layout settings: labels are removed first on collision, and label sizes scale from
 * the default icon height.
 */
package com.quadarix.core;

abstract class LabelLayout {
    static final MPCollisionHandling collisionMode = MPCollisionHandling.REMOVE_LABEL_FIRST;
    static final int maxLabelHeight = DisplayDefaults.DEFAULT_ICON_SIZE.getHeight() * 4;
    static final int minLabelHeight = DisplayDefaults.DEFAULT_ICON_SIZE.getHeight() * 3;
    static final int labelPadding = DisplayDefaults.DEFAULT_ICON_SIZE.getHeight() * 3;
}
