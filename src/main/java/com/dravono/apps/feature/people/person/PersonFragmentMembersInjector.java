/*
 * Static setters that each assign one dependency directly to a field of a PersonFragment. No
 * checks are made, so null is stored as given and a repeat call overwrites the earlier value.
 * Setter and field names differ in places.
 */
package com.dravono.apps.feature.people.person;

import com.dravono.apps.core.ui.utils.UiHelper;
import com.dravono.apps.feature.myvisits.meet.MeetRepository;
import com.dravono.apps.feature.people.PeopleNavigator;

import logging.PersonLogger;
import com.dravono.apps.core.data.repository.PersonRepository;

public final class PersonFragmentMembersInjector {
    public static void setUiHelper(PersonFragment instance, UiHelper uiHelper) {
        instance.uiHelper = uiHelper;
    }

    public static void setPersonRepository(PersonFragment instance, PersonRepository personRepo) {
        instance.personRepository = personRepo;
    }

    /**
     * setPersonPresenter fills the field named presenter.
     */
    public static void setPersonPresenter(PersonFragment instance, PersonPresenter presenter) {
        instance.presenter = presenter;
    }

    public static void setMeetRepository(PersonFragment instance, MeetRepository meetRepository) {
        instance.meetRepository = meetRepository;
    }

    public static void setPeopleNavigator(PersonFragment instance, PeopleNavigator peopleNavigator) {
        instance.peopleNavigator = peopleNavigator;
    }

    public static void setPersonLogger(PersonFragment instance, PersonLogger personLogger) {
        instance.personLogger = personLogger;
    }
}
