/*
 * Stand-in for the accessor interface Realm's annotation processor generates for PreRealmItem
 * (see io.realm.Realm): the accessors the model implements.
 */
package io.realm;

public interface com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface {
    String S();
    void a(int holdStatus);
    void c(int tradeStatus);
    void c(String fundStatus);
    String g();
    void g(String stockStatus);
    void p(String financStatus);
    int realmGet$primaryKey();
    int s();
    String t();
    String u();
    void v(String checkKey);
}
