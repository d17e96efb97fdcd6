/*
 * Abstract broker client. Connecting and changing subscriptions can throw MqttException, and
 * events reach whichever listener was set with setSubscriptionListener.
 */
package com.quadarix.livedata;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A client that receives live updates for the topics it subscribes to.
 */
public abstract class SubscriptionClient {
    /**
     * cleanSession has its MQTT meaning: when true, the broker keeps no session state from earlier
     * connections.
     */
    public abstract void connect(boolean cleanSession) throws MqttException;

    public abstract void disconnect() throws MqttException;

    public abstract boolean isConnected();

    /**
     * Package-private. It is checked before unsubscribing, apart from isConnected.
     */
    abstract boolean hasClient();

    public abstract SubscriptionClientListener getSubscriptionListener();

    public abstract void setSubscriptionListener(SubscriptionClientListener listener);

    public abstract void subscribeTopic(MPLiveTopic topic) throws MqttException;

    public abstract void unsubscribeTopic(MPLiveTopic topic) throws MqttException;
}
