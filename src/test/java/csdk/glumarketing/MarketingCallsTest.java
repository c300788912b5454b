/*
 * Checks what game calls on the interface and actions on the bus produce in Braze, recorded as
 * text lines, and in the Pinpoint analytics client. The tests cover event buffering until a
 * purchase, Pinpoint metrics and attributes, identity and aliases, user attributes of each type
 * with duplicates dropped, content-card counts, session handling in background and foreground, and
 * bus actions ending with a lifecycle destroy.
 */
package csdk.glumarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appboy.ui.activities.AppboyContentCardsActivity;
import com.braze.models.inappmessage.IInAppMessage;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;

import csdk.glumarketing.eventbus.GluEventBus;
import csdk.glumarketing.impl.PinpointImpl;
import csdk.glumarketing.unity.UnityMarshallingUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketingCallsTest extends MarketingTestBase {
    @Test
    public void eventIsKeptUntilThePurchaseFlushesBoth() {
        IMarketing marketing = create(config(BRAZE_ONLY));
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("lvl", 3L);
        extra.put("count", 2);
        extra.put("mode", "hard");
        marketing.logEvent("level_up", extra);
        // An empty event name is dropped, and level_up is held rather than sent straight away.
        marketing.logEvent("", extra);
        assertFalse(braze().getSent().toString().contains("level_up"));

        // The purchase flushes the held event first, then itself. The extras keep lvl and mode,
        // but the int count entry does not appear. The second purchase, with null price and data,
        // adds nothing, so the list ends at event + 2.
        UnityMarshallingUtil.logInAppPurchaseInUsd(marketing, "gems_100", 0.99, "{\"store\":\"google\"}");
        marketing.logInAppPurchaseInUsd("gems_200", null, null);
        List<String> sent = braze().getSent();
        int event = sent.indexOf("logCustomEvent level_up {lvl=3, mode=hard}");
        assertTrue(sent.toString(), event > 0);
        assertEquals("logPurchase gems_100 USD 0.99 {store=google}", sent.get(event + 1));
        assertEquals(event + 2, sent.size());
    }

    @Test
    public void pinpointRecordsTheEventWithMetricsAndAttributes() throws Exception {
        IMarketing marketing = create(config("\"braze\":{\"apiKey\":\"k\"},\"disabled\":{\"configUpdate\":true},"
                + "\"pinpoint\":{\"appId\":\"app1\",\"identityPoolId\":\"us-east-1:pool\",\"region\":\"us-east-1\"}"));
        // In the JSON extras the number 3 becomes a metric and the string "hard" an attribute.
        UnityMarshallingUtil.logEvent(marketing, "level_up", "{\"lvl\":3,\"mode\":\"hard\"}");

        JSONObject recorded = null;
        // Keeps the last level_up event recorded by the analytics client.
        for (JSONObject event : PinpointImpl.getPinpointManager(controller.get()).getAnalyticsClient().getAllEvents()) {
            recorded = "level_up".equals(event.getString("event_type")) ? event : recorded;
        }
        assertEquals(3.0, recorded.getJSONObject("metrics").getDouble("lvl"), 0.0);
        assertEquals("hard", recorded.getJSONObject("attributes").getString("mode"));
    }

    @Test
    public void identityGoesToBrazeAndTheBus() {
        List<GluEventBus.Event> events = listen("#csdk.gluMarketing.evt", "#csdk.gluCentralServices");
        IMarketing marketing = create(config(BRAZE_ONLY));
        UnityMarshallingUtil.setUserID(marketing, "u1");
        marketing.setAlias("facebook", "123");
        // The empty alias name is dropped, so 456 never appears. The repeated email is sent once,
        // and the unknown status maybe for pushNotification sends nothing.
        marketing.setAlias("", "456");
        marketing.setEmail("a@b.example");
        marketing.setEmail("a@b.example");
        marketing.setSubscriptionStatus("email", "optedIn");
        marketing.setSubscriptionStatus("pushNotification", "maybe");

        List<String> sent = brazeSent();
        assertTrue(sent.contains("changeUser u1"));
        assertTrue(sent.contains("user u1 addAlias 123 facebook"));
        assertEquals(1, Collections.frequency(sent, "user u1 setEmail a@b.example"));
        assertTrue(sent.contains("user u1 setEmailNotificationSubscriptionType OPTED_IN"));
        assertFalse(sent.toString().contains("456") || sent.toString().contains("PushNotification"));
        // The bus receives the marketing user ID first and then the email.
        assertEquals("sendMarketingUserID {marketingUserID=u1}", described(events).get(0));
        assertEquals("sendEmailToGluID {email=a@b.example}", described(events).get(1));
    }

    @Test
    public void attributesOfEachTypeAreSentOnceAndConsentOutlivesAUserSwitch() {
        List<GluEventBus.Event> events = listen("#csdk.gluMarketing.evt");
        IMarketing marketing = create(config(BRAZE_ONLY));
        marketing.setUserID("u1");
        UnityMarshallingUtil.setUserAttribute(marketing, "level", 5L);
        UnityMarshallingUtil.setUserAttribute(marketing, "ratio", 0.5);
        UnityMarshallingUtil.setUserAttribute(marketing, "hasConsent", true);
        // Repeated values for the same key are sent once, as the frequency checks below show.
        UnityMarshallingUtil.setUserAttribute(marketing, "hasConsent", true);
        UnityMarshallingUtil.setUserAttribute(marketing, "language", "fr");
        UnityMarshallingUtil.setUserAttribute(marketing, "language", "fr");
        // The date is read day first: "05/11/1990" reaches Braze as 1990 NOVEMBER 5.
        UnityMarshallingUtil.setUserAttribute(marketing, "dateOfBirth", "05/11/1990");
        UnityMarshallingUtil.setUserAttributeArray(marketing, "tags", "[\"a\",\"b\"]");
        UnityMarshallingUtil.setUserSocialData(marketing, "{\"id\":\"fb1\",\"first_name\":\"Ann\",\"gender\":\"female\"}", "facebook");
        // The social fields are mapped onto Braze's Facebook and Twitter data; the numeric id 7 is
        // kept as "7".
        UnityMarshallingUtil.setUserSocialData(marketing, "{\"id\":7,\"screen_name\":\"ann\"}", "twitter");
        // Switching user re-sends the consent attribute to u2, as checked below.
        marketing.setUserID("u2");

        List<String> sent = brazeSent();
        assertTrue(sent.contains("user u1 setCustomUserAttribute level 5"));
        assertTrue(sent.contains("user u1 setCustomUserAttribute ratio 0.5"));
        assertEquals(1, Collections.frequency(sent, "user u1 setCustomUserAttribute hasConsent true"));
        assertEquals(1, Collections.frequency(sent, "user u1 setLanguage fr"));
        assertTrue(sent.contains("user u1 setDateOfBirth 1990 NOVEMBER 5"));
        assertTrue(sent.contains("user u1 setCustomAttributeArray tags [a, b]"));
        assertTrue(sent.contains("user u1 setFacebookData id=fb1 firstName=Ann lastName=null email=null bio=null city=null"
                + " gender=FEMALE friends=null likes=null birthday=null"));
        assertTrue(sent.contains("user u1 setTwitterData id=7 handle=ann name=null description=null followers=null"
                + " following=null tweets=null image=null"));
        assertTrue(sent.contains("user u2 setCustomUserAttribute hasConsent true"));
        // The attribute set from the long 5 is reported on the bus with type int.
        assertTrue(described(events).contains("onSetUserAttribute {type=int, value=5, key=level}"));
    }

    @Test
    public void contentCardsAreFetchedShownAndCountedUntilViewed() {
        IMarketing marketing = create(config(BRAZE_ONLY));
        braze().addContentCard("c1");
        braze().addContentCard("c2");
        // Cards added to the stub are not counted until a refresh is requested; after it the count
        // is 2.
        assertEquals(0, UnityMarshallingUtil.getContentCardUnviewedCount(marketing));
        UnityMarshallingUtil.requestContentCardsRefresh(marketing);
        assertEquals(2, UnityMarshallingUtil.getContentCardUnviewedCount(marketing));

        UnityMarshallingUtil.showContentCards(marketing, "inbox");
        settle();
        // Showing cards starts the content cards activity, and opening that activity marks all
        // cards viewed, bringing the count to 0.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AppboyContentCardsActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(AppboyContentCardsActivity.class, started).setup();
        assertEquals(0, marketing.getContentCardUnviewedCount());
    }

    @Test
    public void backgroundClosesTheSessionAndHoldsInAppMessagesUntilForeground() {
        List<GluEventBus.Event> events = listen("#sdk.evt");
        IMarketing marketing = create(config(BRAZE_ONLY));
        // Pausing and stopping the host closes the Braze session, and a message added in the
        // background is held instead of displayed.
        controller.pause().stop();
        settle();
        IInAppMessage message = GluMarketingFactoryTest.message("Hi", null);
        BrazeInAppMessageManager.getInstance().addInAppMessage(message);
        assertNotSame(message, BrazeInAppMessageManager.getInstance().getDisplayedInAppMessage());
        assertTrue(brazeSent().contains("closeSession ProjectCastleActivity"));

        // Back in the foreground, the held message is displayed and a new session opens as the
        // last Braze call.
        controller.start().resume();
        settle();
        assertSame(message, BrazeInAppMessageManager.getInstance().getDisplayedInAppMessage());
        List<String> sent = brazeSent();
        assertEquals("openSession ProjectCastleActivity", sent.get(sent.size() - 1));

        marketings.remove(marketing);
        marketing.onDestroy();
        assertEquals("destroyed", events.get(events.size() - 1).action);
    }

    @Test
    public void busActionsReachBrazeAndLifecycleDestroyEndsThePlugin() {
        List<GluEventBus.Event> events = listen("#sdk.evt", "#csdk.gluCentralServices");
        IMarketing marketing = create(config(BRAZE_ONLY));
        // These bus actions come with no user ID set, so the user-scoped Braze lines show user
        // null.
        publish("#csdk.gluMarketing", "setAlias", data("name", "fb", "value", "123"));
        publish("#csdk.gluMarketing", "triggerEmailEvent", data("email", "a@b.example", "event", "newsletter"));
        publish("#csdk.gluMarketing", "setUserConsentAttributes", data("hasConsent", true, "teen", "true", "month_of_birth", 7));
        publish("#csdk.gluMarketing", "setIDsAsUserAttributes", data("GluAnalyticsID", "ga1", "RevID", "rev1"));
        publish("#csdk.gluMarketing", "logInAppPurchaseInUSD", data("sku", "gems", "price", 1.99, "data", data("store", "google")));
        publish("#csdk.gluMarketing", "IAMAction", data("type", "clicked", "campaign", "c1", "treatment", "t1"));

        List<String> sent = braze().getSent();
        assertTrue(sent.toString(), sent.contains("user null addAlias 123 fb"));
        int email = sent.indexOf("user null setEmail a@b.example");
        // triggerEmailEvent sets the email, subscribes it, then logs the event name as a custom
        // event with no properties.
        assertEquals("user null setEmailNotificationSubscriptionType SUBSCRIBED", sent.get(email + 1));
        assertEquals("logCustomEvent newsletter {}", sent.get(email + 2));
        assertTrue(sent.containsAll(Arrays.asList("user null setCustomUserAttribute hasConsent true",
                "user null setCustomUserAttribute teen true", "user null setCustomUserAttribute month_of_birth 7",
                "user null setCustomUserAttribute GluAnalyticsID ga1", "user null setCustomUserAttribute RevID rev1",
                "logPurchase gems USD 1.99 {store=google}")));
        // A clicked IAMAction becomes a Braze custom event carrying campaign_id and treatment_id.
        String clicked = brazeSent().stream().filter(line -> line.startsWith("logCustomEvent _inapp.message_clicked "))
                .findFirst().orElse("");
        assertTrue(clicked, clicked.contains("campaign_id=c1") && clicked.contains("treatment_id=t1"));
        assertEquals("sendEmailToGluID {email=a@b.example}", described(events).get(1));

        // A destroy on the lifecycle channel ends the plugin, which announces destroyed with its
        // name.
        publish("#lifecycle.evt", "destroy", null);
        marketings.remove(marketing);
        assertEquals("destroyed {name=GluMarketing}", described(events).get(events.size() - 1));
    }

    /**
     * Builds a map from alternating String keys and values; LinkedHashMap keeps insertion order,
     * so described output stays stable.
     */
    private static Map<String, Object> data(Object... keysAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }
}
