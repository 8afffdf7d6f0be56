/*
 * Drives the station form end to end in Robolectric: the Stations tab's add button and the info
 * panel's Edit button each start NewStationActivity for a result, and save fills that form, taps
 * Save and, when the form finishes, passes its result back to MainActivity. stored reads the
 * stations back from the database keyed by title, so the checks cover what was saved and not only
 * what is on screen. The single test shares the activity field with save and stored, so
 * AppTesting.startApp must run before either is called. The test ends with the order in which
 * Utils.getUri picks a station's link.
 */
package com.calririx.slooshaj.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calririx.slooshaj.AppTesting;
import com.calririx.slooshaj.R;
import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.activities.NewStationActivity;
import com.calririx.slooshaj.fragments.InfoFragment;
import com.calririx.slooshaj.fragments.StationsFragment;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Adding a station from the Stations tab, and the info panel with its Edit, through the NewStationActivity form. */
@RunWith(RobolectricTestRunner.class)
public class StationFormTest {

    /**
     * Set at the start of the test; save and stored both read it.
     */
    private MainActivity activity;

    /** Opens the form the app asked for (request code 4444), types the title and first link, and taps Save. */
    private NewStationActivity save(String title, String link1) throws Exception {
        // This call removes the pending launch from the queue, so each save handles exactly one
        // launch; the edit step peeks first so that this call still finds the intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewStationActivity.class.getName(), started.intent.getComponent().getClassName());
        // The mask keeps the low 16 bits, because a request started through a support fragment
        // carries that fragment's index in the upper bits.
        assertEquals(4444, started.requestCode & 0xffff);
        // The form is built from the intent that was actually started, so edit extras reach it;
        // setup runs it through create, start and resume.
        NewStationActivity form = Robolectric.buildActivity(NewStationActivity.class, started.intent).setup().get();
        ((EditText) form.findViewById(R.id.station_name)).setText(title);
        ((EditText) form.findViewById(R.id.url1)).setText(link1);
        form.findViewById(R.id.button_save).performClick();
        AppTesting.idleFor(100);
        // A refused save leaves the form open and no result is delivered; the caller checks
        // isFinishing and the toast on the returned form.
        if (form.isFinishing()) {
            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
            // Robolectric does not deliver the result by itself; receiveResult hands the form's
            // result intent to MainActivity's onActivityResult for the matching request.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
            AppTesting.idleFor(200);
        }
        return form;
    }

    /**
     * Reloads from the database on every call; because titles are the keys, a duplicate title
     * keeps only the last station, and a renamed station is found only under its new title.
     */
    private Map<String, Station> stored() {
        Map<String, Station> byTitle = new HashMap<>();
        for (Station s : activity.getStationsManager().getStationsFromDatabase(activity)) {
            byTitle.put(s.title, s);
        }
        return byTitle;
    }

    /**
     * Only rows currently attached to the list are searched, so a station scrolled out of view
     * fails exactly as a missing one does; rows without a station_name view are skipped.
     */
    private static View find(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.station_name) != null && ((TextView) row.findViewById(R.id.station_name)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError(title + " not on screen");
    }

