/*
 * Fetches Kcb stock data with Hq39Presenter, caches each item as a KcbRealmItem, and tags the
 * matching names in the stock dictionary. fetchKcbInfo depends on the isKCB_CYBGG flag and drops
 * responses that are null, have a status other than 1, or carry no items. cacheKcbInfos writes the
 * rows in an async transaction; after commit it stores the sha1 under "kcb_sha1" and hands the
 * same items to mergeKcbToStockSql. queryKcbItem reads one row back synchronously as a plain
 * KcbCybItem.
 */
package com.sellalia.common.kcbcyb;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockDictRealmItem;
import com.sellalia.common.hq.presenter.Hq39Presenter;
import com.sellalia.common.hq.viewipl.IRespView;
import com.sellalia.manager.StockDictManager;
import com.sellalia.utils.L;
import com.sellalia.utils.PinyinUtils;
import com.sellalia.utils.SPUtils;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Arrays;
import java.util.List;

/**
 * 描述: 将查询到的科创板信息缓存
 */
public class KcbSqlManager {
    private static final String logTag = KcbSqlManager.class.getSimpleName();
    private static KcbSqlManager instance;

    private KcbSqlManager() {

    }

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static KcbSqlManager getInstance() {
        if (instance == null) {
            instance = new KcbSqlManager();
        }
        return instance;
    }

    public void fetchKcbInfo() {
        if (!QlMobileApp.getInstance().isKCB_CYBGG) {
            return;
        }
        // Only a response with status 1 and at least one item reaches cacheKcbInfos; other
        // responses return without writing anything.
        presenter = new Hq39Presenter((IRespView<KcbCybResp>) resp -> {
            if (resp == null || resp.status != 1) {
                return;
            }
            if (resp.items.isEmpty()) {
                return;
            }
            cacheKcbInfos(resp);
        }, null);
        presenter.init();
        presenter.request((byte) 1, 1);
    }

    private Hq39Presenter presenter;

