/*
 * Each logging call takes an event name and a flat parameter list of alternating keys and values;
 * pairs with a non-String key or a null value are left out of the message. When the list has odd
 * length and its last element is an Object[], that array is read as a second list of pairs, one
 * level deep only. A Throwable stored under key "e" in either list is also handed to the Logger as
 * the record's throwable. Formatting runs only when the level is loggable.
 */
package com.nordanix.plugins.gluanalytics.util;

import android.text.TextUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Logging utility on top of {@link java.util.logging.Logger} that writes each event
 * as a JSON array of the event name and its key-value parameters, prefixed with "#evu".
 */
public class YLogger {

	private final Logger mLog;

	private YLogger(Logger l) {
		mLog = l;
	}

	public static YLogger create(String name) {
		return new YLogger(Logger.getLogger(name));
	}

	public static YLogger create(Class<?> clazz) {
		return create(clazz.getName());
	}

	public void v(String evu, Object... plist) {
		doLog(Level.FINEST, evu, plist);
	}

	public void i(String evu, Object... plist) {
		doLog(Level.INFO, evu, plist);
	}

	public void e(String evu, Object... plist) {
		doLog(Level.SEVERE, evu, plist);
	}

	/**
	 * Lets callers skip building costly parameters when FINEST is off.
	 */
	public boolean canV() {
		return mLog.isLoggable(Level.FINEST);
	}

	private static String format(String evu, Object ... plist) {
		try {
			// Example: i("start", "k", 1, "x", null, new Object[]{"t", true}) yields
			// #evu["start",{"k":1,"t":true}], with the null pair dropped and the tail pair
			// appended.
			final JSONStringer s = new JSONStringer().array().value(evu).object();
			appendPlistToJson(s, plist);

			final Object[] tailPlist = plistTail(plist);
			if (tailPlist != null) {
				appendPlistToJson(s, tailPlist);
			}

			s.endObject().endArray();
			return "#evu" + s.toString();
		} catch (JSONException e) {
			throw Common.propagate(e);
		}
	}

	/**
	 * The main list is searched before the tail, so an "e" entry there wins.
	 */
	private static Throwable findThrowable(Object ... plist) {
		Throwable t = findThrowableNoTail(plist);
		if (t != null) {
			return t;
		}

		final Object[] tailPlist = plistTail(plist);
		if (tailPlist != null) {
			t = findThrowableNoTail(tailPlist);
			if (t != null) {
				return t;
			}
		}

		return null;
	}

	private static Throwable findThrowableNoTail(Object ... plist) {
		final int len = plist.length;
		// With length 5, evenLen is 4, so the unpaired last element is never read as a key.
		final int evenLen = len - (len % 2);
		for (int i = 0; i < evenLen; i += 2) {
			// Keys at even positions that are not Strings are skipped, as in the formatter.
			final Object k = plist[i];
			if (k instanceof String && TextUtils.equals((String) k, "e")) {
				final Object v = plist[i + 1];
				if (v instanceof Throwable) {
					return (Throwable) v;
				}
			}
		}
		return null;
	}

	private static Object[] plistTail(Object ... plist) {
		final int len = plist.length;
		final int evenLen = len - (len % 2);
		if (evenLen < len) {
			final Object obj = plist[evenLen];
			if (obj instanceof Object[]) {
				return (Object[]) obj;
			}
		}
		return null;
	}

	private static void appendPlistToJson(JSONStringer s, Object ... plist) throws JSONException {
		final int len = plist.length;
		final int evenLen = len - (len % 2);
		for (int i = 0; i < evenLen; i += 2) {
			final Object k = plist[i];
			final Object v = plist[i + 1];
			if (k instanceof String && v != null) {
				s.key((String)k).value(v);
			}
		}
	}

	private void doLog(Level level, String evu, Object[] plist) {
		if (mLog.isLoggable(level)) {
			// findThrowable may return null, in which case the message is logged with no
			// throwable.
			mLog.log(level, format(evu, plist), findThrowable(plist));
		}
	}
}
