/*
 * Four states: none, selection, highlight, and selection and highlight combined.
 */
package com.quadarix.core;

enum SelectionState {
    NONE, SELECTION, HIGHLIGHT, SELECTED_AND_HIGHLIGHTED
}
