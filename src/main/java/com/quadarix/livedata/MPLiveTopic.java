package com.quadarix.livedata;

/**
 * A live-data topic: its MQTT topic string and the domain type it carries (e.g. "occupancy").
 */
public interface MPLiveTopic {
    String topicString();

    String getDomainType();
}
