/*
 * Receives a validation-server reply, or the error that stopped it.
 */
package csdk.gluiap;

import csdk.gluiap.gvs.response.GVSResponse;

public interface IPurchaseValidationListener {
    void onResponse(Throwable error, GVSResponse response);
}
