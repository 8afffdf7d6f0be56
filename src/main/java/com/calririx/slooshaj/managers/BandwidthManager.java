/*
 * Persists and reads a single Bandwidth record in the default Realm, opening and closing a Realm
 * instance inside each call so the manager holds no database state. Writes use
 * copyToRealmOrUpdate, so a model whose primary key is already stored replaces that row. Reads
 * return a detached copy or Bandwidth.EMPTY.
 */
package com.calririx.slooshaj.managers;

import com.calririx.slooshaj.models.presentation.Bandwidth;

import io.realm.Realm;

public class BandwidthManager {

    public BandwidthManager() {
    }

    public void save(Bandwidth model) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            realm.copyToRealmOrUpdate(model);
            realm.commitTransaction();
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }

    /**
     * Only the first stored Bandwidth is read; copyFromRealm detaches it so it stays usable after
     * the close in finally.
     */
    public Bandwidth load() {
        Realm realm = Realm.getDefaultInstance();
        try {
            if (realm.where(Bandwidth.class).findFirst() != null) {
                return realm.copyFromRealm(realm.where(Bandwidth.class).findFirst());
            } else {
                return Bandwidth.EMPTY;
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Overwrites the stored record with a zeroed model and returns that model; a failed write is
     * cancelled and the exception rethrown.
     */
    public Bandwidth reset() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Bandwidth model = new Bandwidth();

        model.setBuffer(0);
        model.setWifi(0);
        model.setMobile(0);

        try {
            realm.copyToRealmOrUpdate(model);
            realm.commitTransaction();
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
        return model;
    }
}
