/*
 * Runs a C-style loop over parsed expressions: init once, then condition, body and step in turn,
 * until the condition is no longer positive or the body ends early. toString joins the four parts
 * with decoded separators, and equals and hashCode compare all four fields.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class LoopExpression extends Evaluable {
  private Expression init;
  private Expression condition;
  private Expression step;
  private Evaluable body;

  public LoopExpression(Expression init, Expression condition, Expression step, Evaluable body) {
    this.init = init;
    this.condition = condition;
    this.step = step;
    this.body = body;
  }

  @Override
  public EvalResult evaluate(CallRequest req, BridgeContext ctx) {
    // Init is optional; the helper turns a null part into an empty result instead of calling it.
    evaluateExpression(init, req, ctx);
    // Condition is called directly, so it must be non-null; it is evaluated afresh on each pass
    // and sees the effects of the previous step.
    while (condition.evaluate(req, ctx).isPositive()) {
      EvalResult loopResult = body.evaluate(req, ctx);
      // A body error stops the loop but is not passed up: the caller gets an empty result instead.
      if (loopResult.isError()) {
        return new EvalResult(null);
      }
      // Unlike an error, a final result leaves the loop unchanged so the outer evaluator can act
      // on it.
      if (loopResult.isFinal()) {
        return loopResult;
      }
      // Step is skipped on a pass that exits early and runs only after a body that completed
      // normally.
      evaluateExpression(step, req, ctx);
    }

    return new EvalResult(null);
  }

  private static EvalResult evaluateExpression(Expression expr, CallRequest req, BridgeContext ctx) {
    return expr != null ? expr.evaluate(req, ctx) : new EvalResult(null);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeText(5, (char) 0, 0).intern());
    if (init != null) {
      sb.append(init);
    }
    sb.append(decodeText(2, (char) 0, 5).intern());
    sb.append(condition);
    sb.append(decodeText(2, (char) 0, 5).intern());
    if (step != null) {
      sb.append(step);
    }
    sb.append(decodeText(2, (char) 0, 7).intern());
    sb.append(body);

    return sb.toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    LoopExpression loopExpr = (LoopExpression) obj;

    return ((init != null ? init.equals(loopExpr.init) : loopExpr.init == null)
            && (condition != null ? condition.equals(loopExpr.condition) : loopExpr.condition == null)
            && (step != null ? step.equals(loopExpr.step) : loopExpr.step == null)
            && (body != null ? body.equals(loopExpr.body) : loopExpr.body == null));
  }

  @Override
  public int hashCode() {
    return 31 * (31 * (31 * (init != null ? init.hashCode() : 0)
            + (condition != null ? condition.hashCode() : 0))
            + (step != null ? step.hashCode() : 0))
            + (body != null ? body.hashCode() : 0);
  }

  private static long keyLong = -292275785612576227L;
  private static char[] scrambled = new char[] {};

  // Decodes an obfuscated string literal from the scrambled table.
  private static String decodeText(int len, char key, int pos) {
    // Decoding steps through the static DecodeState.index, so the lock serializes all callers that
    // share it.
    synchronized (DecodeState.lock) {
      char[] chars = new char[len];
      DecodeState.index = 0;
      while (DecodeState.index < len) {
        chars[DecodeState.index] = (char) (scrambled[DecodeState.index + pos] ^ DecodeState.index * keyLong ^ key);
        DecodeState.index += 1;
      }
      return new String(chars);
    }
  }
}
