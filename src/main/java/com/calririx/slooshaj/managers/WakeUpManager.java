/*
 * Loads and saves the WakeUp record through one Realm instance opened in the constructor and kept
 * for the manager's lifetime, so the manager must stay on the thread that created it.
 */
package com.calririx.slooshaj.managers;

import com.calririx.slooshaj.models.presentation.WakeUp;

import io.realm.Realm;
import io.realm.RealmResults;

public class WakeUpManager {

    private final Realm realm;

    public WakeUpManager() {
        this.realm = Realm.getDefaultInstance();
    }

    /**
     * Returns a detached copy of the first stored WakeUp, or WakeUp.EMPTY when none is stored.
     */
    public WakeUp load() {
        RealmResults<WakeUp> wakeUps = realm.where(WakeUp.class).findAll();
        if (wakeUps.isEmpty()) {
            return WakeUp.EMPTY;
        } else {
            return realm.copyFromRealm(wakeUps.first());
        }
    }

    public void save(WakeUp wakeUp) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(wakeUp);
        realm.commitTransaction();
    }
}
