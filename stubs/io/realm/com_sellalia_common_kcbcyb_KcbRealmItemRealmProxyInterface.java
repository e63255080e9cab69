/*
 * Stand-in for the accessor interface Realm's annotation processor generates for KcbRealmItem
 * (see io.realm.Realm): the accessors the model implements.
 */
package io.realm;

public interface com_sellalia_common_kcbcyb_KcbRealmItemRealmProxyInterface {
    long D();
    String J();
    String T();
    String a();
    void a(String stockCode);
    void b(String stockCodeExtra);
    long d();
    void d(long openPrice);
    String e();
    void f(String uwProfit);
    void j(long closePrice);
    String l();
    void n(String stockName);
    void q(String disVote);
    String realmGet$primaryKey();
    void realmSet$primaryKey(String primaryKey);
    String w();
    void w(String cdrText);
}
