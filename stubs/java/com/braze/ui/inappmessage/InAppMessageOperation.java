// Stand-in for Braze's in-app message decision (a marketing service).
package com.braze.ui.inappmessage;

public enum InAppMessageOperation {
    DISPLAY_NOW,
    DISPLAY_LATER,
    DISCARD
}
