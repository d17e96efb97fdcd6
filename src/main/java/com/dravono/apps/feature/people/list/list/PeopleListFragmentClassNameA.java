/*
 * Holds a fully qualified class name.
 */
package com.dravono.apps.feature.people.list.list;

public final class PeopleListFragmentClassNameA {
    /**
     * Public and not final, so any code can reassign it.
     */
    public static String className = "com.dravono.apps.feature.people.list.list.e0";
}
