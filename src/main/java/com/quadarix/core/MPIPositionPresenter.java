package com.quadarix.core;

/**
 * Draws the user's position on the map. A null result redraws the last one.
 */
public interface MPIPositionPresenter {
    void update(MPPositionResultInterface result, boolean moving, float alpha);

    void updateDisplayRule(MPDisplayRule rule);
}
