/*
 * Robolectric tests of how ProjectCastleActivity stores its launch intent in the player
 * preferences file and passes touches on to its content. Each test starts the activity through
 * launch. It then reads the DEEP_LINK_PREF_KEY and ANDROID_TEST_LOOP_PREF_KEY entries back from
 * that file.
 */
package com.nordanix.disneygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProjectCastleActivityTest {

    private static SharedPreferences playerPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.nordanix.disneygame.v2.playerprefs", 0);
    }

    /**
     * The intent is pointed at the activity, and setup takes it through create, start and resume,
     * so the writes made on launch are done before any assert.
     */
    private static ActivityController<ProjectCastleActivity> launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ProjectCastleActivity.class);
        return Robolectric.buildActivity(ProjectCastleActivity.class, intent).setup();
    }

    @Test
    public void launcherStartStoresTheIntentUri() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launch(intent);
        // A launcher start is expected to store the whole intent as toUri(0) gives it, and to
        // write no test-loop entry.
        assertEquals(intent.toUri(0), playerPrefs().getString("DEEP_LINK_PREF_KEY", null));
        assertEquals(null, playerPrefs().getString("ANDROID_TEST_LOOP_PREF_KEY", null));
    }

    @Test
    public void testLoopStoresTheScenario() {
        // The scenario extra is stored as scenario:<n>; the second launch, which has no extra, is
        // expected to store scenario:0.
        launch(new Intent("com.google.intent.action.TEST_LOOP").putExtra("scenario", 3));
        assertEquals("scenario:3", playerPrefs().getString("ANDROID_TEST_LOOP_PREF_KEY", null));

        launch(new Intent("com.google.intent.action.TEST_LOOP"));
        assertEquals("scenario:0", playerPrefs().getString("ANDROID_TEST_LOOP_PREF_KEY", null));
    }

    @Test
    public void newIntentReplacesTheStoredUriAndResumeWritesItAgain() {
        ActivityController<ProjectCastleActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("castle://open?level=2"));
        controller.newIntent(link);
        assertEquals(link.toUri(0), playerPrefs().getString("DEEP_LINK_PREF_KEY", null));

        // The entry is removed by hand, so the check after pause and resume proves that resume
        // writes it again from the intent that newIntent kept.
        playerPrefs().edit().remove("DEEP_LINK_PREF_KEY").commit();
        controller.pause().resume();
        assertEquals(link.toUri(0), playerPrefs().getString("DEEP_LINK_PREF_KEY", null));
    }

    @Test
    public void touchReachesTheGameScreen() {
        ProjectCastleActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        boolean[] touched = new boolean[1];
        View screen = new View(activity);
        screen.setOnTouchListener((v, event) -> touched[0] = true);
        activity.setContentView(screen);
        // Runs posted work so the new content view is attached before the touch is sent.
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        // The flag set by the listener shows that a down event at (100, 200) reaches the content
        // view.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertTrue(touched[0]);
    }
}
