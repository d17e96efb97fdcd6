package com.quadarix.livedata;

import com.quadarix.core.MPJsonParser;
import com.quadarix.core.MPSharedConfig;
import com.quadarix.core.errors.MIError;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import u60.e_2;
import u60.f_2;
import u60.g_2;
import u60.i_2;
import u60.k_2;
import u60.m_2;
import u60.n;

/**
 * Handler for receiving {@link LiveUpdate} instances for the live data feature over MQTT.
 * <p>
 * You cannot create your own client at this time.
 *
 */
@SuppressWarnings("unused")
public class MqttSubscriptionClient extends SubscriptionClient {
    private SubscriptionClientListener subscriptionListener;
    private final String protocol = "mqtt";
    private final int qos = 1;

    /**
     * Fixed for the life of this object, so every reconnect reuses the same client ID.
     */
    private final String clientId = i_2.l();
    private f_2 client;
    private final a70.a_2 persistence = new a70.a_2();

    MqttSubscriptionClient() {
    }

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
    public void connect(boolean cleanSession) throws m_2 {
        // The client and its callback are created once; later calls only run connectClient again
        // on the existing client.
        if (client == null) {
            client = new f_2(MPSharedConfig.liveDataMqtt, clientId, persistence);

            client.L0(new g_2() {
                @Override
                public void connectionLost(Throwable cause) {
                    if (getListener() != null) {
                        getListener().onError(new MIError(6000, "Lost connection to server"));
                    }
                }

                @Override
                public void messageArrived(String topic, n message) {
                    try {
                        // Decodes with the platform default charset.
                        String json = new String(message.b());
                        LiveTopic liveTopic = new LiveTopic(topic);
                        // Every message is parsed as a generic LiveUpdate first. For the
                        // "ciscodna" dataset that result is discarded and rebuilt from a
                        // CiscoDNAEntry parsed from the same JSON.
                        LiveUpdate liveUpdate = MPJsonParser.parse(json, LiveUpdate.class);
                        if (liveTopic.getDataset().equals("ciscodna")) {
                            CiscoDNAEntry ciscoDNAEntry = MPJsonParser.parse(json, CiscoDNAEntry.class);
                            liveUpdate = new LiveUpdate(ciscoDNAEntry);
                        }

                        // Notify listener
                        if (getListener() != null) {
                            getListener().onLiveUpdateReceived(liveTopic, liveUpdate);
                        }
                    } catch (Exception e) {
                        // Any parse or topic error drops only this message; the listener is not
                        // told.
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(u60.c_2 token) {
                }
            });
        }

        connectClient(cleanSession);
    }

    private void connectClient(boolean cleanSession) throws m_2 {
        k_2 connOpts = new k_2();
        connOpts.t(cleanSession);
        connOpts.v(2000);
        connOpts.s(true);
        connOpts.u(10);

        if (getListener() != null) {
            getListener().onSubscriptionClientStateChanged(SubscriptionClientState.CONNECTING);
        }

        u60.a_2 listener = new u60.a_2() {
            @Override
            public void onSuccess(e_2 asyncActionToken) {
                if (getListener() != null) {
                    getListener().onSubscriptionClientStateChanged(SubscriptionClientState.CONNECTED);
                }
            }

            @Override
            public void onFailure(e_2 asyncActionToken, Throwable exception) {
                if (getListener() != null) {
                    getListener().onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
                }

                if (getListener() != null) {
                    getListener().onError(new MIError(6001, "Failed to disconnect to server"));
                }
            }
        };

        client.U(connOpts, null, listener).a();
    }

    @Override
    public void disconnect() throws m_2 {
        // Requires connect to have run, since client is null before that and this call would throw
        // NullPointerException.
        if (client.I0()) {
            if (getListener() != null) {
                getListener().onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTING);
            }

            u60.a_2 listener = new u60.a_2() {
                @Override
                public void onSuccess(e_2 asyncActionToken) {
                    if (getListener() != null) {
                        getListener().onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
                    }
                }

                @Override
                public void onFailure(e_2 asyncActionToken, Throwable exception) {
                    if (getListener() != null) {
                        getListener().onError(new MIError(6001, "Failed to disconnect to server"));
                    }
                }
            };
            client.j0(1L, null, listener).a();
        }
    }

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

        return client.I0();
    }

    @Override
    public void setSubscriptionListener(SubscriptionClientListener listener) {
        subscriptionListener = listener;
    }

    @Override
    public void subscribeTopic(MPLiveTopic topic) throws m_2 {
        // Connects with cleanSession false when not connected, then subscribes at QoS 1.
        if (!isConnected()) {
            connect(false);
        }

        u60.a_2 subscribeListener = new u60.a_2() {
            @Override
            public void onSuccess(e_2 asyncActionToken) {
                if (getListener() != null) {
                    getListener().onTopicSubscribed(topic);
                }
            }

            @Override
            public void onFailure(e_2 asyncActionToken, Throwable exception) {
                if (getListener() != null) {
                    getListener().onTopicSubscribeError(new MIError(6002, "Unable to subscribe to topic '" + topic.topicString() + "'"), topic);
                }
            }
        };

        client.e1(topic.topicString(), qos, null, subscribeListener);
    }

    @Override
    public void unsubscribeTopic(MPLiveTopic topic) throws m_2 {
        // Does not check the connection first and requires a client to exist.
        u60.a_2 unsubscribeListener = new u60.a_2() {
            @Override
            public void onSuccess(e_2 asyncActionToken) {
                if (getListener() != null) {
                    getListener().onTopicUnsubscribed(topic);
                }
            }

            @Override
            public void onFailure(e_2 asyncActionToken, Throwable exception) {
                if (getListener() != null) {
                    getListener().onTopicUnsubscribeError(new MIError(6003, "Unable to unsubscribe to topic '" + topic.topicString() + "'"), topic);
                }
            }
        };

        client.H1(topic.topicString(), null, unsubscribeListener);
    }
}
