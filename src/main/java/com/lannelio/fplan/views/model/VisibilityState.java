/*
 * Marks something as either shown, Visible, or not shown, Hidden.
 */
package com.lannelio.fplan.views.model;

public enum VisibilityState {
    Visible,
    Hidden
}
