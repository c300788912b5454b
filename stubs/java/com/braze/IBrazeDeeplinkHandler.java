// Stand-in for Braze's deep-link handler type (a marketing service).
package com.braze;

import android.content.Context;

import com.braze.ui.actions.NewsfeedAction;
import com.braze.ui.actions.UriAction;

public interface IBrazeDeeplinkHandler {
    /** Why Braze asks for intent flags; the stand-in opens no links of its own, so none is named. */
    enum IntentFlagPurpose {
    }

    void gotoNewsFeed(Context context, NewsfeedAction newsfeedAction);

    void gotoUri(Context context, UriAction uriAction);

    int getIntentFlags(IntentFlagPurpose intentFlagPurpose);
}
