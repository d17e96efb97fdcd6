/*
 * Lazily created single holder of the applied user-role list. The setter replaces the list
 * reference, and the getter returns that same list.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

class UserRoleCache2 {

    private static UserRoleCache2 instance;
    private List appliedUserRoles = new ArrayList<>();

     List getAppliedUserRoles() {
        return appliedUserRoles;
    }

    void setAppliedUserRoles (List appliedUserRoles) {
        this.appliedUserRoles = appliedUserRoles;
    }

    static UserRoleCache2 getInstance() {
        if (instance == null) {
            instance = new UserRoleCache2();
        }
        return instance;
    }
}
