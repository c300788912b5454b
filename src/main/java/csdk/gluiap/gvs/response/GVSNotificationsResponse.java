/*
 * Parses a notifications reply: each object in "gameServerPayloads" becomes a Notification built
 * from a map of that object's non-null keys. Parse failures are stored in jsonError and are not
 * thrown. getError treats the error codes "NO_DATA" and "OK" as no error.
 */
package csdk.gluiap.gvs.response;

import csdk.gluiap.Notification;
import csdk.gluiap.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GVSNotificationsResponse extends GVSResponse {
    public Notification[] notifs;

    @Override
    public Throwable getError() {
        Throwable err = super.getError();

        // "NO_DATA" and "OK" are treated as normal.
        if (err != null && this.jsonError == null && this.errorCode != null &&
                (this.errorCode.equals("NO_DATA") || this.errorCode.equals("OK"))) {
            err = null;
        }
        return err;
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        super.write(json);

        JsonUtil.optKeyValue(json, "notifs", this.notifs);
    }

    public static GVSNotificationsResponse build(String jsonStr) {

        GVSNotificationsResponse resp = new GVSNotificationsResponse();
        try {
            JSONObject jo = new JSONObject(jsonStr);

            // notifs stays null when the array is missing or empty.
            JSONArray joArr = jo.optJSONArray("gameServerPayloads");
            if (joArr != null && joArr.length() > 0) {
                resp.notifs = new Notification[joArr.length()];
                // An entry that is not an object leaves a null slot, so notifs keeps the same
                // length and indexes as the server list.
                for (int i = 0; i < joArr.length(); i++) {
                    JSONObject joPayload = joArr.optJSONObject(i);
                    if (joPayload != null) {
                        JSONArray keys = joPayload.names();

                        Map<String, Object> map = new HashMap<>();
                        // names() is null for an empty payload
                        if (keys != null) {
                            for (int idx = 0; idx < keys.length(); idx++) {
                                String keyStr = keys.optString(idx);
                                // Keys whose value is JSON null are dropped, so the map holds only
                                // keys that have a value.
                                if (!joPayload.isNull(keyStr)) {
                                    map.put(keyStr, joPayload.opt(keyStr));
                                }
                            }
                        }

                        resp.notifs[i] = new Notification(map);
                    }
                }
            }
            // GVS fill in "errorCode"/"errorDescription" when error occurs.
            resp.errorCode = JsonUtil.optString(jo, "errorCode", null);
            // The error fields are read only after the payloads parse, so a JSONException thrown
            // earlier leaves them null.
            resp.errorDescription = JsonUtil.optString(jo, "errorDescription", null);

        }
        catch (JSONException e){
            resp.jsonError = e;
        }
        return resp;
    }
}
