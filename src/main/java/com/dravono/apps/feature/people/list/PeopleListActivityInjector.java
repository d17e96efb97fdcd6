package com.dravono.apps.feature.people.list;

/**
 * Implemented by the object generatedComponent() returns; inject() casts to it, so a mismatch
 * fails with ClassCastException.
 */
public interface PeopleListActivityInjector {
    void injectPeopleListActivity(PeopleListActivity peopleListActivity);
}
