/*
 * Shows a searchable, alphabetically sorted list of stations with a letter track beside it, and
 * starts or pauses playback through the shared ExoPlayer instance. Lists come from the
 * StationsManager into onStationsFetched at several points: when the view is created, from
 * displayed(), after a pull-to-refresh, and when a local broadcast carrying a "message" extra
 * arrives. The fragment also registers itself as the manager's stationsCommunicator.
 * onStationsFetched sorts the list, hands it to the adapter, reapplies the search text and
 * rebuilds the letter track with its touch magnifier. Row taps come back through onClick, which
 * toggles or switches the playing station and then pushes the list again so the rows redraw.
 */
package com.calririx.slooshaj.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.andraskindler.quickscroll.QuickScroll;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.calririx.slooshaj.R;
import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.activities.NewStationActivity;
import com.calririx.slooshaj.listeners.FragmentDisplayedListener;
import com.calririx.slooshaj.listeners.NoConnectionListener;
import com.calririx.slooshaj.listeners.OnPlayPauseListener;
import com.calririx.slooshaj.listeners.OnStationSelectedListener;
import com.calririx.slooshaj.listeners.StationsCommunicator;
import com.calririx.slooshaj.managers.StationsManager;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.player.ExoPlayer;
import com.calririx.slooshaj.utils.Constants;
import com.calririx.slooshaj.utils.Utils;
import com.calririx.slooshaj.views.ProperStickyListHeadersListView;
import com.calririx.slooshaj.views.adapters.SearchStationsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * As the adapter's delegate it receives row taps in onClick; the listener interfaces let the
 * manager, the hosting screen and the player call back into it.
 */
