/*
 * Holds an action name and its extra map, which advertising listeners receive and which write
 * serializes into a JSON stringer.
 */
package csdk.gluads;

import csdk.gluads.util.ISerializableJsonObject;
import csdk.gluads.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class CustomAction implements ISerializableJsonObject {

    public final String action;
    public final Map<String, Object> extra;

    public CustomAction(String action, Map<String, Object> extra) {
        this.action = action;
        this.extra = extra;
    }

    @Override
    public void write(JSONStringer jsonStringer) throws JSONException {
        // Only the two keys are emitted, with no object braces, so write must run inside an object
        // the caller has already opened.
        JsonUtil.optKeyValue(jsonStringer, "action", action);
        JsonUtil.optKeyValue(jsonStringer, "extra", extra);
    }
}
