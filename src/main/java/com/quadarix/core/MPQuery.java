package com.quadarix.core;

import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MIQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * What to search for: a free text, optionally only in some properties (e.g. "name",
 * "description", "aliases", "categories", "externalId"), and a point to sort the result by
 * distance to.
 */
public class MPQuery {
    private final String query;
    private final List<String> queryProperties;
    private final MPPoint near;

    private MPQuery(Builder b) {
        this.query = b.query;
        this.queryProperties = b.queryProperties;
        this.near = b.near;
    }

    public String getQuery() {
        return query;
    }

    public List<String> getQueryProperties() {
        return queryProperties;
    }

    public MPPoint getNear() {
        return near;
    }

    /**
     * The names of the parameters set, comma separated, for the search event log.
     */
    String getQueryUsedString() {
        List<String> used = new ArrayList<>(3);
        if (query != null && !query.isEmpty()) used.add("query");
        if (queryProperties != null && !queryProperties.isEmpty()) used.add("queryProperties");
        if (near != null) used.add("near");
        return String.join(",", used);
    }

    MIQuery toMIQuery() {
        return new MIQuery(query,
                queryProperties != null ? new ArrayList<>(queryProperties) : null,
                near != null ? new MICoordinate(near.getLat(), near.getLng()) : null);
    }

    public static class Builder {
        private String query;
        private List<String> queryProperties;
        private MPPoint near;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setQueryProperties(List<String> queryProperties) {
            this.queryProperties = queryProperties;
            return this;
        }

        public Builder setNear(MPPoint near) {
            this.near = near;
            return this;
        }

        public MPQuery build() {
            return new MPQuery(this);
        }
    }
}
