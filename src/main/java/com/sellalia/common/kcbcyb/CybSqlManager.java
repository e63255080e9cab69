/*
 * Fetches Cyb stock data and a related pre list, caches both in Realm, and tags names in the stock
 * dictionary. fetchCybInfo starts an HqCybPresenter whose onCybResp goes to cacheCybInfos. That
 * method writes CybRealmItem rows in an async transaction and, after commit, records the response
 * sha1 and calls mergeCybToStockSql. The presenter's onPreSha1 goes to onPreSha1Changed, which
 * asks Hq0481Presenter for the pre list only when the sha1 differs from the stored one.
 * clearAndCachePre then deletes every PreRealmItem row before cacheCybPreInfos writes the new rows
 * and stores preSha1; each write opens its own default Realm and closes it in both the success and
 * the error callback.
 */
package com.sellalia.common.kcbcyb;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Hq0481Bean;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockDictRealmItem;
import com.sellalia.common.hq.presenter.Hq0481Presenter;
import com.sellalia.common.hq.presenter.HqCybPresenter;
import com.sellalia.common.hq.viewipl.ICYBRespView;
import com.sellalia.manager.StockDictManager;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.PinyinUtils;
import com.sellalia.utils.SPUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.Arrays;

public class CybSqlManager {
    private static final String logTag = CybSqlManager.class.getSimpleName();

    private CybSqlManager() {
    }

    /**
     * The holder class is initialized on the first call, and class initialization runs only once,
     * so every caller gets the same instance.
     */
    public static CybSqlManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * Does nothing when the app flag isKCB_CYBGG is off. Each call builds a new presenter and
     * replaces the stored one, which cacheCybInfos releases when a response arrives.
     */
    public void fetchCybInfo() {
        if (!QlMobileApp.getInstance().isKCB_CYBGG) {
            return;
        }
        cybPresenter = new HqCybPresenter(new ICYBRespView<KcbCybResp>() {
            @Override
            public void onCybResp(KcbCybResp resp) {
                cacheCybInfos(resp);
            }

            @Override
            public void onPreSha1(String sha1) {
                // 与本地保存的sha1不相同时，获取最新的
                onPreSha1Changed(sha1);
            }
        }, null);
        cybPresenter.init();
        cybPresenter.request();
    }

    private Hq0481Presenter prePresenter;
    private HqCybPresenter cybPresenter;

    /**
     * Example: the stored "cyb_pre_sha1" is X and the server reports Y, so the pre list is
     * fetched; if the server reports X again or an empty string, no request is made.
     */
    private void onPreSha1Changed(String preSha1) {
        String dbPreSha1 = SPUtils.getInstance(QlMobileApp.getInstance().getContext()).getString("cyb_pre_sha1");
        if (!TextUtils.isEmpty(preSha1) && !TextUtils.equals(preSha1, dbPreSha1)) {
            // Kept in a field because cacheCybPreInfos saves it only after its write commits. If a
            // step fails, the old sha1 stays stored, and the next differing sha1 triggers another
            // fetch.
            this.preSha1 = preSha1;
            prePresenter = new Hq0481Presenter(resp -> {
                clearAndCachePre(resp);
            }, null);
            prePresenter.init();
            prePresenter.request(0);
        }
    }

    private String preSha1;


