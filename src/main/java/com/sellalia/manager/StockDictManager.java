package com.sellalia.manager;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockDictRealmItem;
import com.sellalia.common.hq.presenter.HqPresenter;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.PinyinUtils;
import com.sellalia.utils.STD;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock dictionary (code, name, market and class of each security), kept in Realm rows so the
 * 科创板/创业板 name marks apply to it. Loaded from the quote server (reply 1); loadLocalDict falls
 * back on the rows kept from the last load, else on the copy in assets (LOCAL_DICT: a line
 * "market,code,name,zqlb" each).
 */
public class StockDictManager {
    public static final String LOCAL_DICT = "stockdict.txt";
    private static final StockDictManager instance = new StockDictManager();

    public static StockDictManager getInstance() {
        return instance;
    }

    /** Asks for the dictionary on net; onLoaded runs on the main thread once it is kept. */
    public void loadServerDict(IOptHqNetty net, Runnable onLoaded) {
        DictRequest request = new DictRequest(onLoaded);
        request.init();
        HqNetProcess.send(net, HqFields.DICT, 0, new MDBFNew());
    }

    public void loadLocalDict() {
        Realm realm = Realm.getDefaultInstance();
        boolean kept = realm.where(StockDictRealmItem.class).findFirst() != null;
        realm.close();
        if (kept) {
            return;
        }
        List<StockDictInfo> dict = new ArrayList<>();
        String text = new MIniFile().getFromAssets(QlMobileApp.getInstance().getContext(), LOCAL_DICT);
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                StockDictInfo info = new StockDictInfo();
                info.market = STD.getValueInt(line, 1, ',');
                info.zqdm = STD.getValue(line, 2, ',');
                info.zqmc = STD.getValue(line, 3, ',');
                info.zqlb = STD.getValueInt(line.trim(), 4, ',');
                info.sortFlag = dict.size();
                info.zqlbSortFlag = info.zqlb;
                dict.add(info);
            }
        }
        save(dict);
    }

    /** The entry of a code, null when the dictionary has none. */
    public StockDictInfo getStockDictInfo(String code) {
        Realm realm = Realm.getDefaultInstance();
        StockDictInfo info = find(realm.where(StockDictRealmItem.class).equalTo("zqdm", code));
        realm.close();
        return info;
    }

    /** The entry of a code of a market, null when the dictionary has none. */
    public StockDictInfo getStockDict(String code, int market) {
        Realm realm = Realm.getDefaultInstance();
        StockDictInfo info = find(realm.where(StockDictRealmItem.class).equalTo("zqdm", code).equalTo("market", market));
        realm.close();
        return info;
    }

    private static StockDictInfo find(RealmQuery<StockDictRealmItem> query) {
        StockDictRealmItem item = query.findFirst();
        return item == null ? null : item.toStockDictInfo();
    }

    private void save(List<StockDictInfo> dict) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (StockDictInfo info : dict) {
            StockDictRealmItem item = new StockDictRealmItem();
            item.realmSet$primaryKey(info.market + "_" + info.zqdm);
            item.realmSet$market(info.market);
            item.realmSet$zqdm(info.zqdm);
            item.realmSet$zqmc(info.zqmc);
            item.realmSet$zqlb(info.zqlb);
            item.realmSet$sortFlag(info.sortFlag);
            item.realmSet$zqlbSortFlag(info.zqlbSortFlag);
            item.realmSet$mcIndex(PinyinUtils.getPinyinFirstLetters(info.zqmc));
            realm.copyToRealmOrUpdate(item);
        }
        realm.commitTransaction();
        realm.close();
    }

    /** One load from the server. */
    private class DictRequest extends HqPresenter<Runnable> {
        DictRequest(Runnable onLoaded) {
            super(onLoaded, null, HqFields.DICT);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onReply(int what, int subType, Object data) {
            release();
            if (data instanceof List) {
                save((List<StockDictInfo>) data);
                view.run();
            }
        }
    }
}
