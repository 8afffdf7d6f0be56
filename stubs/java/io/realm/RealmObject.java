// Stand-in for Realm's io.realm.RealmObject: base class of the models kept in the in-memory Realm store.
package io.realm;

public abstract class RealmObject {
}
