/*
 * Main screen of a radio streaming app: it hosts a tabbed pager of fragments and routes playback
 * commands to the player fragment, whether they arrive as intent extras, audio-focus changes, the
 * back button or alarm dialogs. onCreate builds the pager, tab icons and station manager, then
 * takes a CPU wake lock and a Wi-Fi lock. The lifecycle callbacks release those locks and take
 * them back depending on visibility and playback. The ExoPlayer wrapper, the StationsManager and
 * the activityVisible and resumeOnFocusGain flags are shared across the callbacks. A static
 * instance reference, set at the end of onCreate, lets other code reach the activity through
 * getInstance.
 */
package com.calririx.slooshaj.activities;

import android.Manifest;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calririx.slooshaj.R;
import com.calririx.slooshaj.dialogs.CustomDialog;
import com.calririx.slooshaj.fragments.InfoFragment;
import com.calririx.slooshaj.fragments.PlayerFragment;
import com.calririx.slooshaj.fragments.SettingsFragment;
import com.calririx.slooshaj.fragments.StationsFragment;
import com.calririx.slooshaj.fragments.WakeUpFragment;
import com.calririx.slooshaj.listeners.FragmentDisplayedListener;
import com.calririx.slooshaj.listeners.ServiceBtnListener;
import com.calririx.slooshaj.listeners.StationsManagerInterface;
import com.calririx.slooshaj.managers.StationsManager;
import com.calririx.slooshaj.managers.WakeUpManager;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.player.ExoPlayer;
import com.calririx.slooshaj.utils.Constants;
import com.calririx.slooshaj.utils.Utils;
import com.calririx.slooshaj.views.adapters.PagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements StationsManagerInterface, EasyPermissions.PermissionCallbacks, AudioManager.OnAudioFocusChangeListener, View.OnLayoutChangeListener {

    private static final String TAG = "MainActivity";

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tab_strip)
    TabLayout tabStrip;

    /**
     * Set to the most recently created activity at the end of onCreate and returned by
     * getInstance; it stays null until then.
     */
    private static MainActivity instance;

    public StationsManager getStationsManager() {
        return stationsManager;
    }

    /**
     * Reassigned from the pager's player page before each use in onNewIntent, onAudioFocusChange
     * and onBackPressed, so it always points at the adapter's current player fragment.
     */
    private ServiceBtnListener serviceBtnListener;
    private StationsManager stationsManager;
    private AlertDialog warningDialog;
    private ExoPlayer exoPlayer;

    private PagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private FragmentDisplayedListener fragmentListener;

    /**
     * True between onStart/onResume and onStop/onDestroy; onNewIntent reads it to decide whether
     * to push the task back after a media command.
     */
    private boolean activityVisible = false;
    /**
     * Set only by a transient focus loss while playing, and cleared by a permanent loss or by the
     * gain that acts on it.
     */
    private boolean resumeOnFocusGain = false;

    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A media command can arrive before any other callback has set the listener, so it is
        // looked up from the pager first.
        serviceBtnListener = (PlayerFragment) pagerAdapter.getItem(PagerAdapter.FRAGMENT_POSITION_PLAYER);
        if (intent.getBooleanExtra("Alarm", false)) {
            showAlarmDialog();
        }

        // Replaces the launch intent so later getIntent calls see this one rather than the intent
        // the activity started with.
        setIntent(intent);

        if (intent.getExtras() != null && !TextUtils.isEmpty(intent.getExtras().getString("ACTION"))) {
            try {
                // The action is lowercased, so "PLAY" and "play" both match; an unknown action
                // matches no case and does nothing.
                switch (intent.getExtras().getString("ACTION").toLowerCase()) {
                    case "play":
                        serviceBtnListener.onPlayPressed();
                        if (!activityVisible) {
                            // A command delivered while the activity is not visible sends the task
                            // back behind other apps rather than leaving it in front.
                            moveTaskToBack(true);
                        }
                        break;
                    case "pause":
                        serviceBtnListener.onPausePressed();
                        if (!activityVisible) {
                            moveTaskToBack(true);
                        }
                        break;
                    case "previous":
                        serviceBtnListener.onPreviousPressed();
                        if (!activityVisible) {
                            moveTaskToBack(true);
                        }
                        break;
                    case "next":
                        serviceBtnListener.onNextPressed();
                        if (!activityVisible) {
                            moveTaskToBack(true);
                        }
                        break;
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Media command ignored", e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Binding must come first, because the pager and tab strip views are used by the setup
        // calls that follow.
        ButterKnife.bind(this);
        callPermissions();

        SlooshajApplication.setContext(this);
        stationsManager = new StationsManager(this);
        // Registering the delegate makes onStationsFetched in this class receive the manager's
        // results.
        stationsManager.stationManagerDelegate = this;
        exoPlayer = ExoPlayer.getInstance(this);

        // The adapter has to exist before setupTabStrip, which builds tabs from it, and before the
        // page listeners are added.
        setupViewPager(stationsManager, exoPlayer);
        setupTabStrip();
        addViewPagerListener();
        // Creates the locks that onStart acquires again; onCreate always runs before onStart, so
        // they are non-null there.
        keepDeviceAwake();
        loadDataStations();
        viewPagerListener();
        // Only logs the app's standby bucket on API 28 and above, where that call exists.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);

            if (usageStatsManager != null) {
                Log.d(TAG, "getAppStandbyBucket():" + usageStatsManager.getAppStandbyBucket());

            }
        }
        instance = this;
        // An alarm that finds no running activity arrives here instead of onNewIntent; the dialog
        // waits for the pager's first layout, which adds the fragments the alarm uses.
        if (savedInstanceState == null && getIntent().getBooleanExtra("Alarm", false)) {
            viewPager.post(this::showAlarmDialog);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        serviceBtnListener = (PlayerFragment) pagerAdapter.getItem(PagerAdapter.FRAGMENT_POSITION_PLAYER);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Playback resumes on regaining focus only if a transient loss paused it since the
                // last gain; a permanent loss clears the flag, so a plain gain after it stays
                // paused.
                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false;
                    serviceBtnListener.onPlayPressed();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                resumeOnFocusGain = false;
                serviceBtnListener.onPausePressed();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Only a station that was playing is resumed on the next AUDIOFOCUS_GAIN.
                resumeOnFocusGain = exoPlayer.getIsPlaying();
                serviceBtnListener.onPausePressed();
                break;
            // Both transient gains start playback directly, without checking resumeOnFocusGain.
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                serviceBtnListener.onPlayPressed();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                serviceBtnListener.onPlayPressed();
                break;
        }
    }

    /**
     * Pauses a playing stream when the system reports that audio is about to become noisy, then
     * restarts the foreground notification service, presumably so the paused state stays
     * controllable from the notification.
     */
    private BroadcastReceiver noisyAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (exoPlayer.getIsPlaying()) {
                    exoPlayer.pauseExoPlayer();
                    exoPlayer.startForegroundNotificationService();
                }
            }
        }
    };

    /**
     * Matches only the becoming-noisy broadcast used by noisyAudioReceiver.
     */
    private IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    @Override
    protected void onResume() {
        Log.e("MAIN_ACTIVITY", "onResume");
        super.onResume();
        activityVisible = true;
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // activity is resumed; these two calls must stay paired, because unregistering a receiver
        // that is not registered throws.
        registerReceiver(noisyAudioReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityVisible = true;
        // The locks that onStop let go are taken again when the activity comes back.
        wakeLock.acquire();
        wifiLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityVisible = false;
        // Idle in the background, nothing needs the device or the Wi-Fi radio kept awake.
        if (!exoPlayer.getIsPlaying()) {
            wakeLock.release();
            wifiLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("MAIN_ACTIVITY", "onDestroy");
        activityVisible = false;
        // The player is removed before its foreground notification service is stopped.
        exoPlayer.remove();
        Log.e("MAIN_ACTIVITY", "finish called");
        exoPlayer.stopForegroundNotificationService();

        // Both locks are held while the activity is in front or playing, and released here for
        // good; the isHeld checks keep release from running on a lock that is not held.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.e("MAIN_ACTIVITY", "onPause");
        super.onPause();
        unregisterReceiver(noisyAudioReceiver);
    }

    @Override
    public void onBackPressed() {
        serviceBtnListener = (PlayerFragment) pagerAdapter.getItem(PagerAdapter.FRAGMENT_POSITION_PLAYER);
        // While a stream plays, back asks whether to pause; otherwise the task moves to the
        // background and the activity is not finished.
        if (exoPlayer.getIsPlaying()) {
            backDialog();
        } else {
            moveTaskToBack(true);
        }
    }

    public void viewPagerListener() {

        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Each page change tells the first two fragments in the manager's list, whichever
                // page was picked, that they are displayed; the cast needs both to implement
                // FragmentDisplayedListener.
                fragmentListener = (FragmentDisplayedListener) getSupportFragmentManager().getFragments().get(0);
                fragmentListener.displayed();
                fragmentListener = (FragmentDisplayedListener) getSupportFragmentManager().getFragments().get(1);
                fragmentListener.displayed();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
    }

    public static MainActivity getInstance() {
        return instance;
    }

    private void backDialog() {

        // The map is handed to the dialog empty; both button listeners are put in before show is
        // called.
        Map<Integer, View.OnClickListener> map = new HashMap<>();

        CustomDialog dialog = new CustomDialog(MainActivity.this, R.layout.check_wheather_to_pause_dialog, map);

        map.put(R.id.button_negative_pause_dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTaskToBack(true);
                // The negative button pauses through both player calls before dismissing, so the
                // stream stops; the positive button only sends the task back and playback
                // continues.
                exoPlayer.pauseExoPlayer();
                exoPlayer.pause(true);
                dialog.getInstance().dismiss();

            }
        });

        map.put(R.id.button_positive_pause_dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTaskToBack(true);
                dialog.getInstance().dismiss();
            }
        });

        dialog.show();
    }

    private void setupViewPager(StationsManager stationsManager, ExoPlayer exoPlayer) {
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        // A limit equal to the page count keeps every page's fragment alive, which lets other
        // methods fetch fragments by position or by index in the fragment manager.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);

        PlayerFragment playerFragment = (PlayerFragment) pagerAdapter.getItem(PagerAdapter.FRAGMENT_POSITION_PLAYER);
        // The two fragments that list or play stations share this activity's manager instance.
        if (playerFragment != null) {
            playerFragment.stationsManager = stationsManager;
        }

        StationsFragment stationsFragment = (StationsFragment) pagerAdapter.getItem(PagerAdapter.FRAGMENT_POSITION_STATIONS);
        if (stationsFragment != null) {
            stationsFragment.stationsManager = stationsManager;
        }
    }

    private void startAlarm() {
        // Online, the wake-up settings' station id is resolved to a stream URI; offline, the
        // stored fallback file plays instead.
        if (Utils.checkConnection()) {
            exoPlayer.playExoPlayer(Utils.getUri(stationsManager.stationById(new WakeUpManager().load().getStationId()), this), exoPlayer.getFactory());
        } else {
            // Offline: play the locally stored fallback file
            exoPlayer.playExoFiles(new WakeUpManager().load().getFailsafePath());
        }
    }

    private void showAlarmDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("Alarm!").setPositiveButton("Dismiss",
                ((dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    // The alarm is disabled and both players stop only when the wake-up fragment
                    // is attached; otherwise the dialog just closes.
                    if (pagerAdapter != null && pagerAdapter.getItem(PagerAdapter.FRAGMENT_POSITION_WAKEUP) != null && pagerAdapter.getItem(PagerAdapter.FRAGMENT_POSITION_WAKEUP).isAdded()) {
                        WakeUpFragment wakeUpFragment = (WakeUpFragment) pagerAdapter.getItem(PagerAdapter.FRAGMENT_POSITION_WAKEUP);
                        wakeUpFragment.disableAlarm();
                        exoPlayer.pause(false);
                        exoPlayer.pauseExoFiles();
                    }
                })).create();
        // The dialog is shown before playback starts; only its Dismiss button stops the alarm
        // sound.
        alertDialog.show();
        startAlarm();
    }

    private void keepDeviceAwake() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, and the Wi-Fi lock keeps
        // the radio active, so a stream can keep playing in the background.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "slooshaj::WakeLock");
        wakeLock.acquire();
        // With reference counting off, the extra acquire in onStart does not stack, and one
        // release in onStop or onDestroy frees the lock.
        wakeLock.setReferenceCounted(false);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
        wifiLock.acquire();
        wifiLock.setReferenceCounted(false);
    }

    private void loadDataStations() {
        SharedPreferences prefs = getSharedPreferences(Constants.MYPREFS, Context.MODE_PRIVATE);
        // A stored value of -1 is also the default when the key is absent, meaning no download has
        // happened yet.
        long lastDownload = prefs.getLong(Constants.LAST_DOWNLOAD, -1);

        // Refresh when never downloaded or the last download is older than an hour
        if (lastDownload == -1 || System.currentTimeMillis() - lastDownload > 3600000L) {
            stationsManager.refresh();
        }
    }

    private void addViewPagerListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public AlertDialog setupWarningDialog() {

        // Fragments are taken by their index in the fragment manager's list: 3 for settings, 0 for
        // player, 1 for stations; the casts fail if that order differs.
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().getFragments().get(3);
        PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager().getFragments().get(0);
        StationsFragment stationsFragment = (StationsFragment) getSupportFragmentManager().getFragments().get(1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes turns on the mobile-data setting and restarts the current station; No marks both
        // list fragments as having no connection and shows a toast.
        builder.setTitle(getString(R.string.mobile_on)).setMessage(getString(R.string.mobile_on_message)).setCancelable(true).setPositiveButton(getString(android.R.string.yes), (dialog, which) -> {
            if (pagerAdapter != null) {
                fragment.onUseMobileSwitchChecked(true);
                exoPlayer.playExoPlayer(Utils.getUri(exoPlayer.getStation(), this), exoPlayer.getFactory());
            } else {
                fragment.onUseMobileSwitchChecked(false);
                Toast.makeText(this, "Something went wrong, please try again", Toast.LENGTH_LONG).show();
            }
            dialog.cancel();
        }).setNegativeButton(getString(android.R.string.no), (dialog, which) -> {
            if (pagerAdapter != null) {
                playerFragment.noConnection();
                stationsFragment.noConnection();
                Toast.makeText(this, "Molim Vas prebacite se na Wifi ili odobrite korištenje mobilnog interneta", Toast.LENGTH_SHORT).show();
            }
            dialog.cancel();
        });

        // The built dialog is kept in a field and also returned, so the caller decides when to
        // show it.
        warningDialog = builder.create();
        return warningDialog;
    }

    private void setupTabStrip() {
        // One icon per tab, in pager order; the loop indexes this array by tab position, so the
        // pager must not have more than four pages.
        final int[] ICONS = new int[]{R.drawable.selector_tab_player, R.drawable.selector_tab_stations, R.drawable.selector_tab_wakeup, R.drawable.selector_tab_settings};

        tabStrip.setupWithViewPager(viewPager);

        for (int i = 0; i < tabStrip.getTabCount(); i++) {
            tabStrip.getTabAt(i).setIcon(ICONS[i]);
        }
    }

    public void loadInfo(Station station) {
        InfoFragment infoFragment = new InfoFragment();
        Bundle bundle = new Bundle();

        // Each station field is passed under its own key for InfoFragment to read from its
        // arguments.
        bundle.putString("title", station.title);
        bundle.putString("description", station.description);
        bundle.putString("stationId", station.stationId);
        bundle.putString("url1", station.link1);
        bundle.putString("url2", station.link2);
        bundle.putString("url3", station.link3);
        bundle.putString("vrsta", station.vrsta);

        infoFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out);
        // The info page is added over the container, with slide animations for entering and for
        // popping, and put on the back stack under a name.
        transaction.add(R.id.container, infoFragment);
        transaction.addToBackStack("INFO FRAGMENT");
        transaction.commit();
    }

    @Override
    public void onStationsFetched(List<Station> stationList) {
        // Only hides the player fragment's list progress bar; the fetched list itself is not used
        // here.
        PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager().getFragments().get(0);
        playerFragment.showListProgressBar(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same pause-or-background logic as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void setupPhoneListener() {
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // A ringing call pauses a stream that is playing.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (exoPlayer.getIsPlaying()) {
                        exoPlayer.pauseExoPlayer();
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        exoPlayer.playExoPlayer(Utils.getUri(exoPlayer.getStation(), MainActivity.this), exoPlayer.getFactory());
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        //A call is dialing, active or on hold
                        exoPlayer.pauseExoPlayer();
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            }
        };
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * EasyPermissions calls this method again once every permission requested with code 123 is
     * granted.
     */
    @AfterPermissionGranted(123)
    private void callPermissions() {
        // The three phone permissions are all requested together.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS)) {
            EasyPermissions.requestPermissions(this, "Trebamo dopuštenja da bi mogli pauzirati streamer kod poziva", 123, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS);
        } else {
            // Granted at an earlier start: no request is made, so the listener is set up here.
            setupPhoneListener();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result so EasyPermissions can dispatch it to onPermissionsGranted,
        // onPermissionsDenied and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        setupPhoneListener();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // If any permission was denied with "don't ask again", the user is sent to the app's
        // system settings, and the result arrives in onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After returning from the settings screen opened by AppSettingsDialog, the call-state
        // listener is registered.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            setupPhoneListener();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only logs each layout change.
        Log.e(TAG, "onLayoutChange: ");
    }
}
