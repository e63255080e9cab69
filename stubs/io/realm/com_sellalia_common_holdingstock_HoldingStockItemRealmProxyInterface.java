/*
 * Stand-in for the accessor interface Realm's annotation processor generates for HoldingStockItem
 * (see io.realm.Realm): the accessors the model implements.
 */
package io.realm;

public interface com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface {
    void realmSet$hsMarket(String hsMarket);
    void realmSet$key(String key);
    String realmGet$hsCjDate();
    String realmGet$hsCode();
    String realmGet$hsCjTime();
    String realmGet$key();
    void realmSet$holdQty(int holdQty);
    void realmSet$hsCode(String hsCode);
    void realmSet$holdType(int holdType);
    void realmSet$hsName(String hsName);
    String realmGet$hsExtra();
    String realmGet$hsCjl();
    void realmSet$hsTradeType(String hsTradeType);
    void realmSet$hsCjDate(String hsCjDate);
    void realmSet$hsCjTime(String hsCjTime);
    int realmGet$holdQty();
    int realmGet$holdType();
    String realmGet$hsMarket();
    String realmGet$hsTradeType();
    void realmSet$hsExtra(String hsExtra);
    String realmGet$hsCbj();
    void realmSet$hsCbj(String hsCbj);
    String realmGet$hsName();
    void realmSet$hsCjl(String hsCjl);
}
