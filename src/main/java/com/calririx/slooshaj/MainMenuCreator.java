/*
 * Inflates the options menu and attaches fixed intents to four items, so that picking one opens
 * the Favorites, Main, Postavke or Alarm activity of this package. The info item instead shows the
 * about dialog that the caller built and passed in.
 */
package com.calririx.slooshaj;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class MainMenuCreator {
	
	public  void create (Menu menu, MenuInflater inflater,final AlertDialog.Builder alertbox ) {
		
		inflater.inflate(R.menu.menu, menu);
		
		Intent iFavorites = new Intent();    
		 iFavorites.setClassName("com.calririx.slooshaj","com.calririx.slooshaj.Favorites");
		 
		 Intent iSlooshaj = new Intent();    
		 iSlooshaj.setClassName("com.calririx.slooshaj","com.calririx.slooshaj.Main");

		 Intent iPostavke = new Intent();    
		 iPostavke.setClassName("com.calririx.slooshaj","com.calririx.slooshaj.Postavke");
		 
		 Intent iBudilica = new Intent();    
		 iBudilica.setClassName("com.calririx.slooshaj","com.calririx.slooshaj.Alarm");
		 
		 // An item that carries an intent starts that activity when it is selected and no other
		 // handler consumes the click.
		 menu.findItem(R.id.mFavoriti).setIntent(iFavorites);
		 menu.findItem(R.id.mSlooshaj).setIntent(iSlooshaj);
		 menu.findItem(R.id.mPostavke).setIntent(iPostavke);
		 menu.findItem(R.id.mBudilica).setIntent(iBudilica);

	    	  menu.findItem(R.id.mInfo).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	              @Override
				public boolean onMenuItemClick(MenuItem item) {
	            	  alertbox.show();
	                 // Returning false leaves the click unconsumed after the dialog is shown, so
	                 // the usual menu handling still runs.
	                 return false;
	              }
	         });		

	}

}
