package com.quadarix.livedata;

import android.app.Application;
import android.content.Context;

import com.quadarix.core.MPDebugLog;
import com.quadarix.core.MPJsonParser;
import com.quadarix.core.MPLocationSource;
import com.quadarix.core.QuadaRix;
import com.quadarix.core.errors.MIError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's live data: subscribes topics on the MQTT broker, asks the live-data REST API for
 * their current state, applies each update to the locations of the live location source and
 * passes it on. While the app has no active activity the broker connection is closed; it is
 * reopened, and the topics subscribed again, when one becomes active.
 */
public class LiveDataManager implements SubscriptionClientListener, ActivityLifecycleTracker.ActiveStateListener {
    private static final String TAG = "LiveDataManager";
    private static LiveDataManager instance;

    private final String liveDataKey;
    private final SubscriptionClient client;
    private final LiveDataApi api = new LiveDataApi();
    private final List<MPLiveTopic> topics = new ArrayList<>();
    /**
     * Calls on the broker client block until they finish, so they run here in order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private OnReceivedLiveUpdateListener receivedLiveUpdateListener;

    LiveDataManager(String liveDataKey, SubscriptionClient client) {
        this.liveDataKey = liveDataKey;
        this.client = client;
        this.client.setSubscriptionListener(this);
    }

    /**
     * Sets up live data for the API key; a later call replaces the instance.
     */
    public static synchronized void initialize(Context context, String key) {
        if (instance != null) {
            instance.close();
        }
        MPJsonParser.registerTypeAdapter(LiveUpdate.class, new LiveUpdate.LiveUpdateDeserializer());
        instance = new LiveDataManager(key, new MqttSubscriptionClient());
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(instance));
        }
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized LiveDataManager getInstance() {
        return instance;
    }

    public String getLiveDataKey() {
        return liveDataKey;
    }

    public void setOnReceivedLiveUpdateListener(OnReceivedLiveUpdateListener listener) {
        this.receivedLiveUpdateListener = listener;
    }

    /**
     * Asks which live data the solution has.
     */
    public void getActiveLiveData(OnActiveLiveDataResultListener listener) {
        api.requestActiveLiveData(listener);
    }

    /**
     * Subscribes the topics not yet subscribed and fetches their current state.
     */
    public void subscribeTopics(List<MPLiveTopic> newTopics) {
        List<String> names = new ArrayList<>(newTopics.size());
        synchronized (topics) {
            for (MPLiveTopic t : newTopics) {
                if (!topics.contains(t)) {
                    topics.add(t);
                    names.add(t.topicString());
                    worker.execute(() -> subscribe(t));
                }
            }
        }
        if (!names.isEmpty()) {
            api.requestStates(names, null, this::onStates);
        }
    }

    public void unsubscribeTopic(MPLiveTopic topic) {
        synchronized (topics) {
            if (!topics.remove(topic)) return;
        }
        worker.execute(() -> {
            try {
                if (client.hasClient()) {
                    client.unsubscribeTopic(topic);
                }
            } catch (Exception e) {
                onTopicUnsubscribeError(new MIError(6003, e.getMessage()), topic);
            }
        });
    }

    List<MPLiveTopic> getSubscribedTopics() {
        synchronized (topics) {
            return new ArrayList<>(topics);
        }
    }

    private void subscribe(MPLiveTopic topic) {
        try {
            client.subscribeTopic(topic);
        } catch (Exception e) {
            onTopicSubscribeError(new MIError(6002, e.getMessage()), topic);
        }
    }

    /**
     * With an active app the topics are subscribed again (which reconnects); without one the
     * connection is closed.
     */
    public void onApplicationStateChanged(boolean isActive) {
        // A manager replaced by a later initialize still hears the app's activities: it ignores them.
        if (worker.isShutdown()) return;
        worker.execute(() -> {
            try {
                if (isActive) {
                    if (!client.isConnected()) {
                        for (MPLiveTopic t : getSubscribedTopics()) {
                            subscribe(t);
                        }
                    }
                } else if (client.isConnected()) {
                    client.disconnect();
                }
            } catch (Exception e) {
                MPDebugLog.LogE(TAG, "Changing connection failed: " + e.getMessage());
            }
        });
    }

    private void onStates(List<LiveUpdate> updates, MIError error) {
        if (updates == null) {
            if (error != null) {
                MPDebugLog.LogW(TAG, "Live state not loaded: " + error);
            }
            return;
        }
        for (LiveUpdate u : updates) {
            if (u.getTopic() != null) {
                deliver(new LiveTopic(u.getTopic()), u);
            }
        }
    }

    /**
     * The update goes to the locations of the live location source, then to the listener.
     */
    private void deliver(MPLiveTopic topic, LiveUpdate update) {
        if (QuadaRix.isReady()) {
            MPLocationSource source = QuadaRix.getQuadaRixLocationSource();
            if (source instanceof MPQuadaRixLiveLocationSource) {
                ((MPQuadaRixLiveLocationSource) source).applyLiveUpdate(update);
            }
        }
        OnReceivedLiveUpdateListener l = receivedLiveUpdateListener;
        if (l != null) {
            l.onLiveUpdateReceived(topic, update);
        }
    }

    private void close() {
        worker.shutdownNow();
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onLiveUpdateReceived(LiveTopic topic, LiveUpdate update) {
        deliver(topic, update);
    }

    @Override
    public void onError(MIError error) {
        MPDebugLog.LogW(TAG, "Live data error: " + error);
    }

    @Override
    public void onSubscriptionClientStateChanged(SubscriptionClientState state) {
        MPDebugLog.LogI(TAG, "Subscription client " + state);
    }

    @Override
    public void onTopicSubscribed(MPLiveTopic topic) {
        MPDebugLog.LogI(TAG, "Subscribed " + topic.topicString());
    }

    @Override
    public void onTopicSubscribeError(MIError error, MPLiveTopic topic) {
        MPDebugLog.LogW(TAG, "Subscribing " + topic.topicString() + " failed: " + error);
    }

    @Override
    public void onTopicUnsubscribed(MPLiveTopic topic) {
        MPDebugLog.LogI(TAG, "Unsubscribed " + topic.topicString());
    }

    @Override
    public void onTopicUnsubscribeError(MIError error, MPLiveTopic topic) {
        MPDebugLog.LogW(TAG, "Unsubscribing " + topic.topicString() + " failed: " + error);
    }
}
