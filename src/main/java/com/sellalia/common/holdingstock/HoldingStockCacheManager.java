/*
 * Looks up cached holding rows in Realm by hold type, market and code, and reports them through an
 * IRealmHoldCallback once an async query has loaded. Each lookup opens its own default Realm, puts
 * a change listener on the async result and holds that result in pendingQueries. Only the success
 * branch removes the listener, drops the result from the set and closes the Realm. Type 1 yields a
 * single cost price string, while types 2 and 3 go through loadHoldByType and yield a list of
 * HoldingStockResp.
 */
package com.sellalia.common.holdingstock;

import android.text.TextUtils;

import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.dict.IRealmHoldCallback;
import com.sellalia.utils.L;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * 描述:查询当前的持股数缓存
 */
public class HoldingStockCacheManager {
    private static final String logTag = HoldingStockCacheManager.class.getSimpleName();
    private static HoldingStockCacheManager instance;
    // Keeps async query results reachable until their listener has delivered data.
    private final Set<Object> pendingQueries =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static HoldingStockCacheManager getInstance(){
        if (instance == null){
            instance = new HoldingStockCacheManager();
        }
        return instance;
    }

    /**
     * 获取当前持仓
     */
    public void loadCurrentHolding(StockInfo info, final IRealmHoldCallback callback){
        // The Realm stays open until the listener reaches the success branch, because the async
        // result can only be read while its Realm is open.
        final Realm realm = Realm.getDefaultInstance();
        RealmQuery<HoldingStockItem> query = realm.where(HoldingStockItem.class);
        query.equalTo("holdType", 1);
        query.equalTo("hsMarket", String.valueOf(info.market));
        query.equalTo("hsCode", info.zqdm);

        // findFirstAsync returns at once with an object that is not yet loaded, so its fields are
        // read only inside the listener once isLoaded is true.
        final HoldingStockItem item = query.findFirstAsync();
        pendingQueries.add(item);
        item.addChangeListener(new RealmChangeListener<HoldingStockItem>() {
            @Override
            public void onChange(HoldingStockItem holdingStockItem) {
                // When no row matches, the loaded object is not valid and onEmpty is called. The
                // listener and the Realm are kept in that case, so a later write that adds the row
                // can still reach onSuccess.
                if (holdingStockItem.isLoaded()&&holdingStockItem.isValid()){
                    String hsCbj = holdingStockItem.realmGet$hsCbj();
                    callback.onSuccess(hsCbj);
                    holdingStockItem.removeAllChangeListeners();
                    pendingQueries.remove(item);
                    closeRealm(realm);
                }else {
                    callback.onEmpty();
                }
            }
        });
    }

    /**
     * loadHoldType2 and loadHoldType3 only fix the holdType that is passed on to loadHoldByType.
     */
    public void loadHoldType2(StockInfo info, final IRealmHoldCallback callback){
        loadHoldByType(info,2,callback);
    }

    public void loadHoldType3(StockInfo info, final IRealmHoldCallback callback){
        loadHoldByType(info,3,callback);
    }

    /**
     * 按持仓类型获取持仓信息
     */
    public void loadHoldByType(StockInfo info, int type,final IRealmHoldCallback callback){
        final Realm realm = Realm.getDefaultInstance();
        RealmQuery<HoldingStockItem> query = realm.where(HoldingStockItem.class);
        query.equalTo("holdType", type);
        query.equalTo("hsMarket", String.valueOf(info.market));
        query.equalTo("hsCode", info.zqdm);
        final RealmResults<HoldingStockItem> realmResults = query.findAllAsync();
        pendingQueries.add(realmResults);
        realmResults.addChangeListener(new RealmChangeListener<RealmResults<HoldingStockItem>>() {
            @Override
            public void onChange(RealmResults<HoldingStockItem> holdingStockItems) {
                // A loaded query with no matches is still valid, so an empty list goes to
                // onSuccess rather than onEmpty.
                if (holdingStockItems.isLoaded()&&holdingStockItems.isValid()){
                    List<HoldingStockResp> data = new ArrayList<>();
                    for (HoldingStockItem item : holdingStockItems){
                        HoldingStockResp resp = new HoldingStockResp();
                        // Empty trade type or volume strings are skipped rather than parsed, which
                        // leaves those response fields unset. For example, hsCjl "1500" becomes
                        // 1500L, while "" is never read.
                        if (!TextUtils.isEmpty(item.realmGet$hsTradeType())){
                            resp.hsTradeType = Integer.parseInt(item.realmGet$hsTradeType());
                        }
                        resp.hsCjDate = item.realmGet$hsCjDate();
                        resp.hsCjTime = item.realmGet$hsCjTime();
                        resp.hsCbj = item.realmGet$hsCbj();
                        if (!TextUtils.isEmpty(item.realmGet$hsCjl())){
                            resp.hsCjl = Long.parseLong(item.realmGet$hsCjl());
                        }
                        data.add(resp);
                    }
                    callback.onSuccess(data);
                    holdingStockItems.removeAllChangeListeners();
                    pendingQueries.remove(realmResults);
                    closeRealm(realm);
                }else {
                    callback.onEmpty();
                }
            }
        });
    }

    /**
     * Ignores null or already closed Realms, so any callback can call it without checking first.
     */
    private void closeRealm(Realm realm) {
        if (realm != null) {
            if (!realm.isClosed()) {
                L.i(logTag, "主动关闭realm");
                realm.close();
            }
        }
    }
}
