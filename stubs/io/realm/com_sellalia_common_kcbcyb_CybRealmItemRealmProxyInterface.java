/*
 * Stand-in for the accessor interface Realm's annotation processor generates for CybRealmItem
 * (see io.realm.Realm): the accessors the model implements.
 */
package io.realm;

public interface com_sellalia_common_kcbcyb_CybRealmItemRealmProxyInterface {
    long A();
    String B();
    void C(String market);
    void D(String zqlb);
    String F();
    String G();
    long I();
    String K();
    long L();
    String M();
    long N();
    String O();
    long Q();
    String R();
    String a();
    void a(long volume);
    void a(String stockCode);
    void b(long prevClose);
    void c(long upperLimit);
    void d(int marketType);
    void e(long amount);
    void f(long closePrice);
    void g(long lowPrice);
    void h(long highPrice);
    long i();
    void i(long openPrice);
    int j();
    void j(String uwv);
    long k();
    void k(String profitText);
    void l(String stockName);
    String m();
    void o(String remark);
    String r();
    String realmGet$primaryKey();
    void realmSet$primaryKey(String primaryKey);
    void s(String cdrProfit);
    void t(String uwText);
    void u(String checkCode);
    String x();
    long y();
    void y(String dispVote);
}
