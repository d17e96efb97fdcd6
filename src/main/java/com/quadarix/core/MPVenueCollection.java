package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The solution's venues.
 */
public class MPVenueCollection {
    private final List<MPVenue> venues;

    MPVenueCollection(List<MPVenue> venues) {
        this.venues = venues != null ? venues : new ArrayList<>();
    }

    public List<MPVenue> getVenues() {
        return venues;
    }

    List<MPVenue> getVenueList() {
        return venues;
    }

    @Nullable
    public MPVenue getVenue(String id) {
        for (MPVenue v : venues) {
            if (v.getId() != null && v.getId().equals(id)) return v;
        }
        return null;
    }

    /**
     * The venue whose administrative id is the given name.
     */
    @Nullable
    public MPVenue getVenueByName(String name) {
        for (MPVenue v : venues) {
            if (v.getAdministrativeId() != null && v.getAdministrativeId().equalsIgnoreCase(name)) return v;
        }
        return null;
    }

    @Nullable
    public MPVenue getDefaultVenue() {
        return venues.isEmpty() ? null : venues.get(0);
    }

    public int size() {
        return venues.size();
    }

    /**
     * True when the other collection holds the same venues. Otherwise the other collection's
     * venues are marked: 0 when this collection holds them unchanged, 2 when it holds them changed,
     * 1 when they are new.
     */
    boolean isSameAs(MPVenueCollection other) {
        boolean same = other.venues.size() == venues.size();
        for (MPVenue v : other.venues) {
            MPVenue mine = getVenue(v.getId());
            v.dataChangeType = mine == null ? 1 : (mine.isSameAs(v) ? 0 : 2);
            same &= v.dataChangeType == 0;
        }
        return same;
    }

    void clearDataChanges() {
        for (MPVenue v : venues) v.dataChangeType = 0;
    }
}
