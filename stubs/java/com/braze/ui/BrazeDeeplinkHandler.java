// Stand-in for Braze's default deep-link handler (a marketing service). The stand-in opens no links
// of its own (its notifications broadcast their opening to the app), so the handler that the app
// sets is not kept; by default each action runs itself in a new task.
package com.braze.ui;

import android.content.Context;
import android.content.Intent;

import com.braze.IBrazeDeeplinkHandler;
import com.braze.ui.actions.NewsfeedAction;
import com.braze.ui.actions.UriAction;

public class BrazeDeeplinkHandler implements IBrazeDeeplinkHandler {
    public static void setBrazeDeeplinkHandler(IBrazeDeeplinkHandler handler) {
    }

    @Override
    public void gotoNewsFeed(Context context, NewsfeedAction newsfeedAction) {
        newsfeedAction.execute(context);
    }

    @Override
    public void gotoUri(Context context, UriAction uriAction) {
        uriAction.execute(context);
    }

    @Override
    public int getIntentFlags(IntentFlagPurpose intentFlagPurpose) {
        return Intent.FLAG_ACTIVITY_NEW_TASK;
    }
}
