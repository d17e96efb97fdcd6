package com.quadarix.livedata;

import com.quadarix.core.errors.MIError;

/**
 * Told what a subscription client does: state changes, updates, subscriptions and errors.
 */
public interface SubscriptionClientListener {
    void onError(MIError error);

    void onSubscriptionClientStateChanged(SubscriptionClientState state);

    void onLiveUpdateReceived(LiveTopic topic, LiveUpdate update);

    void onTopicSubscribed(MPLiveTopic topic);

    void onTopicSubscribeError(MIError error, MPLiveTopic topic);

    void onTopicUnsubscribed(MPLiveTopic topic);

    void onTopicUnsubscribeError(MIError error, MPLiveTopic topic);
}
