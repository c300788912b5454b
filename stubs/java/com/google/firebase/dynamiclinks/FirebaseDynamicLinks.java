// Stand-in for Firebase Dynamic Links (a link service, shut down in 2025): a long dynamic link
// carries its deep link in the "link" query parameter, which is read here; any other link has no
// dynamic-link data (a null result), as with the service.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return getDynamicLink(intent != null ? intent.getData() : null);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLink) {
        // Short links are not resolved here, unlike the service.
        String link = dynamicLink != null && dynamicLink.isHierarchical() ? dynamicLink.getQueryParameter("link") : null;
        return Tasks.forResult(link != null ? new PendingDynamicLinkData(Uri.parse(link)) : null);
    }
}
