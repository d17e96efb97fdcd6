/*
 * Wraps the solution's role list. A null list becomes an empty one, so size and getUserRoles never
 * meet null. The given list is kept, not copied.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The user roles the solution offers.
 */
public class MPUserRoleCollection {
    private final List<MPUserRole> userRoles;

    MPUserRoleCollection(List<MPUserRole> userRoles) {
        this.userRoles = userRoles != null ? userRoles : new ArrayList<>();
    }

    public List<MPUserRole> getUserRoles() {
        return userRoles;
    }

    public int size() {
        return userRoles.size();
    }
}
