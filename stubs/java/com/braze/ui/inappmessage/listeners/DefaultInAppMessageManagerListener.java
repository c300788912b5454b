// Stand-in for Braze's default in-app message listener (a marketing service): every message is
// displayed at once.
package com.braze.ui.inappmessage.listeners;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.ui.inappmessage.InAppMessageOperation;

public class DefaultInAppMessageManagerListener {
    public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage) {
        return InAppMessageOperation.DISPLAY_NOW;
    }
}
