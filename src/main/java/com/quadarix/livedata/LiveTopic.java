/*
 * Wraps a topic string and splits it once on '/', so the getters read parts by fixed position. Two
 * topics are equal when their whole strings match, against any MPLiveTopic.
 */
package com.quadarix.livedata;

/**
 * A topic as the broker names it: "dataset/venue/building/floor/domainType/location".
 */
public class LiveTopic implements MPLiveTopic {
    private final String topic;
    private final String[] parts;

    public LiveTopic(String topic) {
        this.topic = topic;
        // The limit of -1 keeps trailing empty parts, so "a/b/c/d/e/" has six parts and an empty
        // location id.
        this.parts = topic.split("/", -1);
    }

    public String getDataset() {
        return parts[0];
    }

    @Override
    public String getDomainType() {
        // Null when the topic has too few parts; e.g. "ds/v/b/f" has only four.
        return parts.length > 4 ? parts[4] : null;
    }

    public String getLocationId() {
        return parts.length > 5 ? parts[5] : null;
    }

    @Override
    public String topicString() {
        return topic;
    }

    @Override
    public boolean equals(Object o) {
        // Compares with any MPLiveTopic by topicString, so a plain LiveTopic and a criteria topic
        // with the same string are equal. This is what lets the topic list's contains and remove
        // find them.
        return o instanceof MPLiveTopic && topic.equals(((MPLiveTopic) o).topicString());
    }

    @Override
    public int hashCode() {
        return topic.hashCode();
    }

    @Override
    public String toString() {
        return topic;
    }
}