    private void cacheKcbInfos(KcbCybResp resp) {
        try {
            // Releasing before getDefaultInstance means the presenter is freed even if opening the
            // Realm throws into the catch below.
            presenter.release();
            final Realm realm = Realm.getDefaultInstance();
            // The lambda runs on a Realm background thread with its own Realm, and the outer realm
            // is closed in the callback that follows.
            realm.executeTransactionAsync(realmInstance -> {
                for (KcbCybItem kcbCybItem : resp.items) {
                    KcbRealmItem realmItem = new KcbRealmItem();
                    // Keyed by code, as CybSqlManager keys its rows, so a later list updates the
                    // code's row wherever the code stands in it.
                    realmItem.realmSet$primaryKey(kcbCybItem.stockCode);
                    realmItem.realmSet$stockCode(kcbCybItem.stockCode);
                    realmItem.realmSet$openPrice(kcbCybItem.openPrice);
                    realmItem.realmSet$closePrice(kcbCybItem.closePrice);
                    realmItem.realmSet$stockName(kcbCybItem.stockName);
                    realmItem.realmSet$uwProfit(kcbCybItem.uwProfit);
                    realmItem.realmSet$disVote(kcbCybItem.disVote);
                    realmItem.realmSet$cdrText(kcbCybItem.cdrText);
                    realmItem.realmSet$stockCodeExtra(kcbCybItem.uwv);
                    L.d("cacheKcb:" + realmItem.realmGet$stockCode() + ", UProfit:" + realmItem.realmGet$uwProfit() + ", DisVote:" + realmItem.realmGet$disVote());

                    // Replaces the row of a code that is already stored, so a refetch refreshes
                    // the rows, and a repeated code in one list keeps its last item.
                    realmInstance.copyToRealmOrUpdate(realmItem);
                }
            }, () -> {
                L.i(logTag, "onSuccess--->");
                SPUtils.getInstance(QlMobileApp.getInstance().getContext()).putString("kcb_sha1", resp.sha1);
                // The merge starts only after commit, and it receives the same item list that was
                // just written.
                mergeKcbToStockSql(resp.items);
                closeRealm(realm);
            }, error -> {
                L.i(logTag, "onError--->");
                L.e(logTag, error.toString());
                closeRealm(realm);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    // 将科创板标记添加到证券名称后面，并缓存到stock表中
    private void mergeKcbToStockSql(List<KcbCybItem> update) {
        try {
            if (update.size() == 0) {
                return;
            }
            if (!QlMobileApp.getInstance().isShowUW) {
                return;
            }
            final Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(realmInstance -> {
                for (KcbCybItem kcbBean : update) {
                    if (TextUtils.isEmpty(kcbBean.uwv)) {
                        continue;
                    }
                    StockDictInfo stockDictInfo = StockDictManager.getInstance().getStockDictInfo(kcbBean.stockCode);
                    if (null == stockDictInfo) {
                        continue;
                    }
                    // 名称后面已经加过了，不再次添加标记
                    String mc = stockDictInfo.zqmc;
                    // A name that contains any "-" is left as it is, so repeated fetches do not
                    // stack suffixes.
                    if (!TextUtils.isEmpty(mc) && !mc.contains("-")) {
                        mc = mc + "-" + kcbBean.uwv;
                        StockDictRealmItem stockRealmItem = new StockDictRealmItem();
                        stockRealmItem.realmSet$primaryKey(stockDictInfo.primaryKey);
                        stockRealmItem.realmSet$market(stockDictInfo.market);
                        stockRealmItem.realmSet$zqdm(stockDictInfo.zqdm);
                        stockRealmItem.realmSet$zqmc(mc);
                        stockRealmItem.realmSet$zqlb(stockDictInfo.zqlb);
                        stockRealmItem.realmSet$sortFlag(stockDictInfo.sortFlag);
                        stockRealmItem.realmSet$zqlbSortFlag(stockDictInfo.zqlbSortFlag);
                        // 计算mcIndex
                        if (!TextUtils.isEmpty(mc)) {
                            stockRealmItem.realmSet$mcIndex(PinyinUtils.getPinyinFirstLetters(mc));
                        }

                        realmInstance.copyToRealmOrUpdate(stockRealmItem);
                    }
                }
            }, () -> {
                L.i(logTag, "success");
                closeRealm(realm);
            }, error -> {
                L.i(logTag, "error=" + Arrays.toString(error.getStackTrace()));
                closeRealm(realm);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Null or already closed Realms are skipped, so both transaction callbacks can call this
     * without checks.
     */
    private void closeRealm(Realm realm) {
        if (realm != null) {
            if (!realm.isClosed()) {
                L.i(logTag, "主动关闭realm");
                realm.close();
            }
        }
    }

    /**
     * Synchronous lookup on the calling thread. An unknown code returns an empty KcbCybItem rather
     * than null, and every field is copied before the Realm is closed, because the managed row
     * cannot be read after that.
     */
    public KcbCybItem queryKcbItem(String code) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<KcbRealmItem> query = realm.where(KcbRealmItem.class);
        query.equalTo("stockCode", code);
        KcbRealmItem item = query.findFirst();
        KcbCybItem kcbCybItemParcelable = new KcbCybItem();
        if (item != null) {
            L.d("queryKcb:" + item.realmGet$stockCode() + "," + "CDR:" + item.realmGet$cdrText());
            kcbCybItemParcelable.stockCode = item.realmGet$stockCode();
            kcbCybItemParcelable.openPrice = item.realmGet$openPrice();
            kcbCybItemParcelable.closePrice = item.realmGet$closePrice();
            kcbCybItemParcelable.stockName = item.realmGet$stockName();
            kcbCybItemParcelable.uwProfit = item.realmGet$uwProfit();
            kcbCybItemParcelable.disVote = item.realmGet$disVote();
            kcbCybItemParcelable.cdrText = item.realmGet$cdrText();
            kcbCybItemParcelable.uwv = item.realmGet$stockCodeExtra();
        }
        closeRealm(realm);
        return kcbCybItemParcelable;
    }
}
