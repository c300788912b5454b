/*
 * Checks launch links, dynamic links and push handling. A purchase link at launch goes to the IAP
 * channel, to Unity and to Braze. A dynamic link present at launch is logged as an install, while
 * a later one arriving through the trampoline activity is logged as a launch. Braze pushes are
 * shown and their click data reaches the game once, including a click stored before init. Pinpoint
 * pushes and tokens are handled only once a plugin is configured for Pinpoint.
 */
package csdk.glumarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.nordanix.disneygame.ProjectCastleActivity;

import csdk.glumarketing.eventbus.GluEventBus;
import csdk.glumarketing.impl.PinpointImpl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinksAndPushTest extends MarketingTestBase {
    /**
     * Builds a RemoteMessage from alternating keys and values, so the argument count must be even.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Preferences where a push click's payload is stored under notifyKey before the plugin is
     * initialized.
     */
    private static SharedPreferences brazePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("glu-braze", Context.MODE_PRIVATE);
    }

    @Test
    public void launchLinkToAPurchaseGoesToIapAndTheGame() {
        // launch sets the activity's intent before create, so the plugin reads it as the launch
        // link.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("com.nordanix.disneygame://purchaseIAP?product=gems_100")));
        List<GluEventBus.Event> events = listen("#csdk.gluIAP");
        createFromUnity(config(BRAZE_ONLY));

        // The host becomes the action, and the query becomes the data sent on the IAP channel.
        assertEquals("purchaseIAP {product=gems_100}", described(events).get(0));
        assertTrue(printed(), printed().contains("UnitySendMessage GO.AndroidMarketingOnDynamicLinkEvent {\"launchLink\":{"));
        assertTrue(printed().contains("\"query\":{\"product\":\"gems_100\"},\"host\":\"purchaseIAP\"},\"deepLink\":{}}"));
        assertTrue(brazeSent().toString().contains("logCustomEvent click_dynamic_link {"));
    }

    @Test
    public void dynamicLinkAtLaunchIsAnInstallAndOneThroughDynamicLinkActivityALaunch() {
        // The encoded inner link ends in ref=; each use appends a different suffix to tell the
        // links apart.
        String dynamicLink = "https://link.test.example/?link=https%3A%2F%2Ftest.example%2Fplay%3Fref%3D";
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(dynamicLink + "friend")));
        List<GluEventBus.Event> events = listen("#csdk.gluMarketing.crossPromo.evt");
        IMarketing marketing = createFromUnity(config(BRAZE_ONLY));
        assertTrue(printed(), printed().contains("\"deepLink\":{\"path\":\"\\/play\",\"scheme\":\"https\",\"fullUrl\":"
                + "\"https:\\/\\/test.example\\/play?ref=friend\""));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(dynamicLink + "mail"));
        // The trampoline forwards the intent data unchanged to the game's main activity and then
        // finishes.
        DynamicLinkActivity trampoline = Robolectric.buildActivity(DynamicLinkActivity.class, link).setup().get();
        settle();
        Intent started = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(ProjectCastleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link.getData(), started.getData());
        assertTrue(trampoline.isFinishing());
        // The plugin reads the newly delivered link when the host activity is paused and resumed.
        controller.pause().resume();
        settle();
        assertTrue(printed(), printed().contains("\"fullUrl\":\"https:\\/\\/test.example\\/play?ref=mail\""));

        List<String> actions = described(events);
        // The launch-time link with ref=friend is logged as an install, and the one through the
        // trampoline with ref=mail as a launch.
        assertTrue(actions.toString(), actions.get(1).startsWith("logInstallEventV2 "));
        assertTrue(actions.get(1).contains("query={ref=friend}"));
        assertTrue(actions.get(2).startsWith("logLaunchEventV2 "));
        assertTrue(actions.get(2).contains("query={ref=mail}"));

        // With the listener removed, a new link on resume must be processed without an exception;
        // no assertion follows.
        marketing.setMarketingListener(null);
        controller.pause().get().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(dynamicLink + "again")));
        controller.resume();
        settle();
    }

    @Test
    public void openedBrazePushReachesTheGameOnceAndAColdStartClickAtInit() {
        // A click stored before create is delivered to the game during init and is then removed
        // from the preferences.
        brazePrefs().edit().putString("notifyKey", "{\"reward\":\"coins\"}").commit();
        createFromUnity(config(BRAZE_ONLY));
        assertTrue(printed(), printed().contains("UnitySendMessage GO.AndroidMarketingOnNotificationClicked {\"reward\":\"coins\"}"));

        GluMKTFirebaseMessagingService service = Robolectric.buildService(GluMKTFirebaseMessagingService.class).create().get();
        // _ab marks a Braze push, t becomes the notification title, a the text, and extra the
        // payload delivered on click.
        service.onMessageReceived(message("_ab", "true", "t", "Daily reward", "a", "Gems wait", "extra", "{\"reward\":\"gems\"}"));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
        try {
            // Sending the content intent stands in for the user tapping the notification.
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        settle();
        assertTrue(printed(), printed().contains("UnitySendMessage GO.AndroidMarketingOnNotificationClicked {\"reward\":\"gems\"}"));
        assertNull(brazePrefs().getString("notifyKey", null));
    }

    @Test
    public void serviceHandsPinpointPushesAndTokensToPinpoint() {
        GluMKTFirebaseMessagingService service = Robolectric.buildService(GluMKTFirebaseMessagingService.class).create().get();
        // Before any plugin is configured for Pinpoint, even a Pinpoint campaign message is not
        // handled.
        assertFalse(GluMKTFirebaseMessagingService.handleMessage(service, message("pinpoint.campaign.campaign_id", "c1")));

        create(config("\"braze\":{\"apiKey\":\"k\"},\"disabled\":{\"configUpdate\":true},"
                + "\"pinpoint\":{\"appId\":\"app1\",\"identityPoolId\":\"us-east-1:pool\",\"region\":\"us-east-1\"}"));
        service.onNewToken("token-1");
        // A new token is passed on to the Pinpoint notification client.
        assertEquals("token-1", PinpointImpl.getPinpointManager(service).getNotificationClient().getDeviceToken());
        assertTrue(GluMKTFirebaseMessagingService.handleMessage(service, message("pinpoint.campaign.campaign_id", "c1",
                "pinpoint.notification.title", "Sale", "pinpoint.notification.body", "Today only")));
        // A message without Pinpoint keys is not claimed by the Pinpoint path.
        assertFalse(GluMKTFirebaseMessagingService.handleMessage(service, message("hello", "world")));
    }
}
