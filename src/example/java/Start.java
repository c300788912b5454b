import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.nordanix.disneygame.ProjectCastleActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

/**
 * The program's start: boots Robolectric (the Android host here) and launches the game's activity
 * with an intent given the way `am start` gives one (-a ACTION, -d URI, --ei NAME NUMBER), then
 * prints what the activity stored for the game in the player prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\u0001", args));
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        String joined = System.getProperty("start.args", "");
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\u0001");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (int i = 0; i + 1 < args.length; i++) {
            switch (args[i]) {
                case "-a": intent.setAction(args[++i]); intent.removeCategory(Intent.CATEGORY_LAUNCHER); break;
                case "-d": intent.setData(Uri.parse(args[++i])); break;
                case "--ei": intent.putExtra(args[++i], Integer.parseInt(args[++i])); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        intent.setClass(RuntimeEnvironment.getApplication(), ProjectCastleActivity.class);
        System.out.println("start: " + intent.toUri(0));
        ProjectCastleActivity activity = Robolectric.buildActivity(ProjectCastleActivity.class, intent).setup().get();

        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(packageName + ".v2.playerprefs", 0);
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            System.out.println("player prefs: " + entry.getKey() + " = " + entry.getValue());
        }

        // The plugins, created and called the way the game's scripts do.
    }
}
