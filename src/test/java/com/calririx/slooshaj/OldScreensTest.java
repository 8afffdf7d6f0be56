package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calririx.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The older Main and Postavke screens and the options menu between the older screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class OldScreensTest {

    /**
     * Reads the adapter's item rather than a child view, so rows off screen can be checked too; i
     * is the adapter position.
     */
    private static RadioStation row(ListView list, int i) {
        return (RadioStation) list.getAdapter().getItem(i);
    }

    private static boolean isFavourite(Activity activity, String name) {
        // Opens a fresh DBAdapter on the activity and closes it before returning, so each call
        // reads what the store holds at that moment rather than what the list shows.
        DBAdapter db = new DBAdapter(activity);
        db.open();
        boolean found = !"".equals(db.getFavoriteItem(name));
        db.close();
        return found;
    }

    @Test
    public void mainFillsFromFeedTapTogglesAndRefreshKeepsFavourites() throws Exception {
        StubServer.start();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.getListView();
        AppTesting.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8, 5000);
        assertEquals("Bura FM", row(list, 0).getName());
        assertEquals("Ribar Jazz", row(list, 6).getName());
        assertEquals("http://127.0.0.1:8866/stream/8", row(list, 6).getLink1());
        // Tapping a row flips that station's favourite flag; row 6 goes from 0 to 1 here and back
        // to 0 at the end of the test.
        shadowOf(list).performItemClick(6);
        assertEquals(1, row(list, 6).getIsFavorite());

        View refresh = main.findViewById(R.id.btnRefresh);
        refresh.performClick();
        // The refresh button is enabled again once the reload ends, so the test waits on it to
        // know the refresh is over.
        AppTesting.idleUntil(refresh::isEnabled, 5000);
        assertEquals(8, list.getAdapter().getCount());
        // The reloaded row 6 still carries flag 1 and the store still lists it by name, so a
        // refresh doesn't clear favourites.
        assertEquals(1, row(list, 6).getIsFavorite());
        assertTrue(isFavourite(main, "Ribar Jazz"));

        shadowOf(list).performItemClick(6);
        assertEquals(0, row(list, 6).getIsFavorite());
        assertFalse(isFavourite(main, "Ribar Jazz"));
    }

    /** A refresh that the user pauses midway completes; one whose feed can't be reached keeps the stations. */
    @Test
    public void mainRefreshSurvivesPauseAndAnUnreachableFeed() throws Exception {
        StubServer.start();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        ListView list = controller.get().getListView();
        AppTesting.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8, 5000);
        // fetching tells the test that the refresh has reached the network; go holds that lookup
        // until the test releases it.
        CountDownLatch fetching = new CountDownLatch(1), go = new CountDownLatch(1);
        // A one-element array lets the anonymous selector see the route that the test swaps in
        // later, since captured locals must stay unchanged.
        Proxy[] route = {Proxy.NO_PROXY};
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                fetching.countDown();
                try {
                    // Blocks the fetch until go opens; once opened, the latch stays at zero, so
                    // later lookups pass straight through.
                    go.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return List.of(route[0]);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            View refresh = controller.get().findViewById(R.id.btnRefresh);
            refresh.performClick();
            // Waits until the fetch is really blocked, so the pause below falls in the middle of
            // the refresh and not before or after it.
            assertTrue(fetching.await(5, TimeUnit.SECONDS));
            controller.pause();
            go.countDown();
            AppTesting.idleUntil(refresh::isEnabled, 5000);
            assertEquals("Osvježena lista radio stanica!", ShadowToast.getTextOfLatestToast());
            controller.resume();

            route[0] = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1));
            refresh.performClick();
            AppTesting.idleUntil(refresh::isEnabled, 5000);
            // After the failed refresh, the latest dialog is closed, the list and the store keep
            // the eight stations, and no last-update time is recorded.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(8, list.getAdapter().getCount());
            DBAdapter db = new DBAdapter(controller.get());
            db.open();
            assertEquals(8, db.getTotalRadioStations());
            assertNull(db.getLastUpdate());
            db.close();
        } finally {
            // Restores the default selector even if an assertion fails, so the blocking selector
            // can't reach other tests.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void postavkeShowsResetsTrafficAndIts3GBoxGatesFavoritesOnMobile() throws Exception {
        // With one stored favourite and koristi3G not yet set, tapping it shows the toast that
        // blocks playback over 3G/Edge.
        FavoritesTest.favourite("Stub Radio", "http://127.0.0.1:8866/stream/1");
        Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
        shadowOf(favorites.getListView()).performItemClick(0);
        assertEquals("U postavkama je isključen pristup putem 3G/Edge mreže", ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = favorites.getSharedPreferences(Favorites.PREFS_NAME, 0);
        // The stored traffic values 1.25 and 2.5 show with one decimal as 1.2 M and 2.5 M; commit
        // writes synchronously, so Postavke reads them when it is created.
        prefs.edit().putFloat("potrosnja3g", 1.25f).putFloat("potrosnjaWifi", 2.5f).commit();
        Postavke postavke = Robolectric.buildActivity(Postavke.class).setup().get();
        ListView list = postavke.getListView();
        // Rows exist as children only once they are laid out, so the checks wait for all four.
        AppTesting.idleUntil(() -> list.getChildCount() == 4, 5000);
        assertEquals("1.2 M", text(list, 0, R.id.bottomtext));
        assertEquals("2.5 M", text(list, 1, R.id.bottomtext));
        // The third row's button zeroes both counters, on screen and in the preferences.
        list.getChildAt(2).findViewById(R.id.button).performClick();
        AppTesting.idleUntil(() -> "0.0 M".equals(text(list, 0, R.id.bottomtext)), 2000);
        assertEquals("0.0 M", text(list, 1, R.id.bottomtext));
        assertEquals(0f, prefs.getFloat("potrosnjaWifi", -1), 0f);

        ImageButton box = list.getChildAt(3).findViewById(R.id.ImageButton01);
        // The fourth row's box toggles koristi3G: set to 1, it lets the favourite start loading,
        // and pressed again it goes back to 0.
        box.performClick();
        assertEquals(1, prefs.getInt("koristi3G", 0));
        shadowOf(favorites.getListView()).performItemClick(0);
        assertEquals("Učitavam...", ShadowToast.getTextOfLatestToast());
        favorites.findViewById(R.id.btnStop).performClick();
        box.performClick();
        assertEquals(0, prefs.getInt("koristi3G", 1));
    }

    /**
     * row is a child index, so it counts only the rows laid out on screen, from the first one
     * shown.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void optionsMenuMovesBetweenScreensAndInfoShowsAbout() {
        FavoritesTest.favourite("Stub Radio", "http://127.0.0.1:8866/stream/1");
        for (Class<? extends Activity> screen : List.of(Favorites.class, Main.class, Postavke.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.openOptionsMenu();
            Menu menu = shadowOf(activity).getOptionsMenu();
            int[] ids = {R.id.mFavoriti, R.id.mSlooshaj, R.id.mPostavke, R.id.mBudilica};
            Class<?>[] targets = {Favorites.class, Main.class, Postavke.class, Alarm.class};
            // getNextStartedActivity takes the intent off the queue, so each check sees only the
            // screen that the item just started.
            for (int i = 0; i < ids.length; i++) {
                menu.performIdentifierAction(ids[i], 0);
                assertEquals(targets[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
            menu.performIdentifierAction(R.id.mInfo, 0);
            // Idles the main looper so the about dialog is shown before its message is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.app_about), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }
}
