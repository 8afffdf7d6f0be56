/*
 * Serves as both the item element of the station list feed, read by Simple XML, and a Realm record
 * keyed by the station id string. Feed flags stay as "1"/"0" strings, so the boolean constructor
 * and isUserEdited convert between the two forms, while isFavorite and the setters pass the raw
 * string through. Equality rests on the id alone, and SortByName orders stations by title.
 */
package com.calririx.slooshaj.models.presentation;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Comparator;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "item")
public class Station extends RealmObject {

    /**
     * Shared placeholder with id "-1", empty texts and both flags "0".
     */
    public final static Station EMPTY;

    static {
        EMPTY = new Station();
    }

    /**
     * Required in the feed and the Realm primary key; "-1" marks the empty placeholder.
     */
    @PrimaryKey
    @Element(name = "id")
    public String stationId;

    @Element(name = "title", required = false)
    public String title;

    @Element(name = "description", required = false)
    public String description;

    @Element(name = "vrsta", required = false)
    public String vrsta;

    @Element(name = "link1", required = false)
    public String link1;

    @Element(name = "link2", required = false)
    public String link2;

    @Element(name = "link3", required = false)
    public String link3;

    @Element(name = "bitRate", required = false)
    private String bitrate;

    @Element(name = "fav", required = false)
    private String isFavorite;

    @Element(name = "pubDate", required = false)
    private String pubDate;

    @Element(name = "user", required = false)
    private String userEdited;

    /**
     * Carries no XML annotation, so parsing the feed leaves it at the value the constructor set.
     */
    public boolean isPlaying;

    public Station() {
        stationId = "-1";

        title = "";
        description = "";
        vrsta = "";

        link1 = "";
        link2 = "";
        link3 = "";

        bitrate = "";

        // Flags are stored as "1"/"0" strings, as delivered by the feed
        userEdited = "0";
        isFavorite = "0";
        isPlaying = false;
    }

    public Station(long stationId,
                   String title,
                   String description,
                   String vrsta,
                   String link1,
                   String link2,
                   String link3,
                   String bitrate,
                   boolean isUserEdited,
                   boolean isFavorite) {
        // The long id becomes its decimal string, so 42 is stored as "42" and matches an id read
        // from the feed as text.
        this.stationId = Long.toString(stationId);
        this.title = title;
        this.description = description;
        this.vrsta = vrsta;

        this.link1 = link1;
        this.link2 = link2;
        this.link3 = link3;

        this.bitrate = bitrate;

        // A true flag is stored as "1" and a false one as "0", the same form the feed delivers.
        this.userEdited = isUserEdited ? "1" : "0";
        this.isFavorite = isFavorite ? "1" : "0";

        isPlaying = false;
    }

    @Override
    public boolean equals(Object obj) {
        // Two stations are equal when their id strings match, whatever their titles or links.
        Station otherStation = (Station) obj;

        return stationId.equals(otherStation.stationId);
    }

    public static class SortByName implements Comparator<Station> {
        @Override
        public int compare(Station station1, Station station2) {
            // Uses case-sensitive String.compareTo, so "Zeta" sorts before "alpha" because
            // uppercase letters have lower code points.
            return station1.title.compareTo(station2.title);
        }
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public boolean isUserEdited() {
        // Only the exact string "1" counts as true; "true" or "01" give false.
        return userEdited.equals("1");
    }

    /**
     * Takes the raw string, so a caller must pass "1" for the flag to read as set.
     */
    public void setUserEdited(String userEdited) {
        this.userEdited = userEdited;
    }

    /**
     * Returns the stored "1"/"0" string itself, not a boolean.
     */
    public String isFavorite() {
        return isFavorite;
    }

    public void setFavorite(String favorite) {
        isFavorite = favorite;
    }
}
