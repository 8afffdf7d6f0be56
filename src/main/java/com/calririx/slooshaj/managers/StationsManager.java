/*
 * Keeps the station list in the default Realm in step with a remote feed fetched through Retrofit.
 * Callers are notified in two ways: direct callbacks on stationsCommunicator or
 * stationManagerDelegate, and a local broadcast named custom-event-name after merges, bulk adds
 * and favorite changes. A download goes through stationsToDatabase, which merges it with the
 * cached rows so favorites and user edits survive, then records the download time and hands the
 * favorites to the delegate. Favorite and user-edited flags are stored as the strings "1" and "0".
 */
package com.calririx.slooshaj.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.annimon.stream.Stream;
import com.calririx.slooshaj.listeners.StationsCommunicator;
import com.calririx.slooshaj.listeners.StationsManagerInterface;
import com.calririx.slooshaj.models.api.Rss;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.network.API;
import com.calririx.slooshaj.network.SlooshajInterface;
import com.calririx.slooshaj.utils.Constants;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StationsManager {

    /**
     * Set while a download is in flight and cleared in both Retrofit callbacks, so a new fetch can
     * start only after the previous one has answered.
     */
    Boolean isFecthingFromNetwork = false;

    /**
     * Optional: calls on stationsCommunicator are guarded by a null check or a caught
     * NullPointerException.
     */
    public StationsCommunicator stationsCommunicator;
    public StationsManagerInterface stationManagerDelegate;
    /**
     * Only its application context is used, for the local broadcast and the shared preferences.
     */
    private Context context;


    public StationsManager(Context context) {
        this.context = context;
    }

    public StationsManager(Context context, StationsCommunicator stationsCommunicator) {
        this.context = context;
        this.stationsCommunicator = stationsCommunicator;
    }

    /**
     * Returns true when the Station table has at least one row; a caught NullPointerException
     * yields false.
     */
    public boolean hasStations() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Station> realmStations = realm.where(Station.class).findAll();
        try {
            return !realmStations.isEmpty();
        } catch (NullPointerException ignored) {
        }
        return false;
    }

    /**
     * Returns detached copies of all stored stations and, when there is at least one, reports them
     * with fromNetwork false; an empty table gives an empty list and no callback.
     */
    public List<Station> getStationsFromDatabase() {
        Realm realm = Realm.getDefaultInstance();
        List<Station> stations = realm.copyFromRealm(realm.where(Station.class).findAll());
        if (stations.size() != 0) {
            if (stationsCommunicator != null)
                stationsCommunicator.onStationsFetched(stations, false);
        }
        return stations;
    }

    /**
     * Same detached query as above, but no listener is notified.
     */
    public List<Station> getStationsFromDatabase(Context context) {
        Realm realm = Realm.getDefaultInstance();
        return realm.copyFromRealm(realm.where(Station.class).findAll());
    }

    /**
     * Favorites are rows whose isFavorite field equals the string "1"; the detached list is also
     * pushed to onFavoriteStationsFetched when a communicator is set.
     */
    public List<Station> getFavoriteStations() {
        Realm realm = Realm.getDefaultInstance();
        List<Station> stations = realm.copyFromRealm(realm.where(Station.class).equalTo("isFavorite", "1").findAll());
        try {
            stationsCommunicator.onFavoriteStationsFetched(stations);
        } catch (NullPointerException ignored) {
        }

        return stations;
    }

    /**
     * Merges a downloaded list: a station with a new id is written, one matching a cached id is
     * written only if the cached row is not user-edited, and a matching station takes over the
     * cached favorite flag. For example, cached ids 1 (favorite, not edited) and 2 (edited) with
     * fresh ids 1, 2 and 3 write 1 with its favorite kept and 3, leaving 2 untouched. Cached rows
     * missing from the feed stay stored.
     */
    private void stationsToDatabase(List<Station> freshStations) {
        // This read also fires onStationsFetched with the cached list before the merge is written.
        List<Station> cachedStations = getStationsFromDatabase();
        List<Station> addStations = new ArrayList<>();
        Boolean isStored = false;

        for (Station freshStation : freshStations
                ) {

            isStored = false;
            for (Station cachedStation : cachedStations
                    ) {
                if (freshStation.stationId.equals(cachedStation.stationId)) {
                    isStored = true;
                    // stations edited by the user keep their stored version
                    if (!cachedStation.isUserEdited()) {
                        addStations.add(freshStation);
                    }
                    // The flag is set after the add, which still counts because addStations holds
                    // the same object.
                    freshStation.setFavorite(cachedStation.isFavorite());
                    // Ids are treated as unique, so the first match ends the inner search.
                    break;
                }
            }
            if (!isStored) {
                addStations.add(freshStation);
            }
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(addStations);
        realm.commitTransaction();
        sendStationsChangedMessage();
    }

    /**
     * Writes the stations as given, replacing rows with matching primary keys, so their favorite
     * and user-edited flags overwrite stored ones; then broadcasts.
     */
    public void addAllStations(List<Station> stations) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(stations);
        realm.commitTransaction();
        sendStationsChangedMessage();
    }

    /**
     * Enqueues the request and returns at once; results arrive on the Retrofit callbacks below.
     */
    private void fetchStationsFromNetwork() {
        if (isFecthingFromNetwork) {
            return;
        }
        isFecthingFromNetwork = true;
        Call<Rss> call = API.slooshaj.radioStations(SlooshajInterface.VERSION, SlooshajInterface.DOWNLOAD);

        call.enqueue(new Callback<Rss>() {
            @Override
            public void onResponse(Call<Rss> call, Response<Rss> response) {
                isFecthingFromNetwork = false;
                Log.d("Fabric", "onResponse: ++++++++++++++rokaaam++++++++++++++");
                // An error status comes without a body, so there are no stations to store.
                if (response.body() == null) {
                    return;
                }
                stationsToDatabase(response.body().channel.items);
                // Stores the time of the last successful download under LAST_DOWNLOAD.
                context.getApplicationContext().getSharedPreferences(Constants.MYPREFS, Context.MODE_PRIVATE).edit().putLong(Constants.LAST_DOWNLOAD, System.currentTimeMillis()).apply();
                // getFavoriteStations also sends the same favorites to stationsCommunicator before
                // the delegate gets them.
                stationManagerDelegate.onStationsFetched(getFavoriteStations());
            }

            @Override
            public void onFailure(Call<Rss> call, Throwable t) {
                // Failure only clears the flag and logs; nothing is stored and no listener is
                // told.
                isFecthingFromNetwork = false;
                Log.e("StationsManager", String.valueOf(t.getMessage()));
            }
        });
    }

    public void refresh() {
        fetchStationsFromNetwork();
    }

    /**
     * With stations cached, favorites are read and reported at once; with an empty table, a
     * download starts and the favorites reach the delegate when it completes.
     */
    public void favoriteStations() {
        if (hasStations()) {
            getFavoriteStations();
        } else {
            fetchStationsFromNetwork();
        }
    }

    /**
     * Copies only the favorite flag from the given station onto the stored row with the same id,
     * and marks that row user-edited with "1" so stationsToDatabase will not overwrite it on later
     * downloads. An unknown id changes nothing, but the broadcast and callback still fire.
     */
    public void favorite(Station station) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Station> results = realm.where(Station.class).equalTo("stationId", station.stationId).findAll();
        if (!results.isEmpty()) {

            Station cachedStation = results.first();
            realm.beginTransaction();
            cachedStation.setFavorite(station.isFavorite());
            cachedStation.setUserEdited("1");
            realm.commitTransaction();
        }
        sendStationsChangedMessage();
        if (stationsCommunicator != null)
            stationsCommunicator.onStationsChanged(getFavoriteStations());
    }

    public void deleteFavorites() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // All matching rows are changed inside one transaction; user-edited flags are left as they
        // are.
        Stream.of(realm.where(Station.class).equalTo("isFavorite", "1").findAll()).forEach(value -> {
            value.setFavorite("0");
        });

        realm.commitTransaction();
        sendStationsChangedMessage();
    }

    /**
     * Returns the managed row rather than a detached copy, so it is tied to this Realm instance; a
     * missing id gives Station.EMPTY.
     */
    public Station stationById(String stationId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Station> results = realm.where(Station.class).equalTo("stationId", stationId).findAll();
        if (results.isEmpty()) {
            return Station.EMPTY;
        } else {
            return results.get(0);
        }
    }

    /**
     * Inserts or replaces one station, then reports either the full list or the favorites through
     * stationsCommunicator, without a broadcast.
     */
    public void addStation(Station station, boolean shouldFetchAllStations) {
        Realm realm = Realm.getDefaultInstance();
        int minStation = 1000;
        int stationInt = 0;

        for (Station val : realm.where(Station.class).findAll()
        ) {
            // Every stored id must parse as an int, or parseInt throws NumberFormatException.
            stationInt = Integer.parseInt(val.stationId);
            if (stationInt < minStation) {
                minStation = stationInt;
            }
        }
        // user-added stations get negative ids below the lowest existing one
        if (minStation >= 0) {

            stationInt = -1;
        } else {
            stationInt = minStation - 1;
        }
        // an edited station keeps its id and replaces the stored one
        if (TextUtils.isEmpty(station.stationId)) {
            station.stationId = Integer.toString(stationInt);
        }

        List<Station> stations = new ArrayList<>();
        stations.add(station);

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(stations);
        realm.commitTransaction();

        // True sends all stored stations to onStationsFetched; false sends the favorites to
        // onFavoriteStationsFetched.
        if (shouldFetchAllStations) {
            getStationsFromDatabase();
        } else {
            getFavoriteStations();
        }
    }

    /**
     * Receivers registered with LocalBroadcastManager for the action custom-event-name get this
     * intent, whose message extra is always "Database filled".
     */
    private void sendStationsChangedMessage() {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("message", "Database filled");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
