/*
 * Stand-in for the accessor interface Realm's annotation processor generates for HoldingStockItem
 * (see io.realm.Realm): the accessors the model implements.
 */
package io.realm;

public interface com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface {
    void A(String hsMarket);
    void B(String key);
    String C();
    String E();
    String H();
    String P();
    void b(int holdQty);
    void d(String hsCode);
    void e(int holdType);
    void e(String hsName);
    String f();
    String h();
    void h(String hsTradeType);
    void i(String hsCjDate);
    void m(String hsCjTime);
    int n();
    int o();
    String p();
    String q();
    void r(String hsExtra);
    String v();
    void x(String hsCbj);
    String z();
    void z(String hsCjl);
}
