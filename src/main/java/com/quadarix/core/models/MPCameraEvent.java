package com.quadarix.core.models;

/**
 * What the map's camera is doing.
 */
public enum MPCameraEvent {
    IDLE,
    MOVE_STARTED_GESTURE,
    MOVE_STARTED_API_ANIMATION,
    MOVE_STARTED_DEVELOPER_ANIMATION,
    MOVE_CANCELLED,
    ON_MOVE,
    FINISHED
}
