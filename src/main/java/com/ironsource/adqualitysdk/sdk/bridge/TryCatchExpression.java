/*
 * Runs a body sequence and, if it throws, runs a handler sequence with the thrown value bound
 * under an optional variable name.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.HashMap;

public final class TryCatchExpression extends Evaluable {
  private SequenceExpression body;
  private SequenceExpression handler;
  private VariableReference exceptionVar;

  public TryCatchExpression(final SequenceExpression body,
                            final SequenceExpression handler,
                            final VariableReference exceptionVar) {
    this.body = body;
    this.handler = handler;
    this.exceptionVar = exceptionVar;
  }

  @Override
  public EvalResult evaluate(final CallRequest req, final BridgeContext ctx) {
    // Only thrown Throwables reach the catch; an error EvalResult from the body is returned
    // unchanged.
    try {
      if (body != null) {
        return body.evaluate(new CallRequest(req), ctx);
      }
    } catch (Throwable tr) {
      // Without a handler, the Throwable is swallowed and control falls through to the empty
      // result.
      if (handler != null) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (exceptionVar != null) {
          // The name is encoded with the same StringCodec used for string constants before it
          // becomes the map key.
          map.put(StringCodec.encode(exceptionVar.getReference()), tr);
        }
        // The handler gets a request built from the binding map and req, whereas the body gets a
        // plain copy of req.
        return handler.evaluate(new CallRequest(map, req), ctx);
      }
    }

    return new EvalResult(null);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    TryCatchExpression expr = (TryCatchExpression) obj;
    if (body != null ? !body.equals(expr.body) : expr.body != null) return false;
    if (handler != null ? !handler.equals(expr.handler) : expr.handler != null) return false;
    if (exceptionVar != null ? !exceptionVar.equals(expr.exceptionVar) : expr.exceptionVar != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int n = body != null ? body.hashCode() : 0;
    n = 31 * n + (handler != null ? handler.hashCode() : 0);
    n = 31 * n + (exceptionVar != null ? exceptionVar.hashCode() : 0);
    return n;
  }
}
