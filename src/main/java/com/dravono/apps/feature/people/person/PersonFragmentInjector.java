package com.dravono.apps.feature.people.person;

/**
 * Implemented by the object generatedComponent() returns; inject() casts to it, so a mismatch
 * fails with ClassCastException.
 */
public interface PersonFragmentInjector {
    void injectPersonFragment(PersonFragment meetPersonFragment);
}
