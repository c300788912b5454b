/*
 * Level-gated logging wrapper over java.util.logging. It turns a message and key/value arguments
 * into a "#evu"-prefixed JSON array holding the message and one object of the pairs. Arguments are
 * read as alternating name and value, and an odd trailing Object[] is a nested list whose pairs
 * are merged into the same object. A Throwable stored under key "e" in either list is attached to
 * the log record.
 */
package csdk.gluads.util.log;

import android.text.TextUtils;

import csdk.gluads.util.Common;
import csdk.gluads.util.JsonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

public class YLogger {
  private final Logger log;

  public YLogger(Logger log) {
    this.log = log;
  }

  /**
   * Formatting runs only after the level check, so a disabled level builds no JSON.
   */
  public void t(String msg, Object... args) {
    if (isTraceEnabled()) {
      log.log(Level.FINEST, format(msg, args), findThrowable(args));
    }
  }

  public void d(String msg, Object... args) {
    if (isDebugEnabled()) {
      log.log(Level.FINE, format(msg, args), findThrowable(args));
    }
  }

  public void i(String msg, Object... args) {
    if (isInfoEnabled()) {
      log.log(Level.INFO, format(msg, args), findThrowable(args));
    }
  }

  public void w(String msg, Object... args) {
    if (isWarnEnabled()) {
      log.log(Level.WARNING, format(msg, args), findThrowable(args));
    }
  }

  public void e(String msg, Object... args) {
    if (isErrorEnabled()) {
      log.log(Level.SEVERE, format(msg, args), findThrowable(args));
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
   * Example: format("X", "k", 1) writes "X", then the pair k→1 through JsonUtil.optKeyValue,
   * giving "#evu" followed by an array of "X" and an object holding k. A JSONException is passed
   * to Common.propagate and thrown.
   */
  private static String format(String description, Object... parameters) {
    try {
      final JSONStringer json = new JSONStringer().array().value(description).object();
      appendPlistToJson(json, parameters);
      final Object[] parametersTail = plistTail(parameters);
      if (parametersTail != null) {
        appendPlistToJson(json, parametersTail);
      }
      json.endObject().endArray();
      return "#evu" + json.toString();
    } catch (JSONException e) {
      throw Common.propagate(e);
    }
  }

  /**
   * The top-level list is searched before the tail, so a Throwable under "e" at top level wins
   * over one in the nested list. The result is null when neither list has one.
   */
  private static Throwable findThrowable(Object... parameters) {
    Throwable result = findThrowableNoTail(parameters);
    if (result != null) return result;

    parameters = plistTail(parameters);
    if (parameters != null) {
      result = findThrowableNoTail(parameters);
      if (result != null) return result;
    }
    return null;
  }

  private static Throwable findThrowableNoTail(Object... parameters) {
    // Rounds the length down to even. For 5 arguments this is 4, so pairs (0,1) and (2,3) are
    // checked and the fifth element is left for plistTail.
    final int lastRegularKVIndex = parameters.length - parameters.length % 2;
    for (int i = 0; i < lastRegularKVIndex; i += 2) {
      // Key positions that do not hold a String are skipped, as in appendPlistToJson.
      if (!(parameters[i] instanceof String) || !TextUtils.equals((String) parameters[i], "e")) continue;

      final Object value = parameters[i + 1];
      if (value instanceof Throwable) {
        return (Throwable) value;
      }
    }
    return null;
  }

  private static Object[] plistTail(Object[] parameters) {
    final int n = parameters.length;
    final int j = n - n % 2;
    // Only an odd-length list can have a tail. For ("a", 1, new Object[]{"b", 2}) the index is 2
    // and that array is returned; otherwise the result is null.
    if (j < n && parameters[j] instanceof Object[]) {
      return (Object[]) parameters[j];
    }
    return null;
  }

  private static void appendPlistToJson(JSONStringer json, Object[] parameters) throws JSONException {
    final int n = parameters.length;
    final int lastRegularKVIndex = n - n % 2;
    for (int i = 0; i < lastRegularKVIndex; i += 2) {
      final Object name = parameters[i];
      final Object value = parameters[i + 1];
      // Pairs whose name is not a String, including a null name, are dropped without error.
      if (name instanceof String) {
        JsonUtil.optKeyValue(json, (String) name, value);
      }
    }
  }
}
