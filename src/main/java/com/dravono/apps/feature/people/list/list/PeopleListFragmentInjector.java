package com.dravono.apps.feature.people.list.list;

/**
 * Implemented by the object generatedComponent() returns; inject() casts to it, so a mismatch
 * fails with ClassCastException.
 */
public interface PeopleListFragmentInjector {
    void injectPeopleListFragment(PeopleListFragment peopleListFragment);
}
