/*
 * Stand-in for Realm's RealmChangeListener (see io.realm.Realm).
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
