/*
 * Evaluates to an empty, already-resolved result and renders itself through a local string decoder
 * that runs under a shared lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class EmptyExpression extends Evaluable {
  private static long keyLong = -2906412705792494742L;

  @Override
  public EvalResult evaluate(CallRequest callRequest, BridgeContext ctx) {
    // The null-valued result is marked resolved before it is returned, so every evaluation yields
    // the same settled result.
    EvalResult result = new EvalResult(null);
    result.markResolved();
    return result;
  }


  @Override
  public String toString() {
    return decodeText("", 0).intern();
  }

  // Decodes an obfuscated string literal; the first four chars are the key.
  private static String decodeText(String data, int dynVal) {
    char[] charsA = (data != null) ? data.toCharArray() : null;
    // The loop counters are static CharShuffler fields, so the lock keeps concurrent decodes from
    // overwriting each other's position.
    synchronized (CharShuffler.lock) {
      char[] permArr = CharShuffler.permuteChars(keyLong, charsA, dynVal);
      CharShuffler.sCounterB = 4;

      while (CharShuffler.sCounterB < permArr.length) {
        CharShuffler.sCounterA = CharShuffler.sCounterB - 4;
        permArr[CharShuffler.sCounterB] ^= (char)(permArr[CharShuffler.sCounterB % 4] ^ CharShuffler.sCounterA * keyLong);
        CharShuffler.sCounterB++;
      }

      return new String(permArr, 4, permArr.length - 4);
    }
  }

}
