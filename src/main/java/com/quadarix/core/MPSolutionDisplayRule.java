package com.quadarix.core;

/**
 * The display rules the solution keeps for states rather than locations.
 */
public enum MPSolutionDisplayRule {
    BUILDING_OUTLINE, HIGHLIGHT, SELECTION, SELECTION_HIGHLIGHT, POSITION_INDICATOR
}
