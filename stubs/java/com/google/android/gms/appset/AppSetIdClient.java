// Stand-in for Play services' app-set id client (a device service): the id is made once per
// install and kept in the app's preferences; the task is complete when it is returned.
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class AppSetIdClient {
    private final Context mContext;

    AppSetIdClient(Context context) {
        mContext = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        SharedPreferences prefs = mContext.getSharedPreferences("app-set-id-client", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            // Per install; the real id spans one developer's apps.
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return Tasks.forResult(new AppSetIdInfo(id));
    }
}
