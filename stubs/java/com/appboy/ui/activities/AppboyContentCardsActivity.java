// Stand-in for Braze's content-card screen (Braze's UI ships as an AAR): opening it shows every
// fetched card, so they count as viewed.
package com.appboy.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.braze.Braze;

public class AppboyContentCardsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Braze.getInstance(this).markContentCardsViewed();
    }
}
