/*
 * Checks that MainActivity, once set up under Robolectric, puts exactly one view in its content
 * area and starts ProjectCastleActivity.
 */
package pmt.thearmking.modmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.nordanix.disneygame.ProjectCastleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensItsScreenAndStartsTheGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        // getNextStartedActivity gives the earliest started intent not yet consumed, so this
        // asserts that the first activity started is the game's.
        assertEquals(ProjectCastleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
