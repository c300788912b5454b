/*
 * Tests how the analytics client follows the app lifecycle, leaves the event bus once destroyed,
 * and forwards events to Firebase. The session tests drive the game's real activity through a
 * Robolectric controller and count SESSION_START and SESSION_STOP records on the analytics stream.
 * The Firebase test reads the calls that reached FirebaseAnalytics from the Robolectric log under
 * that tag, using firebase().
 */
package com.nordanix.plugins.gluanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;
import com.nordanix.disneygame.ProjectCastleActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLifecycleTest extends AnalyticsTestBase {

    @Test
    public void resumeAndPauseStartAndStopTheSession() {
        create(config(""));
        await(() -> !client.getSessionIdentifier().isEmpty());
        // Running the game's activity up to resume starts a second session after the one begun by
        // create, so two SESSION_START records are expected.
        ActivityController<ProjectCastleActivity> activity = Robolectric.buildActivity(ProjectCastleActivity.class).setup();
        await(() -> records(ANALYTICS, "SESSION_START").size() == 2);

        // Pause and stop end the session: a SESSION_STOP record is sent and the session id becomes
        // empty.
        activity.pause().stop();
        await(() -> record(ANALYTICS, "SESSION_STOP") != null);
        assertEquals("", client.getSessionIdentifier());
        // Events logged while no session is running must still reach the stream.
        client.logEvent("AFTER_PAUSE", null, null, null, null, null, null);
        await(() -> record(ANALYTICS, "AFTER_PAUSE") != null);

        // Starting the activity again opens a third session with a new, non-empty id.
        activity.start();
        await(() -> records(ANALYTICS, "SESSION_START").size() == 3 && !client.getSessionIdentifier().isEmpty());
    }

    @Test
    public void destroyedClientLeavesTheBus() {
        create(config(""));
        client.destroy();
        await(() -> event("#sdk.evt", "destroyed") != null);
        client.logEvent("AFTER_DESTROY", null, null, null, null, null, null);
        // Clearing first means that any revenueID event seen below could only be an answer given
        // after destroy.
        busEvents.clear();
        publish("#csdk.gluAnalytics", "getRevenueID", null);
        // Set to null so stopAll does not destroy the client again.
        client = null;

        assertNull(event("#csdk.gluAnalytics.evt", "revenueID"));
        // Destroy still sends SESSION_STOP, but an event logged after destroy must never be
        // recorded.
        await(() -> record(ANALYTICS, "SESSION_STOP") != null);
        assertTrue(records(ANALYTICS, "AFTER_DESTROY").isEmpty());
    }

    @Test
    public void firebaseBridge() {
        // Turns config updates off and sets skipInit to false with an app id and API key, so the
        // Firebase bridge is set up.
        create(config("\"disabled\":{\"configUpdate\":true},\"firebase\":{\"skipInit\":false,"
                + "\"googleAppID\":\"1:100:android:castle\",\"APIKey\":\"key\"}"));
        Map<String, Object> params = new HashMap<>();
        // level is a Long and stars an Integer; the logged call expected below holds only level=3,
        // so stars must be left out.
        params.put("level", 3L);
        params.put("stars", 2);
        client.internal_logFirebaseEvent("level_up", params);
        // A currency sink is expected to become spend_virtual_currency, with item_name, value and
        // virtual_currency_name.
        client.logCurrencySink(10, "sc", "potion", "item", "", "", "", 0, 0, 0, null);
        client.internal_firebaseAllowPersonalizedAds(false);
        client.internal_setRevID("R_1", "android", true);
        // Once the user is marked under age, the under_age event logged next must not reach
        // Firebase.
        client.internal_firebaseUpdateUnderAgeUserStatus(true);
        client.internal_logFirebaseEvent("under_age", params);
        // setUserId R_1 is awaited before any call is checked.
        await(() -> firebase().contains("setUserId R_1"));

        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                event("#csdk.gluAnalytics.evt", "publishPushToken").get("pushToken"));
        List<String> calls = firebase();
        assertTrue(calls.contains("logEvent level_up {level=3}"));
        assertTrue(calls.contains("logEvent spend_virtual_currency {item_name=potion, value=10, virtual_currency_name=sc}"));
        assertTrue(calls.contains("setUserProperty allow_personalized_ads false"));
        assertTrue(calls.stream().noneMatch(call -> call.contains("under_age")));
    }

    private static List<String> firebase() {
        // Each Firebase call is read back as the text of one log line under the FirebaseAnalytics
        // tag, such as "setUserId R_1".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
