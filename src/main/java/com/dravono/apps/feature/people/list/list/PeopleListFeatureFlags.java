/*
 * A single feature check for the people list.
 */
package com.dravono.apps.feature.people.list.list;

public final class PeopleListFeatureFlags {
    /**
     * Returns the constant true; reads no state or settings.
     */
    public static boolean isEnabled() {
        return true;
    }
}
