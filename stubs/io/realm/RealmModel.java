/*
 * Stand-in for Realm's RealmModel (see io.realm.Realm).
 */
package io.realm;

public interface RealmModel {
}