    private void cacheCybInfos(KcbCybResp resp) {
        try {
            // The presenter is released first, so it is freed even when the response turns out to
            // be empty.
            cybPresenter.release();
            // A null or empty response writes nothing and leaves the stored "cyb_fund_sha1"
            // unchanged.
            if (resp == null || resp.items.size() <= 0) {
                return;
            }
            KcbCybResp hltResp = resp;
            final Realm realm = Realm.getDefaultInstance();

            // The first lambda runs on a Realm background thread with its own Realm
            // (realmInstance). The outer realm only schedules the transaction and is closed in
            // whichever callback follows.
            realm.executeTransactionAsync(realmInstance -> {
                for (KcbCybItem item : hltResp.items) {
                    CybRealmItem cybItem = new CybRealmItem();
                    // Duplicate codes in one response collapse into one row, because the later
                    // item has the same key and overwrites the earlier one.
                    cybItem.realmSet$primaryKey(item.stockCode);
                    cybItem.realmSet$marketType(item.marketType);
                    cybItem.realmSet$stockCode(item.stockCode);
                    cybItem.realmSet$stockName(item.cybStockName);
                    cybItem.realmSet$market(item.market);
                    cybItem.realmSet$zqlb(item.zqlb);
                    cybItem.realmSet$dispVote(item.dispVote);
                    cybItem.realmSet$cdrProfit(item.cdrProfit);
                    cybItem.realmSet$checkCode(item.checkCode);
                    cybItem.realmSet$openPrice(item.cybOpenPrice);
                    cybItem.realmSet$closePrice(item.cybClosePrice);
                    cybItem.realmSet$volume(item.volume);
                    cybItem.realmSet$amount(item.amount);
                    cybItem.realmSet$remark(item.remark);
                    cybItem.realmSet$highPrice(item.highPrice);
                    cybItem.realmSet$lowPrice(item.lowPrice);
                    cybItem.realmSet$prevClose(item.prevClose);
                    cybItem.realmSet$upperLimit(item.upperLimit);
                    cybItem.realmSet$uwText(item.uwText);
                    cybItem.realmSet$profitText(item.profitText);
                    cybItem.realmSet$uwv(item.uwv);

                    L.d("cachecybInfos: checkCode: " + cybItem.realmGet$marketType() + ", stockCode: " + cybItem.realmGet$stockCode() + ",uwv: " + cybItem.realmGet$uwv());

                    realmInstance.copyToRealmOrUpdate(cybItem);
                }
            }, () -> {
                L.i(logTag, "onSuccess---> hltResp.sha1=" + hltResp.sha1);
                // The sha1 is written only after commit, and the merge starts only here, so
                // dictionary names are tagged only from data that was saved.
                SPUtils.getInstance(QlMobileApp.getInstance().getContext()).putString("cyb_fund_sha1", hltResp.sha1);
                mergeCybToStockSql(hltResp);
                closeRealm(realm);
            }, error -> {
                L.i(logTag, "onError--->");
                closeRealm(realm);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void cacheCybPreInfos(CybPreResp resp) {
        try {
            CybPreResp pre = resp;
            final Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(realmInstance -> {
                for (Hq0481Bean item : pre.items) {
                    PreRealmItem preRealmItem = new PreRealmItem();
                    // The int primary key holdStatus is taken from the bean's checkKey, so beans
                    // that share that value end up as one row, holding the last one written.
                    preRealmItem.realmSet$holdStatus(item.checkKey);
                    preRealmItem.realmSet$tradeStatus(item.checkKey);
                    preRealmItem.realmSet$checkKey(item.tradeStatus);
                    preRealmItem.realmSet$financStatus(item.financStatus);
                    preRealmItem.realmSet$stockStatus(item.stockStatus);
                    preRealmItem.realmSet$fundStatus(item.fundStatus);

                    realmInstance.copyToRealmOrUpdate(preRealmItem);
                }
            }, () -> {
                L.i(logTag, "onSuccess---> cacheCybPreInfos sha1=" + preSha1);
                // Saves the sha1 captured in onPreSha1Changed. The error branch does not save it,
                // so a failed write is fetched again on a later differing sha1.
                SPUtils.getInstance(QlMobileApp.getInstance().getContext()).putString("cyb_pre_sha1", preSha1);
                closeRealm(realm);
            }, error -> {
                L.i(logTag, "cacheCybPreInfos onError--->");
                closeRealm(realm);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Null or already closed Realms are skipped, so the success and error callbacks can both call
     * this without checks.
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
     * Clearing and writing are two separate transactions: the table is cleared first, then
     * cacheCybPreInfos runs from both the success and the error callback, so new rows are written
     * even if the delete failed. A null or empty response returns before either step, leaving the
     * old rows and the old sha1 in place.
     */
    private void clearAndCachePre(CybPreResp resp) {
        try {
            prePresenter.release();
            if (resp == null || resp.items.size() <= 0) {
                return;
            }
            final Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(realmInstance -> {
                RealmResults<PreRealmItem> result = realmInstance
                        .where(PreRealmItem.class)
                        .findAll();
                for (PreRealmItem item : result) {
                    item.deleteFromRealm();
                }
            }, () -> {
                closeRealm(realm);
                cacheCybPreInfos(resp);
            }, error -> {
                closeRealm(realm);
                cacheCybPreInfos(resp);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    private static class SingleHolder {
        private static CybSqlManager instance = new CybSqlManager();
    }

    /**
     * Runs a synchronous findFirst on the calling thread. An unknown code yields a new KcbCybItem
     * holding only its default values, never null.
     */
    public KcbCybItem queryCybItem(String code) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<CybRealmItem> query = realm.where(CybRealmItem.class);
        query.equalTo("stockCode", code);
        CybRealmItem item = query.findFirst();
        KcbCybItem kcbParcelable = new KcbCybItem();
        if (item != null) {
            kcbParcelable.stockCode = item.realmGet$stockCode();
            kcbParcelable.dispVote = item.realmGet$dispVote();
            kcbParcelable.zqlb = item.realmGet$zqlb();
            kcbParcelable.uwText = item.realmGet$uwText();
            kcbParcelable.marketType = item.realmGet$marketType();
            kcbParcelable.uwv = item.realmGet$uwv();
        }
        // The fields were copied into the plain object before this close, because a managed row
        // cannot be read once its Realm is closed.
        closeRealm(realm);
        return kcbParcelable;
    }

    /**
     * 将创业板标记合并到stock缓存表的证券名称中
     */
    private void mergeCybToStockSql(KcbCybResp resp) {
        // Example: uwv "U" and dictionary name "ABC", for a code that KcbCybUtil.isCYB accepts,
        // give "ABC-U" and an mcIndex computed by PinyinUtils from "ABC-U". Items are skipped when
        // uwv is empty, when the code has no dictionary entry, or when isCYB rejects its market
        // and zqlb pair.
        try {
            final Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(realmInstance -> {
                for (KcbCybItem item : resp.items) {
                    String checkCode;
                    String exchangePrivilege = item.uwv;
                    if (TextUtils.isEmpty(exchangePrivilege)) {
                        continue;
                    }

                    checkCode = "-" + exchangePrivilege;
                    StockDictInfo stockDictInfo = StockDictManager.getInstance().getStockDictInfo(item.stockCode);
                    if (null == stockDictInfo || !KcbCybUtil.isCYB(stockDictInfo.market, stockDictInfo.zqlb)) {
                        continue;
                    }

                    // 名称后面已经加过了，不再次添加标记
                    String mc = stockDictInfo.zqmc;
                    // Any hyphen in the name counts as already tagged, so a name such as "ABC-U"
                    // is never changed again and a second merge adds no second suffix.
                    if (!TextUtils.isEmpty(mc) && !mc.contains("-")) {
                        mc = mc + checkCode;

                        StockDictRealmItem stockRealmItem = new StockDictRealmItem();
                        // Reuses the dictionary primaryKey, so copyToRealmOrUpdate replaces the
                        // existing dictionary row rather than adding a new one.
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
                L.i(logTag, "mergerToStockSql success");
                closeRealm(realm);
            }, error -> {
                L.i(logTag, "mergerToStockSql error=" + Arrays.toString(error.getStackTrace()));
                closeRealm(realm);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }
}
