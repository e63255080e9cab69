/*
 * On each resume it registers for events, looks up the saved underlying code (hyinfo) in the app's
 * T-menu and, on a match, requests that menu's contract list. Replies come back as ResponseEvents
 * on the main thread and rebuild the rows. Strikes are grouped in a TreeMap keyed by the integer
 * strike, so the rows run from the lowest strike to the highest. With no match, menu stays null
 * and every reply is ignored.
 */
package com.sellalia.hq.fragment;

import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.utils.NumConverter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 期权 (T型报价) under the quote of an option underlying: the contracts of its nearest expiry, one
 * row per strike with the call's last price, the strike and the put's last price, kept up to date
 * as the server pushes them.
 */
public class QLMTxbjFragmentNew extends BaseFragment {
    private TextView titleView;
    private ArrayAdapter<String> adapter;
    private TypeTmenu menu;
    /**
     * The adapter's backing list. It is cleared and refilled in place so the adapter sees the new
     * rows.
     */
    private final List<String> rows = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_txbj_new;
    }

    @Override
    public void initViews() {
        titleView = rootView.findViewById(R.id.tv_title);
        ListView listView = rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
        ZxStockInfo underlying = new Gson().fromJson(app.spUtils.getString("hyinfo"), ZxStockInfo.class);
        // menu is reset before the lookup. Codes are trimmed before comparing, and where several
        // entries match, the last one wins.
        menu = null;
        for (TypeTmenu item : app.mTMenu.menuList) {
            if (underlying != null && item.code != null && item.code.trim().equals(underlying.zqdm)) {
                menu = item;
            }
        }
        if (menu != null) {
            titleView.setText(menu.name + "  认购 | 行权价 | 认沽");
            // A copy made through a JSON round trip, so the paging fields set below leave the menu
            // used for name matching unchanged.
            TypeTmenu request = new Gson().fromJson(new Gson().toJson(menu), TypeTmenu.class);
            request.startPos = 0;
            request.num = -1;
            HqNetProcess.requestTxbjList(app.mHqNet, request, null, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused means replies pushed while hidden are not applied. onResume
        // requests afresh.
        unregisterEventBus();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Only T-quote replies of the main type with a stock list pass, and only once a menu was
        // found.
        if (menu == null || event.getMainType() != HqFields.MAIN || event.getSubType() != HqFields.TXBJ
                || !(event.getData() instanceof StockListData)) {
            return;
        }
        Map<Integer, StockInfo[]> strikes = new TreeMap<>();
        int times = 0;
        for (StockInfo info : ((StockListData) event.getData()).mStockInfos) {
            // If any contract's name does not start with the menu's name, the whole reply is
            // dropped and the rows stay as they were.
            if (info.zqmc == null || !info.zqmc.startsWith(menu.name)) {
                return;
            }
            // Contracts of one strike share a pair: stockType 1 fills the right (认沽) column, any
            // other type the left.
            StockInfo[] pair = strikes.computeIfAbsent(info.zxj, k -> new StockInfo[2]);
            pair[info.stockType == 1 ? 1 : 0] = info;
            // The strike is formatted with the last contract's priceTimes, to 3 decimals.
            times = info.priceTimes;
        }
        rows.clear();
        for (Map.Entry<Integer, StockInfo[]> strike : strikes.entrySet()) {
            rows.add(price(strike.getValue()[0]) + "    " + NumConverter.Int2Decimal((float) strike.getKey(), times, 3)
                    + "    " + price(strike.getValue()[1]));
        }
        adapter.notifyDataSetChanged();
    }

    private static String price(StockInfo info) {
        // A side with no contract at that strike shows "--".
        return info == null ? "--" : NumConverter.Int2Decimal((float) info.now, info.priceTimes, info.priceTimes);
    }

    @Override
    public void onMessage(Message msg) {
    }
}
