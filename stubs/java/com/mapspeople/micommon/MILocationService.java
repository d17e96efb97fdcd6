/*
 * Stand-in for the native micommon location index (com.mapspeople.micommon), which is not served:
 * a plain Java replacement written from the SDK callers (LocationIndex, MPLocation, FloatRangeHolder).
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The location index: holds the groups and the locations of the registered sources (kept current
 * through their observers) and answers queries with the orders of the matching locations.
 */
public class MILocationService {

    private final Map<Integer, MIGroup> groups = new HashMap<>();
    private final List<MILocationSource> sources = new ArrayList<>();
    /** Locations by order, per source id; a source that answered empty is read again on query. */
    private final Map<Integer, LinkedHashMap<Integer, MILocation>> locationsBySource = new HashMap<>();
    private final Observer observer = new Observer();

    public static MILocationService create() {
        return new MILocationService();
    }

    public synchronized void setGroups(ArrayList<MIGroup> groups) {
        this.groups.clear();
        for (MIGroup group : groups) {
            this.groups.put(group.id, group);
        }
    }

    public synchronized void registerLocationSources(ArrayList<MILocationSource> sources) {
        for (MILocationSource source : this.sources) {
            source.removeLocationsObserver(observer);
        }
        this.sources.clear();
        locationsBySource.clear();
        for (MILocationSource source : sources) {
            this.sources.add(source);
            source.addLocationsObserver(observer);
            read(source);
        }
    }

    private void read(MILocationSource source) {
        LinkedHashMap<Integer, MILocation> byOrder = new LinkedHashMap<>();
        for (MILocation location : source.getLocations()) {
            byOrder.put(location.order, location);
        }
        locationsBySource.put(source.sourceId(), byOrder);
    }

