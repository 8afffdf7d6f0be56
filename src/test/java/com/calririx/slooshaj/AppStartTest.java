/*
 * Starts MainActivity through AppTesting and checks the first run. It expects four tabs and one
 * permission request with code 123 that covers the three phone permissions. It also expects the
 * station download to fill StationsFragment's static adapter with eight stations, Bura FM first,
 * and to store a LastDownload time in preferences.
 */
package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.fragments.StationsFragment;
import com.calririx.slooshaj.models.presentation.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsFourTabsAsksPermissionsAndDownloadsTheStations() throws Exception {
        MainActivity activity = AppTesting.startApp();

        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tab_strip)).getTabCount());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS)));

        // The adapter is static and filled asynchronously, so the wait checks for null before
        // counting.
        AppTesting.idleUntil(() -> StationsFragment.stationsAdapter != null && StationsFragment.stationsAdapter.getCount() == 8, 5000);
        assertEquals("Bura FM", ((Station) StationsFragment.stationsAdapter.getItem(0)).title);
        // -1 is the default for an absent key, so any positive value shows a download time was
        // saved.
        assertTrue(activity.getSharedPreferences("My Shared Preferences", 0).getLong("LastDownload", -1) > 0);

        // Leaving within the nine seconds that the first run's empty favourites list keeps its spinner.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        // Delayed work still posted on the main looper runs during these nine seconds, after the
        // activity has been destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    }
}
