/*
 * Starts MainActivity on a chosen network through AppTesting and keeps handles on the Player tab's
 * view, its favourites list and the ExoPlayer instance for the activity. Tests tap rows, press
 * buttons and answer dialogs through it, and each of those steps idles 100 ms afterwards so the
 * app can react. The waits and asserts read the name label and the Stations tab's adapter to tell
 * playing from paused.
 */
package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.player.ExoPlayer;

import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The launched app on its Player tab, and the steps the playback tests take on it. */
final class PlayerTesting {

    final MainActivity activity;
    final View player;
    final ListView list;
    final ExoPlayer exoPlayer;

    /** Starts the app on the given network and waits for the three favourites. */
    PlayerTesting(int network) throws Exception {
        activity = AppTesting.startApp();
        AppTesting.network(network);
        player = fragment(0).getView();
        list = player.findViewById(R.id.stations_list);
        exoPlayer = ExoPlayer.getInstance(activity);
        // The favourites count as loaded only when the list has its three rows laid out.
        AppTesting.idleUntil(() -> list.getChildCount() == 3, 10000);
    }

    Fragment fragment(int index) {
        // The index follows the fragment manager's list; the tests use 0 for the Player tab and 1
        // for Stations.
        return activity.getSupportFragmentManager().getFragments().get(index);
    }

    void tap(int row) throws InterruptedException {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        AppTesting.idleFor(100);
    }

    static void click(View view) throws InterruptedException {
        view.performClick();
        AppTesting.idleFor(100);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void answer(int button) throws InterruptedException {
        // button is a dialog button constant such as DialogInterface.BUTTON_POSITIVE; the latest
        // dialog must be showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(button));
    }

    void waitForTitle(String station) throws InterruptedException {
        // Needs both the title prefix and a visible label, because assertPaused treats a hidden
        // label as paused, so the text alone could match a title left over from earlier.
        AppTesting.idleUntil(() -> text(player, R.id.name_label).startsWith(station + " - Song")
                && player.findViewById(R.id.name_label).getVisibility() == View.VISIBLE, 10000);
    }

    void assertPaused() {
        assertFalse(exoPlayer.getIsPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.name_label).getVisibility());
    }

    /** The user looks at the Stations tab and comes back. */
    void showStationsTab() throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        AppTesting.idleFor(300);
        pager.setCurrentItem(0);
        AppTesting.idleFor(300);
    }

    /** Paused here and on the Stations tab. */
    void assertStopped() {
        assertPaused();
        assertFalse(playingOnStationsTab("Maestral Radio"));
        assertFalse(playingOnStationsTab("Zvuk Jadrana"));
    }

    boolean playingOnStationsTab(String title) {
        ListAdapter adapter = ((StickyListHeadersListView) fragment(1).getView().findViewById(R.id.stations_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Station station = (Station) adapter.getItem(i);
            // Returns the flag of the first station with that title; a title that isn't listed
            // fails the test instead of reading as stopped.
            if (station.title.equals(title)) {
                return station.isPlaying;
            }
        }
        throw new AssertionError(title + " is not on the Stations tab");
    }
}
