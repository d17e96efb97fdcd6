/*
 * The Builder assembles a six-part topic string with '+' for unset parts and hands it to
 * LiveTopic. The result can then be subscribed, split and compared like any other topic.
 */
package com.quadarix.livedata;

/**
 * A topic to subscribe to, built from what it must match; parts left unset match anything ("+").
 */
public class LiveTopicCriteria extends LiveTopic {
    private LiveTopicCriteria(String topic) {
        super(topic);
    }

    public static Builder getBuilder(String dataset) {
        return new Builder(dataset);
    }

    public static class Builder {
        private final String dataset;
        /**
         * '+' is the MQTT wildcard for one topic level.
         */
        private String buildingId = "+";
        private String floorId = "+";
        private String locationId = "+";
        private String domainType = "+";

        Builder(String dataset) {
            this.dataset = dataset;
        }

        public Builder setBuildingId(String buildingId) {
            this.buildingId = buildingId;
            return this;
        }

        public Builder setFloorId(String floorId) {
            this.floorId = floorId;
            return this;
        }

        public Builder setLocationId(String locationId) {
            this.locationId = locationId;
            return this;
        }

        public Builder setDomainType(String domainType) {
            this.domainType = domainType;
            return this;
        }

        public LiveTopicCriteria build() {
            // The venue part is always '+'. Domain type comes before location, as LiveTopic reads
            // them; e.g. dataset "ds" with only domain type "occupancy" set gives
            // "ds/+/+/+/occupancy/+".
            return new LiveTopicCriteria(dataset + "/+/" + buildingId + "/" + floorId + "/" + domainType + "/" + locationId);
        }
    }
}
