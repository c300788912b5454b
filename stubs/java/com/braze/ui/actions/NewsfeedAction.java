// Stand-in for Braze's news-feed action (a marketing service): the stand-in has no news feed to
// open.
package com.braze.ui.actions;

import android.content.Context;

public class NewsfeedAction {
    public void execute(Context context) {
    }
}
