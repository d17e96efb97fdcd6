package com.quadarix.core;

/**
 * What the contextual information of a route step shows about the places near it.
 */
public enum MPDirectionsContextualInfoScopeEnum {
    ICON_NAME
}
