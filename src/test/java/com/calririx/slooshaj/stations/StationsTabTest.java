package com.calririx.slooshaj.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calririx.slooshaj.AppTesting;
import com.calririx.slooshaj.R;
import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.fragments.StationsFragment;
import com.calririx.slooshaj.managers.StationsManager;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.player.ExoPlayer;
import com.calririx.slooshaj.utils.Converters;
import com.calririx.slooshaj.views.adapters.PlayerStationsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;
import stubserver.StubServer;

/** The Stations tab of the launcher app, through MainActivity, the stub feed and the stub streams. */
@RunWith(RobolectricTestRunner.class)
public class StationsTabTest {

    private MainActivity activity;
    private StationsFragment fragment;

    /** Starts the app (first-run download included) and shows the Stations tab. */
    private void openTab() throws Exception {
        activity = AppTesting.startApp();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppTesting.idleFor(200);
        fragment = (StationsFragment) activity.getSupportFragmentManager().getFragments().get(1);
    }

    private ListView list() {
        // The sticky list wraps a plain ListView, whose children are WrapperViews holding a row
        // and maybe a header.
        return ((StickyListHeadersListView) fragment.getView().findViewById(R.id.stations_list)).getWrappedList();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            titles.add(((Station) list().getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /** The on-screen row showing the title. */
    private View row(String title) {
        // Only rows laid out on screen are searched, which is why the list is scrolled back to the
        // top before later lookups.
        for (int i = 0; i < list().getChildCount(); i++) {
            View item = ((WrapperView) list().getChildAt(i)).getItem();
            if (((TextView) item.findViewById(R.id.station_name)).getText().toString().equals(title)) {
                return item;
            }
        }
        throw new AssertionError(title + " not on screen");
    }

    private void search(String query) throws Exception {
        ((SearchView) fragment.getView().findViewById(R.id.search)).setQuery(query, false);
        AppTesting.idleFor(100);
    }

    /**
     * One run through the tab, as the app keeps one player and one store per process: the sorted
     * list with letter headers, the letter track, search, play and pause of the searched row,
     * favourites, and pull-to-refresh with the merge of the download into the store.
     */
    @Test
    public void stationsTab() throws Exception {
        openTab();
        List<String> titles = titles();
        List<String> sorted = new ArrayList<>(titles);
        // A null comparator sorts Strings by natural order, which is case-sensitive.
        sorted.sort(null);
        assertEquals(sorted, titles);
        assertEquals(8, titles.size());
        // a header with the first letter heads each letter's first row; the track holds the letters
        LinkedHashSet<String> letters = new LinkedHashSet<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            WrapperView wrapper = (WrapperView) list().getChildAt(i);
            String first = ((TextView) wrapper.getItem().findViewById(R.id.station_name)).getText().subSequence(0, 1).toString();
            // add returns true only for a letter not seen before, so exactly the first visible row
            // of each letter carries a header.
            assertEquals(letters.add(first), wrapper.hasHeader());
            if (wrapper.hasHeader()) {
                assertEquals(first, ((TextView) wrapper.getHeader().findViewById(R.id.station_name)).getText().toString());
            }
        }
        List<String> track = new ArrayList<>();
        for (int i = 0; i < fragment.alphabetTrack.getChildCount(); i++) {
            track.add(((TextView) fragment.alphabetTrack.getChildAt(i)).getText().toString());
        }
        // The eight stations start with eight different letters, so the track has one entry for
        // each.
        assertEquals(List.of("B", "D", "E", "H", "K", "M", "R", "Z"), track);

        // a finger on the track's "H" moves the list to Hit Centar and magnifies the letter
        float y = 3 * fragment.alphabetTrack.getChildAt(0).getMeasuredHeight();
        fragment.getView().findViewById(R.id.quickscroll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        AppTesting.idleFor(100);
        assertEquals(titles.indexOf("Hit Centar"), list().getFirstVisiblePosition());
        assertEquals(3.0f, fragment.alphabetTrack.getChildAt(3).getScaleX(), 0);

        // with a search typed, a row's play button plays that station; a second tap pauses
        AppTesting.network(ConnectivityManager.TYPE_WIFI);
        search("jazz");
        assertEquals(List.of("Ribar Jazz"), titles());
        ExoPlayer player = ExoPlayer.getInstance(activity);
        row("Ribar Jazz").findViewById(R.id.play_pause_button).performClick();
        // the stream of that station sends its own title
        AppTesting.idleUntil(() -> player.getTitle() != null && player.getTitle().startsWith("Ribar Jazz - Song"), 10000);
        assertEquals("Ribar Jazz", player.getStation().title);
        assertTrue(player.getIsPlaying());
        row("Ribar Jazz").findViewById(R.id.play_pause_button).performClick();
        AppTesting.idleFor(200);
        assertFalse(player.getIsPlaying());
        search("");
        assertEquals(titles, titles());
        // Scrolled back to the top so that Bura FM is laid out for row().
        list().setSelection(0);
        AppTesting.idleFor(100);

        // the favourite toggle reaches the Player tab's list and the store
        ListView playerList = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.stations_list);
        StationsManager store = new StationsManager(activity);
        // Bura FM has id 2; the first tap sets the favourite to 1 and the second sets it back to
        // 0, and each tap marks it user-edited.
        for (String fav : new String[]{"1", "0"}) {
            row("Bura FM").findViewById(R.id.fav_button).performClick();
            AppTesting.idleFor(200);
            boolean listed = false;
            for (Station s : ((PlayerStationsAdapter) playerList.getAdapter()).getStations()) {
                listed |= s.title.equals("Bura FM");
            }
            assertEquals(fav.equals("1"), listed);
            assertEquals(fav, store.stationById("2").isFavorite());
            assertTrue(store.stationById("2").isUserEdited());
        }

        // a pull downloads again (the spinner's animation never ends here, so its listener is called):
        // user-edited stations keep their version, the others take the feed's but keep the favourite flag
        Station kaj = store.stationById("4");
        kaj.title = "Old title";
        kaj.setFavorite("1");
        Station eter = store.stationById("5");
        eter.title = "My title";
        eter.setUserEdited("1");
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_refresh);
        fragment.onRefresh();
        AppTesting.idleUntil(() -> store.stationById("4").title.equals("Kaj Radio"), 10000);
        assertFalse(swipe.isRefreshing());
        assertEquals("1", store.stationById("4").isFavorite());
        assertEquals("My title", store.stationById("5").title);
        AppTesting.idleFor(200);
        assertTrue(titles().contains("My title"));

        // a pull the server answers with an error leaves the list as it was
        StubServer.feedStatus(500);
        fragment.onRefresh();
        AppTesting.idleFor(500);
        // Reset before the assertion, so a failure here cannot leave later pulls answered with
        // 500.
        StubServer.feedStatus(200);
        assertEquals(titles.size(), titles().size());

        // a pull while the search matches nothing keeps every station for the next search, and the
        // playing station's row, now a fresh copy from the download, pauses it
        search("jazz");
        row("Ribar Jazz").findViewById(R.id.play_pause_button).performClick();
        assertTrue(player.getIsPlaying());
        search("xyz");
        long pulled = System.currentTimeMillis();
        fragment.onRefresh();
        // The pull is known to be done once the stored LastDownload time reaches the moment it
        // started; nothing on screen changes while xyz hides every row.
        AppTesting.idleUntil(() -> activity.getSharedPreferences("My Shared Preferences", 0).getLong("LastDownload", 0) >= pulled, 10000);
        search("jazz");
        assertEquals(List.of("Ribar Jazz"), titles());
        // The row now holds a copy from the download, yet tapping it pauses, so the playing state
        // must carry over to the copy.
        row("Ribar Jazz").findViewById(R.id.play_pause_button).performClick();
        AppTesting.idleFor(200);
        assertFalse(player.getIsPlaying());

        // played again, then hidden by the search while the Player tab plays a favourite: no longer shown as playing
        row("Ribar Jazz").findViewById(R.id.play_pause_button).performClick();
        assertTrue(player.getIsPlaying());
        search("bura");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        AppTesting.idleFor(200);
        // Starting another station from the Player tab while Ribar Jazz is filtered out must still
        // clear its playing flag.
        playerList.performItemClick(playerList.getChildAt(0), 0, playerList.getItemIdAtPosition(0));
        pager.setCurrentItem(1);
        AppTesting.idleFor(200);
        search("");
        assertFalse(((Station) list().getAdapter().getItem(titles().indexOf("Ribar Jazz"))).isPlaying);

        // after a rotation a favourite toggled on the new Stations tab is stored; the old tab hears of it no more
        activity.recreate();
        AppTesting.idleFor(300);
        activity = MainActivity.getInstance();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppTesting.idleFor(200);
        fragment = (StationsFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // The loop above left Bura FM at 0, so this single tap must store 1.
        row("Bura FM").findViewById(R.id.fav_button).performClick();
        AppTesting.idleFor(200);
        assertEquals("1", store.stationById("2").isFavorite());
    }

    @Test
    public void bytesReadInBelow1024AndScaledAbove() {
        assertEquals("0 B", Converters.humanReadableBytes(0, true));
        assertEquals("1023 B", Converters.humanReadableBytes(1023, true));
        // 1023 stays in bytes; 1024 is the first value scaled, 1024 / 1024 = 1.00 kB.
        // String.format makes the decimal mark follow the default locale.
        assertEquals(String.format("%.2f kB", 1.0), Converters.humanReadableBytes(1024, true));
        // 1536 * 1024 = 1,572,864 bytes is 1.5 × 1024², shown as 1.50 MB; both flags scale by 1024
        // and only the unit names differ.
        assertEquals(String.format("%.2f MB", 1.5), Converters.humanReadableBytes(1536 * 1024, true));
        assertEquals(String.format("%.2f KiB", 1.5), Converters.humanReadableBytes(1536, false));
    }
}
