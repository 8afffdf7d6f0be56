package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.fragments.SettingsFragment;
import com.calririx.slooshaj.managers.BandwidthManager;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.player.ExoPlayer;
import com.calririx.slooshaj.utils.Connectivity;
import com.calririx.slooshaj.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.StubServer;

/** What stops or holds back playback: mobile data, no network, audio focus, headphones, phone calls; and the connection rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlaybackEventsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View player;
    private ListView list;
    private ExoPlayer exoPlayer;
    private SettingsFragment settings;

    /** Launches as a new process would (the player singleton and Utils' listeners keep the first activity's, so they move to the same kind of fragment of this one); the list download starts once the pages exist. */
    @Before
    public void launch() throws Exception {
        ReflectionHelpers.setStaticField(ExoPlayer.class, "exoPlayerInstance", null);
        StubServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("My Shared Preferences", 0).edit().putLong("LastDownload", System.currentTimeMillis()).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        for (String field : new String[]{"noConnectionListenerPlayerFragment", "noConnectionListenerStationsFragment"}) {
            Object old = ReflectionHelpers.getStaticField(Utils.class, field);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.getClass() == old.getClass()) {
                    ReflectionHelpers.setStaticField(Utils.class, field, fragment);
                }
            }
        }
        if (!activity.getStationsManager().hasStations()) {
            activity.getStationsManager().refresh();
        }
        exoPlayer = ExoPlayer.getInstance(activity);
        settings = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(3);
        player = activity.getSupportFragmentManager().getFragments().get(0).getView();
        list = player.findViewById(R.id.stations_list);
        AppTesting.idleUntil(() -> list.getChildCount() == 3, 10000);
        AppTesting.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stop() {
        exoPlayer.pauseExoPlayer();
    }

    @Test
    public void mobileDataWarningAsksFirst() throws Exception {
        AppTesting.network(ConnectivityManager.TYPE_MOBILE);
        settings.onUseMobileSwitchChecked(false);
        tap(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new BandwidthManager().load().isUseMobile());
        waitForTitle("Maestral Radio");
        showStationsTab();
        assertTrue(playingOnStationsTab("Maestral Radio"));

        settings.onUseMobileSwitchChecked(false);
        tap(1);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Molim Vas prebacite se na Wifi ili odobrite korištenje mobilnog interneta", ShadowToast.getTextOfLatestToast());
        assertStopped();
    }

    @Test
    public void noNetworkShowsToastAndStopsBothTabs() throws Exception {
        tap(0);
        waitForTitle("Maestral Radio");
        showStationsTab();
        assertTrue(playingOnStationsTab("Maestral Radio"));

        AppTesting.network(-1);
        tap(1);
        assertEquals("Provjerite svoju internet konekciju i probajte opet!", ShadowToast.getTextOfLatestToast());
        assertStopped();
    }

    @Test
    public void audioFocusLossAndHeadphonesPause() throws Exception {
        tap(0);
        waitForTitle("Maestral Radio");
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        AppTesting.idleFor(300);
        assertFalse(exoPlayer.getIsPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppTesting.idleFor(300);
        assertFalse(exoPlayer.getIsPlaying());

        player.findViewById(R.id.button_play).performClick();
        waitForTitle("Maestral Radio");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        AppTesting.idleFor(300);
        assertFalse(exoPlayer.getIsPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.name_label).getVisibility());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitForTitle("Maestral Radio");

        controller.pause();
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppTesting.idleFor(300);
        assertTrue(exoPlayer.getIsPlaying());
        controller.resume();
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppTesting.idleFor(300);
        assertFalse(exoPlayer.getIsPlaying());
    }

    @Test
    public void ringingCallPausesOncePhonePermissionsAreGranted() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        tap(0);
        waitForTitle("Maestral Radio");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppTesting.idleFor(300);
        assertTrue(exoPlayer.getIsPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[3]);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppTesting.idleFor(300);
        assertFalse(exoPlayer.getIsPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.name_label).getVisibility());
    }

    @Test
    public void connectionRules() {
        assertEquals(Connectivity.WIFI, Connectivity.checkNetworkStatus(activity));
        assertTrue(Utils.checkConnection());

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).addNetwork(ShadowNetwork.newInstance(200), mobile);
        assertEquals(Connectivity.MOBILE, Connectivity.checkNetworkStatus(activity));
        settings.onUseMobileSwitchChecked(false);
        assertFalse(Utils.checkConnection());
        settings.onUseMobileSwitchChecked(true);
        assertTrue(Utils.checkConnection());

        AppTesting.network(-1);
        assertEquals(Connectivity.DISCONNECTED, Connectivity.checkNetworkStatus(activity));
        assertFalse(Utils.checkConnection());
    }

    private void tap(int row) throws InterruptedException {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        AppTesting.idleFor(100);
    }

    private void answer(int button) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        AppTesting.idleFor(100);
    }

    private void waitForTitle(String station) throws InterruptedException {
        AppTesting.idleUntil(() -> ((TextView) player.findViewById(R.id.name_label)).getText().toString().startsWith(station + " - Song")
                && player.findViewById(R.id.name_label).getVisibility() == View.VISIBLE, 10000);
    }

    /** The user looks at the Stations tab and comes back. */
    private void showStationsTab() throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        AppTesting.idleFor(300);
        pager.setCurrentItem(0);
        AppTesting.idleFor(300);
    }

    private void assertStopped() {
        assertFalse(exoPlayer.getIsPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.name_label).getVisibility());
        assertFalse(playingOnStationsTab("Maestral Radio"));
        assertFalse(playingOnStationsTab("Zvuk Jadrana"));
    }

    private boolean playingOnStationsTab(String title) {
        View stations = activity.getSupportFragmentManager().getFragments().get(1).getView();
        ListAdapter adapter = ((StickyListHeadersListView) stations.findViewById(R.id.stations_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Station station = (Station) adapter.getItem(i);
            if (station.realmGet$title().equals(title)) {
                return station.realmGet$isPlaying();
            }
        }
        throw new AssertionError(title + " is not on the Stations tab");
    }
}