    /** Orders of the locations that pass the filter and match the query, best first. */
    public synchronized ArrayList<Integer> getLocations(MIQuery query, MIFilter filter) {
        for (MILocationSource source : sources) {
            LinkedHashMap<Integer, MILocation> held = locationsBySource.get(source.sourceId());
            if (held == null || held.isEmpty()) {
                read(source);
            }
        }
        String text = query != null && query.query != null ? query.query.trim().toLowerCase(Locale.ROOT) : "";
        MICoordinate near = query != null ? query.near : null;
        Set<String> parents = filter != null ? parentNames(filter.parents) : null;

        List<Object[]> hits = new ArrayList<>();
        for (LinkedHashMap<Integer, MILocation> byOrder : locationsBySource.values()) {
            for (MILocation location : byOrder.values()) {
                if (filter != null && !passes(location, filter, parents)) {
                    continue;
                }
                int score = text.isEmpty() ? 0 : score(location, text, query.queryProperties);
                if (!text.isEmpty() && score == 0) {
                    continue;
                }
                double distance = near != null && location.geometry != null && location.geometry.anchor != null
                        ? near.distanceTo(location.geometry.anchor) : 0;
                hits.add(new Object[] {location, score, distance});
            }
        }
        Collections.sort(hits, Comparator
                .comparingInt((Object[] h) -> -(Integer) h[1])
                .thenComparingDouble(h -> (Double) h[2])
                .thenComparingInt(h -> ((MILocation) h[0]).rank)
                .thenComparingInt(h -> ((MILocation) h[0]).order));

        int skip = filter != null ? Math.max(0, filter.skip) : 0;
        int take = filter != null && filter.take > 0 ? filter.take : Integer.MAX_VALUE;
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = skip; i < hits.size() && result.size() < take; i++) {
            result.add(((MILocation) hits.get(i)[0]).order);
        }
        return result;
    }

    private boolean passes(MILocation location, MIFilter filter, Set<String> parents) {
        if (!filter.ignoreSearchableStatus && !location.status.contains(MILocationStatus.SEARCHABLE)) {
            return false;
        }
        if (!filter.ignoreActiveStatus && (location.status.contains(MILocationStatus.FORCEINACTIVE)
                || !location.status.contains(MILocationStatus.ACTIVE))) {
            return false;
        }
        if (filter.floorRange != null && !filter.floorRange.contains(location.floor)) {
            return false;
        }
        if (filter.bounds != null && (location.geometry == null || location.geometry.bounds == null
                || !filter.bounds.intersects(location.geometry.bounds))) {
            return false;
        }
        if (filter.types != null && !filter.types.isEmpty() && !containsIgnoreCase(filter.types, location.text("type"))) {
            return false;
        }
        if (parents != null && !parents.isEmpty()
                && !parents.contains(lower(location.text("venue"))) && !parents.contains(lower(location.text("building")))) {
            return false;
        }
        if (filter.categories != null && !filter.categories.isEmpty()) {
            for (Integer id : location.categories) {
                MIGroup group = groups.get(id);
                if (group != null) {
                    for (String category : filter.categories) {
                        if (names(group).contains(lower(category))) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    /** The given venue or building names, and the names of the groups that carry one as an alias. */
    private Set<String> parentNames(List<String> parents) {
        if (parents == null) {
            return null;
        }
        Set<String> names = new HashSet<>();
        for (String parent : parents) {
            names.add(lower(parent));
            for (MIGroup group : groups.values()) {
                if (names(group).contains(lower(parent))) {
                    for (MITextProperty name : group.names) {
                        names.add(lower(name.value));
                    }
                }
            }
        }
        return names;
    }

    private static Set<String> names(MIGroup group) {
        Set<String> names = new HashSet<>();
        names.add(String.valueOf(group.id));
        for (MITextProperty name : group.names) {
            names.add(lower(name.value));
        }
        for (String alias : group.aliases) {
            names.add(lower(alias));
        }
        return names;
    }

    /**
     * 3 when a text equals the query, 2 when a text or one of its words starts with it, 1 when a
     * text contains it, 0 otherwise; the best over the searched texts.
     */
    private int score(MILocation location, String text, List<String> properties) {
        List<String> values = new ArrayList<>();
        boolean all = properties == null || properties.isEmpty();
        for (MITextProperty p : location.textProperties) {
            if (all || containsIgnoreCase(properties, p.key)) {
                values.add(p.value);
            }
        }
        if (all || containsIgnoreCase(properties, "aliases")) {
            values.addAll(location.aliases);
        }
        if (all || containsIgnoreCase(properties, "categories")) {
            for (Integer id : location.categories) {
                MIGroup group = groups.get(id);
                if (group != null) {
                    for (MITextProperty name : group.names) {
                        values.add(name.value);
                    }
                }
            }
        }
        int best = 0;
        for (String value : values) {
            String v = lower(value);
            if (v.equals(text)) {
                return 3;
            } else if (v.startsWith(text) || v.contains(" " + text)) {
                best = 2;
            } else if (best == 0 && v.contains(text)) {
                best = 1;
            }
        }
        return best;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list) {
            if (s != null && s.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private class Observer implements MILocationsObserver {
        @Override
        public void onLocationsUpdated(ArrayList<MILocation> locations, MILocationSource source) {
            synchronized (MILocationService.this) {
                LinkedHashMap<Integer, MILocation> byOrder = locationsBySource.get(source.sourceId());
                if (byOrder == null) {
                    byOrder = new LinkedHashMap<>();
                    locationsBySource.put(source.sourceId(), byOrder);
                }
                for (MILocation location : locations) {
                    byOrder.put(location.order, location);
                }
            }
        }

        @Override
        public void onLocationsDeleted(ArrayList<Integer> locations, MILocationSource source) {
            synchronized (MILocationService.this) {
                LinkedHashMap<Integer, MILocation> byOrder = locationsBySource.get(source.sourceId());
                if (byOrder != null) {
                    for (Integer order : locations) {
                        byOrder.remove(order);
                    }
                }
            }
        }
    }
}
