/*
 * Wraps a java.util.logging Logger so each event is logged as one prefixed JSON string: an array
 * holding the event name and then an object built from a flat key/value list. Each level method
 * checks isLoggable first, so nothing is formatted when that level is off, then passes the
 * formatted message together with any Throwable stored under key "e". When the list has odd length
 * and its last element is an Object[], that array is read as a second key/value list (the tail),
 * which both format and findThrowable read after the main pairs.
 */
package csdk.glucustomersupport.util.log;

import android.text.TextUtils;

import csdk.glucustomersupport.util.GluUtil;
import csdk.glucustomersupport.util.JsonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

public class YLogger {

    /**
     * Underlying logger; every level check and every write goes through it.
     */
    private final Logger log;

    public YLogger(Logger log) {
        this.log = log;
    }

    public void t(String event, Object... plist) {
        if(isTraceEnabled()) {
            log.log(Level.FINEST, format(event, plist), findThrowable(plist));
        }
    }

    public void d(String event, Object... plist) {
        if(isDebugEnabled()) {
            log.log(Level.FINE, format(event, plist), findThrowable(plist));
        }
    }

    public void i(String event, Object... plist) {
        if(isInfoEnabled()) {
            log.log(Level.INFO, format(event, plist), findThrowable(plist));
        }
    }

    public void w(String event, Object... plist) {
        if(isWarnEnabled()) {
            log.log(Level.WARNING, format(event, plist), findThrowable(plist));
        }
    }

    public void e(String event, Object... plist) {
        if(isErrorEnabled()) {
            log.log(Level.SEVERE, format(event, plist), findThrowable(plist));
        }
    }

    public boolean isTraceEnabled() {
        return log.isLoggable(Level.FINEST);
    }

    public boolean isDebugEnabled() {
        return log.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return log.isLoggable(Level.INFO);
    }

    public boolean isWarnEnabled() {
        return log.isLoggable(Level.WARNING);
    }

    public boolean isErrorEnabled() {
        return log.isLoggable(Level.SEVERE);
    }


    private static final String PREFIX = "#evu";


    /**
     * Builds [event, {pairs}] with the main pairs first and the tail's pairs after, e.g. ("X",
     * "a", 1, new Object[]{"b", 2}) writes key a and then key b into the one object; a
     * JSONException is rethrown through GluUtil.propagate.
     */
    public static String format(String event, Object... plist) {
        try {
            final JSONStringer json = new JSONStringer().array().value(event).object();
            appendPlistToJson(json, plist);
            final Object[] tail = plistTail(plist);
            if(tail != null) {
                appendPlistToJson(json, tail);
            }
            json.endObject().endArray();

            return PREFIX + json.toString();
        } catch(JSONException e) {
            throw GluUtil.propagate(e);
        }
    }

    public static Throwable findThrowable(Object... plist) {
        // Main pairs are searched first, so an "e" Throwable in the main list wins over one in the
        // tail.
        final Throwable e = findThrowableNoTail(plist);
        if(e != null) {
            return e;
        }
        final Object[] tail = plistTail(plist);
        // Only one level of tail is followed; a trailing array inside the tail is dropped as an
        // unpaired element.
        return tail != null ? findThrowableNoTail(tail) : null;
    }

    // try to find "e" key and return Throwable value if exists, null otherwise
    private static Throwable findThrowableNoTail(Object... plist) {
        // Rounds the length down to even so an unpaired last element is never read as a key, e.g.
        // length 5 gives 4 and pairs (0,1) and (2,3).
        final int plistLength = plist.length - (plist.length % 2);
        for(int i = 0; i < plistLength; i += 2) {
            // Keys at even positions that are not Strings are skipped, as in the formatter.
            if(plist[i] instanceof String && TextUtils.equals((String)plist[i], "e")) {
                final Object value = plist[i + 1];
                if(value instanceof Throwable) {
                    return (Throwable)value;
                }
            }
        }
        return null;
    }


    private static Object[] plistTail(Object[] plist) {
        final int plistLength = plist.length;
        // With odd length the last index is the candidate tail, e.g. length 3 checks plist[2];
        // even lengths give tailStartIndex equal to the length and no tail.
        final int tailStartIndex = plistLength - (plistLength % 2);
        if(tailStartIndex < plistLength) {
            final Object tailValue = plist[tailStartIndex];
            // A trailing element that is not an Object[] is ignored.
            if(tailValue instanceof Object[]) {
                return (Object[])tailValue;
            }
        }
        return null;
    }


    private static void appendPlistToJson(JSONStringer json, Object[] plist) throws JSONException {
        final int plistLength = plist.length - (plist.length % 2);
        for(int i = 0; i < plistLength; i += 2) {
            final Object k = plist[i], v = plist[i + 1];
            // A pair whose key is not a String is skipped along with its value.
            if(k instanceof String) {
                JsonUtil.optKeyValue(json, (String)k, v);
            }
        }
    }
}
