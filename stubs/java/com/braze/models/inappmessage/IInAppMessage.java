// Stand-in for Braze's in-app message type (a marketing service).
package com.braze.models.inappmessage;

import java.util.Map;

public interface IInAppMessage {
    String getMessage();

    Map<String, String> getExtras();
}
