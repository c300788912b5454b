package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class SequenceExpression extends Evaluable {
  private Evaluable[] items;

  public SequenceExpression(List<Evaluable> exprs) {
    this.items = new Evaluable[exprs.size()];
    exprs.toArray(items);
  }

  @Override
  public EvalResult evaluate(final CallRequest req, final BridgeContext ctx) {
    EvalResult result = new EvalResult(null);
    CallRequest branchReq = new CallRequest(req);

    for (Evaluable expr : items) {
      result = expr.evaluate(branchReq, ctx);
      if (result.isFinal() || result.isError() || result.isAborted()) {
        break;
      }
    }

    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeText(
            "\u0000\u0000\u0000\u0000", 0, "", (char)6533, "").intern());
    for (Evaluable expr : items) {
      sb.append(decodeText(
              "\u0000\u0000\u0000\u0000", 0, "", (char)13463, "").intern());
      sb.append(expr.toString());
      sb.append(decodeText(
              "\u0000\u0000\u0000\u0000", 769873054, "", (char)24601, "").intern());
    }
    sb.append(decodeText(
            "\u0000\u0000\u0000\u0000", -325743899, "", (char)29274, "").intern());
    return sb.toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    SequenceExpression seqExpr = (SequenceExpression) obj;
    if (items != null ? !items.equals(seqExpr.items) : seqExpr.items != null) return false;
    return true;
  }


  @Override
  public int hashCode() {
    return items != null ? items.hashCode() : 0;
  }

  private static long keyLong;
  private static int keyInt;
  private static char keyChar = '\u2968';

  // Decodes an obfuscated string literal with a rolling multiplicative mix.
  private static String decodeText(String part1, int pos, String part2,
                                     char key, String part3) {
    char[] charsC = part3 != null ? part3.toCharArray() : null;
    char[] charsA = part2 != null ? part2.toCharArray() : null;
    char[] charsB = part1 != null ? part1.toCharArray() : null;
    synchronized (CipherState2.lock) {
      char[] matrix = charsC.clone();
      char[] seed = charsB.clone();
      matrix[0] ^= key;
      seed[2] += (char) pos;
      int len = charsA.length;
      char[] result = new char[len];
      CipherState2.index = 0;
      while (CipherState2.index < len) {
        int idx1 = (CipherState2.index + 2) % 4;
        int idx2 = (CipherState2.index + 3) % 4;
        CipherState2.temp = (char) ((matrix[CipherState2.index % 4] * 32718 + seed[idx1])
                % 0xFFFF);
        seed[idx2] = (char) ((matrix[idx2] * 32718 + seed[idx1]) / 0xFFFF);
        matrix[idx2] = CipherState2.temp;
        result[CipherState2.index] = (char) (charsA[CipherState2.index] ^ matrix[idx2]
                ^ keyLong ^ keyInt ^ keyChar);
        CipherState2.index += 1;
      }
      return new String(result);
    }
  }
}
