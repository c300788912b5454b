/*
 * Estimates the default display's physical size in inches and calls the device a tablet when the
 * diagonal reaches 6.9 inches. Metrics come from a getter chosen once by SDK level. On API 17 and
 * up, DisplayManager and getRealMetrics are used; older devices use WindowManager and getMetrics.
 * Each axis is pixels divided by that axis's dpi.
 */
package csdk.gluads.util;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceUtil {
	/**
	 * Picked once when the class loads; every later call uses the same getter.
	 */
	private final static IDefaultDisplayMetricsGetter sDMGetter = defaultDisplayMetricsGetter();

	public static boolean isTablet(Context context) {
		PointF inchSize = defaultDisplayPhysicalSizeInInches(context);
		return isTablet(inchSize.x, inchSize.y);
	}

	public static boolean isTablet(float inchWidth, float inchHeight) {
		// Example: 3.0 by 6.0 inches gives sqrt(45) ≈ 6.71, not a tablet; 4.0 by 6.0 gives
		// sqrt(52) ≈ 7.21, a tablet.
		double size = Math.sqrt(inchWidth * inchWidth + inchHeight * inchHeight);
		return size >= 6.9;
	}

    public static PointF defaultDisplayPhysicalSizeInInches(Context context) {
        return physicalSizeInInches(sDMGetter.defaultDisplayMetrics(context));
    }

    public static PointF physicalSizeInInches(DisplayMetrics metrics) {
        // Example: 1080 px wide at an xdpi of 420 gives about 2.57 inches; xdpi is a float, so
        // this is float division.
        return new PointF(
			metrics.widthPixels / metrics.xdpi,
			metrics.heightPixels / metrics.ydpi);
    }

	private static IDefaultDisplayMetricsGetter defaultDisplayMetricsGetter() {
        // Level 17 is JELLY_BEAN_MR1, which added getRealMetrics; the API17 classes are reached
        // only on such devices.
        if (Build.VERSION.SDK_INT >= 17) {
            return new API17_DefaultDisplayMetricsGetter();
        } else {
            return new API1_DefaultDisplayMetricsGetter();
        }
	}

    private interface IDefaultDisplayMetricsGetter {
        public DisplayMetrics defaultDisplayMetrics(Context context);
    }

    private static class API1_DefaultDisplayMetricsGetter implements IDefaultDisplayMetricsGetter {
        @Override public DisplayMetrics defaultDisplayMetrics(Context context) {
            return API1.realDisplayMetrics(API1.defaultDisplay(context));
        }
    }

    private static class API17_DefaultDisplayMetricsGetter implements IDefaultDisplayMetricsGetter {
        @android.annotation.TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override public DisplayMetrics defaultDisplayMetrics(Context context) {
            return API17.realDisplayMetrics(API17.defaultDisplay(context));
        }
    }

    public static class API1 {
        @SuppressWarnings ("deprecation")
        public static Display defaultDisplay(Context context) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay();
        }

        public static DisplayMetrics realDisplayMetrics(Display display) {
            DisplayMetrics dm = new DisplayMetrics();
            // getMetrics reports the app's usable area rather than the full panel, so this path
            // can yield a smaller diagonal than the API17 one.
            display.getMetrics(dm);
			return dm;
        }
    }

    @android.annotation.TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static class API17 {
        public static Display defaultDisplay(Context context) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            return displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }

        public static DisplayMetrics realDisplayMetrics(Display display) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
			return dm;
        }
    }
}
