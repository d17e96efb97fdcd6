/*
 * Static setters that each write one dependency straight into a field of an
 * OnlinePeopleListFragment. They assign without checks, so a null argument is stored as given, and
 * a repeat call replaces the earlier value. The target fields must be reachable from this package
 * for these assignments to compile.
 */
package com.dravono.apps.feature.people.list.list;

import com.dravono.apps.core.data.PreferencesManager;
import com.dravono.apps.feature.myvisits.meet.MeetRepository;
import com.dravono.apps.feature.people.PeopleNavigator;

import common.Presenter;
import session.SessionHelper;

public final class OnlinePeopleListFragmentMembersInjector {
    public static void setSessionHelper(OnlinePeopleListFragment instance, SessionHelper sessionHelper) {
        instance.sessionHelper = sessionHelper;
    }

    public static void setPresenter(OnlinePeopleListFragment instance, Presenter presenter) {
        instance.presenter = presenter;
    }

    public static void setMeetRepository(OnlinePeopleListFragment instance, MeetRepository meetRepository) {
        instance.meetRepository = meetRepository;
    }

    public static void setPeopleNavigator(OnlinePeopleListFragment instance, PeopleNavigator peopleNavigator) {
        instance.peopleNavigator = peopleNavigator;
    }

    public static void setPreferencesManager(OnlinePeopleListFragment instance, PreferencesManager preferencesManager) {
        instance.preferencesManager = preferencesManager;
    }
}
