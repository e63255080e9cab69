/*
 * Stand-in for the accessor interface Realm's annotation processor generates for CybRealmItem
 * (see io.realm.Realm): the accessors the model implements.
 */
package io.realm;

public interface com_sellalia_common_kcbcyb_CybRealmItemRealmProxyInterface {
    long realmGet$highPrice();
    String realmGet$zqlb();
    void realmSet$market(String market);
    void realmSet$zqlb(String zqlb);
    String realmGet$uwv();
    String realmGet$market();
    long realmGet$openPrice();
    String realmGet$checkCode();
    long realmGet$lowPrice();
    String realmGet$uwText();
    long realmGet$amount();
    String realmGet$cdrProfit();
    long realmGet$volume();
    String realmGet$stockName();
    String realmGet$stockCode();
    void realmSet$volume(long volume);
    void realmSet$stockCode(String stockCode);
    void realmSet$prevClose(long prevClose);
    void realmSet$upperLimit(long upperLimit);
    void realmSet$marketType(int marketType);
    void realmSet$amount(long amount);
    void realmSet$closePrice(long closePrice);
    void realmSet$lowPrice(long lowPrice);
    void realmSet$highPrice(long highPrice);
    long realmGet$prevClose();
    void realmSet$openPrice(long openPrice);
    int realmGet$marketType();
    void realmSet$uwv(String uwv);
    long realmGet$closePrice();
    void realmSet$profitText(String profitText);
    void realmSet$stockName(String stockName);
    String realmGet$profitText();
    void realmSet$remark(String remark);
    String realmGet$dispVote();
    String realmGet$primaryKey();
    void realmSet$primaryKey(String primaryKey);
    void realmSet$cdrProfit(String cdrProfit);
    void realmSet$uwText(String uwText);
    void realmSet$checkCode(String checkCode);
    String realmGet$remark();
    long realmGet$upperLimit();
    void realmSet$dispVote(String dispVote);
}
