/*
 * Holds one leg of a route, either filled by Gson from a directions answer through the serialized
 * names or built locally through the package-private constructor. The start and end reasons, stop
 * index, indoor flag and fromServer flag are then set by package code through the package-private
 * setters. The route's totals add up each leg's distance and duration, so these floats are the
 * figures that count.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One leg of a route, from one stop to the next or up to another floor: its steps, distance (metres) and duration
 * (seconds), and why it starts and ends where it does.
 */
public class MPRouteLeg {
    @SerializedName("distance")
    private float distance;
    @SerializedName("duration")
    private float duration;
    @SerializedName("start_location")
    private MPRouteCoordinate startPoint;
    @SerializedName("end_location")
    private MPRouteCoordinate endPoint;
    @SerializedName("steps")
    private List<MPRouteStep> steps = new ArrayList<>();
    @SerializedName("legStartReason")
    private String legStartReason;
    @SerializedName("legEndReason")
    private String legEndReason;
    /**
     * -1 marks a leg tied to no stop index; a server answer without stopIndex keeps it, because
     * Gson runs this initialiser through the no-arg constructor.
     */
    @SerializedName("stopIndex")
    private int stopIndex = -1;
    private boolean indoor;
    /**
     * Has no serialized name, so Gson's default naming would still fill it from a fromServer key;
     * package code sets and reads it.
     */
    private boolean fromServer;

    public MPRouteLeg() {
    }

    /**
     * The given steps list is stored as is, not copied, so later changes by the caller show in the
     * leg.
     */
    MPRouteLeg(float distance, float duration, MPRouteCoordinate startPoint, MPRouteCoordinate endPoint, List<MPRouteStep> steps) {
        this.distance = distance;
        this.duration = duration;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.steps = steps;
    }

    public float getDistance() {
        return distance;
    }

    public float getDuration() {
        return duration;
    }

    public MPRouteCoordinate getStartPoint() {
        return startPoint;
    }

    public MPRouteCoordinate getEndPoint() {
        return endPoint;
    }

    public List<MPRouteStep> getSteps() {
        return steps;
    }

    public String getLegStartReason() {
        return legStartReason;
    }

    void setLegStartReason(String legStartReason) {
        this.legStartReason = legStartReason;
    }

    public String getLegEndReason() {
        return legEndReason;
    }

    void setLegEndReason(String legEndReason) {
        this.legEndReason = legEndReason;
    }

    public int getStopIndex() {
        return stopIndex;
    }

    void setStopIndex(int stopIndex) {
        this.stopIndex = stopIndex;
    }

    public boolean isIndoor() {
        return indoor;
    }

    void setIndoor(boolean indoor) {
        this.indoor = indoor;
    }

    boolean isFromServer() {
        return fromServer;
    }

    void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }
}
