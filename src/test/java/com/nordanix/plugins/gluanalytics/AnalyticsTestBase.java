/*
 * Shared setup and helpers for the analytics tests. Before each test it points kinesis.dir at a
 * fresh temporary folder, starts AnalyticsServers and subscribes to the SDK and analytics event
 * channels, collecting every event into busEvents. After each test it destroys the client if one
 * is set, runs the main looper, unsubscribes and stops the servers. Tests build a client with
 * create(config(...)) and read what it sent through records, record, event and json. They wait
 * through await, which runs the main looper between polls so that work posted there can proceed.
 */
package com.nordanix.plugins.gluanalytics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import csdk.glucentralservices.eventbus.IServerEventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import servers.AnalyticsServers;
import servers.KinesisService;

/** Starts the server stand-ins, builds clients through AnalyticsFactory and reads what they send. */
public abstract class AnalyticsTestBase {
    /**
     * Names of the QA streams for analytics records and for player profile records.
     */
    protected static final String ANALYTICS = "glu_mobile_kinesis_qa";
    protected static final String PPS = "revtech_pps_update_qa";

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final IServerEventBus bus = ServerEventBus.getShared();
    /**
     * A synchronized list because the bus callback adds to it while tests read it; event() also
     * holds its lock while scanning.
     */
    protected final List<Map<String, Object>> busEvents = Collections.synchronizedList(new ArrayList<>());
    protected AnalyticsServers servers;
    protected Analytics client;
    private Object busToken;

    @Before
    public void startServers() throws Exception {
        // Frames come when the clock moves, as on a device: the performance sampler asks for a
        // frame after each frame.
        ShadowChoreographer.setPaused(true);
        // A fresh temporary folder for each test keeps records from earlier tests out of
        // records().
        System.setProperty("kinesis.dir", Files.createTempDirectory("kinesis").toString());
        servers = AnalyticsServers.start();
        // Only events on "#sdk.evt" and "#csdk.gluAnalytics.evt" are collected, under the
        // subscriber name "@test".
        busToken = bus.subscribe(bus.globalToken(), "@test", Arrays.asList("#sdk.evt", "#csdk.gluAnalytics.evt"),
                (eventBus, token, id, evt) -> busEvents.add(evt));
    }

    @After
    public void stopAll() {
        // client is null when a test destroyed it itself or never assigned it.
        if (client != null) {
            client.destroy();
            await(() -> event("#sdk.evt", "destroyed") != null);
        }
        // Advances the main looper by five seconds so that delayed tasks run before the bus and
        // servers go away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        bus.unsubscribe(busToken);
        servers.stop();
    }

    /** The config the game's scripts give, with the servers at their stand-ins; extra is JSON inside csdk.gluAnalytics. */
    protected String config(String extra) {
        return "{\"csdk\":{\"gluAnalytics\":{"
                + "\"gluAnalytics\":{\"applicationName\":\"castle\",\"environment\":\"QA\"},"
                + "\"playerProfileService\":{\"applicationId\":\"castle\"},"
                + "\"amazonAws\":{\"cognito\":{\"identityPoolId\":\"us-east-1:pool\"}},"
                + "\"endpoint\":{\"sessionID\":\"" + servers.url + "/session\",\"geoPublish\":\"" + servers.url
                + "/geo\",\"cacheService\":\"" + servers.url + "/cache\"}"
                + (extra.isEmpty() ? "" : "," + extra) + "}}}";
    }

    /** Creates the client and waits until its session has started. */
    protected Analytics create(String config) {
        client = new AnalyticsFactory(app).createAnalytics(config, Collections.singletonMap("applicationVersion", "1.0"));
        // SESSION_START is the record that marks a finished start, so tests can assert on
        // start-time records right away.
        await(() -> !records(ANALYTICS, "SESSION_START").isEmpty());
        return client;
    }

    /** The records that reached a stream at the Kinesis stand-in; with names, only those whose n, st2 or event_type is one. */
    protected static List<JSONObject> records(String stream, String... names) {
        List<JSONObject> result = new ArrayList<>();
        try {
            for (String line : KinesisService.records(stream)) {
                JSONObject record = new JSONObject(line);
                List<String> wanted = Arrays.asList(names);
                // Records name themselves in different fields, so a name matches on any of n, st2
                // or event_type; records(PPS, "coins") finds a record whose st2 is "coins".
                if (wanted.isEmpty() || wanted.contains(record.optString("n")) || wanted.contains(record.optString("st2"))
                        || wanted.contains(record.optString("event_type"))) {
                    result.add(record);
                }
            }
        } catch (Exception e) {
            // A stream that cannot be read or parsed fails the calling test instead of looking
            // empty.
            throw new AssertionError(e);
        }
        return result;
    }

    protected static JSONObject record(String stream, String name) {
        List<JSONObject> found = records(stream, name);
        // Returns the newest match, or null when none exists.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Pauses the client, which stops its session and flushes what it logged before. */
    protected void pauseAndFlush() {
        client.onPause();
        await(() -> record(ANALYTICS, "SESSION_STOP") != null);
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> event(String channel, String action) {
        synchronized (busEvents) {
            // Walks from the newest event backward, so the latest event with this channel and
            // action wins.
            for (int i = busEvents.size() - 1; i >= 0; i--) {
                Map<String, Object> evt = busEvents.get(i);
                if (channel.equals(evt.get("channel")) && action.equals(evt.get("action"))) {
                    // An empty map for an event without data, and null below when no such event
                    // came, lets callers tell the two apart.
                    return evt.get("data") != null ? (Map<String, Object>) evt.get("data") : Collections.emptyMap();
                }
            }
        }
        return null;
    }

    protected void publish(String channel, String action, Map<String, Object> data) {
        Map<String, Object> evt = new java.util.HashMap<>();
        evt.put("channel", channel);
        evt.put("action", action);
        evt.put("data", data);
        bus.publish(bus.globalToken(), evt);
    }

    protected static void await(BooleanSupplier condition) {
        // The condition is polled for at most 15 seconds; fail then throws, so await never returns
        // with the condition false.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A value of the record's json_data, as text. */
    protected static String json(JSONObject record, String key) {
        JSONObject data = record.optJSONObject("json_data");
        return data != null ? data.optString(key, null) : null;
    }
}
