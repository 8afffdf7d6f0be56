/*
 * Holds buffer, wifi and mobile byte-count-free long values plus a flag for mobile use, stored as
 * a Realm object with an int primary key; EMPTY is a shared instance with every value zero and
 * mobile use off.
 */
package com.calririx.slooshaj.models.presentation;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Bandwidth extends RealmObject {

    public final static Bandwidth EMPTY = new Bandwidth();

    @PrimaryKey
    private int id;

    private long buffer;
    private long wifi;
    private long mobile;
    private boolean useMobile;

    /**
     * Each instance from this constructor gets primary key 1, so all such instances address the
     * same stored Realm record.
     */
    public Bandwidth() {
        id = 1;

        buffer = 0;
        wifi = 0;
        mobile = 0;
        useMobile = false;
    }

    public Bandwidth(long buffer, long wifi, long mobile, boolean useMobile) {
        this.buffer = buffer;
        this.wifi = wifi;
        this.mobile = mobile;
        this.useMobile = useMobile;
    }

    public long getBuffer() {
        return buffer;
    }

    public void setBuffer(long buffer) {
        this.buffer = buffer;
    }

    public long getWifi() {
        return wifi;
    }

    public void setWifi(long wifi) {
        this.wifi = wifi;
    }

    public long getMobile() {
        return mobile;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

    public boolean isUseMobile() {
        return useMobile;
    }

    public void setUseMobile(boolean useMobile) {
        this.useMobile = useMobile;
    }
}
