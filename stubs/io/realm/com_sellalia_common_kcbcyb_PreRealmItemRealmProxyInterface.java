/*
 * Stand-in for the accessor interface Realm's annotation processor generates for PreRealmItem
 * (see io.realm.Realm): the accessors the model implements.
 */
package io.realm;

public interface com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface {
    String realmGet$fundStatus();
    void realmSet$holdStatus(int holdStatus);
    void realmSet$tradeStatus(int tradeStatus);
    void realmSet$fundStatus(String fundStatus);
    String realmGet$checkKey();
    void realmSet$stockStatus(String stockStatus);
    void realmSet$financStatus(String financStatus);
    int realmGet$primaryKey();
    int realmGet$tradeStatus();
    String realmGet$financStatus();
    String realmGet$stockStatus();
    void realmSet$checkKey(String checkKey);
}
