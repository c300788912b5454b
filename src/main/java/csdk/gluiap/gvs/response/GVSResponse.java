/*
 * Base for every reply type here, holding the server error code, its description and any JSON
 * parse failure. getError gives jsonError precedence; otherwise a non-empty errorCode becomes a
 * Throwable. Subclasses override getError to excuse some codes or to add failure conditions, and
 * call super.write before writing their own fields.
 */
package csdk.gluiap.gvs.response;

import android.text.TextUtils;

import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONStringer;

public abstract class GVSResponse implements ISerializableJsonObject {
    public String errorCode;
    public String errorDescription;
    public JSONException jsonError;

    public Throwable getError() {
        Throwable err = this.jsonError;
        if (err == null) {
            if (!TextUtils.isEmpty(this.errorCode)) {
                // For example, errorCode "X" with no description gives the message "ResponseError:
                // X, null".
                err = new Throwable("ResponseError: " + this.errorCode + ", " + this.errorDescription);
            }
        }
        return err;
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        JsonUtil.optKeyValue(json, "errorCode", this.errorCode);
        JsonUtil.optKeyValue(json, "errorDescription", this.errorDescription);
        if (this.jsonError != null) {
            // Only the exception message is serialized, not the exception object.
            JsonUtil.optKeyValue(json, "jsonError", this.jsonError.getMessage());
        }
    }
}
