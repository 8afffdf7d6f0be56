/*
 * Stores radio stations and user favorites in one SQLite database with two tables of nearly the
 * same shape, favorites keyed by the name in "favorite" and radio_stations keyed by the name in
 * "radio_station". A caller builds the adapter, calls open() to fill the public db handle, then
 * uses the insert, remove, update and query methods, which all work through that handle, and
 * finally calls close(). Apart from removeFavorite(long) and getTotalRadioStations, which reopen
 * the handle themselves, the methods expect open() to have run. The nested helper creates both
 * tables on first use and drops and recreates them when the version rises. Station inserts also
 * record a LAST_UPDATE timestamp string in the default shared preferences.
 */
package com.calririx.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ParseException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calririx.slooshaj.Glog;
import com.calririx.slooshaj.RadioStation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DBAdapter {

    private static final String DATABASE_NAME = "slooshaj.db";
    /**
     * Raising this number makes the helper run onUpgrade on the next open, which drops both tables
     * and all their rows before recreating them.
     */
    private static final int DATABASE_VERSION = 9;

    private static final String FAV_DATABASE_TABLE = "favorites";
    public static final String FAV_KEY_ID = "_id";
    /**
     * The *_COLUMN indexes follow the projection order of getAllFavoriteItemsCursor (id, name,
     * creation_date, tip, ...), not the table's own column order, where creation_date comes last;
     * they hold only for cursors built with that projection.
     */
    public static final int FAV_KEY_ID_COLUMN = 0;

    public static final String FAV_KEY_FAVORITE = "favorite";
    public static final int FAV_KEY_FAVORITE_COLUMN = 1;

    public static final String FAV_KEY_CREATION_DATE = "creation_date";
    public static final int FAV_KEY_CREATION_DATE_COLUMN = 2;

    public static final String FAV_KEY_TIP = "tip";
    public static final int FAV_KEY_TIP_COLUMN = 3;

    public static final String FAV_KEY_BITRATE = "bitrate";
    public static final int FAV_KEY_BITRATE_COLUMN = 4;

    public static final String FAV_KEY_URL_1 = "url1";
    public static final int FAV_KEY_URL_1_COLUMN = 5;

    public static final String FAV_KEY_URL_2 = "url2";
    public static final int FAV_KEY_URL_2_COLUMN = 6;

    public static final String FAV_KEY_URL_3 = "url3";
    public static final int FAV_KEY_URL_3_COLUMN = 7;

    /////////////////////////////////

    private static final String RS_DATABASE_TABLE = "radio_stations";
    public static final String RS_KEY_ID = "_id";
    /**
     * As with the favorites indexes, these match the projection of getAllRadioStationsItemsCursor,
     * which puts creation_date at 2 and isfavorit at 8.
     */
    public static final int RS_KEY_ID_COLUMN = 0;

    public static final String RS_KEY_RADIO_STATION_NAME = "radio_station";
    public static final int RS_KEY_RADIO_STATION_COLUMN = 1;

    public static final String RS_KEY_CREATION_DATE = "creation_date";
    public static final int RS_KEY_CREATION_DATE_COLUMN = 2;

    public static final String RS_KEY_TIP = "tip";
    public static final int RS_KEY_TIP_COLUMN = 3;

    public static final String RS_KEY_BITRATE = "bitrate";
    public static final int RS_KEY_BITRATE_COLUMN = 4;

    public static final String RS_KEY_URL_1 = "url1";
    public static final int RS_KEY_URL_1_COLUMN = 5;

    public static final String RS_KEY_URL_2 = "url2";
    public static final int RS_KEY_URL_2_COLUMN = 6;

    public static final String RS_KEY_URL_3 = "url3";
    public static final int RS_KEY_URL_3_COLUMN = 7;

    public static final String RS_KEY_ISFAVORIT = "isfavorit";
    public static final int RS_KEY_ISFAVORIT_COLUMN = 8;

    /////////////////////////////////

    private final Context context;
    private DBOpenHelper dbHelper;
    /**
     * Stays null until open() runs; the reopen checks in removeFavorite(long) and
     * getTotalRadioStations rely on that.
     */
    public SQLiteDatabase db;

    public DBAdapter(Context _context) {

        this.context = _context;
        dbHelper = new DBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * If a writable database cannot be obtained, the error is logged and a read-only handle is
     * used, so later inserts, updates and deletes can fail while queries still work.
     */
    public void open() throws SQLiteException {

        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            Glog.e("DBAdapter", "" + ex.getMessage());
            db = dbHelper.getReadableDatabase();
        }

    }

    public void close() {

        if (db != null && db.isOpen()) {
            db.close();
        }

    }

    /**
     * Deletes every favorite row carrying this station's name, then inserts one fresh row only
     * when checked is true, so a name appears at most once after the call. It returns the new row
     * id, or -1 when the insert fails, when checked; it returns 1 when unchecked, whether or not a
     * row was deleted. For example, unchecking "Jazz" deletes its row and gives 1, and checking it
     * again adds a new row with a new _id.
     */
    public long insertRemoveFavorite(RadioStation rs, boolean checked) {

        if (rs == null) return -1;

        removeFavorite(rs.getName());

        if (checked) {

            ContentValues newFavoriteValues = new ContentValues();

            // The insert puts no creation_date value, so that column stays null for rows added
            // here.
            newFavoriteValues.put(FAV_KEY_FAVORITE, rs.getName());
            newFavoriteValues.put(FAV_KEY_TIP, rs.getType());
            newFavoriteValues.put(FAV_KEY_BITRATE, rs.getBitRate());
            newFavoriteValues.put(FAV_KEY_URL_1, rs.getLink1());
            newFavoriteValues.put(FAV_KEY_URL_2, rs.getLink2());
            newFavoriteValues.put(FAV_KEY_URL_3, rs.getLink3());

            return db.insert(FAV_DATABASE_TABLE, null, newFavoriteValues);

        } else {

            return 1;

        }

    }

    /**
     * Returns false when the handle is closed or when the table had no rows to delete, and true
     * only if at least one station row was removed.
     */
    public boolean removeStations(){

        return db.isOpen() && db.delete(RS_DATABASE_TABLE, null, null) > 0;

    }

    /**
     * Replaces any station rows with the same name by a single new row, storing checked as
     * isfavorit 1 or 0. Unlike the favorites variant, it returns 1 or -1 instead of the row id,
     * and it inserts a row even when checked is false.
     */
    public long insertRemoveRadioStation(RadioStation rs, boolean checked) {

        if (rs == null) return -1;

        removeRadioStation(rs.getName());

            ContentValues newRadioStationValues = new ContentValues();

            newRadioStationValues.put(RS_KEY_RADIO_STATION_NAME, rs.getName());
            newRadioStationValues.put(RS_KEY_TIP, rs.getType());
            newRadioStationValues.put(RS_KEY_BITRATE, rs.getBitRate());
            newRadioStationValues.put(RS_KEY_URL_1, rs.getLink1());
            newRadioStationValues.put(RS_KEY_URL_2, rs.getLink2());
            newRadioStationValues.put(RS_KEY_URL_3, rs.getLink3());

        if (checked)
            newRadioStationValues.put(RS_KEY_ISFAVORIT, 1);
        else
            newRadioStationValues.put(RS_KEY_ISFAVORIT, 0);

            // The LAST_UPDATE preference is written before the insert, so it changes even when the
            // insert then fails. commit() writes it synchronously.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            String dateObj = curFormater.format(new java.util.Date());
            editor.putString("LAST_UPDATE", dateObj);

            editor.commit();

            // SQLiteDatabase.insert returns -1 on failure, so any row id of 0 or more maps to 1.
            if (db.insert(RS_DATABASE_TABLE, null, newRadioStationValues) > -1) return 1;
            return -1;

    }

    /**
     * This is the only remove method that reopens the handle when it is null or closed. The id is
     * concatenated into the WHERE clause, so only a numeric id can reach it.
     */
    public boolean removeFavorite(long _rowIndex) {

        if (db == null) open();
        if (!db.isOpen()) open();
        return db.delete(FAV_DATABASE_TABLE, FAV_KEY_ID + "=" + _rowIndex, null) > 0;

    }

    public boolean removeRadioStation(long _rowIndex) {

        return db.delete(RS_DATABASE_TABLE, RS_KEY_ID + "=" + _rowIndex, null) > 0;

    }

    public boolean removeAllFavorites() {

        return db.delete(FAV_DATABASE_TABLE, null, null) > 0;

    }

    public boolean removeAllRadioStations() {

        return db.delete(RS_DATABASE_TABLE, null, null) > 0;

    }

    /**
     * Counts the rows by fetching every _id and reading the cursor count. The RS and FAV id names
     * are both "_id", so FAV_KEY_ID selects the right column here.
     */
    public int getTotalRadioStations() {

        if (db == null) open();
        if (!db.isOpen()) open();

        Cursor totalRadioStations = db.query(RS_DATABASE_TABLE, new String[]{FAV_KEY_ID,}, null,
                null, null, null, null);

        int t = totalRadioStations.getCount();
        totalRadioStations.close();

        return t;

    }

    /**
     * String.valueOf turns a null name into the text "null", so a null argument deletes only rows
     * literally named "null" and does not throw.
     */
    public boolean removeFavorite(String _name) {

        return db.delete(FAV_DATABASE_TABLE, FAV_KEY_FAVORITE + "=?",
                new String[]{String.valueOf(_name)}) > 0;

    }

    public boolean removeRadioStation(String _name) {

        return db.delete(RS_DATABASE_TABLE, RS_KEY_RADIO_STATION_NAME + "=?",
                new String[]{String.valueOf(_name)}) > 0;

    }

    /**
     * Returns true when at least one row with this _id was renamed, and false when the id does not
     * exist.
     */
    public boolean updateFavoriteName(long _rowIndex, String _favorite_name) {

        ContentValues newValue = new ContentValues();

        newValue.put(FAV_KEY_FAVORITE, _favorite_name);

        return db.update(FAV_DATABASE_TABLE, newValue, FAV_KEY_ID + "=" + _rowIndex, null) > 0;

    }

    /**
     * Matches the row by station name and rewrites only type, bitrate and the three URLs; the name
     * and creation_date keep their values. It returns false if no favorite has that name.
     */
    public boolean updateFavorite(RadioStation rs) {

        ContentValues newValue = new ContentValues();

        newValue.put(FAV_KEY_TIP, rs.getType());
        newValue.put(FAV_KEY_BITRATE, rs.getBitRate());
        newValue.put(FAV_KEY_URL_1, rs.getLink1());
        newValue.put(FAV_KEY_URL_2, rs.getLink2());
        newValue.put(FAV_KEY_URL_3, rs.getLink3());

        return db.update(FAV_DATABASE_TABLE, newValue, FAV_KEY_FAVORITE + "=?",
                new String[]{String.valueOf(rs.getName())}) > 0;

    }

    public boolean updateRadioStationName(long _rowIndex, String _favorite_name) {

        ContentValues newValue = new ContentValues();

        newValue.put(RS_KEY_RADIO_STATION_NAME, _favorite_name);

        return db.update(RS_DATABASE_TABLE, newValue, RS_KEY_ID + "=" + _rowIndex, null) > 0;

    }

    /**
     * The returned cursor is sorted by name A to Z, and the caller must close it.
     */
    public Cursor getAllFavoriteItemsCursor() {

        return db.query(FAV_DATABASE_TABLE, new String[]{FAV_KEY_ID,
                        FAV_KEY_FAVORITE, FAV_KEY_CREATION_DATE, FAV_KEY_TIP, FAV_KEY_BITRATE, FAV_KEY_URL_1,
                        FAV_KEY_URL_2, FAV_KEY_URL_3}, null, null, null, null,
                FAV_KEY_FAVORITE + " ASC");

    }

    public Cursor getAllRadioStationsItemsCursor() {

        return db.query(RS_DATABASE_TABLE, new String[]{RS_KEY_ID,
                        RS_KEY_RADIO_STATION_NAME, RS_KEY_CREATION_DATE, RS_KEY_TIP, RS_KEY_BITRATE, RS_KEY_URL_1,
                        RS_KEY_URL_2, RS_KEY_URL_3, RS_KEY_ISFAVORIT}, null, null, null, null,
                RS_KEY_RADIO_STATION_NAME + " ASC");

    }

    /**
     * Dodaje kolonu isfavorit ako je tabela radio_stations nema.
     */
    public boolean checkFavoritPolje(){

        String alter = "";

        try {
            // Selecting isfavorit throws when the column does not exist, and that exception alone
            // triggers the ALTER TABLE. Tables built by RS_DATABASE_CREATE already have the
            // column, so the query succeeds for them and nothing changes.
            Cursor serviceCursor = db.query(RS_DATABASE_TABLE,
                    new String[]{RS_KEY_ISFAVORIT},
                    null,
                    null,
                    null,
                    null,
                    null);
            serviceCursor.close();
        }catch (Exception e){
            alter = "alter table radio_stations ADD COLUMN isfavorit integer null;";

            if(db != null) db.execSQL(alter);
        }

        // The result is true whether the column already existed or was just added; an exception
        // from the ALTER TABLE itself propagates instead.
        return true;
    }

    /**
     * Vraca kursor na preddefinisanu radio stanicu 'Balkan'.
     */
    public Cursor getPredefinedRadioStationsItemsCursor() {

        // The filter is a fixed SQL literal rather than a bound argument, so this cursor holds
        // only rows whose name is exactly Balkan.
        return db.query(RS_DATABASE_TABLE, new String[]{RS_KEY_ID,
                        RS_KEY_RADIO_STATION_NAME, RS_KEY_CREATION_DATE, RS_KEY_TIP, RS_KEY_BITRATE, RS_KEY_URL_1,
                        RS_KEY_URL_2, RS_KEY_URL_3, RS_KEY_ISFAVORIT}, RS_KEY_RADIO_STATION_NAME + " = 'Balkan'", null, null, null,
                RS_KEY_RADIO_STATION_NAME + " ASC");


    }

    /**
     * The cursor comes back already on its first row. Its projection leaves out creation_date, so
     * positions differ from the FAV_*_COLUMN constants: here tip is at 2 and url3 at 6. The
     * SQLException thrown when no row matches is an unchecked android.database exception, and the
     * caller must close the returned cursor.
     */
    public Cursor setCursorToFavoriteItem(long _rowIndex) throws SQLException {

        Cursor result = db.query(true, FAV_DATABASE_TABLE, new String[]{FAV_KEY_ID,
                        FAV_KEY_FAVORITE, FAV_KEY_TIP, FAV_KEY_BITRATE, FAV_KEY_URL_1, FAV_KEY_URL_2, 
                        FAV_KEY_URL_3},
                FAV_KEY_ID + "=" + _rowIndex, null, null, null, null, null);


        if ((result.getCount() == 0) || !result.moveToFirst()) {

            result.close();
            throw new SQLException("No favorite items found for row: "
                    + _rowIndex);

        }

        return result;

    }

    /**
     * The cursor comes back already on its first row. Its projection also skips creation_date, so
     * isfavorit sits at 7 here rather than at RS_KEY_ISFAVORIT_COLUMN (8), and tip at 2 rather
     * than 3. A missing id throws SQLException, and the caller closes the cursor on success.
     */
    public Cursor setCursorToRadioStationItem(long _rowIndex) throws SQLException {

        Cursor result = db.query(true, RS_DATABASE_TABLE, new String[]{RS_KEY_ID,
                        RS_KEY_RADIO_STATION_NAME, RS_KEY_TIP, RS_KEY_BITRATE, RS_KEY_URL_1, RS_KEY_URL_2, 
                        RS_KEY_URL_3, RS_KEY_ISFAVORIT},
                RS_KEY_ID + "=" + _rowIndex, null, null, null, null, null);


        if ((result.getCount() == 0) || !result.moveToFirst()) {

            result.close();
            throw new SQLException("No radio station items found for row: "
                    + _rowIndex);

        }

        return result;

    }
    
    /**
     * Reads the favorites table, not radio_stations, and returns a cursor on its first row with
     * url1, url2 and url3 at indexes 0, 1 and 2. It throws SQLException when no favorite has that
     * name.
     */
    public Cursor getRadioStationByName(String stationName) {
    
       Cursor result = db.rawQuery("select url1, url2, url3 from favorites where favorite = ?;",
               new String[]{String.valueOf(stationName)});

        if ((result.getCount() == 0) || !result.moveToFirst()) {

            result.close();
            throw new SQLException("No favorite items found for station name: " + stationName);

        }

        return result;

    }

    public String getFavoriteItem(long _rowIndex) throws SQLException {

        Cursor result = db.query(true, FAV_DATABASE_TABLE, new String[]{FAV_KEY_ID,
                        FAV_KEY_FAVORITE}, FAV_KEY_ID + "=" + _rowIndex, null,
                null, null, null, null);

        if ((result.getCount() == 0) || !result.moveToFirst()) {

            result.close();
            throw new SQLException("No favorite item found for row: "
                    + _rowIndex);

        }

        // Index 1 is the name, because the projection is only _id followed by name.
        String favorite = result.getString(1);
        result.close();

        return favorite;

    }

    public String getRadioStationItem(long _rowIndex) throws SQLException {

        Cursor result = db.query(true, RS_DATABASE_TABLE, new String[]{RS_KEY_ID,
                        RS_KEY_RADIO_STATION_NAME}, RS_KEY_ID + "=" + _rowIndex, null,
                null, null, null, null);

        if ((result.getCount() == 0) || !result.moveToFirst()) {

            result.close();
            throw new SQLException("No radio station item found for row: "
                    + _rowIndex);

        }

        String radioStation = result.getString(1);
        result.close();

        return radioStation;

    }

    /**
     * Unlike the id-based version, a missing name gives an empty string instead of an exception,
     * so the call works as an existence check: it returns the given name when a row has it, and ""
     * otherwise.
     */
    public String getFavoriteItem(String _favorite_name) throws SQLException {

        Cursor result = db.query(true, FAV_DATABASE_TABLE, new String[]{FAV_KEY_ID,
                        FAV_KEY_FAVORITE}, FAV_KEY_FAVORITE + "=?",
                new String[]{String.valueOf(_favorite_name)}, null, null, null, null);

        String favorite;

        if ((result.getCount() == 0) || !result.moveToFirst()) {

            favorite = "";

        } else {

            favorite = result.getString(1);

        }

        result.close();
        return favorite;

    }

    /**
     * Follows the same rule as getFavoriteItem(String): it returns "" when no station has this
     * name.
     */
    public String getRadioStationItem(String _radio_station_name) throws SQLException {

        Cursor result = db.query(true, RS_DATABASE_TABLE, new String[]{RS_KEY_ID,
                        RS_KEY_RADIO_STATION_NAME}, RS_KEY_RADIO_STATION_NAME + "=?",
                new String[]{String.valueOf(_radio_station_name)}, null, null, null, null);

        String radioStation;

        if ((result.getCount() == 0) || !result.moveToFirst()) {

            radioStation = "";

        } else {

            radioStation = result.getString(1);

        }

        result.close();
        return radioStation;

    }

    /**
     * This reads creation_date from at most one row (limit "1") of radio_stations, with no
     * ordering. It returns null when the table is empty, or the value is unset or does not parse as
     * yyyy-MM-dd hh:mm:ss.
     */
    public Date getLastUpdate(){
        Date date = null;
        Cursor radioStationsCursor = db.query(RS_DATABASE_TABLE, new
                String[]{RS_KEY_CREATION_DATE}, null, null, null, null, null, "1");
        int totalRows = radioStationsCursor.getCount();
        // On an empty table moveToFirst returns false and leaves the cursor unpositioned; the
        // totalRows check on the next condition keeps the column from being read in that case.
        radioStationsCursor.moveToFirst();
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // Only creation_date is projected, so getColumnIndex resolves to 0.
        if (totalRows > 0 && !radioStationsCursor.isNull(
                radioStationsCursor.getColumnIndex(RS_KEY_CREATION_DATE))) {
            try {
                date = curFormater.parse(radioStationsCursor.getString(
                        radioStationsCursor.getColumnIndex(RS_KEY_CREATION_DATE)));
            } catch (ParseException e) {
                radioStationsCursor.close();
                e.printStackTrace();
            }catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        radioStationsCursor.close();
        return date;
    }

    /**
     * SQLiteOpenHelper calls onCreate when the database file has no tables yet, and onUpgrade when
     * the stored version is lower than DATABASE_VERSION.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {

        /**
         * creation_date is declared last here even though the index constants place it at position
         * 2, which is why those constants match only explicit projections.
         */
        private static final String FAV_DATABASE_CREATE =
                "create table " + FAV_DATABASE_TABLE + " (" + FAV_KEY_ID
                        + " integer primary key autoincrement, "
                        + FAV_KEY_FAVORITE + " text not null, " + FAV_KEY_TIP
                        + " varchar(10) null, " + FAV_KEY_BITRATE + " varchar(10) null, " + FAV_KEY_URL_1
                        + " varchar(128) null, " + FAV_KEY_URL_2 + " varchar(128) null, " + FAV_KEY_URL_3
                        + " varchar(128) null, "
                        + FAV_KEY_CREATION_DATE + " long);";

        /////////////////////////////////////////

        private static final String RS_DATABASE_CREATE =
                "create table " + RS_DATABASE_TABLE + " (" + RS_KEY_ID
                        + " integer primary key autoincrement, "
                        + RS_KEY_RADIO_STATION_NAME + " text not null, " + RS_KEY_TIP
                        + " varchar(10) null, " + RS_KEY_BITRATE + " varchar(10) null, " + RS_KEY_URL_1
                        + " varchar(128) null, " + RS_KEY_URL_2 + " varchar(128) null, " + RS_KEY_URL_3
                        + " varchar(128) null, "
                        + RS_KEY_ISFAVORIT + " integer null, "
                        + RS_KEY_CREATION_DATE + " long);";

        ////////////////////////////////////////

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {

            super(context, name, factory, version);

        }

        @Override
        public void onCreate(SQLiteDatabase _db) {

            // Each statement is a plain CREATE TABLE, so running onCreate on a database that
            // already has these tables would fail; onUpgrade drops them first for that reason.
            _db.execSQL(FAV_DATABASE_CREATE);
            _db.execSQL(RS_DATABASE_CREATE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {

            Log.w("DBAdapter", "Upgrading from version " + _oldVersion + " to "
                    + _newVersion + ", which will destroy all old data");

            // Both tables are dropped on any upgrade, so favorites are lost together with the
            // station list.
            _db.execSQL("DROP TABLE IF EXISTS " + RS_DATABASE_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + FAV_DATABASE_TABLE);
            onCreate(_db);

        }

    }

}
