package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calririx.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The older Favorites screen: default stations, playing a stub-stream favourite, the context menu, the update check. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** Stores a station as a favourite, as Main's tap does. */
    static void favourite(String name, String link1) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        RadioStation rs = new RadioStation();
        rs.setName(name);
        rs.setLink1(link1);
        // The row goes into both the favourites table and the stations table; the update-check
        // test later counts the second one.
        db.insertRemoveFavorite(rs, true);
        db.insertRemoveRadioStation(rs, true);
        db.close();
    }

    static List<String> names(ListView list) {
        // Reading through the adapter rather than child views counts every row, including rows
        // that are not laid out yet.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((RadioStation) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void emptyDatabaseGetsDefaultStationsAndOffersTheList() {
        Favorites activity = Robolectric.buildActivity(Favorites.class).setup().get();
        // With no favourites stored, the screen falls back to these four default stations, in this
        // order.
        assertEquals(List.of("101", "Antena Zagreb", "HRT1", "Otvoreni radio"), names(activity.getListView()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_message), shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the button click run before the next started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouritePlaysShowsTitleNotifiesCountsTrafficAndStops() throws Exception {
        StubServer.start();
        AppTesting.network(ConnectivityManager.TYPE_WIFI);
        favourite("Stub Radio", "http://127.0.0.1:8866/stream/1");
        Favorites activity = Robolectric.buildActivity(Favorites.class).setup().get();
        shadowOf(activity.getListView()).performItemClick(0);
        TextView info = activity.findViewById(R.id.txtInfo);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Metadata puts a line starting with "Song " first and the station title second, so this
        // wait also waits for playback to begin.
        AppTesting.idleUntil(() -> info.getText().toString().startsWith("Song "), 5000);
        assertEquals("Maestral Radio", info.getText().toString().split("\n")[1]);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Maestral Radio", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).startsWith("Song "));
        // The notification's tap opens Splash, and the next lines show Splash forwarding to
        // Favorites.
        assertEquals(Splash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(Favorites.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = activity.getSharedPreferences(Favorites.PREFS_NAME, 0);
        // On Wi-Fi, traffic is counted only under the Wi-Fi key, so the mobile key stays at 0.
        AppTesting.idleUntil(() -> prefs.getFloat("potrosnjaWifi", 0) > 0, 3000);
        assertEquals(0f, prefs.getFloat("potrosnja3g", 0), 0f);

        // PhoneCallRec: a ringing phone stops the stream, and the missed call's end starts it again
        Intent call = new Intent("android.intent.action.PHONE_STATE");
        // The same Intent is sent twice; putExtra overwrites its state extra, so the second send
        // carries only IDLE. The notification count going to 0 and back to 1 shows the stream
        // stopping and starting.
        activity.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        AppTesting.idleUntil(() -> shadowOf(nm).size() == 0, 5000);
        activity.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        AppTesting.idleUntil(() -> shadowOf(nm).size() == 1, 5000);

        View stop = activity.findViewById(R.id.btnStop);
        // Stop is visible only while playing; after the click it turns INVISIBLE and the info text
        // returns to its prompt.
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        AppTesting.idleUntil(() -> shadowOf(nm).size() == 0, 5000);
        assertEquals("Odaberite radio stanicu ...", info.getText().toString());
        assertEquals(View.INVISIBLE, stop.getVisibility());
    }

    /** Opened with a stream URL, Favorites plays it and counts its bytes (128 kbit/s: 16,000 a second); CHANGESTATION then plays its own URL. */
    @Test
    public void urlInTheIntentPlaysCountsItsBytesAndChangeStationPlaysTheNewUrl() throws Exception {
        StubServer.start();
        AppTesting.network(ConnectivityManager.TYPE_WIFI);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Favorites.class).putExtra("url1", "http://127.0.0.1:8866/stream/1");
        long start = System.nanoTime();
        Favorites activity = Robolectric.buildActivity(Favorites.class, open).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences(Favorites.PREFS_NAME, 0);
        // The counter is stored in mebibytes, so multiplying by 1048576 gives bytes; the wait ends
        // once about one second of stream has arrived, 16,000 bytes.
        AppTesting.idleUntil(() -> prefs.getFloat("potrosnjaWifi", 0) * 1048576 >= 16000, 5000);
        // Upper bound: no more bytes than the stream could have sent since start, plus 4096 of
        // slack; after 2 s that is 2 × 16,000 + 4,096 = 36,096.
        assertTrue(prefs.getFloat("potrosnjaWifi", 0) * 1048576 <= (System.nanoTime() - start) / 1e9 * 16000 + 4096);
        activity.sendBroadcast(new Intent("com.calririx.slooshaj.CHANGESTATION").putExtra("url1", "http://127.0.0.1:8866/stream/2"));
        TextView info = activity.findViewById(R.id.txtInfo);
        // The info text ends with the second stream's title once the broadcast has switched
        // streams.
        AppTesting.idleUntil(() -> info.getText().toString().endsWith("Bura FM"), 5000);
        activity.findViewById(R.id.btnStop).performClick();
    }

    /** The context menu's checked item removes a favourite; once removed it is no longer listed, so it cannot be re-added here. */
    @Test
    public void contextMenuRemovesFavourite() {
        favourite("Bura FM", "http://127.0.0.1:8866/stream/2");
        favourite("Stub Radio", "http://127.0.0.1:8866/stream/1");
        Favorites activity = Robolectric.buildActivity(Favorites.class).setup().get();
        ListView list = activity.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is Stub Radio, so removing it leaves only Bura FM.
        list.showContextMenuForChild(list.getChildAt(1));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        assertEquals(List.of("Bura FM"), names(list));
        DBAdapter db = new DBAdapter(activity);
        db.open();
        // A removed favourite reads back as an empty string, not null.
        assertEquals("", db.getFavoriteItem("Stub Radio"));
        db.close();
    }

    /** The update check's background thread leaves the screen's database adapter alone: the context menu still opens after it. */
    @Test
    public void contextMenuOpensAfterTheUpdateCheckEmptiedTheList() {
        StubServer.start();
        List<Runnable> background = new ArrayList<>();
        // AsyncTasks are collected instead of run; remove(0) later runs the first one queued,
        // which is the update check started by onCreate.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        favourite("Stub Radio", "http://127.0.0.1:8866/stream/1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("LAST_UPDATE", "01/01/2024").commit();
        Favorites activity = Robolectric.buildActivity(Favorites.class).setup().get();
        background.remove(0).run();
        ListView list = activity.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(0));
        // The menu is titled with the row's station name, so its title shows the list row survived
        // the background run.
        assertEquals("Stub Radio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** DBAdapter keeps one favourite per name: storing it again replaces the row. */
    @Test
    public void favouriteIsStoredOncePerName() {
        favourite("Stub Radio", "http://127.0.0.1:8866/stream/1");
        // The second store under the same name must replace the first row, not add one.
        favourite("Stub Radio", "http://127.0.0.1:8866/stream/2");
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Cursor rows = db.getAllFavoriteItemsCursor();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The remaining row holds the second link, so the later write wins.
        assertEquals("http://127.0.0.1:8866/stream/2", rows.getString(DBAdapter.FAV_KEY_URL_1_COLUMN));
        rows.close();
        db.close();
    }

    /** Favorites asks /need_update with the last update's day; "true" empties the list, and the next start offers to reload it. */
    @Test
    public void updateCheckEmptiesAnOldListAndTheNextStartOffersIt() {
        StubServer.start();
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        favourite("Stub Radio", "http://127.0.0.1:8866/stream/1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A list stored today has no later change, so it stays; one from 2024 predates the feed's changes.
        String[][] lastUpdateAndStationsLeft = {{prefs.getString("LAST_UPDATE", null), "1"}, {"01/01/2024 10:00:00", "0"}};
        for (String[] check : lastUpdateAndStationsLeft) {
            prefs.edit().putString("LAST_UPDATE", check[0]).commit();
            // Each start queues one update-check task, which the next line runs by hand before
            // counting.
            Robolectric.buildActivity(Favorites.class).setup();
            background.remove(0).run();
            DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
            assertEquals(Integer.parseInt(check[1]), db.getTotalRadioStations());
            db.close();
        }
        // The second check emptied the stations table, so this start shows the same offer as an
        // empty database.
        Robolectric.buildActivity(Favorites.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
