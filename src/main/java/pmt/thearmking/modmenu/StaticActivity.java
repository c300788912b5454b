/*
 * Opens ProjectCastleActivity from the given context through an explicit intent.
 */
package pmt.thearmking.modmenu;

import android.content.Context;
import android.content.Intent;

import com.nordanix.disneygame.ProjectCastleActivity;

public class StaticActivity {
    /** Starts the game's activity. */
    public static void Start(Context context) {
        context.startActivity(new Intent(context, ProjectCastleActivity.class));
    }
}
