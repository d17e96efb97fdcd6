/*
 * Receives live updates over MQTT with a Paho async client. connect creates the client on its
 * first call and installs a callback that turns each message into a LiveUpdate. When the topic's
 * dataset is ciscodna, the update is built from a CiscoDNAEntry instead. The update is then passed
 * to the current listener. connect and disconnect block until the broker answers, and they report
 * state changes through onSubscriptionClientStateChanged. subscribeTopic connects first if needed,
 * while unsubscribeTopic and disconnect need a client created by an earlier connect.
 */
package com.quadarix.livedata;

import com.quadarix.core.MPJsonParser;
import com.quadarix.core.BuildConfig;
import com.quadarix.core.errors.MIError;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Handler for receiving {@link LiveUpdate} instances for the live data feature over MQTT.
 * <p>
 * You cannot create your own client at this time.
 *
 */
@SuppressWarnings("unused")
public class MqttSubscriptionClient extends SubscriptionClient {
    /**
     * May be null, so every callback checks it before use. It can be replaced at any time through
     * setSubscriptionListener.
     */
    private SubscriptionClientListener subscriptionListener;
    private final String protocol = "mqtt";
    /**
     * QoS 1 is MQTT's at-least-once level, so the same message may arrive more than once.
     */
    private final int qos = 1;

    /**
     * Generated once for each instance and reused on every reconnect.
     */
    private final String clientId = MqttAsyncClient.generateClientId();
    private MqttAsyncClient client;
    /**
     * In-flight message state is kept in memory only and does not survive the process.
     */
    private final MemoryPersistence persistence = new MemoryPersistence();

    MqttSubscriptionClient() {
    }

    /**
     * Delegates to the platform's default HTTPS hostname verifier for the given session.
     */
    private static boolean verifyHostname(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    private static SSLSocketFactory createSocketFactory() {
        // Passing no trust managers makes the context use the platform's default certificate validation
        try {
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());
            // Get the socket factory
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            return sslSocketFactory;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void connect(boolean cleanSession) throws MqttException {
        // The client and its callback are created only once. Later calls reuse them and only run
        // the connect step again.
        if (client == null) {
            client = new MqttAsyncClient(BuildConfig.liveDataMqtt, clientId, persistence);

            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    if (getListener() != null) {
                        getListener().onError(new MIError(6000, "Lost connection to server"));
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    try {
                        // new String uses the platform's default charset to decode the payload
                        // bytes.
                        String json = new String(message.getPayload());
                        LiveTopic liveTopic = new LiveTopic(topic);
                        LiveUpdate liveUpdate = MPJsonParser.parse(json, LiveUpdate.class);
                        // The payload is parsed twice for ciscodna, and the result built from the
                        // CiscoDNAEntry replaces the generic one.
                        if (liveTopic.getDataset().equals("ciscodna")) {
                            CiscoDNAEntry ciscoDNAEntry = MPJsonParser.parse(json, CiscoDNAEntry.class);
                            liveUpdate = new LiveUpdate(ciscoDNAEntry);
                        }

                        // Notify listener
                        if (getListener() != null) {
                            getListener().onLiveUpdateReceived(liveTopic, liveUpdate);
                        }
                    } catch (Exception e) {
                        // A payload that fails to parse is dropped, and the listener hears nothing
                        // about it.
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
        }

        connectClient(cleanSession);
    }

    /**
     * Uses the given clean-session flag, up to 2000 in-flight messages, automatic reconnect and a
     * 10-second connect timeout.
     */
    private void connectClient(boolean cleanSession) throws MqttException {
        MqttConnectOptions connOpts = new MqttConnectOptions();
        connOpts.setCleanSession(cleanSession);
        connOpts.setMaxInflight(2000);
        connOpts.setAutomaticReconnect(true);
        connOpts.setConnectionTimeout(10);

        if (getListener() != null) {
            getListener().onSubscriptionClientStateChanged(SubscriptionClientState.CONNECTING);
        }

        IMqttActionListener listener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                if (getListener() != null) {
                    getListener().onSubscriptionClientStateChanged(SubscriptionClientState.CONNECTED);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if (getListener() != null) {
                    getListener().onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
                }

                if (getListener() != null) {
                    getListener().onError(new MIError(6001, "Failed to disconnect to server"));
                }
            }
        };

        // Blocks the caller until the connect attempt ends. A failed connect both reaches the
        // listener and is thrown as an MqttException from waitForCompletion.
        client.connect(connOpts, null, listener).waitForCompletion();
    }

    @Override
    public void disconnect() throws MqttException {
        // client must already exist, so connect has to run first. When the client is not
        // connected, nothing is reported.
        if (client.isConnected()) {
            if (getListener() != null) {
                getListener().onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTING);
            }

            IMqttActionListener listener = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    if (getListener() != null) {
                        getListener().onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    if (getListener() != null) {
                        getListener().onError(new MIError(6001, "Failed to disconnect to server"));
                    }
                }
            };
            // The first argument is the quiesce time in milliseconds, so pending work gets 1 ms
            // before the disconnect goes ahead.
            client.disconnect(1L, null, listener).waitForCompletion();
        }
    }

    /**
     * Returns the same field as getSubscriptionListener and is used internally by the callbacks.
     */
    SubscriptionClientListener getListener() {
        return subscriptionListener;
    }

    @Override
    public SubscriptionClientListener getSubscriptionListener() {
        return subscriptionListener;
    }

    @Override
    boolean hasClient() {
        return client != null;
    }

    @Override
    public boolean isConnected() {
        if (client == null)
            return false;

        return client.isConnected();
    }

    @Override
    public void setSubscriptionListener(SubscriptionClientListener listener) {
        subscriptionListener = listener;
    }

    @Override
    public void subscribeTopic(MPLiveTopic topic) throws MqttException {
        // Connects with cleanSession false when not connected, so the broker keeps the session.
        if (!isConnected()) {
            connect(false);
        }

        IMqttActionListener subscribeListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                if (getListener() != null) {
                    getListener().onTopicSubscribed(topic);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if (getListener() != null) {
                    getListener().onTopicSubscribeError(new MIError(6002, "Unable to subscribe to topic '" + topic.topicString() + "'"), topic);
                }
            }
        };

        // Asynchronous: the result arrives later through subscribeListener.
        client.subscribe(topic.topicString(), qos, null, subscribeListener);
    }

    @Override
    public void unsubscribeTopic(MPLiveTopic topic) throws MqttException {
        IMqttActionListener unsubscribeListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                if (getListener() != null) {
                    getListener().onTopicUnsubscribed(topic);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if (getListener() != null) {
                    getListener().onTopicUnsubscribeError(new MIError(6003, "Unable to unsubscribe to topic '" + topic.topicString() + "'"), topic);
                }
            }
        };

        // Does not check the connection first, and the result is reported asynchronously through
        // unsubscribeListener.
        client.unsubscribe(topic.topicString(), null, unsubscribeListener);
    }
}
