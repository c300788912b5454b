/*
 * Base for Robolectric tests that launch ProjectCastleActivity and build IMarketing instances,
 * either directly through GluMarketingFactory or through the Unity factory, then check the results
 * on the shared GluEventBus, in Braze or in what was written to System.out. create and
 * createFromUnity launch the activity on demand when no controller exists yet. They also record
 * each instance for tearDown and call settle, so that main-looper work and plugin threads finish
 * before the test checks anything. tearDown destroys every created instance, removes the
 * subscriptions made by listen and restores System.out.
 */
package csdk.glumarketing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.braze.Braze;
import com.nordanix.disneygame.ProjectCastleActivity;

import csdk.glumarketing.eventbus.GluEventBus;
import csdk.glumarketing.unity.UnityGluMarketingFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The game's activity, the plugin made by its factories, and what the bus and Unity receive. */
public abstract class MarketingTestBase {
    /**
     * Members for config(): a braze section with an API key, plus configUpdate and pinpoint
     * flagged as disabled.
     */
    protected static final String BRAZE_ONLY = "\"braze\":{\"apiKey\":\"k\"},\"disabled\":{\"configUpdate\":true,\"pinpoint\":true}";

    /**
     * Threads alive when this test instance was built; settle joins only threads missing from this
     * snapshot, so threads that were already running are never waited on.
     */
    private final Set<Thread> mThreadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
    private final List<Object> mTokens = new ArrayList<>();
    protected final List<IMarketing> marketings = new ArrayList<>();
    /**
     * The real System.out, kept so tearDown can restore it after createFromUnity has redirected
     * output into mPrinted.
     */
    private final PrintStream mOut = System.out;
    private final ByteArrayOutputStream mPrinted = new ByteArrayOutputStream();
    protected ActivityController<ProjectCastleActivity> controller;

    /** The config with the given members in its "csdk.gluMarketing" section. */
    protected static String config(String section) {
        // The section is pasted in raw, so it must be comma-separated JSON members without braces;
        // config("\"a\":1") gives {"csdk":{"gluMarketing":{"a":1}}}.
        return "{\"csdk\":{\"gluMarketing\":{" + section + "}}}";
    }

    protected ProjectCastleActivity launch(Intent intent) {
        // setClass points the intent at ProjectCastleActivity whatever component it named before;
        // setup() then drives the activity through its start-up lifecycle until it is visible.
        intent.setClass(RuntimeEnvironment.getApplication(), ProjectCastleActivity.class);
        controller = Robolectric.buildActivity(ProjectCastleActivity.class, intent).setup();
        return controller.get();
    }

    protected IMarketing create(String config) {
        if (controller == null) {
            launch(new Intent(Intent.ACTION_MAIN));
        }
        // Built against the running activity; the settle call below lets whatever the plugin
        // posted or started finish before the instance is handed back.
        IMarketing marketing = new GluMarketingFactory().createMarketing(controller.get(), config, null);
        marketings.add(marketing);
        settle();
        return marketing;
    }

    /** Made from Unity for the game object "GO"; what Unity receives is in printed(). */
    protected IMarketing createFromUnity(String config) {
        if (controller == null) {
            launch(new Intent(Intent.ACTION_MAIN));
        }
        // Redirected before the factory runs, so anything printed from creation on lands in
        // mPrinted, and autoflush lets printed() see it at once; output stays redirected until
        // tearDown.
        System.setOut(new PrintStream(mPrinted, true));
        IMarketing marketing = new UnityGluMarketingFactory().createMarketing("GO", config, "");
        marketings.add(marketing);
        settle();
        return marketing;
    }

    protected String printed() {
        return mPrinted.toString();
    }

    /** Runs the main looper and waits for the threads that the plugin started. */
    protected void settle() {
        // Three rounds because work finished on a plugin thread can post to the main looper, and
        // that work can start further threads; each round idles the looper, then joins new threads
        // whose names carry the default Thread- prefix.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!mThreadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
                    try {
                        // Waits up to 10 s per thread; a thread still running after that is left
                        // running and the test goes on.
                        thread.join(10000);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Runs callbacks posted by threads that were joined in the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<GluEventBus.Event> listen(String... channels) {
        List<GluEventBus.Event> events = new CopyOnWriteArrayList<>();
        // Subscribes with the global token under the name @test and keeps the returned token so
        // tearDown can unsubscribe it; the list is copy-on-write because the bus may add events
        // from another thread while the test reads it.
        mTokens.add(GluEventBus.SHARED.subscribe(GluEventBus.GLOBAL_TOKEN, "@test", Arrays.asList(channels),
                (bus, token, id, evt) -> events.add(evt)));
        return events;
    }

    protected static void publish(String channel, String action, java.util.Map<String, Object> data) {
        // Uses the same @test name as the subscriptions made by listen.
        GluEventBus.SHARED.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event(channel, action, "@test", data));
    }

    /** "action data" of each event, in order. */
    protected static List<String> described(List<GluEventBus.Event> events) {
        List<String> described = new ArrayList<>();
        for (GluEventBus.Event event : events) {
            // An event with action "open" and data {k=v} becomes "open {k=v}"; the text of the
            // data comes from its own toString.
            described.add(event.action + " " + event.data);
        }
        return described;
    }

    protected Braze braze() {
        return Braze.getInstance(RuntimeEnvironment.getApplication());
    }

    /** What Braze has sent after a flush. */
    protected List<String> brazeSent() {
        // The flush comes first so that events still queued are included in what getSent returns.
        braze().requestImmediateDataFlush();
        return braze().getSent();
    }

    @After
    public void tearDown() {
        // Instances are destroyed before the subscriptions are removed, so events published during
        // shutdown still reach the lists from listen; the looper is idled afterwards to run what
        // onDestroy posted.
        for (IMarketing marketing : marketings) {
            marketing.onDestroy();
        }
        for (Object token : mTokens) {
            GluEventBus.SHARED.unsubscribe(token);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.setOut(mOut);
    }
}
