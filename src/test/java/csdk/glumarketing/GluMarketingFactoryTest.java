/*
 * Checks how the plugin is built and configured. The Java factory configures Braze, opens a
 * session and announces itself on #sdk.evt. The Unity factory forwards callbacks to a game object
 * through UnitySendMessage, which is visible in the printed output. An empty Braze key ends in an
 * uncaught error, the master switch gives an inert instance, and the config comes from a bus reply
 * or, after a timeout, from the app. Braze calls are observed as text lines through brazeSent.
 */
package csdk.glumarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;

import csdk.glumarketing.eventbus.GluEventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GluMarketingFactoryTest extends MarketingTestBase {
    /**
     * Builds an in-app message that overrides only the text and extras; every other member comes
     * from the interface, since the anonymous class implements nothing else.
     */
    static IInAppMessage message(String text, Map<String, String> extras) {
        return new IInAppMessage() {
            @Override
            public String getMessage() {
                return text;
            }

            @Override
            public Map<String, String> getExtras() {
                return extras;
            }
        };
    }

    /**
     * Keeps only Braze configure lines, so a test can count how many times Braze was configured
     * across instances.
     */
    private List<String> configured() {
        List<String> configured = new ArrayList<>();
        for (String line : brazeSent()) {
            if (line.startsWith("configure ")) {
                configured.add(line);
            }
        }
        return configured;
    }

    @Test
    public void javaFactoryConfiguresBrazeAndAnnouncesItself() {
        List<GluEventBus.Event> events = listen("#sdk.evt");
        create(config(BRAZE_ONLY));

        assertEquals("initialized", events.get(0).action);
        assertEquals("GluMarketing", events.get(0).data.get("name"));
        List<String> sent = brazeSent();
        // With only an API key given, the configure line shows the default endpoint, FCM turned
        // off, no sender ID and push deep links turned off.
        assertEquals("configure apiKey=k endpoint=sdk.iad-03.braze.com fcm=false senderId=null pushDeepLinks=false", sent.get(0));
        assertEquals("openSession ProjectCastleActivity", sent.get(1));
    }

    @Test
    public void unityFactoryHandsCallbacksToTheGameObject() {
        createFromUnity(config(BRAZE_ONLY));
        // Adding a message to the manager fires the show callback, and the Unity factory turns it
        // into a UnitySendMessage to GO with the message and extras as JSON.
        BrazeInAppMessageManager.getInstance().addInAppMessage(message("Hello", Collections.singletonMap("k", "v")));

        assertTrue(printed(), printed().contains(
                "UnitySendMessage GO.AndroidMarketingOnInAppMessageShow {\"extra\":{\"k\":\"v\"},\"message\":\"Hello\"}"));
    }

    @Test
    public void emptyBrazeKeyIsRejectedAndLaterCallsAreDropped() {
        // The rejection surfaces as an uncaught exception, so a temporary default handler collects
        // it. The handler is restored in finally, so later tests keep the original one.
        List<Throwable> errors = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        try {
            IMarketing marketing = create(config("\"braze\":{\"apiKey\":\"\"},\"disabled\":{\"configUpdate\":true}"));
            // This call comes after the rejection and must not reach Braze, as the empty brazeSent
            // list below confirms.
            marketing.logEvent("level_up", null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        assertEquals("Braze API key is null or empty.", errors.get(0).getMessage());
        assertEquals(Collections.emptyList(), brazeSent());
    }

    @Test
    public void masterSwitchGivesTheDummy() {
        List<GluEventBus.Event> events = listen("#sdk.evt");
        // The top-level csdk.disabled.gluMarketing flag gives the inert instance: no bus events
        // and no Braze calls, even for logEvent.
        IMarketing marketing = create("{\"csdk\":{\"disabled\":{\"gluMarketing\":true},\"gluMarketing\":{\"disabled\":{\"configUpdate\":true}}}}");
        marketing.logEvent("level_up", null);

        assertEquals(Collections.emptyList(), events);
        assertEquals(Collections.emptyList(), brazeSent());
    }

    @Test
    public void configFromTheBusIsUsedAndTheAppConfigAfterTheTimeout() {
        List<GluEventBus.Event> requests = listen("#csdk.gluMarketing.evt");
        create(config("\"braze\":{\"apiKey\":\"app-key\"},\"disabled\":{\"pinpoint\":true}"));
        // Because configUpdate is not disabled, creation first posts configRequested carrying the
        // app's own config JSON.
        assertEquals("configRequested", requests.get(0).action);
        assertTrue(((String) requests.get(0).data.get("jsonConfig")).contains("app-key"));

        Map<String, Object> reply = new HashMap<>();
        reply.put("jsonConfig", config("\"braze\":{\"apiKey\":\"bus-key\"},\"disabled\":{\"pinpoint\":true}"));
        reply.put("source", "cloud");
        // A reconfigure reply with a different key wins over the app config; settle lets the
        // asynchronous configuration finish before the check.
        publish("#csdk.gluMarketing", "reconfigure", reply);
        settle();
        assertTrue(configured().get(0).startsWith("configure apiKey=bus-key "));
        // The first instance is destroyed before the second one is created.
        marketings.remove(0).onDestroy();

        create(config("\"braze\":{\"apiKey\":\"app-key\"},\"configUpdate\":{\"timeoutInSec\":2},\"disabled\":{\"pinpoint\":true}"));
        // With timeoutInSec 2, nothing new is configured at first: the only configure line is
        // still the one from the first instance.
        assertEquals(1, configured().size());
        // Advancing the main looper by the two-second timeout makes the plugin fall back to
        // app-key, giving the second configure line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertTrue(configured().get(1).startsWith("configure apiKey=app-key "));
    }
}
