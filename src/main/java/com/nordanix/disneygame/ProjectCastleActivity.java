/*
 * Records how the game was launched in a private SharedPreferences file named from the package
 * name plus ".v2.playerprefs", where other code can read it. On create it first stores a test-loop
 * scenario tag when the launch intent has the TEST_LOOP action, then stores the whole intent as a
 * URI string. Resume and new-intent store the current intent again, overwriting the earlier value.
 */
package com.nordanix.disneygame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class ProjectCastleActivity extends MessagingUnityPlayerActivity
{
    private static final String LOG_TAG = "ProjectCastleActivity";
    private static final String DEEP_LINK_PREF_KEY = "DEEP_LINK_PREF_KEY";
    private static final String ANDROID_TEST_LOOP_PREF_KEY = "ANDROID_TEST_LOOP_PREF_KEY";

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        CheckForTestLoop();
		CheckForDeepLinkIntent();
	}

    @Override
    protected void onResume()
	{
		super.onResume();
		CheckForDeepLinkIntent();
    }

	@Override
	protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
		// Replaces the activity's intent so that the getIntent call in CheckForDeepLinkIntent
		// reads this new intent, not the one that first started the activity.
		setIntent(intent);
		CheckForDeepLinkIntent();
	}

	private void CheckForDeepLinkIntent()
	{
        Intent intent = getIntent();
		if (intent == null)
			return;

		// Each create, resume and new intent rewrites the saved string, so the key holds the
		// latest intent seen.
		String intentString = intent.toUri(0);
		if (intentString != null && !intentString.isEmpty())
		{
            Log.i(LOG_TAG, "Intent is being saved: " + intentString);
			SaveSharedPreferencesString(DEEP_LINK_PREF_KEY, intentString);
        }
    }

    private void CheckForTestLoop()
    {
        Intent intent = getIntent();
        if (intent == null)
            return;

        String action = intent.getAction();
        if (action != null && action.equals("com.google.intent.action.TEST_LOOP"))
        {
            // A missing extra reads as 0, so the value saved is "scenario:0"; an extra of 3 gives
            // "scenario:3".
            int scenario = intent.getIntExtra("scenario", 0);
            String pref = "scenario:" + scenario;
            SaveSharedPreferencesString(ANDROID_TEST_LOOP_PREF_KEY, pref);
        }
    }

    private SharedPreferences GetSharedPreferences()
    {
		Context applicationContext = getApplicationContext();
		return applicationContext.getSharedPreferences(applicationContext.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
	}

	private void SaveSharedPreferencesString(String key, String value)
	{
		SharedPreferences preferences = GetSharedPreferences();
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString(key, value);
		// commit writes synchronously, so the value is stored before onCreate or onResume returns.
		preferencesEditor.commit();
	}

    @Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		DetectTouchUtils.activityOnTouch("com.google.firebase.messaging", motionEvent);
		return super.dispatchTouchEvent(motionEvent);
	}
}
