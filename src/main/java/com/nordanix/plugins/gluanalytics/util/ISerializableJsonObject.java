package com.nordanix.plugins.gluanalytics.util;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Implement this interface to customize the serialization of any object.
 * What you write (keys and values) is wrapped in a JSON object.
 */
public interface ISerializableJsonObject {
    /**
     * The caller opens and closes the surrounding object, so write only the keys and values.
     */
    public void write(JSONStringer json) throws JSONException;
}
