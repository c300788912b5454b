package csdk.gluiap.gvs.request;

import android.text.TextUtils;

import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;
import csdk.gluiap.util.log.YLogger;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Identifier section of a GVS request body: who bought, on which device and in which session.
 */
public class GVSIdentifier implements ISerializableJsonObject {
    /**
     * Fields are final; the object is only built and serialized.
     */
    public final String userId;
    public final String analyticsDeviceId;
    public final String revId;
    public final String sessionId;

    public GVSIdentifier(String userId, String analyticsDeviceId, String revId, String sessionId) {
        this.userId = userId;
        this.analyticsDeviceId = analyticsDeviceId;
        this.revId = revId;
        this.sessionId = sessionId;
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        JsonUtil.optKeyValue(json, "userId", userId);
        JsonUtil.optKeyValue(json, "analyticsDeviceId", analyticsDeviceId);
        JsonUtil.optKeyValue(json, "revId", revId);
        JsonUtil.optKeyValue(json, "sessionId", sessionId);
    }

    /**
     * A missing device id is only logged; the object is still built with the values as given.
     */
    public static GVSIdentifier build(YLogger logger, String userId, String analyticsDeviceId, String revId, String sessionId) {
        // An empty string counts as missing, just as null does.
        if (TextUtils.isEmpty(analyticsDeviceId)) {
            logger.w("GVS.REQUEST.BODY.ERROR", "m", "missing identifier information.");
        }
        return new GVSIdentifier(userId, analyticsDeviceId, revId, sessionId);
    }
}
