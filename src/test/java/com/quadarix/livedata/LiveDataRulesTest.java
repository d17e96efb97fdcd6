/*
 * Tests the rules live data depends on, against the test server and broker that StandIns starts:
 * criteria topics with + wildcards match on REST and on the broker, an MQTT session survives a
 * disconnect, unsubscribing stops delivery, REST reports no change since a later time, malformed
 * messages are dropped, and only the latest LiveDataManager follows activity lifecycles. Recorder
 * turns each subscription callback into a string in arrival order, and its await polls until a
 * given string shows up. The states helper wraps REST's single and bulk state requests in a future
 * so a test can block on the answer.
 */
package com.quadarix.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;
import com.quadarix.core.errors.MIError;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.quadarix.QuadarixServer;
import stubs.quadarix.StandIns;

/** The rules live data rests on: topics and wildcards, the broker session, REST's 'nothing changed', bad messages. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataRulesTest {

    /** Writes down what the client tells, in order. */
    static class Recorder implements SubscriptionClientListener {
        /**
         * Written under the Recorder's monitor from the client's threads; the tests read it
         * directly once await has seen the string they need.
         */
        final List<String> events = new ArrayList<>();

        /**
         * notifyAll wakes a thread blocked in await so it checks the list again at once, without
         * waiting out its 50 ms slice.
         */
        synchronized void add(String e) {
            events.add(e);
            notifyAll();
        }

        /**
         * Polls for up to 10 seconds, waking on each add or every 50 ms, then fails with the whole
         * event list if the string never arrived.
         */
        synchronized void await(String e) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!events.contains(e) && System.currentTimeMillis() < end) {
                wait(50);
            }
            assertTrue("no '" + e + "' in " + events, events.contains(e));
        }

        /**
         * Each callback becomes one string, for example "subscribed <topic>" or "loc-03
         * {available=false}" as an update's id followed by its properties; tests compare these
         * strings exactly.
         */
        public void onError(MIError error) { add("error " + error.code); }
        public void onSubscriptionClientStateChanged(SubscriptionClientState state) { add(state.name()); }
        public void onLiveUpdateReceived(LiveTopic topic, LiveUpdate u) { add(u.getId() + " " + u.getProperties()); }
        public void onTopicSubscribed(MPLiveTopic topic) { add("subscribed " + topic.topicString()); }
        public void onTopicSubscribeError(MIError error, MPLiveTopic topic) { add("subscribe error " + topic.topicString()); }
        public void onTopicUnsubscribed(MPLiveTopic topic) { add("unsubscribed " + topic.topicString()); }
        public void onTopicUnsubscribeError(MIError error, MPLiveTopic topic) { add("unsubscribe error " + topic.topicString()); }
    }

    /**
     * Booleans are stored as JSON booleans and any other value is cast to Number, so passing a
     * String throws ClassCastException; numbers come back in updates as decimals, e.g. 15 prints
     * as 15.0.
     */
    private static JsonObject props(String key, Object value) {
        JsonObject p = new JsonObject();
        if (value instanceof Boolean) {
            p.addProperty(key, (Boolean) value);
        } else {
            p.addProperty(key, (Number) value);
        }
        return p;
    }

    /**
     * With post true the topic goes as a one-element list to requestStates, otherwise to
     * requestState; the listener stores the error in error[0] before completing, and the list may
     * be null when an error is reported; waits at most 10 seconds.
     */
    private static List<LiveUpdate> states(LiveDataApi api, String topic, String since, boolean post, MIError[] error) throws Exception {
        CompletableFuture<List<LiveUpdate>> result = new CompletableFuture<>();
        LiveUpdatesListener l = (updates, e) -> {
            error[0] = e;
            result.complete(updates);
        };
        if (post) {
            api.requestStates(Arrays.asList(topic), since, l);
        } else {
            api.requestState(topic, since, l);
        }
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void criteriaTopicMatchesItsDomainTypeOnRestAndBroker() throws Exception {
        QuadarixServer server = StandIns.server();
        StandIns.broker();
        LiveTopicCriteria availability = LiveTopicCriteria.getBuilder("qdemo").setBuildingId("b1").setDomainType("availability").build();
        // Segments the criteria do not set become + wildcards, so only the solution, building b1
        // and domain type availability are fixed.
        assertEquals("qdemo/+/b1/+/availability/+", availability.topicString());

        MIError[] error = new MIError[1];
        // A TreeSet sorts the ids, so the comparison does not depend on the order REST returns
        // them.
        TreeSet<String> ids = new TreeSet<>();
        for (LiveUpdate u : states(new LiveDataApi(), availability.topicString(), null, false, error)) {
            assertEquals("availability", u.getDomainType());
            ids.add(u.getId());
        }
        assertEquals("[loc-02, loc-03]", ids.toString());

        Recorder r = new Recorder();
        MqttSubscriptionClient client = new MqttSubscriptionClient();
        client.setSubscriptionListener(r);
        client.subscribeTopic(availability);
        r.await("subscribed " + availability.topicString());
        // loc-07's count change lies outside the availability criteria, so it must not show up,
        // while loc-03's availability change must.
        server.updateLiveState("loc-07", "count", props("count", 15));
        server.updateLiveState("loc-03", "availability", props("available", false));
        r.await("loc-03 {available=false}");
        assertFalse(r.events.toString(), r.events.toString().contains("loc-07"));
        client.disconnect();
    }

    @Test
    public void unsubscribedTopicStopsAndReconnectKeepsTheSession() throws Exception {
        QuadarixServer server = StandIns.server();
        StandIns.broker();
        Recorder r = new Recorder();
        MqttSubscriptionClient client = new MqttSubscriptionClient();
        client.setSubscriptionListener(r);
        // topicOf gives the server's full topic for one location and domain type, with no
        // wildcards.
        LiveTopic count = new LiveTopic(server.topicOf("loc-07", "count"));
        client.subscribeTopic(count);
        r.await("subscribed " + count);
        // The exact list proves connecting happens on the first subscribe and nothing else is
        // reported before the subscription.
        assertEquals(Arrays.asList("CONNECTING", "CONNECTED", "subscribed " + count), r.events);

        client.disconnect();
        r.await("DISCONNECTED");
        assertFalse(client.isConnected());
        // Sent while away: the broker keeps it for the client id's session.
        server.updateLiveState("loc-07", "count", props("count", 13));
        // Subscribing again reconnects with the same client id, so the broker hands over the
        // message kept for the session.
        client.subscribeTopic(count);
        r.await("loc-07 {count=13.0}");

        // After the unsubscribe, loc-07's next count must not arrive, while co2 on a new topic
        // still does.
        client.unsubscribeTopic(count);
        r.await("unsubscribed " + count);
        LiveTopic co2 = new LiveTopic(server.topicOf("loc-09", "co2"));
        client.subscribeTopic(co2);
        r.await("subscribed " + co2);
        server.updateLiveState("loc-07", "count", props("count", 14));
        server.updateLiveState("loc-09", "co2", props("co2Level", 700));
        r.await("loc-09 {co2Level=700.0}");
        // co2 was sent after the count change and has arrived, so a count 14 delivery would have
        // been reported by now if the unsubscribe had not held.
        assertFalse(r.events.toString(), r.events.contains("loc-07 {count=14.0}"));
        client.disconnect();
    }

    @Test
    public void restReportsNothingChangedSinceAGivenTime() throws Exception {
        QuadarixServer server = StandIns.server();
        LiveDataApi api = new LiveDataApi();
        String topic = server.topicOf("loc-01", "temperature");
        MIError[] error = new MIError[1];
        // Both the bulk request (post) and the single request must follow the same rules.
        for (boolean post : new boolean[]{true, false}) {
            // A since time one second ahead of now has no changes after it: the list is null and
            // the error has code 6004.
            assertNull(states(api, topic, Instant.now().plusSeconds(1).toString(), post, error));
            assertEquals(6004, error[0].code);
            // An old since time returns the stored state, with error[0] cleared back to null by
            // the listener.
            List<LiveUpdate> changed = states(api, topic, "2020-01-01T00:00:00Z", post, error);
            assertNull(error[0]);
            assertEquals("loc-01 temperature", changed.get(0).getId() + " " + changed.get(0).getDomainType());
        }
    }

    @Test
    public void malformedMessageIsDroppedAndTheNextArrives() throws Exception {
        QuadarixServer server = StandIns.server();
        String broker = StandIns.broker();
        Recorder r = new Recorder();
        MqttSubscriptionClient client = new MqttSubscriptionClient();
        client.setSubscriptionListener(r);
        LiveTopic humidity = new LiveTopic(server.topicOf("loc-10", "humidity"));
        client.subscribeTopic(humidity);
        r.await("subscribed " + humidity);
        // A separate raw MQTT client publishes a truncated JSON payload at QoS 1 on the same topic
        // the SDK client follows.
        MqttClient sensor = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
        sensor.connect();
        sensor.publish(humidity.topicString(), "{\"id\": \"loc-10\", \"properties\": ".getBytes(StandardCharsets.UTF_8), 1, false);
        sensor.disconnect();
        sensor.close();
        server.updateLiveState("loc-10", "humidity", props("relativeHumidity", 50));
        r.await("loc-10 {relativeHumidity=50.0}");
        // The exact event list shows the malformed payload produced neither an update nor an
        // error, and the client is still connected.
        assertEquals(Arrays.asList("CONNECTING", "CONNECTED", "subscribed " + humidity, "loc-10 {relativeHumidity=50.0}"), r.events);
        assertTrue(client.isConnected());
        client.disconnect();
    }

    @Test
    public void activeLiveDataListsTheKeysDomainTypes() throws Exception {
        StandIns.server();
        CompletableFuture<ActiveLiveDataModel> active = new CompletableFuture<>();
        LiveDataManager.initialize(RuntimeEnvironment.getApplication(), "qdemo");
        LiveDataManager.getInstance().getActiveLiveData(active::complete);
        // Sorted through a TreeSet, so only the set of domain types active for "qdemo" is
        // compared.
        assertEquals("[availability, co2, count, humidity, occupancy, temperature]",
                new TreeSet<>(active.get(10, TimeUnit.SECONDS).getDomainTypes()).toString());

        CompletableFuture<ActiveLiveDataModel> none = new CompletableFuture<>();
        LiveDataManager.initialize(RuntimeEnvironment.getApplication(), "other");
        LiveDataManager.getInstance().getActiveLiveData(none::complete);
        // For a key with no live data the callback gets null instead of an empty model.
        assertNull(none.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void reloadedManagerAloneFollowsTheActivities() throws Exception {
        QuadarixServer server = StandIns.server();
        StandIns.broker();
        Application app = RuntimeEnvironment.getApplication();
        LiveDataManager.initialize(app, "qdemo");
        // A second load replaces the manager; the first no longer answers to the activities.
        LiveDataManager.initialize(app, "qdemo");
        LiveDataManager live = LiveDataManager.getInstance();
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        // Set on the instance from the second initialize, the one getInstance now returns.
        live.setOnReceivedLiveUpdateListener((topic, u) -> received.add(u.getId() + " " + u.getProperties()));
        // setup runs the activity through create, start and resume, which the manager observes
        // through the application.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // On subscribing, the stored state arrives over REST first, which the first wait loop
        // relies on.
        live.subscribeTopics(Collections.singletonList(new LiveTopic(server.topicOf("loc-02", "availability"))));
        // One deadline covers both wait loops, so together they get 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!received.contains("loc-02 {available=false}") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The stored state came over REST. In the background the connection closes; back in
        // front the topic is subscribed again, and changes come over the broker.
        activity.pause().stop().start().resume();
        while (!received.contains("loc-02 {available=true}") && System.currentTimeMillis() < end) {
            // Sent again every 200 ms, since after resume the broker may not yet have the topic
            // subscribed again when the first change goes out.
            server.updateLiveState("loc-02", "availability", props("available", true));
            Thread.sleep(200);
        }
        assertTrue(received.toString(), received.contains("loc-02 {available=true}"));
        activity.pause().stop().destroy();
    }
}
