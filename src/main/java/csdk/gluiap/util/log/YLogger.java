package csdk.gluiap.util.log;

import android.text.TextUtils;

import csdk.gluiap.util.Common;
import csdk.gluiap.util.JsonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

public class YLogger {

    /**
     * All five levels map to java.util.logging levels: t=FINEST, d=FINE, i=INFO, w=WARNING,
     * e=SEVERE.
     */
    private final Logger log;

    public YLogger(Logger log) {
        this.log = log;
    }

    public void t(String format, Object... args) {
        // The level check comes first so formatting and the throwable search cost nothing when the
        // level is off.
        if (isTraceEnabled()) {
            log.log(Level.FINEST, format(format, args), findThrowable(args));
        }
    }

    public void d(String format, Object... args) {
        if (isDebugEnabled()) {
            log.log(Level.FINE, format(format, args), findThrowable(args));
        }
    }

    public void i(String format, Object... args) {
        if (isInfoEnabled()) {
            log.log(Level.INFO, format(format, args), findThrowable(args));
        }
    }

    public void w(String format, Object... args) {
        if (isWarnEnabled()) {
            log.log(Level.WARNING, format(format, args), findThrowable(args));
        }
    }

    public void e(String format, Object... args) {
        if (isErrorEnabled()) {
            log.log(Level.SEVERE, format(format, args), findThrowable(args));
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

    /**
     * Formats log message as a JSON array of the form
     * [message, {key1: value1, key2: value2, ...}],
     * where the object is built from property-value pairs like ["foo", 1, "bar", 2]
     * and from the optional tail property list.
     */
    private static String format(String msg, Object... args) {
        try {
            JSONStringer jstr = new JSONStringer();
            jstr.array()
                .value(msg)
                .object();
            // Head pairs are written before tail pairs, so both appear in one object in that
            // order.
            appendPlistToJson(jstr, args);
            Object[] tail = plistTail(args);
            if (tail != null) {
                appendPlistToJson(jstr, tail);
            }
            jstr.endObject().endArray();
            // The "#evu" prefix goes on every formatted message, ahead of the JSON text.
            return "#evu" + jstr.toString();
        } catch (JSONException e) {
            // A JSON failure is rethrown through Common.propagate rather than returned as a
            // message, so a bad value ends the logging call.
            throw Common.propagate(e);
        }
    }

    /**
     * Finds exception in a format string arguments, in the property list or in its tail.
     */
    private static Throwable findThrowable(Object... args) {
        // An "e" key in the head wins over one in the tail.
        Throwable t = findThrowableNoTail(args); // try head
        if (t != null) {
            return t;
        }
        Object[] tail = plistTail(args);
        return tail != null ? findThrowableNoTail(tail) : null; // try tail if present
    }

    /**
     * Finds exception in a plain property list (without tail property list)
     */
    private static Throwable findThrowableNoTail(Object... args) {
        // Only complete key/value pairs are scanned; a trailing odd element is the tail list and
        // is never read as a key. A non-String key is skipped, as in the formatter.
        int n = args.length - args.length % 2;
        for (int i = 0; i < n; i += 2) {
            // Only the key "e" marks an exception, and only a Throwable value is returned; any
            // other value under "e" is passed over.
            if (args[i] instanceof String && TextUtils.equals((String) args[i], "e")) {
                Object arg = args[i + 1];
                if (arg instanceof Throwable) {
                    return (Throwable) arg;
                }
            }
        }
        return null;
    }

    /**
     * Extracts property list tail from format arguments. Returns non null array or null.
     */
    private static Object[] plistTail(Object... args) {
        int len = args.length;
        int remainder = len % 2;
        int n = len - remainder;
        // With an odd count, the last argument is the tail only if it is an Object[]; e.g. ("a",
        // 1, new Object[]{"b", 2}) has tail {"b", 2}. Any other odd last argument is ignored.
        return n < len && (args[n] instanceof Object[]) ? (Object[]) args[n] : null;
    }

    /**
     * Appends property list (array of keys and values arranged in a single-dimension array) to JSON string.
     */
    private static void appendPlistToJson(JSONStringer jstr, Object... args) throws JSONException {
        // Pairs whose key is not a String are skipped silently, so their values never reach the
        // JSON object.
        int n = args.length - args.length % 2;
        for (int i = 0; i < n; i += 2) {
            Object k = args[i];
            Object v = args[i + 1];
            if (k instanceof String) {
                JsonUtil.optKeyValue(jstr, (String) k, v);
            }
        }
    }

}
