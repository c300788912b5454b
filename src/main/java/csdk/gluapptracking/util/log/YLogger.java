/*
 * Formats structured log events and passes them to a java.util.logging Logger at five levels:
 * trace, debug, info, warn and error map to FINEST, FINE, INFO, WARNING and SEVERE. Each log
 * method checks its level first. It then builds the message with format and picks an attached
 * exception with findThrowable, both from the same varargs read as alternating key and value
 * pairs.
 */
package csdk.gluapptracking.util.log;

import android.text.TextUtils;

import csdk.gluapptracking.util.Common;
import csdk.gluapptracking.util.JsonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

public class YLogger {
    private final Logger log;

    public YLogger(Logger log) {
        this.log = log;
    }

    public void t(String module, String section, String subSection, Object... messageKeysAndValues) {
        if (isTraceEnabled()) {
            // The message string is only built once the level check passes, although every call
            // still creates the varargs array.
            log.log(Level.FINEST, format(module, section, subSection, messageKeysAndValues),
                    findThrowable(messageKeysAndValues)
            );
        }
    }

    public void d(String module, String section, String subSection, Object... messageKeysAndValues) {
        if (isDebugEnabled()) {
            log.log(Level.FINE, format(module, section, subSection, messageKeysAndValues),
                    findThrowable(messageKeysAndValues)
            );
        }
    }

    public void i(String module, String section, String subSection, Object... messageKeysAndValues) {
        if (isInfoEnabled()) {
            log.log(Level.INFO, format(module, section, subSection, messageKeysAndValues),
                    findThrowable(messageKeysAndValues)
            );
        }
    }

    public void w(String module, String section, String subSection, Object... messageKeysAndValues) {
        if (isWarnEnabled()) {
            log.log(Level.WARNING, format(module, section, subSection, messageKeysAndValues),
                    findThrowable(messageKeysAndValues)
            );
        }
    }

    public void e(String module, String section, String subSection, Object... messageKeysAndValues) {
        if (isErrorEnabled()) {
            log.log(Level.SEVERE, format(module, section, subSection, messageKeysAndValues),
                    findThrowable(messageKeysAndValues)
            );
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

    private static String format(String module, String section, String subSection, Object... messageKeysAndValues) {
        try {
            // Opens a JSON array whose first three elements are module, section and subSection,
            // then an object for the pairs; endObject and endArray below close them in reverse
            // order.
            final JSONStringer stringer = new JSONStringer().array().value(module).value(section).value(subSection).object();


            // Rounds the count down to an even number, so a trailing key with no value is dropped:
            // with three varargs, length is 2 and only the first pair is used.
            final int length = messageKeysAndValues.length - (messageKeysAndValues.length % 2);

            for (int i = 0; i < length; i += 2) {
                final Object key = messageKeysAndValues[i];
                final Object value = messageKeysAndValues[i + 1];

                // Pairs whose key is not a String, null keys included, are skipped; a pair keyed
                // "e" is also written here, besides being attached as the record's throwable.
                if (key instanceof String) {
                    JsonUtil.optKeyValue(stringer, (String) key, value);
                }
            }

            stringer.endObject().endArray();

            // With module "m", section "s", subSection "x" and no pairs, this returns
            // #evt["m","s","x",{}].
            return "#evt" + stringer.toString();
        } catch (JSONException e) {
            // A JSONException surfaces as whatever Common.propagate returns, so a log call can
            // throw instead of logging.
            throw Common.propagate(e);
        }
    }


    private static Throwable findThrowable(Object... messageKeysAndValues) {
        // Uses the same even rounding as format, so an unpaired trailing element is never
        // inspected.
        final int length = messageKeysAndValues.length - (messageKeysAndValues.length % 2);

        for (int i = 0; i < length; i += 2) {
            // Only the exact key "e" counts, and TextUtils.equals tolerates null. The first such
            // pair holding a Throwable wins; a non-Throwable value under "e" is skipped and the
            // search goes on.
            if (messageKeysAndValues[i] instanceof String && TextUtils.equals((String) messageKeysAndValues[i], "e")) {
                final Object value =  messageKeysAndValues[i + 1];
                if ( value != null && value instanceof Throwable) {
                    return (Throwable) value;
                }
            }
        }
        // With no matching pair, the record is logged without a throwable.
        return null;
    }
}
