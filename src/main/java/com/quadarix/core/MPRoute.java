package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A route: its legs in order (from one stop to the next, split after a step to another floor), and the
 * way types it avoided.
 */
public class MPRoute {
    @SerializedName("legs")
    private List<MPRouteLeg> legs = new ArrayList<>();
    @SerializedName("summary")
    private String summary;
    private String[] avoidWayTypes = new String[0];

    public MPRoute() {
    }

    /**
     * A route made of merged legs; the two routes it was made from lend it their summary.
     */
    MPRoute(List<MPRouteLeg> legs, MPRoute first, MPRoute second) {
        this.legs = legs;
        this.summary = first != null && first.summary != null ? first.summary : (second != null ? second.summary : null);
    }

    public List<MPRouteLeg> getLegs() {
        return legs;
    }

    public String getSummary() {
        return summary;
    }

    public String[] getAvoidWayTypes() {
        return avoidWayTypes;
    }

    void setAvoidWayTypes(String[] avoidWayTypes) {
        this.avoidWayTypes = avoidWayTypes;
    }

    void setAvoidList(String[] avoidList) {
        setAvoidWayTypes(avoidList);
    }

    /** Metres over all legs. */
    public double getDistance() {
        double d = 0;
        for (MPRouteLeg leg : legs) d += leg.getDistance();
        return d;
    }

    /** Seconds over all legs. */
    public double getDuration() {
        double d = 0;
        for (MPRouteLeg leg : legs) d += leg.getDuration();
        return d;
    }
}