public class StationsFragment extends Fragment implements OnStationSelectedListener, StationsCommunicator, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, FragmentDisplayedListener, NoConnectionListener, SearchStationsAdapter.StickyListHeadersAdapterDelegate {

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.stations_list)
    ProperStickyListHeadersListView stationsList;

    @BindView(R.id.quickscroll)
    QuickScroll quickscroll;

    /**
     * Holds one TextView per distinct first letter in sorted order, so a child's index is the slot
     * the touch magnifier computes from the finger's Y position.
     */
    @BindView(R.id.alphabet_track)
    public LinearLayout alphabetTrack;

    @BindView(R.id.search)
    SearchView searchView;

    /**
     * May be set from outside before the view is created; if it is still null in onCreateView, it
     * is fetched from MainActivity.
     */
    public StationsManager stationsManager;
    /**
     * The last list passed to onStationsFetched; onClick ignores taps until it is set.
     */
    private List<Station> stations;

    /**
     * Becomes true after the first push to the adapter; later pushes from the database skip the
     * second setStationsInternal call.
     */
    private boolean isListLoaded = false;
    /**
     * Set once displayed() has loaded stations from the database, so neither displayed() nor
     * onCreateView loads them again.
     */
    boolean isDone = false;

    /**
     * Static, so the class keeps one adapter reference, and each onCreateView replaces it.
     */
    public static SearchStationsAdapter stationsAdapter;
    public ExoPlayer exoPlayer;
    private OnPlayPauseListener onPlayPauseListener;

    BroadcastReceiver databaseReceiver;
    private Unbinder unbinder;

    public static StationsFragment newInstance() {
        return new StationsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add-station request is handled, and only on RESULT_OK, when the extras carry
        // the title, the three links and the type.
        if (requestCode == Constants.REQUEST_CODE_NEW_STATION) {
            if (resultCode == Activity.RESULT_OK) {

                // A user-added station has an empty id and is flagged "1" for both user-edited and
                // favorite.
                Station newStation = new Station();
                newStation.stationId = "";
                newStation.setUserEdited("1");
                newStation.setFavorite("1");
                newStation.isPlaying = false;
                newStation.description = "";
                newStation.title = data.getStringExtra("title");
                newStation.link1 = data.getStringExtra("link1");
                newStation.link2 = data.getStringExtra("link2");
                newStation.link3 = data.getStringExtra("link3");
                newStation.vrsta = data.getStringExtra("type");

                stationsManager.addStation(newStation, true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stations, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The same player object is also the play/pause listener handed to the adapter.
        exoPlayer = ExoPlayer.getInstance(getActivity());
        onPlayPauseListener = exoPlayer;
        registerDatabaseReciever();

        // The adapter starts empty and gets this fragment as delegate, so row clicks reach
        // onClick.
        stationsAdapter = new SearchStationsAdapter(getContext(), new ArrayList<>(), false, onPlayPauseListener, this);

        stationsAdapter.stationsManager = stationsManager;
        try {
            // Lets the manager push lists back through StationsCommunicator; if the manager is
            // still null here, the exception is caught and the branch below fetches one.
            stationsManager.stationsCommunicator = this;
        } catch (NullPointerException e) {
        }

        setupSwipeRefresh();
        searchView.setOnQueryTextListener(this);

        // send stations to adapter
        if (stationsManager != null) {
            // Loads from the database only if displayed() has not already done so.
            if (!isDone) {
                if (stationsManager.hasStations()) {
                    onStationsFetched(stationsManager.getStationsFromDatabase(), false);
                }
            }
        } else {
            // Without an injected manager, the one held by MainActivity is used and also given to
            // the adapter.
            stationsManager = MainActivity.getInstance().getStationsManager();
            if (stationsManager != null) {
                stationsAdapter.stationsManager = stationsManager;
                onStationsFetched(stationsManager.getStationsFromDatabase(), false);
            } else {
                Toast.makeText(getActivity(), "Nismo uspjeli dohvatiti listu stanica, molim provjerite internet konekciju i pokušajte ponovno", Toast.LENGTH_SHORT).show();
            }
        }

        return view;
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorAccent2));
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Builds one letter per distinct uppercased first character, keeping first-seen order; for
     * sorted titles "Alpha", "antena", "Beat" that gives A then B. Each title must be non-empty,
     * as substring(0, 1) throws on an empty string.
     */
    private void createAlphabetTrack(List<Station> stations) {

        List<String> titles = Stream.of(stations)
                .map(element -> element.title.substring(0, 1).toUpperCase())
                .collect(Collectors.toList());

        LinkedHashSet<String> uniqueTitles = new LinkedHashSet<>(titles);

        // Cleared first so repeated fetches do not append letters twice.
        alphabetTrack.removeAllViews();
        // Weight sum equals the letter count and each letter has weight 1, so the letters share
        // the track's length equally.
        alphabetTrack.setWeightSum(uniqueTitles.size());

        LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1
        );
        letterParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.padding_default), 0);

        for (String item : uniqueTitles) {
            TextView dynamicTextView = new TextView(getContext());
            dynamicTextView.setLayoutParams(letterParams);
            dynamicTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.font_light_gray));
            dynamicTextView.setGravity(Gravity.CENTER);
            dynamicTextView.setTypeface(null, Typeface.BOLD);
            dynamicTextView.setText(item);
            // The tag holds the letter that the touch listener later passes to the adapter.
            dynamicTextView.setTag(item);

            alphabetTrack.addView(dynamicTextView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields; the receiver is then removed from the same application
        // context it was registered on.
        unbinder.unbind();
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(databaseReceiver);
    }

    @OnClick(R.id.button_add)
    public void onAddStationClicked() {
        Intent intent = new Intent(getContext(), NewStationActivity.class);
        intent.putExtra("stationId", "");
        // The new station comes back through onActivityResult under this request code.
        startActivityForResult(intent, Constants.REQUEST_CODE_NEW_STATION);
    }

    @Override
    public void onStationSelected(Station station) {
        exoPlayer.playExoPlayer(Utils.getUri(station, getContext()), exoPlayer.getFactory());
    }

    @Override
    public void onStationFavorited(Station station) {
        stationsManager.favorite(station);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The static adapter can be null before any onCreateView has run.
        if(stationsAdapter != null) {
            stationsAdapter.filter(newText);
        }
        return false;
    }

    @Override
    public void onStationsChanged(List<Station> newStations) {
    }

    @Override
    public void onFavoriteStationsFetched(List<Station> stations) {
    }

    @Override
    public void onRefresh() {
        if (swipeRefreshLayout != null) {
            // The spinner is turned off again inside onStationsFetched.
            swipeRefreshLayout.setRefreshing(true);
        }
        // After asking the manager to refresh, the list is reloaded from the database at once.
        stationsManager.refresh();
        stationsList.refreshVisibleViews();
        onStationsFetched(stationsManager.getStationsFromDatabase(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is paused before it is removed.
        exoPlayer.pauseExoPlayer();
        exoPlayer.remove();
    }

    @Override
    public void displayed() {
        // Brings the adapter's highlighted row in line with the player's current station and
        // playing state.
        stationsAdapter.setStationById(exoPlayer.getStation().stationId, exoPlayer.getIsPlaying());
        if (!isDone) {
            if (stationsManager.hasStations()) {
                onStationsFetched(stationsManager.getStationsFromDatabase(), false);
                isDone = true;
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onStationsFetched(List<Station> stations, boolean fromNetwork) {
        // Kept for onClick, which returns early until a list has arrived.
        this.stations = stations;
        stationsAdapter.setStationsInternal(stations);

        // Stops the spinner that onRefresh started.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Sorts the list in place by name.
        Collections.sort(stations, new Station.SortByName());
        // After the first load only lists from the network are pushed again here, although the
        // list has already been handed to the adapter above.
        if (!isListLoaded || fromNetwork) {
            stationsAdapter.setStationsInternal(stations);
            isListLoaded = true;
        }
        // The adapter is attached only once, on the first call where the list view exists but has
        // no adapter.
        if ((stationsList != null) && (stationsList.getAdapter() == null)) {
            stationsList.setAdapter(stationsAdapter);
        }
        try {
            stationsList.refreshVisibleViews();
        } catch (NullPointerException e) {
        }
        // Reapplies the current search text so a new list keeps the user's filter.
        String filter = searchView.getQuery().toString();
        stationsAdapter.filter(filter);
        // Rebinds the quick scroller to the wrapped list and the adapter after each new list.
        quickscroll.init(1, stationsList.getWrappedList(), stationsAdapter, 0);
        createAlphabetTrack(stations);

        // magnify the touched letter of the alphabet track and its neighbours
        quickscroll.setOnTouchListener(new View.OnTouchListener() {
            // Captured when this listener is created, just after the track was rebuilt, so it
            // equals the current letter count; each fetch installs a fresh listener.
            final int childCount = alphabetTrack.getChildCount();
            final float scaleDefault = 1.0f;
            final float transitionXDefault = 0.0f;
            final float transitionYDefault = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the finger lifts, every letter returns to normal size and position.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    for (int i = 0; i < childCount; i++) {
                        View letter = alphabetTrack.getChildAt(i);
                        letter.setScaleX(1.0f);
                        letter.setScaleY(1.0f);
                        letter.setTranslationX(0.0f);
                        letter.setTranslationY(0.0f);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Maps the finger's Y to a letter index using the first letter's height; with
                    // 40-pixel letters, Y 95 gives round(2.375) = 2, the third letter, with
                    // neighbours at 1 and 3 and second neighbours at 0 and 4.
                    int letterHeight = alphabetTrack.getChildAt(0).getMeasuredHeight();
                    int position = Math.round(event.getY() / letterHeight);
                    int previous = position - 1;
                    int secondPrevious = previous - 1;
                    int next = position + 1;
                    int secondNext = next + 1;
                    // Negated so the magnified letters move left and, for earlier letters, up.
                    float offsetX = -getResources().getDimensionPixelOffset(R.dimen.quickscroll_offset_main_x);
                    float offsetY = -getResources().getDimensionPixelOffset(R.dimen.quickscroll_offset_main_y);

                    // Only an in-range index tells the adapter which letter is touched; otherwise
                    // the previous choice stays.
                    if (position >= 0 && position < alphabetTrack.getChildCount()) {
                        stationsAdapter.setChild(alphabetTrack.getChildAt(position).getTag().toString());
                    }

                    View secondPreviousView = null;
                    View previousView = null;
                    View nextView = null;
                    View secondNextView = null;
                    // The touched letter is scaled three times and shifted left while every other
                    // letter is reset. The previous pair is looked up only when there are more
                    // than two letters, the next pair only when there are more than three.
                    // getChildAt returns null for an index outside the track, so neighbours beyond
                    // either end stay null and are skipped below.
                    for (int i = 0; i < childCount; i++) {
                        TextView letter = (TextView) alphabetTrack.getChildAt(i);
                        if (i > 1) {
                            previousView = alphabetTrack.getChildAt(previous);
                            secondPreviousView = alphabetTrack.getChildAt(secondPrevious);
                        }
                        if (i < childCount - 3) {
                            nextView = alphabetTrack.getChildAt(next);
                            secondNextView = alphabetTrack.getChildAt(secondNext);
                        }
                        if (position == i) {
                            letter.setScaleX(3.0f);
                            letter.setScaleY(3.0f);
                            letter.setTranslationX(offsetX);
                            letter.setTranslationY(0.0f);
                        } else {
                            letter.setScaleX(1.0f);
                            letter.setScaleY(1.0f);
                            letter.setTranslationX(0.0f);
                            letter.setTranslationY(0.0f);
                        }
                    }
                    // Neighbours taper: the adjacent letters get 1.98 scale and two thirds of the
                    // horizontal offset, the second ones 0.99 and one third. Earlier letters move
                    // up and later ones move down; with offsetX of -30, that is -19.8 and -9.9.
                    if (secondPreviousView != null) {
                        secondPreviousView.setScaleX(0.99f);
                        secondPreviousView.setScaleY(0.99f);
                        secondPreviousView.setTranslationX(offsetX * 0.33f);
                        secondPreviousView.setTranslationY(offsetY * 1.025f);
                    }
                    if (previousView != null) {
                        previousView.setScaleX(1.98f);
                        previousView.setScaleY(1.98f);
                        previousView.setTranslationX(offsetX * 0.66f);
                        previousView.setTranslationY(offsetY);
                    }
                    if (nextView != null) {
                        nextView.setScaleX(1.98f);
                        nextView.setScaleY(1.98f);
                        nextView.setTranslationX(0.66f * offsetX);
                        nextView.setTranslationY(-offsetY);
                    }
                    if (secondNextView != null) {
                        secondNextView.setScaleX(0.99f);
                        secondNextView.setScaleY(0.99f);
                        secondNextView.setTranslationX(offsetX * 0.33f);
                        secondNextView.setTranslationY(-offsetY * 1.025f);
                    }
                }
                // Returning false lets the quick scroller's own touch handling still run.
                return false;
            }
        });
    }

    @Override
    public void noConnection() {
        // On connection loss, the current station's row is marked not playing and the player
        // pauses.
        stationsAdapter.setStationById(exoPlayer.getStation().stationId, false);
        exoPlayer.pauseExoPlayer();
    }

    private void registerDatabaseReciever() {
        // Only broadcasts with a "message" extra reload the list from the database and redraw the
        // rows.
        databaseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d("PlayerFragment", "onReceive: +++++++++receivam brte+++++++++++");

                if (intent.hasExtra("message")) {
                    stationsList.refreshVisibleViews();
                    onStationsFetched(stationsManager.getStationsFromDatabase(), false);
                    stationsAdapter.notifyDataSetChanged();
                }
            }
        };

        // Registered on the application context with each view; onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver((databaseReceiver),
                new IntentFilter("custom-event-name")
        );
    }

    @Override
    public void onClick(int position) {
        // Positions index the adapter's filtered list.
        if (stations == null) {
            return;
        }
        // The position indexes the adapter's filtered list.
        Station item = (Station) stationsAdapter.getItem(position);

        if (exoPlayer.getStation() != null) {
            // Compares ids by value, as the list can hold a fresh copy of the current station.
            if (exoPlayer.getStation().stationId.equals(item.stationId)) {
                // Tapping the current station toggles it: pause if playing, otherwise play. The
                // player's station and the list item both get the new playing flag.
                if (exoPlayer.getStation().isPlaying) {
                    exoPlayer.pause(true);
                    exoPlayer.getStation().isPlaying = false;
                    item.isPlaying = false;
                } else {
                    exoPlayer.play(item, true);
                    item.isPlaying = true;
                }
            } else {
                // A different station clears the old one's flag before the new one starts.
                exoPlayer.getStation().isPlaying = false;
                exoPlayer.play(item, true);
                item.isPlaying = true;
            }
        } else {
            exoPlayer.play(item, true);
            item.isPlaying = true;
        }
        // The adapter is told the selected station, and the list is pushed again so row play
        // states redraw.
        stationsAdapter.setStation(item);
        stationsAdapter.setStationsInternal(stations);
    }
}
