/*
 * Shows the main layout, then passes this activity to StaticActivity.Start.
 */
package pmt.thearmking.modmenu;

import android.app.Activity;
import android.os.Bundle;

import csdk.gluads.R;

public class MainActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {	  	
		super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);
	
	// Called after setContentView, so the layout already exists when Start runs.
	StaticActivity.Start(MainActivity.this);
	} 
}
