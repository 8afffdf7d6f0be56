package com.calririx.slooshaj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the now-playing notification; hands over to Favorites.
 */
public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, Favorites.class);
		// Brings back the Favorites that is playing instead of opening a second one
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		// Finished at once, so Back from Favorites does not return to this empty screen.
		finish();
	}
}
