package com.lannelio.fplan.views.model;

/**
 * Life of the floor plan page: loading, running its bridge script, ready for commands, failed, or
 * torn down.
 */
public enum ViewState {
    Loading,
    Initializing,
    Ready,
    Error,
    Destroyed
}
