package com.dravono.apps.feature.people.list.list;

/**
 * Implemented by the object c1() returns; inject() casts to it, so a mismatch fails with
 * ClassCastException.
 */
public interface OnlinePeopleListFragmentInjector {
    void injectOnlinePeopleListFragment(OnlinePeopleListFragment onlinePeopleListFragment);
}
