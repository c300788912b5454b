/*
 * Stores JSON reports in a PrefsStore under keys made of a prefix plus the report id, and builds a
 * query string around an endpoint that is passed to the Logger2 calls. The public operations post
 * tasks to the handler from PrefsStore.getHandler(), so the storage work runs there instead of on
 * the caller's thread. sendReport writes a report while a stored counter is within reportLimit,
 * and updateReport removes a report's entry. fetchReports and requestCount post NetworkMonitor$1
 * and NetworkMonitor$5 with their arguments. The static accessors give those tasks access to
 * private state.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkMonitor {
  static int tickIndex = 1;
  /**
   * Placed between two decodeText strings by buildQuery.
   */
  private final String endpoint;
  /**
   * Prepended to every report id to form its storage key, so monitors with different prefixes keep
   * separate entries in the same store.
   */
  private final String prefix;
  /**
   * Set to 10000 by the constructor; sendReport stores a report only while the counter it reads is
   * at most this value.
   */
  private final int reportLimit;
  final PrefsStore store;
  static int tickCount;
  /**
   * Key used by decodeText for both the permutation and the XOR step.
   */
  private static long decodeKey = 2594119175130361386L;

  /**
   * Static accessor so the anonymous tasks can reach the private query builder.
   */
  static String queryOf(final NetworkMonitor monitor) {
    int next = tickCount + 97;
    tickIndex = next % 128;
    int marker = next % 2 == 0 ? 60 : 4;
    String query = monitor.buildQuery();
    if (marker == 60) {
      try {
        ((Object) null).hashCode();
      } catch (Throwable e) {
        throw e;
      }
    }
    return query;
  }

  /**
   * Returns prefix plus report id via buildKeyFor; sendReport stores under this key and
   * updateReport removes it.
   */
  static String keyOf(final NetworkMonitor monitor, final JsonSource report) {
    int next = tickIndex + 69;
    tickCount = next % 128;
    int parity = next % 2;
    String key = monitor.buildKeyFor(report);
    int after = tickCount + 109;
    tickIndex = after % 128;
    if ((after % 2 == 0 ? 0 : 1) != 1) {
      try {
        ((Object) null).hashCode();
        return key;
      } catch (Throwable e) {
        throw e;
      }
    }
    return key;
  }

  // Upper bound for the stored report counter.
  static int reportLimitOf(final NetworkMonitor monitor) {
    int next = tickIndex + 115;
    tickCount = next % 128;
    return monitor.reportLimit;
  }

  /**
   * Gives the posted tasks access to the store.
   */
  static PrefsStore storeOf(final NetworkMonitor monitor) {
    int next = tickCount + 35;
    tickIndex = next % 128;
    int marker = next % 2 == 0 ? 0 : 1;
    PrefsStore prefsStore = monitor.store;
    if (marker != 1) {
      try {
        ((Object) null).hashCode();
      } catch (Throwable e) {
        throw e;
      }
    }
    return prefsStore;
  }

  /**
   * Prefixes an arbitrary id; sendReport uses it to name the counter entry it reads.
   */
  static String prefixedKey(final NetworkMonitor monitor, final String id) {
    int next = tickIndex + 55;
    tickCount = next % 128;
    int marker = next % 2 != 0 ? 1 : 0;
    String key = monitor.withPrefix(id);
    if (marker != 0) {
      try {
        ((Object) null).hashCode();
      } catch (Throwable e) {
        throw e;
      }
    }
    return key;
  }

  /**
   * Delegates to the private constructor; the byte argument is not read there.
   */
  public NetworkMonitor(final String endpoint, final String configName, final PrefsStore store) {
    this(endpoint, configName, store, (byte) 0);
  }

  private NetworkMonitor(
      final String endpoint,
      final String configName,
      final PrefsStore store,
      final byte marker) {
    this.prefix = configName;
    this.reportLimit = 10000;
    this.endpoint = endpoint;
    this.store = store;
  }

  /**
   * Creates a report with a fresh UUID id; nothing is stored until it is passed to sendReport.
   */
  public static JsonSource wrapPayload(final JSONObject payload) {
    final JsonSource report = new JsonSource(payload);
    int next = tickCount + 3;
    tickIndex = next % 128;
    int parity = next % 2;
    return report;
  }

  /**
   * Hands NetworkMonitor$1 with the limit and callback to the store handler, so the work happens
   * in that task rather than in this call.
   */
  public final void fetchReports(
      final int limit, final NetworkMonitor.ListCallback callback) {
    PrefsStore.getHandler()
        .post(new NetworkMonitor$1(this, limit, callback));
    int next = tickCount + 25;
    tickIndex = next % 128;
    if ((next % 2 == 0 ? 8 : 57) != 8) {
      return;
    }
    try {
      ((Object) null).hashCode();
      return;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Hands NetworkMonitor$5 with the callback to the store handler; StateListener.onCount takes the
   * resulting count.
   */
  public final void requestCount(final NetworkMonitor.StateListener callback) {
    PrefsStore.getHandler()
        .post(new NetworkMonitor$5(this, callback));
    int next = tickIndex + 7;
    tickCount = next % 128;
    if ((next % 2 != 0 ? 1 : 0) != 1) {
      return;
    }
    try {
      int zero = 90 / 0;
      return;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Posts a task that reads the counter under a prefixed, decoded name and compares it with
   * reportLimit. Within the limit, it serializes the report, writes a debug log and stores the
   * JSON under prefix plus report id. An empty key logs an error and stores nothing, and a
   * JSONException stores nothing without logging. callback is scheduled after a store or when the
   * counter is over the limit, but not on either of those two early exits.
   */
  public final void sendReport(
      final JsonSource report, final BaseTask callback) {
    // Captured so the anonymous task refers to this monitor explicitly.
    final NetworkMonitor monitor = this;
    PrefsStore.getHandler().post(new BaseTask() {
      private static int tickIndex = 1;
      private static int tickCount = 133;
      private static int tickSeed;

      @Override
      public final void execute() {
        int next = tickSeed + 77;
        tickIndex = next % 128;
        int parity = next % 2;
        PrefsStore prefsStore = NetworkMonitor.storeOf(monitor);
        NetworkMonitor owner = monitor;
        float maxVolume = AudioTrack.getMaxVolume();
        int present = 1;
        // The test uses <=, so with the limit of 10000 a counter of 10000 still stores and 10001
        // skips straight to the callback.
        if (prefsStore.getCounter(NetworkMonitor.prefixedKey(owner,
            decodeField(false, maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1, "",
            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1,
            175 - (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern())) <= NetworkMonitor.reportLimitOf(monitor)) {
          int keyStep = tickIndex + 67;
          tickSeed = keyStep % 128;
          int keyParity = keyStep % 2;
          String key = NetworkMonitor.keyOf(monitor, report);
          // An empty key stops the task after logging an error; neither the report nor callback
          // goes further.
          if ((TextUtils.isEmpty(key) ? 0 : 1) == 0) {
            Logger2.logError(NetworkMonitor.queryOf(monitor),
                decodeField(false, 6 - MotionEvent.axisFromString(""),
                "",
                12 - Color.argb(0, 0, 0, 0), TextUtils.lastIndexOf("", '0', 0) + 233).intern(),
                decodeField(true, Color.red(0) + 6,
                "",
                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 45,
                TextUtils.lastIndexOf("", '0', 0) + 223).intern(), true);
            int logStep = tickSeed + 27;
            tickIndex = logStep % 128;
            if ((logStep % 2 == 0 ? 0 : present) != 0) {
              return;
            }
            try {
              int zero = 0 / 0;
              return;
            } catch (Throwable e) {
              throw e;
            }
          }
          String json;
          try {
            // On a JSONException the report is dropped silently and callback is not scheduled.
            json = report.toJson().toString();
          } catch (JSONException e) {
            return;
          }
          Logger2.writeDebug(NetworkMonitor.queryOf(monitor),
              decodeField(false, TextUtils.getOffsetAfter("", 0) + 7,
              "",
              12 - (ViewConfiguration.getScrollBarSize() >> 8), 232 - Drawable.resolveOpacity(0, 0))
              .intern(),
              decodeField(false, (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 5,
              "",
              View.combineMeasuredStates(0, 0) + 15, 226 - Color.alpha(0)).intern(), json, true);
          // Written under the same key that updateReport removes, so both must keep building keys
          // through keyOf.
          NetworkMonitor.storeOf(monitor).putString(key, json);
        }
        BaseTask done = callback;
        // A null callback is skipped; otherwise it is handed to Scheduler.schedule.
        if ((done == null ? 0 : present) != 0) {
          Scheduler.schedule(done);
        }
      }

      // Decodes an obfuscated string literal.
      private static String decodeField(boolean reverse, int shift, String data, int length, int key) {
        // Same steps as the static decoders of this shape, except that each char is lowered by
        // this task's own static tickCount, which shadows the monitor's field and which execute
        // never changes.
        char[] dataChars = (char[]) (data != null ? data.toCharArray() : data);
        String result;
        synchronized (DecodeState.lock) {
          char[] buffer = new char[length];
          DecodeState.index = 0;
          while (DecodeState.index < length) {
            DecodeState.temp = dataChars[DecodeState.index];
            buffer[DecodeState.index] = (char) (DecodeState.temp + key);
            buffer[DecodeState.index] -= tickCount;
            DecodeState.index++;
          }
          if (shift > 0) {
            DecodeState.shift = shift;
            char[] copy = new char[length];
            System.arraycopy(buffer, 0, copy, 0, length);
            System.arraycopy(copy, 0, buffer, length - DecodeState.shift, DecodeState.shift);
            System.arraycopy(copy, DecodeState.shift, buffer, 0, length - DecodeState.shift);
          }
          if (reverse) {
            char[] reversed = new char[length];
            DecodeState.index = 0;
            while (DecodeState.index < length) {
              reversed[DecodeState.index] = buffer[length - DecodeState.index - 1];
              DecodeState.index++;
            }
            buffer = reversed;
          }
          result = new String(buffer);
        }
        return result;
      }
    });
    int next = tickCount + 85;
    tickIndex = next % 128;
    int parity = next % 2;
  }

  /**
   * Removes the report's stored entry rather than changing it, using the prefix-plus-id key that
   * sendReport wrote.
   */
  public final void updateReport(final JsonSource report) {
    final NetworkMonitor monitor = this;
    PrefsStore.getHandler().post(new BaseTask() {
      @Override
      public final void execute() {
        NetworkMonitor.storeOf(monitor).remove(NetworkMonitor.keyOf(monitor, report));
      }
    });
    int next = tickCount + 89;
    tickIndex = next % 128;
    int parity = next % 2;
  }

  private String buildKeyFor(final JsonSource report) {
    int next = tickIndex + 3;
    tickCount = next % 128;
    int marker = next % 2 != 0 ? 1 : 0;
    String key = this.withPrefix(report.getId());
    if (marker == 1) {
      try {
        ((Object) null).hashCode();
      } catch (Throwable e) {
        throw e;
      }
    }
    return key;
  }

  /**
   * Plain concatenation with no separator: prefix ab and id 12 give ab12, and a null prefix
   * appends the text null.
   */
  private String withPrefix(final String id) {
    String key = new StringBuilder().append(this.prefix).append(id).toString();
    int next = tickIndex + 21;
    tickCount = next % 128;
    int parity = next % 2;
    return key;
  }

  /**
   * Wraps endpoint between two strings produced by decodeText; sendReport passes the result as the
   * first argument to Logger2.
   */
  final String buildQuery() {
    String query = new StringBuilder()
        .append(decodeText("", ViewConfiguration.getTapTimeout() >> 16).intern())
        .append(this.endpoint)
        .append(decodeText("", -1 - TextUtils.indexOf("", '0', 0, 0)).intern())
        .toString();
    int next = tickCount + 9;
    tickIndex = next % 128;
    int parity = next % 2;
    return query;
  }

  /**
   * Callback type for requestCount.
   */
  public interface StateListener {
    void onCount(final int count);
  }

  /**
   * Callback type for fetchReports, receiving a list of JsonSource reports.
   */
  public interface ListCallback {
    void onReports(final List<JsonSource> reports);
  }

  // Decodes an obfuscated string literal.
  private static String decodeText(String data, int seed) {
    // Permutes the chars with CharShuffler.permuteChars using decodeKey and seed. It then XORs
    // each char from index 4 onward with the char at index mod 4 and with (index minus 4) times
    // decodeKey, truncated to a char. The first four chars are never changed; they serve only as
    // the rolling key and are dropped from the result.
    char[] dataChars = (char[]) (data != null ? data.toCharArray() : data);
    String result;
    // The loop counters are shared CharShuffler fields, so the whole decode holds
    // CharShuffler.lock.
    synchronized (CharShuffler.lock) {
      char[] chars = CharShuffler.permuteChars(decodeKey, dataChars, seed);

      for (CharShuffler.sCounterB = 4; CharShuffler.sCounterB < chars.length; ++CharShuffler.sCounterB) {
        CharShuffler.sCounterA = CharShuffler.sCounterB - 4;
        chars[CharShuffler.sCounterB] = (char) (int) (chars[CharShuffler.sCounterB]
            ^ chars[CharShuffler.sCounterB % 4]
            ^ CharShuffler.sCounterA * decodeKey);
      }

      result = new String(chars, 4, chars.length - 4);
    }
    return result;
  }

}
