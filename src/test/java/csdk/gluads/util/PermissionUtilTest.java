/*
 * Checks that a permission request made through PermissionUtil survives activity recreation. The
 * request is made, the main looper drained, the activity recreated, and a grant is then handed
 * straight to the fragment left in the new activity. The callback must get exactly one true, and
 * no fragment may remain afterwards.
 */
package csdk.gluads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The ads plugin's runtime-permission request, through its headless fragment. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    @Test
    public void aRequestOutlivesTheActivityBeingRecreatedAndAnswersOnce() {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        List<Boolean> answers = new ArrayList<>();
        PermissionUtil.requestPermission(controller.get(), permission, null, answers::add);
        // Runs the tasks posted to the main looper, so the work queued by the request finishes
        // before recreation.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        Activity activity = controller.get();
        // Delivers the grant directly to the first fragment of the recreated activity, skipping
        // the system dialog.
        activity.getFragmentManager().getFragments().get(0).onRequestPermissionsResult(
                1, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // Each callback call appends to the list, so a single true entry proves exactly one
        // answer.
        assertEquals(Collections.singletonList(true), answers);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }
}
