package csdk.glumarketing.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Static helpers for Braze push extras and the Google advertising ID.
 */
public class BrazeUtil {
	/**
	 * Wrapper around the advertising info from the Google play services
	 */
	public static class AdvertisingIdInfo {
		public final String advertisingId;
		public final boolean adTrackingLimited;

		public AdvertisingIdInfo(String advertisingId, boolean adTrackingLimited) {
			this.advertisingId = advertisingId;
			this.adTrackingLimited = adTrackingLimited;
		}
	}

	/**
	 * Retrieves the custom extras Bundle from the provided notification intent. Additionally strips
	 * out the push image URL from the extras Bundle if it exists.
	 *
	 * @param intent The intent containing the notification data in its extras Bundle.
	 * @return The extras bundle with the push image URL removed.
	 */
	public static Bundle getNotificationExtras(final Intent intent) {
		if (intent == null) {
			return null;
		}
		final Bundle extras = intent.getBundleExtra("extra");
		if (extras != null) {
			// Removes the image URL so callers receive only the custom key-value extras.
			extras.remove("appboy_image_url");
		}
		return extras;
	}

	// Google Play services are assumed to be available
	private static boolean hasGooglePlayServices() {
		return true;
	}

	/**
	 * Obtains the advertising ID using the Google Play SDK.
	 * <p/>
	 * Do not call this on the UI thread.
	 *
	 * @param context The app context
	 * @return The wrapped object, or null if it could not be obtained.
	 */
	public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
		if (!hasGooglePlayServices()) {
			return null;
		}
		// Any failure, such as missing Play services or a blocked lookup, is turned into null so
		// the background caller can skip setting the ID.
		try {
			final AdvertisingIdClient.Info googleAdvertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return new AdvertisingIdInfo(googleAdvertisingIdInfo.getId(), googleAdvertisingIdInfo.isLimitAdTrackingEnabled());
		} catch (final Exception ignored) {
			return null;
		}
	}


}
