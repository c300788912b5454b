/*
 * Tests the customer support plugin through its Java factory, its Unity factory and marshalling
 * calls, its native bridge and its push service. Results are read in two ways: from the "Helpshift
 * ..." lines printed to System.out, which are captured into a buffer, and from events on the
 * shared GluEventBus. setUp builds an activity, publishes it as Unity's current activity and
 * redirects stdout. tearDown destroys every instance it tracks, unsubscribes every listener, runs
 * posted work and restores stdout. Helpers build config JSON, publish on the plugin's channel and
 * collect the events of a channel.
 */
package csdk.glucustomersupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import csdk.glucustomersupport.eventbus.GluEventBus;
import csdk.glucustomersupport.push.GluCSFirebaseMessagingService;
import csdk.glucustomersupport.unity.UnityCustomerSupportFactory;
import csdk.glucustomersupport.unity.UnityMarshallingUtil;
import csdk.glucustomersupport.util.JsonWebToken;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GluCustomerSupportTest {
    /**
     * Map keys and show types in the form the plugin's API expects.
     */
    private static final String CHAT = "GCC_SHOW_TYPE_CHAT";
    private static final String USER_ID = "GCC_LOGIN_INFO_USERID";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Instances and bus tokens are recorded here so tearDown can release them even when a test
     * fails.
     */
    private final List<IGluCustomerSupport> created = new ArrayList<>();
    private final List<Object> tokens = new ArrayList<>();
    private PrintStream stdout;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        stdout = System.out;
        // Autoflush is on, so printed() sees every line as soon as it is written.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        // Instances are destroyed first, then listeners are removed; the idle call runs work those
        // steps posted before stdout goes back.
        created.forEach(IGluCustomerSupport::destroy);
        tokens.forEach(GluEventBus.SHARED::unsubscribe);
        idle();
        System.setOut(stdout);
    }

    /** The plugin's config, taken at once rather than asked for on the bus. */
    private static String config(String helpshift, String section) {
        // helpshift is appended inside the helpshift object and section after it inside
        // gluCustomerSupport, so either must begin with a comma when it is not empty; for example
        // config(",\"x\":1", "") adds "x":1 next to appID and domainName.
        return "{\"csdk\":{\"gluCustomerSupport\":{\"disabled\":{\"configUpdate\":true},"
                + "\"helpshift\":{\"appID\":\"app_1\",\"domainName\":\"support.example.com\"" + helpshift + "}"
                + section + "}}}";
    }

    private IGluCustomerSupport create(String config) {
        // The initial values give language "de", which is why screens open as "(de)" unless a test
        // changes the language.
        IGluCustomerSupport cs = new GluFactory().createCustomerSupport(() -> activity, config,
                Collections.singletonMap("language", "de"));
        created.add(cs);
        return cs;
    }

    private void destroy(IGluCustomerSupport cs) {
        // Removed from the list so tearDown does not destroy it a second time.
        created.remove(cs);
        cs.destroy();
        idle();
    }

    private List<GluEventBus.Event> listen(String channel) {
        List<GluEventBus.Event> events = new ArrayList<>();
        // Every listener subscribes with the global token as sender "@test" and keeps every event
        // of its channel.
        tokens.add(GluEventBus.SHARED.subscribe(GluEventBus.GLOBAL_TOKEN, "@test", Collections.singletonList(channel),
                (bus, token, sender, evt) -> events.add(evt)));
        return events;
    }

    private static void publish(String action, Map<String, Object> data) {
        GluEventBus.SHARED.publish(GluEventBus.GLOBAL_TOKEN,
                new GluEventBus.Event("#csdk.gluCustomerSupport", action, "@test", data));
    }

    /**
     * Arguments alternate key and value, and the keys must be strings; for a repeated key the
     * later value wins.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * The "origin" value decides whether the support layer handles the push; "alert" is the text
     * that is printed when it does.
     */
    private static RemoteMessage push(String origin) {
        Bundle bundle = new Bundle();
        bundle.putString("origin", origin);
        bundle.putString("alert", "reply via " + origin);
        return new RemoteMessage(bundle);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String printed() {
        return out.toString();
    }

    @Test
    public void javaFactoryInstallsHelpshiftAndAnnouncesIt() {
        List<GluEventBus.Event> sdk = listen("#sdk.evt");
        create(config("", ""));

        // Installation prints the appID and domain, and stores the appID in the "hs_shared"
        // preferences.
        assertTrue(printed().contains("Helpshift installed app_1 at support.example.com"));
        assertEquals("app_1", activity.getSharedPreferences("hs_shared", 0).getString("hs_appID", null));
        // The first event on "#sdk.evt" announces initialisation and carries the plugin's name.
        assertEquals("initialized", sdk.get(0).action);
        assertEquals("GluCustomerSupport", sdk.get(0).data.get("name"));
    }

    @Test
    public void unityFactoryRunsEarlierCallsOnceTheBusGivesTheConfig() {
        List<GluEventBus.Event> requests = listen("#csdk.gluCustomerSupport.evt");
        // This config has no disabled.configUpdate, so the plugin asks for its config on the bus.
        IGluCustomerSupport cs = new UnityCustomerSupportFactory().createCustomerSupport("CS",
                "{\"csdk\":{\"gluCustomerSupport\":{\"helpshift\":{\"appID\":\"app_1\",\"domainName\":\"d\"}}}}", "{\"screenOrientation\":1}");
        created.add(cs);
        // Login and the count query are made before any config has arrived; they are held and run
        // after the reconfigure below.
        UnityMarshallingUtil.login(cs, "{\"GCC_LOGIN_INFO_USERID\":\"unity-user\"}");
        UnityMarshallingUtil.queryNotificationCount(cs);
        assertEquals("configRequested", requests.get(0).action);

        // Answers the request with the jsonConfig it carried, marked as coming from the server;
        // idle runs the work this posts.
        publish("reconfigure", map("jsonConfig", requests.get(0).data.get("jsonConfig"), "source", "server"));
        idle();

        // The options include screenOrientation taken from the Unity init JSON.
        assertTrue(printed().contains("Helpshift installed app_1 at d {enableLogging=false, screenOrientation=1}"));
        assertTrue(printed().contains("Helpshift login {userId=unity-user}"));
        // With no account activity, the count is 0, and it is sent to the Unity object "CS".
        assertTrue(printed().contains("UnitySendMessage CS.AndroidCustomerSupportOnQueryNotificationCount {\"count\":0}"));
    }

    @Test
    public void unityFactoryWithoutActivityFails() {
        UnityPlayer.currentActivity = null;
        // Without a current activity the factory throws an Error, not an exception.
        Error error = assertThrows(Error.class,
                () -> new UnityCustomerSupportFactory().createCustomerSupport("CS", config("", ""), null));
        assertEquals("Current activity is null.", error.getMessage());
    }

    @Test
    public void nativeBridgeCreatesWithTheActivityTheGameGives() {
        // The native library supplies the activity the bridge uses.
        System.loadLibrary("gamenative");
        NativeBridge bridge = new NativeBridge(5);
        IGluCustomerSupport cs = bridge.createCustomerSupport(config("", ""), null);
        created.add(cs);
        cs.queryNotificationCount();
        idle();
        bridge.destroy();

        // The appID lands in the test activity's preferences, which shows the bridge used that
        // activity.
        assertEquals("app_1", activity.getSharedPreferences("hs_shared", 0).getString("hs_appID", null));
    }

    @Test
    public void masterSwitchGivesTheDummy() {
        List<GluEventBus.Event> sdk = listen("#sdk.evt");
        // Puts disabled.gluCustomerSupport at the csdk level and splices the rest of the normal
        // config in after it.
        IGluCustomerSupport cs = create("{\"csdk\":{\"disabled\":{\"gluCustomerSupport\":true},"
                + config("", "").substring("{\"csdk\":{".length()));
        cs.show(CHAT, null);

        // The dummy announces nothing on the bus and prints nothing.
        assertTrue(sdk.isEmpty());
        assertFalse(printed().contains("Helpshift"));
    }

    @Test
    public void showsEachSupportScreen() {
        IGluCustomerSupport cs = create(config("", ""));
        UnityMarshallingUtil.showDefault(cs, "");
        UnityMarshallingUtil.showFAQs(cs, "");
        UnityMarshallingUtil.showSingleFAQ(cs, "123", "");
        UnityMarshallingUtil.showFAQSection(cs, "s1", "{\"fullPrivacy\":true}");

        // Keeps only the screen lines, in the order they were shown.
        List<String> screens = Arrays.stream(printed().split("\n"))
                .filter(l -> l.startsWith("Helpshift shows")).collect(Collectors.toList());
        assertEquals(4, screens.size());
        assertTrue(screens.get(0).startsWith("Helpshift shows conversation (de)"));
        assertTrue(screens.get(1).startsWith("Helpshift shows FAQs"));
        assertTrue(screens.get(2).startsWith("Helpshift shows FAQ 123"));
        assertTrue(screens.get(3).startsWith("Helpshift shows FAQ section s1"));
        assertTrue(screens.get(3).contains("fullPrivacy=true"));
    }

    @Test
    public void loginTrimsAndCutsTheUserAndNeedsAnId() {
        IGluCustomerSupport cs = create(config("", ""));
        String longId = String.join("", Collections.nCopies(800, "u"));
        // The user id is padded with spaces and is 800 characters long.
        cs.login(map(USER_ID, " " + longId + " ", "GCC_LOGIN_INFO_NAME", " Ann ", "GCC_LOGIN_INFO_EMAIL", "a@b.c"));
        cs.logout();

        // The id is trimmed and cut to its first 750 characters, and the name is trimmed; the
        // expected line lists userEmail, userId and userName in that order.
        assertTrue(printed().contains("Helpshift login {userEmail=a@b.c, userId=" + longId.substring(0, 750) + ", userName=Ann}"));
        assertTrue(printed().contains("Helpshift logout"));
        // An empty user id is rejected with this message.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> cs.login(map(USER_ID, "")));
        assertEquals("userID can't be null or empty.", error.getMessage());
    }

    @Test
    public void jsonWebTokenIsSignedWithTheSecret() throws Exception {
        String token = JsonWebToken.Create("u1", "a@b.c", "secret");

        // Parsing with the same secret checks the signature; the header must say HS256 and JWT,
        // and the claims must hold externalId, email and an issue time.
        Jws<Claims> jws = Jwts.parser().setSigningKey("secret".getBytes()).parseClaimsJws(token);
        assertEquals("HS256", jws.getHeader().getAlgorithm());
        assertEquals("JWT", jws.getHeader().getType());
        assertEquals("u1", jws.getBody().get("externalId"));
        assertEquals("a@b.c", jws.getBody().get("email"));
        assertNotNull(jws.getBody().getIssuedAt());
        // A different key fails the signature check.
        assertThrows(SignatureException.class,
                () -> Jwts.parser().setSigningKey("other".getBytes()).parseClaimsJws(token));
    }

    @Test
    public void metadataTagsAndFieldsGoWithTheNextScreen() {
        // The LTV tier bounds are 0.01, 50 and 100.
        IGluCustomerSupport cs = create(config("", ",\"ltvTiers\":[0.01,50,100]"));
        cs.login(map(USER_ID, "meta-user"));
        // ltv 75 lies between 50 and 100, so the expected tag is "tier2"; the tag "VIP" is
        // lowercased; "number:12" becomes a number field, and "nocolon" has no type and is
        // dropped.
        UnityMarshallingUtil.setMetadata(cs, "{\"ltv\":75,\"hs-tags\":[\"VIP\"]}", "",
                "{\"level\":\"number:12\",\"bad\":\"nocolon\"}");
        cs.show(CHAT, null);

        String screen = printed().substring(printed().indexOf("Helpshift shows conversation"));
        String tags = screen.substring(screen.indexOf("tags=["));
        assertTrue(tags.contains("tier2") && tags.contains("vip") && tags.contains("google"));
        assertTrue(screen.contains("level={type=number, value=12}"));
        // The logged-in user id is added as a singleline field named customer_id.
        assertTrue(screen.contains("customer_id={type=singleline, value=meta-user}"));
        assertFalse(screen.contains("bad="));
    }

    @Test
    public void unreadCountCountsRepliesUntilTheConversationIsShown() {
        List<Integer> counts = new ArrayList<>();
        IGluCustomerSupport cs = create(config("", ""));
        cs.setListener(evt -> counts.add(evt.count));
        cs.login(map(USER_ID, "count-user"));
        // One push from the support origin arrives while the user is logged in.
        Robolectric.buildService(GluCSFirebaseMessagingService.class).create().get().onMessageReceived(push("helpshift"));
        cs.queryNotificationCount();
        idle();
        cs.show(CHAT, null);
        cs.queryNotificationCount();
        idle();

        // The first query counts the push as 1; showing the conversation resets the count to 0.
        assertEquals(Arrays.asList(1, 0), counts);
    }

    @Test
    public void languageCodeGoesToHelpshift() {
        IGluCustomerSupport cs = create(config("", ""));
        // Overrides the "de" given at creation.
        UnityMarshallingUtil.setLanguageCode(cs, "fr");
        cs.show(CHAT, null);

        assertTrue(printed().contains("Helpshift shows conversation (fr)"));
    }

    @Test
    public void pushTokenIsRegisteredOnlyForUsersNotUnderAge() {
        IGluCustomerSupport cs = create(config("", ""));
        publish("setPushToken", map("val", "tok-1"));
        // An under-age user gets full privacy and the GDPR field, and no push token is registered.
        publish("updateGDPRConsentStatus", map("underAgeUser", true, "gdprApplies", true));
        UnityMarshallingUtil.setMetadata(cs, "", "", "");
        cs.show(CHAT, null);

        assertFalse(printed().contains("Helpshift push token"));
        assertTrue(printed().contains("fullPrivacy=true"));
        assertTrue(printed().contains("gdpr_applies=true"));

        // Once the flag is cleared, the stored token is registered at once, and any later token is
        // registered directly.
        publish("updateGDPRConsentStatus", map("underAgeUser", false));
        assertTrue(printed().contains("Helpshift push token tok-1"));
        publish("setPushToken", map("val", "tok-2"));
        assertTrue(printed().contains("Helpshift push token tok-2"));
    }

    @Test
    public void careEventsGoToTheBusUnlessTurnedOff() {
        List<GluEventBus.Event> care = listen("#csdk.gluCentralServices.evt");
        // A FAQ screen sends one care event; with no LTV set, the tier is 0.
        create(config("", "")).show("GCC_SHOW_TYPE_FAQ", null);

        assertEquals(1, care.size());
        assertEquals("logCareEvent", care.get(0).action);
        assertEquals("C_SESSION_STARTED", care.get(0).data.get("st2"));
        assertEquals(0, ((Number) ((Map<?, ?>) care.get(0).data.get("data")).get("tier")).intValue());

        // With sendAnalyticsEvents disabled, this instance sends nothing, so the count stays at 1.
        create(config("", ",\"disabled\":{\"configUpdate\":true,\"sendAnalyticsEvents\":true}")).show(CHAT, null);
        assertEquals(1, care.size());
    }

    @Test
    public void messagingServiceHandsHelpshiftPushesOnAndForwardsAll() throws Exception {
        GluCSFirebaseMessagingService service = Robolectric.buildService(GluCSFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("helpshift"));
        service.onMessageReceived(push("other"));
        // A null message is accepted without an exception.
        service.onMessageReceived(null);

        // Only the push whose origin is helpshift is shown.
        assertTrue(printed().contains("reply via helpshift"));
        assertFalse(printed().contains("reply via other"));
        boolean marketingInBuild;
        try {
            Class.forName("csdk.glumarketing.GluMKTFirebaseMessagingService");
            marketingInBuild = true;
        } catch (ClassNotFoundException e) {
            marketingInBuild = false;
        }
        long notFound = ShadowLog.getLogsForTag("CS").stream()
                .filter(l -> l.msg.equals("GluMKTFirebaseMessagingService not found")).count();
        // If the marketing service is absent from the build, each of the two non-null messages
        // logs one "not found" line; if it is present, nothing is logged.
        assertEquals(marketingInBuild ? 0 : 2, notFound);
    }

    @Test
    public void manualLifecycleTracksTheAppUntilDestroyed() {
        // Turns on manual lifecycle tracking through the helpshift section.
        IGluCustomerSupport cs = create(config(",\"enableManualLifecycleTracking\":true", ""));
        controller.pause().stop();
        controller.start();
        // Destroying here detaches the tracking, so the stop that follows prints nothing.
        destroy(cs);
        controller.stop();

        List<String> lines = Arrays.stream(printed().split("\n"))
                .filter(l -> l.startsWith("Helpshift app in")).collect(Collectors.toList());
        // Creation reports the foreground, pause and stop report the background, and start reports
        // the foreground again.
        assertEquals(Arrays.asList("Helpshift app in foreground", "Helpshift app in background",
                "Helpshift app in foreground"), lines);
    }

    @Test
    public void destroyAnnouncesItAndLeavesTheBus() {
        List<GluEventBus.Event> sdk = listen("#sdk.evt");
        IGluCustomerSupport cs = create(config("", ""));
        cs.close();
        destroy(cs);
        publish("setPushToken", map("val", "late"));
        publish("updateGDPRConsentStatus", map("underAgeUser", false));

        // The second event on "#sdk.evt", after "initialized", announces destruction.
        assertEquals("destroyed", sdk.get(1).action);
        assertEquals("GluCustomerSupport", sdk.get(1).data.get("name"));
        // After destroy, the plugin no longer acts on bus events, so the late token is not
        // registered.
        assertFalse(printed().contains("Helpshift push token late"));
    }
}
