/*
 * Turns structured log events into single text messages and writes them to a java.util.logging
 * Logger at one of five levels. Each public level method first asks the Logger whether its level
 * is loggable. Only then does it build the message with format and pick out an attached exception
 * with findThrowable, so disabled levels do no JSON work. Callers pass category, action and label,
 * then extra values as alternating key and value arguments.
 */
package csdk.glumarketing.util.log;

import android.text.TextUtils;

import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.JsonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

public class YLogger {
    /**
     * Wrapped logger; every level check and every write goes through it.
     */
    private final Logger log;

    public YLogger(final Logger log) {
        this.log = log;
    }

    /**
     * Builds "#evt" followed by a JSON array of category, action, label and one object made from
     * the extra pairs, so ("SDK","VERSION",null,"n","a") gives an array whose fourth element is
     * the object built from key "n" and value "a".
     */
    private static String format(final String category, final String action, final String label, final Object... extra) {
        try {
            final JSONStringer jsonStringer = new JSONStringer();

            jsonStringer.array().value(category).value(action).value(label).object();

            // Rounds down to an even count so a trailing unpaired value is ignored: five extras
            // give four, that is two pairs.
            final int nExtra = extra.length - (extra.length % 2);

            for (int i = 0; i < nExtra; i += 2) {
                final Object key = extra[i];
                final Object value = extra[i + 1];

                // Pairs whose key is not a String are skipped without error.
                if (key instanceof String) {
                    JsonUtil.optKeyValue(jsonStringer, (String) key, value);
                }
            }

            return "#evt" + jsonStringer.endObject().endArray().toString();
        } catch (JSONException e) {
            // JSONException is checked, so it goes to Common.propagate and whatever that returns
            // is thrown.
            throw Common.propagate(e);
        }
    }

    /**
     * Returns the value of the first "e" pair that is a Throwable, which the level methods pass to
     * the Logger as the record's thrown value; with no such pair it returns null.
     */
    private static Throwable findThrowable(Object... extra) {
        final int nExtra = extra.length - (extra.length % 2);

        for (int i = 0; i < nExtra; i += 2) {
          if (extra[i] instanceof String && TextUtils.equals((String) extra[i], "e")) {
            final Object value = extra[i + 1];

            if (value != null && value instanceof Throwable) {
              return (Throwable) value;
            }
          }
        }

        return null;
    }

    public void t(final String category, final String action, final String label, final Object... extra) {
        if (isTraceEnabled())
            log.log(Level.FINEST, format(category, action, label, extra), findThrowable(extra));
    }

    public void d(final String category, final String action, final String label, final Object... extra){
        if (isDebugEnabled())
            log.log(Level.FINE, format(category, action, label, extra), findThrowable(extra));
    }

    public void i(final String category, final String action, final String label, final Object... extra) {
        if (isInfoEnabled())
            log.log(Level.INFO, format(category, action, label, extra), findThrowable(extra));
    }

    public void w(final String category, final String action, final String label, final Object... extra) {
        if (isWarnEnabled())
            log.log(Level.WARNING, format(category, action, label, extra), findThrowable(extra));
    }

    public void e(final String category, final String action, final String label, final Object... extra) {
        if (isErrorEnabled())
            log.log(Level.SEVERE, format(category, action, label, extra), findThrowable(extra));
    }

    public boolean isTraceEnabled() {
        return log.isLoggable(Level.FINEST);
    }

    public boolean isDebugEnabled(){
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
}
