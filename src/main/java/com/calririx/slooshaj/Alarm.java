/*
 * Screen for setting a weekly radio alarm. Weekday checkboxes, a time button and a station button
 * are loaded from the default SharedPreferences, edited through a time picker and a favorites list
 * dialog, and written back on save. Save then fills AlarmCreator's shared static intent, pending
 * intent and alarm manager, and asks it to schedule the next occurrence. Cancel clears every
 * preference and cancels that same pending intent. The hh and mm fields mirror the time button's
 * text and are what Create receives.
 */
package com.calririx.slooshaj;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calririx.db.DBAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Alarm extends Activity {

	static final String LOG_NAME = "Alarm";
	static final int TIME_DIALOG_ID = 0;
	static final int STATIONS_DIALOG_ID = 1;
	/**
	 * Save compares the station button's text against this label to decide whether a station was
	 * picked, so a station with exactly this name would count as none chosen.
	 */
	static final String CHOOSE_RADIO_STATION = "Odaberite radio stanicu";
	static final String DEFAULT_TIME = "00:00";
			
	static final String DATE_FORMAT = "dd/MM/yyyy hh:mm";
	
	private Button btnVrijeme;
	private Button btnStanica;
	private Button btnSave;
	private Button btnCancel;
	private CheckBox chkPon;
	private CheckBox chkUto;
	private CheckBox chkSri;
	private CheckBox chkCet;
	private CheckBox chkPet;
	private CheckBox chkSub;
	private CheckBox chkNed;
	private Cursor favoriteListCursor;
	private DBAdapter da;
	private List<RadioStation> favorites;
	private ArrayList<Date> al;
	private String hh;
	private String mm;
	private PendingIntent pendingIntent;

	SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		al = new ArrayList<Date>();
		Display display = getWindowManager().getDefaultDisplay();
		
		int btnWidth = display.getWidth() / 2;
		
		btnVrijeme = findViewById(R.id.btnVrijeme);
		btnStanica = findViewById(R.id.btnStanica);
		btnSave = findViewById(R.id.btnSave);
		btnCancel = findViewById(R.id.btnCancel);
		chkPon = findViewById(R.id.chkPon);
		chkUto = findViewById(R.id.chkUto);
		chkSri = findViewById(R.id.chkSri);
		chkCet = findViewById(R.id.chkCet);
		chkPet = findViewById(R.id.chkPet);
		chkSub = findViewById(R.id.chkSub);
		chkNed = findViewById(R.id.chkNed);

		btnSave.setWidth(btnWidth);
		btnCancel.setWidth(btnWidth);
		
		btnVrijeme.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		btnStanica.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(STATIONS_DIALOG_ID);
			}
		});
		
		// Restores the last saved state; after a cancel cleared the keys, these fall back to
		// unchecked, the placeholder station and 00:00.
		chkPon.setChecked(prefs.getBoolean("PON", false));
		chkUto.setChecked(prefs.getBoolean("UTO", false));		
		chkSri.setChecked(prefs.getBoolean("SRI", false));		
		chkCet.setChecked(prefs.getBoolean("CET", false));		
		chkPet.setChecked(prefs.getBoolean("PET", false));		
		chkSub.setChecked(prefs.getBoolean("SUB", false));		
		chkNed.setChecked(prefs.getBoolean("NED", false));
		btnStanica.setText(prefs.getString("STANICA", CHOOSE_RADIO_STATION));
		btnVrijeme.setText(prefs.getString("VRIJEME", DEFAULT_TIME));	

		// hh and mm stay strings until Create's caller parses them. The text always has the
		// two-part colon shape, because the time button only ever holds getFormatedTime output or
		// DEFAULT_TIME.
		String[] arrTemp = btnVrijeme.getText().toString().split(":");
		hh = arrTemp[0];
		mm = arrTemp[1];

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Glog.i(LOG_NAME, "### btnSave clicked ###");
				// Without a chosen station nothing is stored or scheduled; the user only gets a
				// prompt.
				if (btnStanica.getText().equals(CHOOSE_RADIO_STATION)) {
					Toast.makeText(Alarm.this, "Odaberite radio stanicu!", Toast.LENGTH_SHORT).show();
				} else {
					// Each day flag is written explicitly, true or false, so a day unchecked since
					// the last save is also turned off in the stored state that Create reads.
					SharedPreferences.Editor editor = prefs.edit();
					if (chkPon.isChecked()) {
						editor.putBoolean("PON", true);
					} else {
						editor.putBoolean("PON", false);
					} 
					if (chkUto.isChecked()) {
						editor.putBoolean("UTO", true);
					} else {
						editor.putBoolean("UTO", false);
					}
					if (chkSri.isChecked()) {
						editor.putBoolean("SRI", true);
					} else {
						editor.putBoolean("SRI", false);
					}
					if (chkCet.isChecked()) {
						editor.putBoolean("CET", true);
					} else {
						editor.putBoolean("CET", false);
					}
					if (chkPet.isChecked()) {
						editor.putBoolean("PET", true);
					} else {
						editor.putBoolean("PET", false);
					}
					if (chkSub.isChecked()) {
						editor.putBoolean("SUB", true);
					} else {
						editor.putBoolean("SUB", false);
					}
					if (chkNed.isChecked()) {
						editor.putBoolean("NED", true);
					} else {
						editor.putBoolean("NED", false);
					}
					if (!btnStanica.getText().equals(CHOOSE_RADIO_STATION)) {
						editor.putString("STANICA", (String) btnStanica.getText());
					} else {
						editor.putString("STANICA", null);
					}
					editor.putString("VRIJEME", (String) btnVrijeme.getText());

					// commit writes synchronously, so the flags are already stored when Create
					// reads them from prefs below.
					editor.commit();

					Glog.i("PON", prefs.getBoolean("PON", false) + "");
					Glog.i("UTO", prefs.getBoolean("UTO", false) + "");
					Glog.i("SRI", prefs.getBoolean("SRI", false) + "");
					Glog.i("CET", prefs.getBoolean("CET", false) + "");
					Glog.i("PET", prefs.getBoolean("PET", false) + "");
					Glog.i("SUB", prefs.getBoolean("SUB", false) + "");
					Glog.i("NED", prefs.getBoolean("NED", false) + "");
					Glog.i("STANICA", prefs.getString("STANICA", ""));
					Glog.i("VRIJEME", prefs.getString("VRIJEME", ""));
					
					// Create and CancelAllAlarms use these static fields rather than parameters,
					// so they must be set before either is called. Save and cancel use the same
					// target class and request code 1, so both refer to one pending intent.
					AlarmCreator.myIntent = new Intent(Alarm.this.getApplicationContext(), AlarmReceiver.class);
			    	AlarmCreator.pendingIntent = PendingIntent.getBroadcast(Alarm.this.getApplicationContext(), 1, AlarmCreator.myIntent , 0);
					AlarmCreator.alarmManager = (AlarmManager) Alarm.this.getApplicationContext().getSystemService(ALARM_SERVICE);
				
	
					// Create returns without scheduling anything when no day is checked; the toast
					// below is shown either way.
					AlarmCreator.Create(Alarm.this.getApplicationContext(), prefs, Integer.parseInt(hh), Integer.parseInt(mm));
					
					Toast.makeText(Alarm.this, "Budilica uključena!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// Only the checkboxes are reset on screen, and the station and time buttons keep
				// their text. clear() below removes every key, so the next start shows the
				// defaults.
				chkPon.setChecked(false);
				chkUto.setChecked(false);		
				chkSri.setChecked(false);		
				chkCet.setChecked(false);		
				chkPet.setChecked(false);		
				chkSub.setChecked(false);		
				chkNed.setChecked(false);
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.commit();
				// Rebuilt with the same target and request code as in save, so the cancel matches
				// the alarm set there.
				AlarmCreator.myIntent = new Intent(Alarm.this.getApplicationContext(), AlarmReceiver.class);
				AlarmCreator.pendingIntent = PendingIntent.getBroadcast(Alarm.this.getApplicationContext(), 1, AlarmCreator.myIntent , 0);
				AlarmCreator.alarmManager = (AlarmManager) Alarm.this.getApplicationContext().getSystemService(ALARM_SERVICE);
				AlarmCreator.CancelAllAlarms();
				Toast.makeText(Alarm.this, "Budilica isključena!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Resets the shared AlarmCreator.started flag each time this screen comes to the front.
	 */
	protected void onResume() {
		AlarmCreator.started = false;
		super.onResume();
	}
	
	
	/**
	 * Formats the picked time with two-digit parts, for example 7 and 5 become 07:05, then
	 * refreshes hh and mm from that text.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                btnVrijeme.setText(getFormatedTime(Integer.toString(hourOfDay), 
						Integer.toString(minute)));
				String[] arrTemp = btnVrijeme.getText().toString().split(":");
				hh = arrTemp[0];
				mm = arrTemp[1];
				Glog.i("hh", arrTemp[0]);
				Glog.i("mm", arrTemp[1]);				

            } 
        };
	
	/**
	 * Managed dialogs are created once per id and reused afterwards. The time picker therefore
	 * starts from the time shown when it is first opened, and the station list shows the favorites
	 * as they were at that moment. Unknown ids yield null.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;		
		switch (id) {
			case TIME_DIALOG_ID:
				String[] arrTemp = btnVrijeme.getText().toString().split(":");
	            // The false flag opens the picker in 12-hour view; the listener still receives
	            // hourOfDay from 0 to 23.
	            alert = new TimePickerDialog(this, 
						   mTimeSetListener, 
						   Integer.parseInt(arrTemp[0]), 
						   Integer.parseInt(arrTemp[1]), 
						   false);
				break;
			case STATIONS_DIALOG_ID:
				// The database is open only while names are copied into a plain array, so the
				// dialog does not depend on the connection. An empty favorites table gives a
				// dialog with no items.
				da = new DBAdapter(this);
				da.open();				
				favoriteListCursor = da.getAllFavoriteItemsCursor();
				startManagingCursor(favoriteListCursor);
				int totalRows = favoriteListCursor.getCount();
				final CharSequence[] items = new CharSequence[totalRows];
				Glog.i(LOG_NAME, "Total: " + totalRows);
				// Column 1 of each favorite row is one list item.
				for (int i = 0; i < totalRows; i++) {
					favoriteListCursor.moveToPosition(i);
					items[i] = favoriteListCursor.getString(1);
				}
				da.close();

		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("Odaberite stanicu:");
		        builder.setItems(items, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {
		                // The chosen name becomes the button text, which save stores under
		                // STANICA.
		                btnStanica.setText(items[item]);
		            }
		        });
		        alert = builder.create();            	
		}
		return alert;
	}

	/**
	 * Pads a one-character part with a leading zero: "9" and "30" give 09:30. Longer parts pass
	 * through unchanged.
	 */
	private String getFormatedTime (String hour, String minute){
		return (hour.length() == 1 ? "0" + hour : hour) + 
		      ":" + (minute.length() == 1 ? "0" + minute : minute);
	}
	
}
