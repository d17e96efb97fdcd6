/*
 * Holds the same class name as PeopleListFragmentClassNameA.
 */
package com.dravono.apps.feature.people.list.list;

public final class PeopleListFragmentClassNameB {
    /**
     * Also public and not final, so it can diverge from the A value.
     */
    public static String className = "com.dravono.apps.feature.people.list.list.e0";
}
