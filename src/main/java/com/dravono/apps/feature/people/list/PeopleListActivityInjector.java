package com.dravono.apps.feature.people.list;

/**
 * Implemented by the object c1() returns; inject() casts to it, so a mismatch fails with
 * ClassCastException.
 */
public interface PeopleListActivityInjector {
    void injectPeopleListActivity(PeopleListActivity peopleListActivity);
}
