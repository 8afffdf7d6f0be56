/*
 * Plays internet radio streams picked from a list of favorite stations kept in a local database,
 * and keeps track of the data the streams use. The activity drives a MultiPlayer, and the player
 * callbacks that do work post to uiHandler, so playerStarted, requestToPlay and the views change
 * only on the main thread. Switching stations while one plays stops the player first and lets
 * playerStopped start the URL held in URL. Broadcast receivers registered in onResume and removed
 * in onPause let other components start, stop or report progress and consumption, and a
 * phone-state receiver stops playback during calls. Consumption is summed into shared preferences
 * under a mobile or Wi-Fi key by snimiPromet.
 */
package com.calririx.slooshaj;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calririx.db.DBAdapter;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Favorites extends ListActivity implements Runnable, PlayerCallback {

	/**
	 * Name of the private preferences file that holds the koristi3G setting and the per-network
	 * consumption totals.
	 */
	public static final String PREFS_NAME = "slooshajPrefs";
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	ProgressBroadcastReceiver progressReceiver;
	PotrosnjaBroadcastReceiver potrosnjaReceiver;
	private TextView txtPotrosnja;

	// Menu item ids
	public static final int MENU_ADD_TO_FAVORITES = 0;

	/**
	 * Stations in list order. List positions and context-menu ids index into it, so loadFavorites
	 * rebuilds it together with the adapter.
	 */
	private List<RadioStation> favorites;
	private DBAdapter dbAdapter;
	/**
	 * Station targeted by the last context menu or list click. Its fields are what
	 * insertRemoveFavorite stores or removes.
	 */
	private RadioStation radioStationSelected;

	private FavoritesAdapter adapter;
	private Resources rsr;
	private String context_menu_title = "";
	private Cursor favoriteListCursor;
	private TextView tvInfo;
	private TextView  tvPotrosnja;
	/**
	 * Last stream URL asked for. playerStopped plays it when a switch is pending, and the call
	 * receiver replays it after a call. It is static, so every instance shares it.
	 */
	public static String URL = "URL";
	Bundle extras;

	/**
	 * Three stream URLs kept for replay by WaitCleanoutBroadcastReceiver. The stop button and the
	 * context menu clear all three to empty strings.
	 */
	private String[] URLoviKojiSePamte = new String[3];
	Runnable mFadein;
	private AlertDialog.Builder alertbox, alertDialog;
	private boolean needUpdate;
	private boolean doNotStart;
	private int position;
	private Button btnStop;
	/**
	 * True between the player's started and stopped callbacks. setplaystatus, the call receiver
	 * and startStreamingAudio read it, and it is saved across activity recreation.
	 */
	private boolean playerStarted;
	/**
	 * Set when a new URL must wait for the current stream to stop. playerStopped consumes it and
	 * stopAllPlayers clears it.
	 */
	private boolean requestToPlay = false;
	
	PlayStationBroadcastReceiver playStationReceiver;
	StopStationBroadcastReceiver stopStationReceiver;
	pokreniServiceBroadcastReceiver pokreniServiceReceiver;
	WaitCleanoutBroadcastReceiver waitCleanoutReceiver;
	// Registered for the PLAY action, ignores what it receives
	private BroadcastReceiver playListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private PhoneCallRec phoneCallRec;
	private Context context;

	/**
	 * Running consumption total in the unit of the M label. Buffer callbacks and consumption
	 * broadcasts both feed it, and only increases past it are passed to snimiPromet.
	 */
	private float deltaPotrosnja = 0;
	private int bitRate; // icy-br of the playing stream, kbit/s

	/**
	 * Receives this activity as its PlayerCallback, so every player event comes back to the
	 * callback methods below.
	 */
	MultiPlayer aacMp3Player = new MultiPlayer(this);

	static String radioStationName;
	/**
	 * Set only when a call stopped a playing stream, so a call during silence never starts
	 * playback.
	 */
	private boolean restartAfterCall;
	/**
	 * Created in onCreate on the main thread, so runnables posted from player callbacks run on
	 * that thread.
	 */
	private Handler uiHandler;
	
/**
 * Turns each fed buffer into megabytes, because milliseconds times kbit/s gives bits. For example,
 * 1000 ms at 128 kbit/s is 128000 bits; divided by 8 that is 16000 bytes, and divided by 1048576
 * about 0.015 M. That amount is added to the label total and to the stored network total. Until
 * icy-br metadata arrives, bitRate is 0 and nothing is counted. The percentage is only logged:
 * 1500 of 3000 ms gives 50.
 */
@Override
	public void playerPCMFeedBuffer(boolean isPlaying, final int audioBufferSizeMs, final int audioBufferCapacityMs) {
		                uiHandler.post(new Runnable() {
               public void run() {
            	   if (isPlaying) {
            		   int progressBarPercent = audioBufferSizeMs * 100 / audioBufferCapacityMs;
            		   Glog.i("playerPCMFeedBuffer", "IsPlaying progress " + progressBarPercent );
            		   deltaPotrosnja+=(audioBufferSizeMs*bitRate/8.0/1024.0/1024.0);
                          txtPotrosnja.setText("\n\n" + String.format("%.2f", deltaPotrosnja) + " M");
                          snimiPromet(audioBufferSizeMs*bitRate/8.0/1024.0/1024.0);
            	   }
                       }
               }
       );
	}

	/**
	 * Marks the stream as playing and refreshes the button and label on the main thread.
	 */
	@Override
	public void playerStarted() {
		uiHandler.post(new Runnable() {
			public void run() {
				playerStarted = true;
				setplaystatus();
			}
		});
	}

	/**
	 * Shows Stopped, and if a stream had started, posts the playerStopped work. The setplaystatus
	 * call here runs before that posted runnable, so the final UI comes from the later call made
	 * inside playerStopped.
	 */
	@Override
	public void playerException(Throwable t) {
		uiHandler.post(new Runnable() {
			public void run() {
				tvInfo.setText("Stopped");
				if (playerStarted) {
					playerStopped(0);
				}
				setplaystatus();
			}
		});

	}

	/**
	 * Clears the playing flag, removes the track notification and, if startStreamingAudio queued a
	 * switch, starts the saved URL. requestToPlay is reset so that the switch happens only once.
	 */
	@Override
	public void playerStopped(int perf) {
		uiHandler.post(new Runnable() {
			public void run() {
				playerStarted = false;
				NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				nMgr.cancelAll();
				setplaystatus();
				if (requestToPlay) {
					aacMp3Player.playAsync(URL);
					requestToPlay = false;
				}
			}
		});
		
	}
	
	/**
	 * Posts the track as notification id 0, so each new title replaces the previous one and the
	 * cancelAll in playerStopped removes it. Tapping it opens Splash with CLEAR_TOP and
	 * SINGLE_TOP, so an existing instance is reused rather than stacked.
	 */
	private static void generateNotification(Context context, String song, String artist) {
		long whenN = System.currentTimeMillis();
		int icon = R.drawable.icon;
   		NotificationManager notificationManager = (NotificationManager)
   				context.getSystemService(Context.NOTIFICATION_SERVICE);
   		Notification notification = new Notification(icon, song + " - " + artist, whenN);
   		Intent notificationIntent = new Intent(context, Splash.class);
   		// set intent so it does not start a new activity
   		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
   			Intent.FLAG_ACTIVITY_SINGLE_TOP);
   		PendingIntent intent =
   			PendingIntent.getActivity(context, 0, notificationIntent, 0);
   		notification.setLatestEventInfo(context, song, artist, intent);
   		notification.flags |= Notification.FLAG_AUTO_CANCEL;
   		notificationManager.notify(0, notification);
	}

	/**
	 * Title metadata is split on " - ". For "Artist - Song", s[0] is Artist and s[1] is Song, so
	 * the label shows Song above Artist and the notification uses Song as its title. A value
	 * without the separator is shown under a fixed prefix. Empty values leave the label as it is.
	 */
	@Override
	public void playerMetadata(String key, String value) {
		uiHandler.post(new Runnable() {
			public void run() {
                if ("StreamTitle".equals(key) || "icy-name".equals(key) || "icy-description".equals(key)) {
                	if (!value.equals("")) {
                		String s[] = value.split(" - ");
                		if(s.length > 1) {
                			tvInfo.setText(s[1] + "\n" + s[0]);
                			generateNotification(context,s[1], s[0]);
                		} else {
                			tvInfo.setText("Vi Slooshate \n" + s[0]);
                			generateNotification(context,"Vi Slooshate", s[0]);
                		}
                		
                	}

                } else if ("StreamUrl".equals(key) || "icy-url".equals(key)) {

                } else if ("icy-genre".equals(key)) {

                } else if ("icy-br".equals(key)) {
                	// Sets the kbit/s rate that playerPCMFeedBuffer multiplies by to count data.
                	bitRate = Integer.parseInt(value);
                }
			}
		});
	}

	@Override
	public void playerAudioTrackCreated(AudioTrack atrack) {
	}

	/**
	 * Deletes all stations through its own adapter instance. It runs from the background task in
	 * onCreate, so it leaves the activity's dbAdapter field untouched.
	 */
	private void needsDatabaseUpdate() {
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		dbAdapter.removeStations();
		dbAdapter.close();
		dbAdapter = null;
	}

	/**
	 * Registered for PHONE_STATE in onResume. It stops a playing stream when a call starts and
	 * replays URL once the call ends or is missed.
	 */
	public class CallReceiver extends PhoneCallRec {

		@Override
		protected void onIncomingCallStarted(String number, Date start) {
			Log.i("Incoming call", " " + number);
			if (playerStarted) {
				Log.i("Incoming call", "Stopped " + number);
				aacMp3Player.stop();
				restartAfterCall = true;
			}
		}

		@Override
		protected void onOutgoingCallStarted(String number, Date start) {
			Log.i("Outcoming call", " " + number);
			if (playerStarted) {
				aacMp3Player.stop();
				restartAfterCall = true;
			}
		}

		/**
		 * The restart passes empty second and third links; only URL, the first link, is played.
		 */
		@Override
		protected void onIncomingCallEnded(String number, Date start, Date end) {
			if (restartAfterCall) {
				startStreamingAudio(URL, "", "");
				restartAfterCall = false;
			}
		}

		@Override
		protected void onOutgoingCallEnded(String number, Date start, Date end) {
			if (restartAfterCall) {
				startStreamingAudio(URL, "", "");
				restartAfterCall = false;
			}
		}

		@Override
		protected void onMissedCall(String number, Date start) {
			if (restartAfterCall) {
				startStreamingAudio(URL, "", "");
				restartAfterCall = false;
			}

		}

	}

	/**
	 * Puts the player area back to its idle look: stop disabled, prompt text in the secondary
	 * color and the consumption label hidden.
	 */
	private void resetPlayerUI() {
		btnStop.setEnabled(false);
		tvInfo.setText("Odaberite radio stanicu ...");
		tvInfo.setTextColor(getResources().getColor(R.color.font_secondary_color));
		tvPotrosnja.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the favorites toggle for the long-pressed row from a copy of that station. The check
	 * mark is preset from a database lookup by station name, and the remembered URLs are cleared.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The item id is used as an index into favorites, so the adapter's ids must equal list
		// positions.
		long id = getListAdapter().getItemId(info.position);
		Glog.i("Favorites:onCreateContextMenu","Menu: "+ id);
		radioStationSelected = new RadioStation();
		radioStationSelected.setName(favorites.get((int) id).getName());
		radioStationSelected.setType(favorites.get((int) id).getType());
		radioStationSelected.setBitRate(favorites.get((int) id).getBitRate());
		radioStationSelected.setLink1(favorites.get((int) id).getLink1());
		radioStationSelected.setLink2(favorites.get((int) id).getLink2());
		radioStationSelected.setLink3(favorites.get((int) id).getLink3());
		
		context_menu_title = favorites.get((int) id).getName();
		menu.setHeaderTitle(context_menu_title);
		// The orders 2 and 3 are the values that onContextItemSelected switches on. The toggle is
		// added first, which is why getItem(0) addresses it below.
		menu.add(0, 2, 2, rsr.getString(R.string.add_to_favorites)).setCheckable(true);
		menu.add(0, 3, 3, rsr.getString(R.string.back));
		boolean checked = false;
		dbAdapter.open();
		if (dbAdapter.getFavoriteItem(context_menu_title) != "") {
			checked = true;
		}
		dbAdapter.close();
		menu.getItem(0).setChecked(checked);

		URLoviKojiSePamte[0] = "";
		URLoviKojiSePamte[1] = "";
		URLoviKojiSePamte[2] = "";
	}

	/**
	 * Dispatches on menu order. Order 2 flips the check mark, stores the new state with
	 * insertRemoveFavorite, and reloads the list so an unfavorited station drops out. Order 3 only
	 * returns to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getOrder()) {
		case 1:

			Toast.makeText(getApplicationContext(), "start stream: 1", Toast.LENGTH_SHORT).show();

		case 2:
			if (item.isChecked()) {
				item.setChecked(false);
			} else {
				item.setChecked(true);
			}

			dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			dbAdapter.insertRemoveFavorite(radioStationSelected, item.isChecked());
			dbAdapter.close();
			Glog.i("Favorites:onContextItemSelected","loadFavorites");
			loadFavorites(false);
			break;
		}

		return super.onContextItemSelected(item);

	}

	/**
	 * Back sends the whole task to the background instead of finishing, so the activity and its
	 * player keep running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the shared adapter and unregisters every receiver that onResume registered. The two
	 * must stay paired, because unregisterReceiver throws IllegalArgumentException for a receiver
	 * that is not registered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (dbAdapter != null && dbAdapter.db.isOpen()) {
			dbAdapter.close();
			dbAdapter = null;
		}
		Glog.i("onPause","### onPause ###");
		unregisterReceiver(playStationReceiver);
		unregisterReceiver(stopStationReceiver);
		unregisterReceiver(progressReceiver);
		unregisterReceiver(potrosnjaReceiver);
		unregisterReceiver(pokreniServiceReceiver);
		unregisterReceiver(waitCleanoutReceiver);
		
		if (playListReceiver!=null)
			unregisterReceiver(playListReceiver);
		unregisterReceiver(phoneCallRec);
	}

	/**
	 * Below Honeycomb the activity manages the cursor. On later versions nothing is managed, so
	 * callers close their cursors themselves, as loadFavorites and onStart do.
	 */
	public void startManagingCursor(Cursor c) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			super.startManagingCursor(c);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Saves the playing flag so onRestoreInstanceState can show or hide the stop button after
	 * recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("playerStarted", playerStarted);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		playerStarted = savedInstanceState.getBoolean("playerStarted");
		if (playerStarted) {
			btnStop.setText("Stop");
			btnStop.setVisibility(View.VISIBLE);
		} else {
			btnStop.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Wires the player, starts the background update check, binds the views, plays any URLs passed
	 * in the launch extras, seeds default stations and loads the list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		phoneCallRec = new CallReceiver();

		
	    uiHandler = new Handler();
	    
		try {
			// Lets the player open icy: URLs. Returning null for other protocols keeps Java's
			// default handlers.
			java.net.URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler (String protocol) {
					Glog.i("AAA","Asking for stream handler for protocol: '" + protocol + "'");

					return "icy".equals(protocol) ? new IcyURLStreamHandler() : null;
	            }
	        });
	    }
	    catch (Throwable t) {
	      // The factory can be set only once per process, and a second call throws an Error, which
	      // this catch absorbs when the activity is recreated.
	      Glog.i("AAA","Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
	    }
	
	    aacMp3Player.setResponseCodeCheckEnabled(false);

		context = this;
		// Runs on a background thread. It sends the stored LAST_UPDATE date, in dd/MM/yyyy, to the
		// update URL. A body of "true", in any case, clears all stations. A missing date, a parse
		// error or a failed request leave needUpdate false.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				Glog.i("Favorites:onCreate", prefs.getString("LAST_UPDATE", "not set"));

				needUpdate = false;

				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

				if (prefs.getString("LAST_UPDATE", "") != "") {
					try {
						Date lastUpdate = dateFormat.parse(prefs.getString("LAST_UPDATE", ""));

						InputStream ins = getInputStreamFromUrl(getString(R.string.need_update_url) + "?lastUpdate=" + dateFormat.format(lastUpdate));
						Glog.i("Favorites:onCreate", "LAST_UPDATE_URL: " + getString(R.string.need_update_url) + "?lastUpdate=" + dateFormat.format(lastUpdate));
						// getInputStreamFromUrl returns null when the request fails
						if (ins != null) {
							try {
								String upd = ReadInputStream(ins);
								if (upd.equalsIgnoreCase("true")) {
									needUpdate = true;
								}
								Glog.i("Favorites:onCreate", "sa weba skidam: " + ReadInputStream(ins));
								ins.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				if (needUpdate)
					needsDatabaseUpdate();
				
				return null;
		

					
			}
			
		}.execute(null, null, null);

		rsr = getResources();
		setTitle(rsr.getString(R.string.favorites));
		setContentView(R.layout.favorites);

		extras = getIntent().getExtras();

		tvPotrosnja = findViewById(R.id.txtPotrosnja);
		tvPotrosnja.bringToFront();

		tvInfo = findViewById(R.id.txtInfo);
		txtPotrosnja = findViewById(R.id.txtPotrosnja);
		
		
		tvInfo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tvInfo.setText("Odaberite radio stanicu ...");
		btnStop = findViewById(R.id.btnStop);
		setplaystatus();
		// Clears AlarmCreator.started and the remembered URLs so nothing replays, then stops the
		// player; playerStopped updates the UI once the stop completes.
		btnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			AlarmCreator.started = false;
				URLoviKojiSePamte[0] = URLoviKojiSePamte[1] = URLoviKojiSePamte[2] = "";
				stopAllPlayers();
				setplaystatus();
				tvInfo.setText("Zaustavljam ...");
				aacMp3Player.stop();
			}
		});

		// A launch intent carrying url1 starts playback at once with the three links.
		if (extras != null) {
			if (extras.getString("url1") != null) {
				Toast.makeText(getApplicationContext(), extras.getString("url1"), Toast.LENGTH_SHORT).show();
				startStreamingAudio(extras.getString("url1"), extras.getString("url2"), extras.getString("url3"));
			}
		}
		
		// Seeding runs before the first load so that a fresh install lists the default stations.
		insertDefaultStations();
		
		Glog.i("Favorites:onCreate", "loadFavorites");
		loadFavorites(true);

		registerForContextMenu(getListView());
		setAlert();
	}

	/**
	 * Receivers are created anew on each resume and paired with the unregister calls in onPause.
	 * The list is reloaded in case favorites changed while the activity was paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Glog.i("onResume","### onResume ###");
		IntentFilter playIntent = new IntentFilter("com.calririx.slooshaj.PLAY");	
		playStationReceiver = new PlayStationBroadcastReceiver();
		IntentFilter stopIntent = new IntentFilter("com.calririx.slooshaj.STOP");
		stopStationReceiver = new StopStationBroadcastReceiver();
		IntentFilter progressIntent = new IntentFilter("com.calririx.slooshaj.PROGRESS");
		progressReceiver = new ProgressBroadcastReceiver();
		IntentFilter potrosnjaIntent = new IntentFilter("com.calririx.slooshaj.POTROSNJA");
		potrosnjaReceiver = new PotrosnjaBroadcastReceiver();
		IntentFilter pokreniServiceIntent = new IntentFilter("com.calririx.slooshaj.CHANGESTATION");
		pokreniServiceReceiver = new pokreniServiceBroadcastReceiver();
		IntentFilter waitCleanoutIntent = new IntentFilter("com.calririx.slooshaj.WaitCleanout");
		waitCleanoutReceiver = new WaitCleanoutBroadcastReceiver();
		
		registerReceiver(playStationReceiver, playIntent);
		registerReceiver(stopStationReceiver, stopIntent);
		registerReceiver(progressReceiver, progressIntent);
		registerReceiver(potrosnjaReceiver, potrosnjaIntent);
		registerReceiver(pokreniServiceReceiver, pokreniServiceIntent);
		registerReceiver(waitCleanoutReceiver, waitCleanoutIntent);
		IntentFilter iFilter = new IntentFilter("com.calririx.slooshaj.PLAY");

		registerReceiver(playListReceiver, iFilter);

		IntentFilter iFilterPhone = new IntentFilter("android.intent.action.PHONE_STATE");
		
		registerReceiver(phoneCallRec, iFilterPhone);

		Glog.i("Favorites:onResume", "loadFavorites");
		loadFavorites(false);

	}
	/**
	 * Plays the station an alarm asked for. The PLAY_STATION_FOR_ALARM flag is reset and committed
	 * before playback, so each alarm request is acted on once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		Boolean shouldIPlay = prefs.getBoolean("PLAY_STATION_FOR_ALARM", false);
		if (shouldIPlay) {
			editor.putBoolean("PLAY_STATION_FOR_ALARM",false);
			editor.commit();
			Glog.i("AlarmService je poslao stanicu: ", prefs.getString("STANICA", ""));
			
			radioStationName = prefs.getString("STANICA", "");
			String url1 = "";
			String url2 = "";
			String url3 = "";
			
			dbAdapter = new DBAdapter(this);
			dbAdapter.open();
				// An SQLException here means the named station could not be read, so nothing
				// plays.
				try {
					favoriteListCursor = dbAdapter.getRadioStationByName(prefs.getString("STANICA", ""));
				} catch (SQLException e) {
					// the alarm's station is no longer among the favorites
					dbAdapter.close();
					return;
				}
				startManagingCursor(favoriteListCursor);
				int totalRows = favoriteListCursor.getCount();
				Glog.i("totalRows: ", "" + totalRows);
				if (totalRows > 0) {
					favoriteListCursor.moveToFirst();
				// The cursor is not moved inside the loop, so the links come from the first row,
				// where moveToFirst left it.
				for (int i = 0; i < totalRows; i++) {
					url1 = favoriteListCursor.getString(0);
					url2 = favoriteListCursor.getString(1);
					url3 = favoriteListCursor.getString(2);

				}
				favoriteListCursor.close();
				favoriteListCursor = null;
				dbAdapter.close();
				// The current stream is stopped first so that startStreamingAudio plays directly
				// or queues the alarm URL.
				stopAllPlayers();

				startStreamingAudio(url1, url2, url3);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Glog.i("Favorites:onDestroy", "destroy");
		Glog.i("######### Favorites:onDestroy #########", "" + true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Only refreshes the stop button and label from playerStarted.
	 */
	public class PlayStationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				setplaystatus();
		}
	}

	/**
	 * Reason 1 resets the player UI. The field extras falls back to this intent's extras only when
	 * the activity was launched without extras, and once set it is kept for later broadcasts.
	 */
	public class StopStationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setplaystatus();

			if (extras == null) {
				extras = intent.getExtras();
			}
			if (extras != null) {
				if (extras.getInt("reason") > 0) {
					switch (extras.getInt("reason")) {
					case 1:
						resetPlayerUI();
						break;
					}
				}
			}
		}
	}

	/**
	 * A progress string makes the label show it and enables the stop button and the consumption
	 * label.
	 */
	public class ProgressBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.getString("progress") != null) {
				tvInfo.setTextColor(getResources().getColor(R.color.font_default_color));
				tvInfo.setText(extras.getString("progress"));
				btnStop.setEnabled(true);
				btnStop.setVisibility(View.VISIBLE);
				tvPotrosnja.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Receives a running total as text. Only the rise over deltaPotrosnja is stored: with a delta
	 * of 1.20 and a report of "1.50", snimiPromet gets 0.30 and the delta becomes 1.50. Unparsable
	 * text is logged, and the label still shows the raw string.
	 */
	public class PotrosnjaBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras.getString("potrosnja") != null) {
				tvPotrosnja.setText("\n\n" + extras.getString("potrosnja") + " M");
				try {
					float potrosnja = Float.parseFloat(extras.getString("potrosnja"));
					if ((potrosnja - deltaPotrosnja) > 0) {
						snimiPromet(potrosnja-deltaPotrosnja);
						deltaPotrosnja = potrosnja;
					}
				}
				catch (Exception e){
					Glog.e("Favorites:PotrosnjaBroadcastReceiver", "Error kod prometa greska: "+e.getMessage());
				}
				
			}
		}
	}
	/**
	 * Switches station: stops everything, then plays url1 from the broadcast.
	 */
	public class pokreniServiceBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extras = intent.getExtras();
			if (extras != null) {
				stopAllPlayers(); // Zaustavi sve stanice
				Glog.i("pokreniServiceBroadcastReceiver", "zavrsio stopAllPlayers");
				startStreamingAudio(extras.getString("url1"), extras.getString("url2"), extras.getString("url3"));
			}
		}
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks and decodes each chunk with the platform
	 * charset. An empty stream gives an empty string.
	 */
	public static String ReadInputStream(InputStream in)
            throws IOException
    {
        StringBuffer stream = new StringBuffer();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            stream.append(new String(b, 0, n));
        }
        return stream.toString();
    }

	/**
	 * Returns the response body of a GET request, whatever the HTTP status, or null on any
	 * exception, so callers must check for null.
	 */
	public static InputStream getInputStreamFromUrl(String url) {
		InputStream content = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			content = response.getEntity().getContent();
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * The URL is stored before stopping so that playerStopped can play it. While a stream is still
	 * marked as started, the new URL is queued through requestToPlay and the stop callback starts
	 * it; otherwise playAsync starts at once.
	 */
	private void startStreamingAudio(String s1, String s2, String s3) {
		try {
			
			URL = s1;
			stopAllPlayers();
			setplaystatus();
			if (playerStarted) {
				requestToPlay = true;
				tvInfo.setText("Zaustavljam ...");
				aacMp3Player.stop();
			} else {
				aacMp3Player.playAsync(s1);
			}
		} catch (Exception e) {
			Log.e("Favorites:startStreamingAudio", "Error starting to stream audio.", e);
		}
	}

	/**
	 * Clears any queued switch before stopping, so a stop never chains into a new stream.
	 */
	public void stopAllPlayers() {
		requestToPlay = false;
		aacMp3Player.stop();
	}

	/**
	 * Starts the tapped station's first link, unless mobile data is blocked for playback.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int itemPosition, long id) {

		position = itemPosition;
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// koristi3G defaults to -1, so mobile playback is refused until the setting is stored as
		// 1.
		if (network3G() && settings.getInt("koristi3G", -1) != 1) {
			Toast.makeText(this, "U postavkama je isključen pristup putem 3G/Edge mreže", Toast.LENGTH_SHORT).show();
		} else {
			radioStationName = favorites.get(itemPosition).getName();
			Toast.makeText(this, "Učitavam...", Toast.LENGTH_SHORT).show();
			Glog.i("Favorites:onListItemClick", "Link1: " + favorites.get(itemPosition).getLink1());
			Glog.i("Favorites:onListItemClick", "Link2: " + favorites.get(itemPosition).getLink2());
			Glog.i("Favorites:onListItemClick", "Link3: " + favorites.get(itemPosition).getLink3());
			radioStationSelected = favorites.get(itemPosition);
			startStreamingAudio(favorites.get(itemPosition).getLink1(),favorites.get(itemPosition).getLink2(),favorites.get(itemPosition).getLink3());
		}
	}

	/**
	 * Uses the about dialog that setAlert built in onCreate, which runs before the options menu is
	 * created.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MainMenuCreator mmc = new MainMenuCreator();
		MenuInflater inflater = getMenuInflater();
		mmc.create(menu, inflater, alertbox);

		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Seeds four favorite stations only when the station table is empty, so later launches keep
	 * the user's edits.
	 */
	private void insertDefaultStations() {
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();

		if (dbAdapter.getTotalRadioStations() == 0) {
			RadioStation rs = new RadioStation();
			rs.setName("Antena Zagreb");
			rs.setLink1("http://173.192.137.34:8044");
			rs.setLink2("http://173.192.137.34:8044/");
			rs.setLink3("http://173.192.137.34:8044/");
			rs.setType("aac");
			rs.setBitRate("32000");
			rs.setIsFavorite(1);
			dbAdapter.insertRemoveFavorite(rs, true);
			
			RadioStation rs1 = new RadioStation();
			rs1.setName("Otvoreni radio");
			rs1.setLink1("http://87.98.250.149:8002/");
			rs1.setLink2("http://87.98.250.149:8002//");
			rs1.setLink3("http://87.98.250.149:8002/");
			rs1.setType("aac");
			rs1.setBitRate("32000");
			rs1.setIsFavorite(1);
			dbAdapter.insertRemoveFavorite(rs1, true);
			
			RadioStation rs2 = new RadioStation();
			rs2.setName("HRT1");
			rs2.setLink1("http://213.5.57.150:8000/");
			rs2.setLink2("http://213.5.57.150:8000/");
			rs2.setLink3("http://213.5.57.150:8000/");
			rs2.setType("aac");
			rs2.setBitRate("32000");
			rs2.setIsFavorite(1);
			dbAdapter.insertRemoveFavorite(rs2, true);
			
			RadioStation rs3 = new RadioStation();
			rs3.setName("101");
			rs3.setLink1("http://live.radio101.hr:7038");
			rs3.setLink2("http://live.radio101.hr:7038");
			rs3.setLink3("http://live.radio101.hr:7038");
			rs3.setType("mp3");
			rs3.setBitRate("32000");
			rs3.setIsFavorite(1);
			dbAdapter.insertRemoveFavorite(rs3, true);
		}
		dbAdapter.close();
	}

	/**
	 * Rebuilds favorites and the list adapter from the favorites cursor, whose columns 1 and 3 to
	 * 7 hold the name, type, bit rate and three links. With loadRSS set, no stations at all and no
	 * pending update, it offers to open Main to fetch stations. An empty favorites table only
	 * shows a toast.
	 */
	private void loadFavorites(boolean loadRSS) {
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		favorites = new ArrayList<RadioStation>();
		favoriteListCursor = dbAdapter.getAllFavoriteItemsCursor();
		startManagingCursor(favoriteListCursor);
		int totalRows = favoriteListCursor.getCount();

		if (dbAdapter.getTotalRadioStations() == 0 && loadRSS && !needUpdate) {
			
			dbAdapter.close();
			
			alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.alert_title);
			alertDialog.setMessage(R.string.alert_message);
			alertDialog.setIcon(R.drawable.icon);

			alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					Toast.makeText(Favorites.this, "Učitavam radio stanice...", Toast.LENGTH_LONG).show();
					Glog.i("Favorites:onCreate", "thread.run(2) pokrece Activity com.calririx.slooshaj.Main");
					
					Intent i = new Intent();
					i.setClassName("com.calririx.slooshaj", "com.calririx.slooshaj.Main");
					startActivity(i);
					Glog.i("Favorites:onCreate", "thread.run(2) kraj Activity com.calririx.slooshaj.Main");
				}
			});

			alertDialog.show();
			
		} else if (totalRows == 0) {
			Toast.makeText(getApplicationContext(), "Trenutno nemate niti jednu stanicu među odabranima!", Toast.LENGTH_LONG).show();
		}
		
		Glog.i("loadFavorites", "Favorites size: " + favorites.size());
		
		// The first row is reached by moveToFirst, and later rows by moveToPosition.
		favoriteListCursor.moveToFirst();
		for (int i = 0; i < totalRows; i++) {
			if (i > 0) { // zato što u prvom smjeru moves to first
				favoriteListCursor.moveToPosition(i);
			}
			RadioStation favorite = new RadioStation();
			favorite.setName(favoriteListCursor.getString(1));
			favorite.setType(favoriteListCursor.getString(3));
			favorite.setBitRate(favoriteListCursor.getString(4));
			favorite.setLink1(favoriteListCursor.getString(5));
			favorite.setLink2(favoriteListCursor.getString(6));
			favorite.setLink3(favoriteListCursor.getString(7));
			favorites.add(favorite);

		}
		
		Glog.i("loadFavorites", "Favorites size: " + favorites.size());
		
		favoriteListCursor.close();
		favoriteListCursor = null;
		dbAdapter.close();
		if (favorites != null) {
			adapter = new FavoritesAdapter(getApplicationContext(), R.layout.radio_station_row, favorites, rsr);
			setListAdapter(adapter);
		}
	}

	/**
	 * Builds the about dialog from app_about. Its neutral button only dismisses it.
	 */
	private void setAlert() {
		SpannableString s = new SpannableString(getText(R.string.app_about));
		alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(R.string.alert_title);
		alertbox.setMessage(s);
		alertbox.setIcon(R.drawable.icon);
		alertbox.setNeutralButton(rsr.getString(R.string.back), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
	}

	/**
	 * The Runnable implementation only logs.
	 */
	@Override
	public void run() {
		Glog.i("Favorites:run", "Uslo se u run");
	}

	/**
	 * Makes the stop button, the label and the consumption display match playerStarted. The
	 * playing text uses radioStationName, set by list clicks and alarms.
	 */
	private void setplaystatus() {
		if (playerStarted) {
			Glog.i("BTN", "BTN STOP, enabled");
			btnStop.setVisibility(View.VISIBLE);
			btnStop.setEnabled(true);
			tvInfo.setText("Vi Slooshate:" + "\n" + radioStationName);
			tvInfo.setTextColor(getResources().getColor(R.color.font_ok_color));
			tvPotrosnja.setVisibility(View.VISIBLE);
		} else {
			btnStop.setVisibility(View.INVISIBLE);
			btnStop.setEnabled(false);
			tvInfo.setText("Odaberite radio stanicu ...");
			tvPotrosnja.setVisibility(View.INVISIBLE);
			tvInfo.setTextColor(getResources().getColor(R.color.font_secondary_color));
		}
	}
	
	/**
	 * Adds the amount to the running total in the preference key for the current network. Mobile
	 * goes to potrosnja3g; Wi-Fi, any other type and no network go to potrosnjaWifi. Both totals
	 * start at 0.
	 */
	private void snimiPromet(double potrosnja) {
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		editor = settings.edit();
		float potrosnja3G = settings.getFloat("potrosnja3g", 0);
		float potrosnjaWifi = settings.getFloat("potrosnjaWifi", 0);
		if (network3G()) { 
			potrosnja3G = (float) (potrosnja3G + potrosnja);
			editor.putFloat("potrosnja3g", potrosnja3G);
		}
		else {
			potrosnjaWifi = (float) (potrosnjaWifi + potrosnja);
			editor.putFloat("potrosnjaWifi", potrosnjaWifi);
		}
		editor.commit();
		Glog.i("Favorites:snimiPromet", "Potrosnja " + potrosnja + " " + potrosnja3G + " " + potrosnjaWifi + " " + settings.getFloat("potrosnja3g", -1));
	}
	/**
	 * True only when the active network is mobile. Wi-Fi, other types or no active network give
	 * false.
	 */
	private boolean network3G() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				int netType = info.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					return false;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * A WaitCleanout value of 1 resets the stop button's text. It then replays the remembered URLs
	 * unless the first slot holds the empty string that the clearing code stores.
	 */
	public class WaitCleanoutBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int waitCleanout = intent.getExtras().getInt("com.calririx.slooshaj.WaitCleanout");
			if (waitCleanout == 1) {
				Glog.i("Favorites:WaitCleanoutBroadcastReceiver", "dobio sam poruku od servisa da sada mogu dozvoliti ponovni odabir stanica");
				btnStop.setText("stop");
			}
			
			if (URLoviKojiSePamte[0] != "") {
				startStreamingAudio(URLoviKojiSePamte[0], URLoviKojiSePamte[1], URLoviKojiSePamte[2]);
			}
		}
	}
}
