/*
 * Stand-in for the accessor interface Realm's annotation processor generates for KcbRealmItem
 * (see io.realm.Realm): the accessors the model implements.
 */
package io.realm;

public interface com_sellalia_common_kcbcyb_KcbRealmItemRealmProxyInterface {
    long realmGet$closePrice();
    String realmGet$stockCodeExtra();
    String realmGet$uwProfit();
    String realmGet$stockCode();
    void realmSet$stockCode(String stockCode);
    void realmSet$stockCodeExtra(String stockCodeExtra);
    long realmGet$openPrice();
    void realmSet$openPrice(long openPrice);
    String realmGet$cdrText();
    void realmSet$uwProfit(String uwProfit);
    void realmSet$closePrice(long closePrice);
    String realmGet$disVote();
    void realmSet$stockName(String stockName);
    void realmSet$disVote(String disVote);
    String realmGet$primaryKey();
    void realmSet$primaryKey(String primaryKey);
    String realmGet$stockName();
    void realmSet$cdrText(String cdrText);
}
