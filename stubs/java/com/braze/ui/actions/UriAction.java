// Stand-in for Braze's link action (a marketing service): it opens its link in a new task.
package com.braze.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UriAction {
    private final Uri mUri;

    public UriAction(Uri uri) {
        mUri = uri;
    }

    public void execute(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, mUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
