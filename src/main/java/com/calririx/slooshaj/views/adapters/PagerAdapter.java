/*
 * Supplies the four pages of a ViewPager, each backed by one fragment built when the adapter is
 * constructed. getItem maps a position constant to its fragment, and getCount fixes the page count
 * at four.
 */
package com.calririx.slooshaj.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calririx.slooshaj.fragments.PlayerFragment;
import com.calririx.slooshaj.fragments.SettingsFragment;
import com.calririx.slooshaj.fragments.StationsFragment;
import com.calririx.slooshaj.fragments.WakeUpFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These positions must stay in step with the switch in getItem and with TAB_COUNT, which
     * covers positions 0 to 3.
     */
    public static final int FRAGMENT_POSITION_PLAYER = 0;
    public static final int FRAGMENT_POSITION_STATIONS = 1;
    public static final int FRAGMENT_POSITION_WAKEUP = 2;
    public static final int FRAGMENT_POSITION_SETTINGS = 3;

    private static final int TAB_COUNT = 4;
    /**
     * getItem returns these same instances on every call, so a page that FragmentStatePagerAdapter
     * asks for again gets the existing fragment object back.
     */
    private final PlayerFragment playerFragment = PlayerFragment.newInstance();
    private final StationsFragment stationsFragment = StationsFragment.newInstance();
    private final WakeUpFragment wakeupFragment = WakeUpFragment.newInstance();
    private final SettingsFragment settingsFragment = SettingsFragment.newInstance();

    /**
     * Initializes the PagerAdapter
     *
     * @param fm The support library fragment manager
     */
    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case FRAGMENT_POSITION_PLAYER:
                return playerFragment;
            case FRAGMENT_POSITION_STATIONS:
                return stationsFragment;
            case FRAGMENT_POSITION_WAKEUP:
                return wakeupFragment;
            case FRAGMENT_POSITION_SETTINGS:
                return settingsFragment;
            // Any position outside 0 to 3 falls back to the player page.
            default:
                return playerFragment;
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

}