    @Test
    public void addStationInfoPanelAndEdit() throws Exception {
        activity = AppTesting.startApp();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Page 1 is the Stations tab; the idle lets its fragment be created before it is fetched
        // as fragment 1.
        pager.setCurrentItem(1);
        AppTesting.idleFor(200);
        StationsFragment stations = (StationsFragment) activity.getSupportFragmentManager().getFragments().get(1);

        // Add: the form refuses an empty title or first link; saved stations get ids below the lowest
        String link = "http://127.0.0.1:8866/stream/8";
        // Each pair is {title, link1}: first an empty title, then an empty link; both keep the
        // form open and show the same toast.
        for (String[] refused : new String[][]{{"", link}, {"Amber", ""}}) {
            stations.getView().findViewById(R.id.button_add).performClick();
            AppTesting.idleFor(100);
            assertFalse(save(refused[0], refused[1]).isFinishing());
            assertEquals("Upišite naziv stanice i prvi link", ShadowToast.getTextOfLatestToast());
        }
        for (String title : new String[]{"Amber", "Alfa"}) {
            stations.getView().findViewById(R.id.button_add).performClick();
            AppTesting.idleFor(100);
            // A new station's result carries an empty stationId; the id is assigned when the
            // activity stores it.
            assertEquals("", shadowOf(save(title, link)).getResultIntent().getStringExtra("stationId"));
        }
        // Amber, saved first, gets -1 and Alfa gets -2, each one below the lowest id stored at
        // that time.
        assertEquals("-1", stored().get("Amber").stationId);
        assertEquals("-2", stored().get("Alfa").stationId);
        // Alfa sorts before Amber and both sort before every other title, so they take rows 0 and
        // 1.
        assertEquals("Alfa", ((Station) StationsFragment.stationsAdapter.getItem(0)).title);
        assertEquals("Amber", ((Station) StationsFragment.stationsAdapter.getItem(1)).title);

        // the info button of a favourite on the Player tab opens the panel: title and HTML description
        pager.setCurrentItem(0);
        AppTesting.idleFor(200);
        // Fragment 0 is the Player tab, whose list shows the favourites; Maestral Radio must be on
        // screen there.
        ViewGroup favourites = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.stations_list);
        find(favourites, "Maestral Radio").findViewById(R.id.detail_button).performClick();
        AppTesting.idleFor(500);
        Fragment info = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(info instanceof InfoFragment);
        TextView title = info.getView().findViewById(R.id.stationTitle);
        assertEquals("Maestral Radio", title.getText().toString());
        assertEquals("Pop i rock s obale.\nUživo 0-24.", ((TextView) info.getView().findViewById(R.id.stationDescription)).getText().toString());

        // Edit opens the form filled in; its result is saved and titles the panel
        info.getView().findViewById(R.id.editButton).performClick();
        AppTesting.idleFor(100);
        // Peeking leaves the launch queued for save; the extras show that the form opens prefilled
        // from the stored station.
        Intent edit = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("Maestral Radio", edit.getStringExtra("stationName"));
        assertEquals("http://127.0.0.1:8866/stream/1", edit.getStringExtra("url1"));
        assertEquals("Pop", edit.getStringExtra("vrsta"));
        save("Maestral Plus", "http://127.0.0.1:8866/stream/1");
        // The title view captured before the edit changes, so the result updates the open panel
        // itself.
        assertEquals("Maestral Plus", title.getText().toString());
        Station edited = stored().get("Maestral Plus");
        // The edit keeps id 1 and replaces the stored row instead of adding one; the favourite
        // flag stays "1" and the station is marked as user-edited.
        assertEquals("1", edited.stationId);
        assertFalse(stored().containsKey("Maestral Radio"));
        assertEquals("1", edited.isFavorite());
        assertTrue(edited.isUserEdited());

        // the back arrow closes the panel
        Toolbar toolbar = info.getView().findViewById(R.id.toolbar);
        // The navigation arrow is reached only as a child view of the toolbar, so every
        // ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppTesting.idleFor(500);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));

        // a station plays its first link that is set
        Station links = new Station(1, "Links", "", "", "http://127.0.0.1:8866/stream/1", "http://127.0.0.1:8866/stream/2", "http://127.0.0.1:8866/stream/3", "", false, false);
        // getUri takes link1, then link2, then link3, skipping the null ones; each link is cleared
        // in turn so that the next one takes over.
        assertEquals("http://127.0.0.1:8866/stream/1", Utils.getUri(links, activity).toString());
        links.link1 = null;
        assertEquals("http://127.0.0.1:8866/stream/2", Utils.getUri(links, activity).toString());
        links.link2 = null;
        assertEquals("http://127.0.0.1:8866/stream/3", Utils.getUri(links, activity).toString());
        links.link3 = null;
        // With all three links null it returns null and shows a toast instead of throwing.
        assertNull(Utils.getUri(links, activity));
        assertEquals("Link appears to be invalid!", ShadowToast.getTextOfLatestToast());
    }
}
