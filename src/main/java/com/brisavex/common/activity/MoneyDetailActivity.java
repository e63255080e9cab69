/*
 * Shows a trading account's fund details as a list of label and value rows, using the stock
 * account when the is_stock extra is set and the option account otherwise. loadQueryConfig turns
 * the trade config section named by query_type into a request type pair and a column-to-label map.
 * requestMoneyData then sends that request over the matching trade connection. Replies reach
 * onMessage, directly or through onEvent, which picks a loader by the app's config type; each
 * loader rebuilds or extends descValueList and ends in refreshUi. For option accounts a loader
 * then asks for positions, whose reply drives a quote request tagged with pageId, and the pushed
 * quotes refresh the Greek totals and the floating profit row.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.ToolUtil;
import com.sellalia.utils.TradeUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MoneyDetailActivity.class.getSimpleName();
    private ListView listView;
    private TextView titleView;
    private TextView backView;
    /**
     * Loaded only on first use in loadQueryConfig. loadConfigSection reads it as well and relies
     * on that load having happened, which initData ensures.
     */
    private MIniFile tradeConfig = null;// 交易配置文件
    /**
     * Rows handed to the adapter. loadMoneyDetail, loadMoneyInfo and most loadXiNaMoneyInfo
     * branches clear it first. loadMoneyInfoRows and the qsdm 13 and 52 branches only append.
     * refreshUi strips Greek rows and re-appends greeksDescList on every call.
     */
    private List<DescValue> descValueList = new ArrayList<>();// 资金信息列表
    /**
     * Holds exactly five rows, DELTA to RHO, once fillGreeksDesc has run. It is empty until then,
     * so no Greek rows show before a position reply arrives.
     */
    private List<DescValue> greeksDescList = new ArrayList<>();// 五个希腊字母列表
    /**
     * Maps a column key to its label, filled from the query_type section in cN order.
     * LinkedHashMap keeps that order for display. A repeated key keeps its first position but
     * takes the later label.
     */
    private LinkedHashMap<Integer, String> moneyInfoArray1 = new LinkedHashMap<>();// 资金信息key-value
    /**
     * Same shape as moneyInfoArray1 but filled from the section passed to loadConfigSection. Only
     * loadQueryConfig clears it, so repeated loadConfigSection calls overwrite matching keys in
     * place.
     */
    private LinkedHashMap<Integer, String> moneyInfoArray2 = new LinkedHashMap<>();// 资金信息key-value
    private int mianType = 0;    //查询资金信息配置的主类型
    /**
     * loadMoneyInfo may change this to 217. The change stays in the field, so from then on onEvent
     * and onMessage match 217 replies instead of the configured child type.
     */
    private int childType = 0;    //查询资金信息配置的子类型
    /**
     * Read from func1 of the section given to loadConfigSection, and only when that section's cn
     * is non-zero; otherwise they stay 0. Replies that loadXiNaMoneyInfo should handle are matched
     * against these.
     */
    private int func1MianType = 0;    //查询资金信息配置的主类型
    private int func1ChildType = 0;    //查询资金信息配置的子类型

    private String queryType;// 根据查询类型来区分显示那个配置文件的内容
    private int textColor;
    /**
     * Chooses the stock account and connection over the option ones in requestMoneyData and
     * subscribeQuotes. When set, it also stops loadConfigSection and the position query, so the
     * Greek and floating profit paths run only for option accounts.
     */
    private boolean isStock = false;// 是否股票交易界面

    private QuickAdapter<DescValue> adapter;
    /**
     * Rebuilt by loadPositionList on each position reply. Quote pushes then write prices, Greeks
     * and fdyk into these same objects, and the totals are summed from them.
     */
    private final List<PositionInfo> positionList = new ArrayList<>();
    /**
     * Sent with each quote request. onMessage drops pushes whose first entry carries a different
     * pageId, so quotes requested by other screens are not applied here.
     */
    private int pageId = 95;// 分页惟一Id
    /**
     * Sum of the parsed fdyk values over positionList, recomputed from zero on each quote push.
     * refreshUi writes it into any row whose label contains 浮动盈亏.
     */
    private double floatingProfitTotal = 0;// 浮动盈亏总数

    @Override
    protected void initIntentData() {
        if (getIntent() != null) {
            // query_type names the trade config section that loadQueryConfig reads. A failure
            // while reading the extras is only logged, which leaves isStock false.
            try {
                queryType = getIntent().getStringExtra("query_type");
                isStock = getIntent().getBooleanExtra("is_stock", false);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_money_info);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_money_info);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        // Read once here, so every row drawn later uses this one color.
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    @Override
    protected void initData() {
        titleView.setText("资金信息详情");
        adapter = new QuickAdapter<DescValue>(context, R.layout.ql_item_money_info) {
            @Override
            protected void convert(BaseAdapterHelper helper, DescValue item) {
                helper.setText(R.id.tv_des_info, item.desc);
                helper.setTextColor(R.id.tv_des_info, textColor);
                TextSizeUtils.setTextSize(helper.getView(R.id.tv_des_info), MoneyDetailActivity.this, R.dimen.page_center_default_size);

                helper.setText(R.id.tv_value, item.value);
                helper.setTextColor(R.id.tv_value, textColor);
                TextSizeUtils.setTextSize(helper.getView(R.id.tv_value), MoneyDetailActivity.this, R.dimen.page_center_default_size);
            }
        };
        // The adapter is set before the config load and the request below because every loader
        // ends in refreshUi, which calls adapter.replaceAll. loadQueryConfig must run before the
        // request because it sets mianType and childType. The request's last argument selects
        // sendBaseBeanRequest only when the main type is 16; any other main type goes through
        // sendBaseBeanLegacyRequest.
        listView.setAdapter(adapter);

        // 加载列表配置信息
        loadQueryConfig();

        // 创建数据请求消息
        requestMoneyData(mianType, childType, true, mianType == 16);
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
    }

    /**
     * Sends an empty request with main type 16 and child type 64 on the account's trade
     * connection. Under config type 35, onMessage matches its reply and loadMoneyInfoRows appends
     * those rows to the current list. Only loadXiNaMoneyInfo calls this method, and only when qsdm
     * is 35.
     */
    protected void subscribeQuotes() {
        // 注册网络请求返回事件
        if (isStock) {
            qlMobileApp.mTradegpNet.setHandler(mHandler);
            TradeNetProcess.sendNewEmptyRequest(qlMobileApp.mTradegpNet, 16, 64);
        } else {
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            TradeNetProcess.sendNewEmptyRequest(qlMobileApp.mTradeqqNet, 16, 64);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        }
    }

    /**
     * @param event 订阅返回数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();    // 查询类型
        int error = event.getWhat();
        int requestType = event.getMainType();
        Object obj = event.getData();
        // Copies the event into a Message so bus events follow the same onMessage path as
        // connection replies. what carries the result code, which onMessage requires to be 100.
        Message msg = new Message();
        msg.arg1 = event.getMainType();
        msg.arg2 = event.getSubType();
        msg.obj = obj;
        msg.what = error;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + error + "," + requestType + "]");
        // Type 0 events are forwarded only for sub type 36, the quotes.
        if (type == 0) {
            if (event.getSubType() == 36) {
                onMessage(msg);
            }
        } else if (type == 1) {
            // The filter lets through a main type equal to mianType, or a child type equal to
            // childType or func1ChildType. Events that pass can still be ignored in onMessage if
            // no case matches. Their messages carry the main type in arg1 and the child type in
            // arg2, the other way round from the replies the trade connection hands mHandler.
            if (event.getMainType() == mianType || (event.getMainType() == func1MianType && event.getSubType() == childType) || event.getSubType() == func1ChildType) {
                onMessage(msg);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        // The progress dialog is closed for every reply, including failed ones, before the result
        // code is checked.
        dismissProgress();
        // Any result code other than 100 ends handling here, so a failed reply leaves the current
        // rows on screen.
        if (msg.what != 100)
            return;

        // A position reply (arg1 218) is loaded here and then still reaches the config-type switch
        // below. The switch acts on it only if its argument pair also matches one of the cases.
        if (msg.arg1 == 218 && msg.obj instanceof MDBF) {// 返回持仓查询结果
            MDBF p = (MDBF) msg.obj;
            loadPositionList(p);
        } else if (msg.arg1 == 145 && msg.arg2 == 36) {// 推送行情回调
            // A push is applied only when its first entry carries this screen's pageId. Each
            // update is gated by its own config flag, so with both flags off the push changes
            // nothing.
            List<StockInfo> list = (List<StockInfo>) msg.obj;
            if (list != null && list.size() > 0 && list.get(0) != null && (list.get(0)).pageId == pageId) {
                if (qlMobileApp.mConfigInfo.isShowGreeks()) {
                    updateGreeks(list);// 更新希腊字母列表
                }
                if (qlMobileApp.mConfigInfo.isRealtimeFloatingProfit()) {
                    updateFloatingProfit(list);// 更新浮动盈亏列表
                }
            }

        }

        // The broker type decides how a reply is matched, so each is taken once. Cases 13, 52, 78
        // and the default take the trade connection's replies (arg2 main type, arg1 child type);
        // cases 35, 63 and 85 take the event bus's (arg2 child type, arg1 main type).
        int smsGdzhFlag = qlMobileApp.mConfigInfo.getConfigType();
        switch (smsGdzhFlag) {
            case 13:
                // The main fund reply is shown first. Then loadConfigSection reads the
                // opt_vip银衍资金表 section and sends its func1 request. That reply lands in the else
                // branch and loadXiNaMoneyInfo merges it. Every main reply repeats this follow-up.
                if (msg.arg2 == mianType && msg.arg1 == childType) {
                    if (msg.obj instanceof MDBF) {
                        MDBF p = (MDBF) msg.obj;
                        loadMoneyDetail(p);
                        loadConfigSection("opt_vip银衍资金表");
                    }
                } else if (msg.arg2 == func1MianType && msg.arg1 == func1ChildType) {
                    if (msg.obj instanceof MDBFNew) {
                        loadXiNaMoneyInfo((MDBFNew) msg.obj);
                    }
                }
                break;
            case 35:
                // A reply to the configured pair is loaded whichever packet class it has, with
                // MDBFNew tested first.
                if (msg.arg2 == childType && msg.arg1 == mianType) {
                    if (msg.obj instanceof MDBFNew) {
                        loadXiNaMoneyInfo((MDBFNew) msg.obj);
                    } else if (msg.obj instanceof MDBF) {
                        MDBF p = (MDBF) msg.obj;
                        loadMoneyDetail(p);
                    }
                } else if (msg.arg2 == 64 && msg.arg1 == 16) {//请求模块信息
                    if (msg.obj instanceof MDBFNew) {
                        loadMoneyInfoRows((MDBFNew) msg.obj);
                    }
                } else if (msg.arg2 == 217 && msg.arg1 == 146) {
                    requestMoneyData(mianType, childType, true, true);
                }
                break;
            case 52:
                // Same flow as case 13, except that the follow-up request comes from the
                // opt_对冲后实时风险度 section.
                if (msg.arg2 == mianType && msg.arg1 == childType) {
                    if (msg.obj instanceof MDBF) {
                        MDBF p = (MDBF) msg.obj;
                        loadMoneyDetail(p);
                        loadConfigSection("opt_对冲后实时风险度");
                    }
                } else if (msg.arg2 == func1MianType && msg.arg1 == func1ChildType) {
                    if (msg.obj instanceof MDBFNew) {
                        loadXiNaMoneyInfo((MDBFNew) msg.obj);
                    }
                }
                break;
            case 63:
            case 85:
                // Same matching as case 35, but without the 16/64 module reply.
                if (msg.arg2 == childType && msg.arg1 == mianType) {
                    if (msg.obj instanceof MDBFNew) {
                        loadXiNaMoneyInfo((MDBFNew) msg.obj);
                    } else if (msg.obj instanceof MDBF) {
                        MDBF p = (MDBF) msg.obj;
                        loadMoneyDetail(p);
                    }
                } else if (msg.arg2 == 217 && msg.arg1 == 146) {
                    requestMoneyData(mianType, childType, true, true);
                }
                break;
            case 78:
                if (msg.arg2 == mianType && msg.arg1 == childType) {
                    if (msg.obj instanceof MDBF) {
                        MDBF p = (MDBF) msg.obj;
                        // With child type 254 the reply holds description and value pairs instead
                        // of configured columns, so loadMoneyInfo reads it and the rest of the
                        // method is skipped. If that reply is empty, loadMoneyInfo switches
                        // childType to 217. The 217 reply then matches here and goes to
                        // loadMoneyDetail.
                        if (childType == 254) {
                            loadMoneyInfo(p);
                            return;
                        }
                        loadMoneyDetail(p);
                    }
                }
                break;
            default:
                // Either packet class is accepted for the configured pair. No follow-up request is
                // made here apart from the position query that the loaders send.
                if (msg.arg2 == mianType && msg.arg1 == childType) {
                    if (msg.obj instanceof MDBF) {
                        MDBF p = (MDBF) msg.obj;
                        loadMoneyDetail(p);
                    } else if (msg.obj instanceof MDBFNew) {
                        loadXiNaMoneyInfo((MDBFNew) msg.obj);
                    }
                }
                break;
        }
    }

    // 更新希腊字母数据列表
    private void updateGreeks(List<StockInfo> list) {
        if (list == null || positionList == null) return;
        if (list.size() == 0 || positionList.size() == 0) return;

        // Each position is compared with every quote. A position with no matching quote keeps its
        // earlier Greek values, and if several quotes share one code the last one wins.
        // fillGreeksDesc then rebuilds the totals and ends in refreshUi.
        for (PositionInfo info : positionList) {
            for (StockInfo stockInfo : list) {
                if (stockInfo == null || info == null || StringUtils.isEmpty(info.hydm) || StringUtils.isEmpty(stockInfo.zqdm)) continue;
                if (TextUtils.equals(info.hydm, stockInfo.zqdm)) {// 合约代码相同才刷新
                    // 更新希腊字母值
                    info.delta = String.valueOf(stockInfo.Delta);
                    info.gamma = String.valueOf(stockInfo.Gamma);
                    info.vega = String.valueOf(stockInfo.Vega);
                    info.theta = String.valueOf(stockInfo.Theta);
                    info.rho = String.valueOf(stockInfo.Rho);
                    // shortValue keeps only the low 16 bits, so a volume unit outside the short
                    // range wraps.
                    info.unit = stockInfo.VOLUNIT.shortValue();
                }
            }
        }

        // 填充希腊字母数据
        fillGreeksDesc();
    }

    // 更新浮动盈亏
    private void updateFloatingProfit(List<StockInfo> list) {
        // A null or empty push changes nothing: the total is not recomputed and the screen is not
        // refreshed.
        if (list == null || list.size() < 1) return;

        // 请求行情过来要刷新本地显示的当前价格
        if (qlMobileApp.mConfigInfo.isRecalcFloatingProfit()) {
            // Runs only when recalculation is enabled. Without it, the fdyk values from the
            // position reply, or from an earlier recalculation, are kept and only summed below.
            for (PositionInfo info : positionList) {
                for (StockInfo stockInfo : list) {
                    if (stockInfo == null || info == null || StringUtils.isEmpty(info.hydm) || StringUtils.isEmpty(stockInfo.zqdm)) continue;
                    if (!TextUtils.equals(info.hydm, stockInfo.zqdm)) {// 合约代码不相同则跳过
                        continue;
                    }
                    // The quote price replaces the position row's price when the quote carries one,
                    // or when the row gave no price. jrjsj is
                    // preferred when positive, otherwise now, both scaled by priceTimes.
                    if (stockInfo.jrjsj > 0 || stockInfo.now > 0 || StringUtils.isEmpty(info.nowPrice)) {
                        if (stockInfo.jrjsj > 0) {
                            info.nowPrice = NumConverter.Int2Decimal(stockInfo.jrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
                        } else {
                            info.nowPrice = NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                        }
                    }
                    try {
                        // Worked example for type 0: nowPrice 0.25, CBJ 0.20, num 3 and VOLUNIT
                        // 10000 give about 0.05 × 3 × 10000 ≈ 1499.9999999999998. That rounds half
                        // up to 1500.00 and is stored as "1500.0". Any other type uses the
                        // absolute cost price minus the current price.
                        double dz = 0;
                        // 浮动盈亏＝（买入：最新价－持仓均价；卖出：持仓均价－最新价）*持仓数量*合约单位
                        if (info.type == 0) {
                            dz = Double.parseDouble(info.nowPrice) - Double.parseDouble(info.CBJ);
                            dz = dz * Integer.parseInt(info.num);
                            dz = dz * stockInfo.VOLUNIT;
                        } else {
                            dz = Math.abs(Double.parseDouble(info.CBJ)) - Double.parseDouble(info.nowPrice);
                            dz = dz * Integer.parseInt(info.num);
                            dz = dz * stockInfo.VOLUNIT;
                        }
                        BigDecimal bigDecimal = BigDecimal.valueOf(dz);
                        dz = bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
                        info.fdyk = String.valueOf(dz);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
        }

        // Always true when reached from onMessage, which calls this method only under the same
        // flag.
        if (qlMobileApp.mConfigInfo.isRealtimeFloatingProfit()) {
            floatingProfitTotal = 0;

            // 浮动盈亏总值刷新
            for (PositionInfo info : positionList) {
                if (info == null || StringUtils.isEmpty(info.fdyk)) continue;
                // Values that StringUtils.isNumeric rejects are left out of the sum instead of
                // failing the parse below.
                if (!StringUtils.isNumeric(info.fdyk)) continue;
                Log.d("计算浮动盈亏2", floatingProfitTotal + info.fdyk + "=" + (floatingProfitTotal + Double.parseDouble(info.fdyk)));
                floatingProfitTotal += Double.parseDouble(info.fdyk);
            }
        }

        // 界面刷新
        refreshUi();
    }

    /**
     * Builds one PositionInfo per record, reading each field by a fixed column index. It also
     * builds a quote request entry carrying each contract code and its market byte.
     */
    private void loadPositionList(MDBF p) {
        List<StockInfo> list = new ArrayList<>();

        positionList.clear();
        int num = p.getRecordCount();
        for (int i = 0; i < num; i++) {
            p.moveToRecord(i);
            PositionInfo item = new PositionInfo();
            item.tradeMarket = p.getInt(7);
            item.gdzh = p.getString(5);
            item.hyName = p.getString(22);
            item.hydm = p.getString(20);
            item.typeName = p.getString(27);
            item.kysl = p.getString(31);
            item.fdyk = p.getString(32);

            item.typeName = p.getString(27);
            item.isHasPosition = true;
            item.num = p.getString(34);
            item.hyType = p.getString(23);
            item.bdFlag = p.getInt(28);
            item.bdName = p.getString(29);
            item.bdNum = p.getString(54);

            item.sjcc = p.getString(34);
            item.cjsz = p.getString(35);
            item.CBJ = p.getString(40);
            item.bzj = p.getString(33);
            item.xqyk = p.getString(52);
            item.totalloss = p.getString(37);
            item.drpcyk = p.getString(38);
            item.ljpcyk = p.getString(39);
            item.buyCb = p.getString(36);
            item.type = p.getInt(26);
            item.xj = p.getString(41);
            // num and sjcc both come from column 34, and xj and nowPrice both come from column 41.
            // nowPrice therefore starts as the position reply's own price until a quote replaces
            // it.
            item.nowPrice = p.getString(41);
            item.ccjj = p.getString(48);

            p.getString(32);
            positionList.add(item);

            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = item.hydm;// 合约代码
            // The market byte is 18 for tradeMarket 1 or 18; every other
            // value gives 19.
            stockInfo.market = (byte) (item.tradeMarket == 1 || item.tradeMarket == 18 ? 18 : 19);// 市场类型
            list.add(stockInfo);
        }

        // With neither Greeks nor realtime profit enabled, the positions are stored but no quotes
        // are requested, so nothing on screen changes.
        if (qlMobileApp != null && (qlMobileApp.mConfigInfo.isShowGreeks() || qlMobileApp.mConfigInfo.isRealtimeFloatingProfit())) {
            // With Greeks on and no positions, the zero Greek rows are shown at once and no quote
            // request is made.
            if (qlMobileApp.mConfigInfo.isShowGreeks() && positionList.size() == 0) {
                fillGreeksDesc();// 填充希腊字母数据
                return;
            }

            // 查询持仓合约实时行情
            List<Integer> fieldList = new ArrayList<>();
            fieldList.add(10);
            fieldList.add(32);
            fieldList.add(19);
            fieldList.add(188);
            fieldList.add(5);

            fieldList.add(72);
            fieldList.add(73);
            fieldList.add(163);
            fieldList.add(160);
            fieldList.add(189);

            // Fields 172 to 176 are the same ids that fillGreeksDesc passes to
            // TradeUtil.getXiNaZiMuValueDouble.
            fieldList.add(172);  //  Delta
            fieldList.add(173);  //  Gamma
            fieldList.add(174);  //  Vega
            fieldList.add(175);  //  Theta
            fieldList.add(176);  //  Rho
            fieldList.add(160);

            QlMobileApp app = this.qlMobileApp;
            if (app != null) {
                IOptHqNetty mHqNet = app.mHqNet;
                if (mHqNet != null) {
                    // pageId lets onMessage tie the pushes back to this screen. Nothing is sent if
                    // the app or its quote connection is null.
                    HqNetProcess.requestQuotes(mHqNet, list, fieldList, pageId);
                }
            }
        }
    }

    // 加载按描述、值返回的资金信息
    private void loadMoneyInfoRows(MDBFNew packetV2) {
        // Appends to the existing rows rather than replacing them, so under config type 35 these
        // rows follow the fund reply's rows. A record is skipped if either its description (column
        // 2138) or its value (column 2139) is empty.
        packetV2.moveFirst();
        int count = packetV2.getRecordCount();
        for (int i = 0; i < count; i++) {
            packetV2.moveToRecord(i);
            String desc = packetV2.getString(2138);
            String value = packetV2.getString(2139);
            if (StringUtils.isEmpty(desc) || StringUtils.isEmpty(value)) {
                continue;
            }

            DescValue descValue = new DescValue();
            descValue.value = value;
            descValue.desc = desc;
            if (descValueList == null) {
                descValueList = new ArrayList<>();
            }
            descValueList.add(descValue);
        }
        L.e(TAG, "loadMoneyInfoRows mDescValueList: " + GsonUtils.toJson(descValueList));
        refreshUi();
    }

    /**
     * 加载资金信息显示列表
     */
    private void loadMoneyInfo(MDBF p) {
        // Each record carries up to three description and value pairs, in columns 20 to 25, kept
        // in that order. A pair is kept when either half is non-empty.
        p.moveFirst();
        int count = p.getRecordCount();

        L.i(TAG, "[146,254]--->num:" + count);
        // With no records, childType is set to 217 and a legacy request is sent without progress.
        // The screen is not refreshed, so earlier rows stay until the 217 reply arrives.
        if (count == 0) {
            // 没有数据时改用子类型217再次查询
            childType = 217;
            requestMoneyData(mianType, childType, true, false);
            return;
        }
        descValueList.clear();
        for (int i = 0; i < count; i++) {
            p.moveToRecord(i);
            DescValue descValue1 = new DescValue();
            DescValue descValue2 = new DescValue();
            DescValue descValue3 = new DescValue();
            descValue1.desc = p.getString(20);
            descValue1.value = p.getString(21);
            descValue2.desc = p.getString(22);
            descValue2.value = p.getString(23);
            descValue3.desc = p.getString(24);
            descValue3.value = p.getString(25);
            L.i("desc:" + descValue1.desc + "value:" + descValue1.value);
            L.i("desc2:" + descValue2.desc + "value:" + descValue2.value);
            L.i("desc3:" + descValue3.desc + "value:" + descValue3.value);
            if (!TextUtils.isEmpty(descValue1.desc) || !TextUtils.isEmpty(descValue1.value))
                descValueList.add(descValue1);
            if (!TextUtils.isEmpty(descValue2.desc) || !TextUtils.isEmpty(descValue2.value))
                descValueList.add(descValue2);
            if (!TextUtils.isEmpty(descValue3.desc) || !TextUtils.isEmpty(descValue3.value))
                descValueList.add(descValue3);
        }
        // Records with only empty pairs also trigger the 217 request. Unlike the no-record case,
        // the now empty list is still shown below.
        if (descValueList.size() == 0) {
            //如果获取的消息为零
            childType = 217;
            requestMoneyData(mianType, childType, true, false);
        }
        L.e(TAG, "loadMoneyInfo mDescValueList: " + GsonUtils.toJson(descValueList));
        refreshUi();// 界面刷新
    }

    // 读取指定配置段的字段,并发起对应查询
    private void loadConfigSection(String section) {
        // Has no effect for stock accounts. Otherwise it reads cn, func1 and c1 to cn from the
        // given section in the same way loadQueryConfig does, into the func1 types and
        // moneyInfoArray2.
        if (!isStock) {
            MIniFile file = tradeConfig;
            int functionCount = file.ReadInt(section, "cn", 0);
            // The func1 types and labels are read only when cn is non-zero. The request at the end
            // is sent in either case, using the types left from before.
            if (functionCount != 0) {
                String sendKey;
                sendKey = tradeConfig.ReadString(section, "func1", "");
                func1MianType = STD.getValueInt(sendKey, 1, ',');    //先将查询资金的主类型拿到
                func1ChildType = STD.getValueInt(sendKey, 2, ',');    //得到配置的子类型
                for (int i = 0; i < functionCount; i++) {
                    sendKey = tradeConfig.ReadString(section, "c" + (i + 1), "");
                    String fieldName = STD.getValue(sendKey, 1, ',');
                    String filedKeyStr;
                    filedKeyStr = STD.getValue(sendKey, 3, ',');
                    int filedKey = STD.getValueInt(filedKeyStr, 1, ':');
                    L.i(TAG, "filedName:" + fieldName + " filedKey:" + filedKey);
                    moneyInfoArray2.put(filedKey, fieldName);
                }
            }
            // Sent without progress through sendBaseBeanRequest. onMessage matches the reply
            // against func1MianType and func1ChildType.
            requestMoneyData(func1MianType, func1ChildType, false, true);
        }
    }

    private void loadMoneyDetail(MDBF p) {
        // Replaces all rows. For each record, every configured column in config order gives one
        // row, and empty values are skipped. For example, keys {3: A, 7: B} with column 3 = 100.00
        // and column 7 empty yield the single row A = 100.00.
        descValueList.clear();
        p.moveFirst();
        int count = p.getRecordCount();
        L.i(TAG, String.format("[%d,%d] ---->num", mianType, mianType) + count);
        int filedNum = moneyInfoArray1.size();
        L.i(TAG, String.format("[%d,%d] ---->filedNum", mianType, mianType) + filedNum);
        for (int i = 0; i < count; i++) {
            p.moveToRecord(i);
            for (Integer key : moneyInfoArray1.keySet()) {
                String value = p.getString(key);
                if (TextUtils.isEmpty(value))
                    continue;
                DescValue descValue = new DescValue();
                descValue.value = value;
                descValue.desc = moneyInfoArray1.get(key);
                L.i(TAG, "key:" + key + " value:" + descValue.value + " desc:" + descValue.desc);
                descValueList.add(descValue);
            }
        }
        L.e(TAG, "loadXNMoneyInfo mDescValueList: " + GsonUtils.toJson(descValueList));
        refreshUi();// 界面刷新
        // Only option accounts go on to the position query, whose reply starts the quote and Greek
        // updates.
        if (!isStock) {
            queryPositions();
        }
    }

    // 加载新格式数据包中的资金详情
    private void loadXiNaMoneyInfo(MDBFNew packetV2) {
        packetV2.moveFirst();
        int filedNum;
        int count = packetV2.getRecordCount();
        L.i(TAG, String.format("[%d,%d]--->num", func1MianType, func1ChildType) + count);
        filedNum = moneyInfoArray2.size();
        L.i(TAG, String.format("[%d,%d]--->filedNum", func1MianType, func1ChildType) + count);
        // The branch depends on qsdm, not on the config type that onMessage switched on. The 52
        // and 13 branches read every record with moneyInfoArray2 and add to the existing rows. The
        // other branches clear the list and read only the first record, using moneyInfoArray1.
        if (qsdm == 52) {
            for (int i = 0; i < count; i++) {
                packetV2.moveToRecord(i);
                for (Integer key : moneyInfoArray2.keySet()) {
                    // Under 52, keys with an empty label are skipped, and an empty value is shown
                    // as 0%.
                    if (TextUtils.isEmpty(moneyInfoArray2.get(key)))
                        continue;
                    String value = packetV2.getString(key);
                    DescValue descValue = new DescValue();
                    if (StringUtils.isEmpty(value)) {
                        value = "0%";
                    }
                    descValue.value = value;
                    descValue.desc = moneyInfoArray2.get(key);
                    descValueList.add(descValue);
                }
            }
        } else if (qsdm == 13) {
            for (int i = 0; i < count; i++) {
                packetV2.moveToRecord(i);
                for (Integer key : moneyInfoArray2.keySet()) {
                    String value = packetV2.getString(key);
                    if (TextUtils.isEmpty(value))
                        continue;
                    DescValue descValue = new DescValue();
                    if (key == 2045) {
                        if (StringUtils.isEmpty(value)) {
                            value = "0%";
                        }
                        descValue.value = value;
                    } else {
                        descValue.value = value;
                    }
                    descValue.desc = moneyInfoArray2.get(key);
                    // Under 13, a row whose label is already listed, such as one from
                    // loadMoneyDetail, is not added again. Repeated replies therefore add no
                    // duplicate rows, and the earlier value stays.
                    boolean isTheSame = false;
                    for (int j = 0; j < descValueList.size(); j++) {
                        DescValue descValue1 = descValueList.get(j);
                        if (descValue1 == null) continue;
                        if (descValue1.desc.equals(descValue.desc)) {
                            isTheSame = true;
                            break;
                        }
                    }
                    if (!isTheSame) {
                        descValueList.add(descValue);
                    }
                }
            }
        } else if (qsdm == 63) {
            descValueList.clear();
            L.i(TAG, String.format("[%d,%d] ---->filedNum", mianType, mianType) + filedNum);
            for (Integer key : moneyInfoArray1.keySet()) {
                String value = packetV2.getString(key);
                // For column 1748 the value comes from TradeUtil.getBzj applied to the whole
                // packet, not from the column itself.
                if (key == 1748) {
                    value = TradeUtil.getBzj(packetV2);
                }
                if (TextUtils.isEmpty(value))
                    continue;
                DescValue descValue = new DescValue();
                descValue.value = value;
                descValue.desc = moneyInfoArray1.get(key);
                L.i(TAG, "key:" + key + " value:" + descValue.value + " desc:" + descValue.desc);
                descValueList.add(descValue);
            }
        } else {
            //对其它的详情显示
            descValueList.clear();
            filedNum = moneyInfoArray1.size();
            L.i(TAG, String.format("[%d,%d] ---->filedNum", mianType, mianType) + filedNum);
            for (Integer key : moneyInfoArray1.keySet()) {
                String value = packetV2.getString(key);
                if (TextUtils.isEmpty(value))
                    continue;
                DescValue descValue = new DescValue();
                descValue.value = value;
                descValue.desc = moneyInfoArray1.get(key);
                L.i(TAG, "key:" + key + " value:" + descValue.value + " desc:" + descValue.desc);
                descValueList.add(descValue);
            }
        }

        // This is the only caller of subscribeQuotes, whose 16/64 reply appends extra rows.
        if (qsdm == 35) {
            subscribeQuotes();
        }
        L.e(TAG, "loadXNMoneyInfo mDescValueList: " + GsonUtils.toJson(descValueList));
        refreshUi();// 界面刷新
        // On option accounts, every load here triggers another position query and so another quote
        // request.
        if (!isStock) {
            queryPositions();// 再次持仓查询
        }
    }

    /**
     * 填充显示数据
     */
    private void refreshUi() {
        // 浮动盈亏实时更新,并移除旧的希腊字母数据
        Iterator<DescValue> iterator = descValueList.iterator();
        // Every row is checked before the Greek rows are added back. Rows labelled with 浮动盈亏 get
        // floatingProfitTotal rounded half up to two places, so 1499.996 becomes 1500.0. Any row
        // whose label contains a Greek name is removed, whether it came from greeksDescList
        // earlier or from the server. Without that removal, each refresh would append another five
        // Greek rows.
        while (iterator.hasNext()) {
            DescValue descValue = iterator.next();
            if (descValue.desc.contains("浮动盈亏") && qlMobileApp.mConfigInfo.isRealtimeFloatingProfit()) {
                BigDecimal bigDecimal = BigDecimal.valueOf(floatingProfitTotal);
                descValue.value = "" + bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
            }
            if (descValue.desc.contains("DELTA") || descValue.desc.contains("GAMMA") || descValue.desc.contains("VEGA") || descValue.desc.contains("THETA") || descValue.desc.contains("RHO")) {
                iterator.remove();
            }
        }
        L.e(TAG, "refreshUiData xiNaDescValueList: " + GsonUtils.toJson(greeksDescList));
        // Greek rows therefore always sit after the fund rows.
        if (greeksDescList != null && greeksDescList.size() > 0)
            descValueList.addAll(greeksDescList);// 添加希腊字母数据列表
        L.e(TAG, "refreshUiData mDescValueList: " + GsonUtils.toJson(descValueList));
        // This is the only place where the adapter's data changes, so a loader's rows reach the
        // screen only through refreshUi.
        adapter.replaceAll(descValueList);
    }

    /**
     * One displayed row: desc is the label and value is the text shown beside it. refreshUi
     * matches rows by substrings of desc.
     */
    private static class DescValue {
        public String desc;
        public String value;
    }

    /**
     * 计算持仓的五个希腊字母合计值
     */
    @SuppressLint("CheckResult")
    private void fillGreeksDesc() {
        // The five rows are rebuilt from scratch on every call, so totals from earlier pushes do
        // not linger.
        if (greeksDescList == null) greeksDescList = new ArrayList<>();
        greeksDescList.clear();

        if (positionList == null || positionList.size() == 0) {// 持仓为空时希腊字母为0
            DescValue item = new DescValue();
            item.value = "0";
            item.desc = "DELTA";
            greeksDescList.add(item);

            DescValue item7 = new DescValue();
            item7.value = "0";
            item7.desc = "GAMMA";
            greeksDescList.add(item7);

            DescValue item2 = new DescValue();
            item2.value = "0";
            item2.desc = "VEGA";
            greeksDescList.add(item2);

            DescValue item3 = new DescValue();
            item3.value = "0";
            item3.desc = "THETA";
            greeksDescList.add(item3);

            DescValue item4 = new DescValue();
            item4.value = "0";
            item4.desc = "RHO";
            greeksDescList.add(item4);
        } else {
            // 计算五个希腊字母值=持仓合约1希腊字母单位值+持仓合约2希腊字母单位值+…+持仓合约n希腊字母单位值
            double delta = 0;
            double gamma = 0;
            double vega = 0;
            double theta = 0;
            double rho = 0;
            // Each total is a plain sum of TradeUtil.getXiNaZiMuValueDouble over all positions.
            // For example, per-position deltas of 0.5 and -0.2 give 0.3 before
            // ToolUtil.formatXiNaZiMuValue formats it.
            for (PositionInfo info : positionList) {
                delta = delta + TradeUtil.getXiNaZiMuValueDouble(info, 172);
                gamma = gamma + TradeUtil.getXiNaZiMuValueDouble(info, 173);
                vega = vega + TradeUtil.getXiNaZiMuValueDouble(info, 174);
                theta = theta + TradeUtil.getXiNaZiMuValueDouble(info, 175);
                rho = rho + TradeUtil.getXiNaZiMuValueDouble(info, 176);
            }
            DescValue item = new DescValue();
            item.value = ToolUtil.formatXiNaZiMuValue(delta);
            item.desc = "DELTA";
            greeksDescList.add(item);

            DescValue item7 = new DescValue();
            item7.value = ToolUtil.formatXiNaZiMuValue(gamma);
            item7.desc = "GAMMA";
            greeksDescList.add(item7);

            DescValue item2 = new DescValue();
            item2.value = ToolUtil.formatXiNaZiMuValue(vega);
            item2.desc = "VEGA";
            greeksDescList.add(item2);

            DescValue item3 = new DescValue();
            item3.value = ToolUtil.formatXiNaZiMuValue(theta);
            item3.desc = "THETA";
            greeksDescList.add(item3);

            DescValue item4 = new DescValue();
            item4.value = ToolUtil.formatXiNaZiMuValue(rho);
            item4.desc = "RHO";
            greeksDescList.add(item4);
        }

        L.e(TAG, "calculationParameters xiNaDescValueList: " + GsonUtils.toJson(greeksDescList));
        // refreshUi removes the previous Greek rows and appends these in their place.
        refreshUi();// 界面刷新
    }

    private void loadQueryConfig() {
        if (tradeConfig == null)
            tradeConfig = qlMobileApp.getTradeCfg();
        MIniFile file = tradeConfig;
        // A missing cn falls back to 0, which means no columns are configured, so loadMoneyDetail
        // shows no rows.
        int functionCount = file.ReadInt(queryType, "cn", 0);
        String sendKey = tradeConfig.ReadString(queryType, "func1", "");
        L.i(TAG, "sendKey:" + sendKey);
        // The first and second ','-separated values of func1, as STD reads them, become the main
        // and child request types.
        mianType = STD.getValueInt(sendKey, 1, ',');
        childType = STD.getValueInt(sendKey, 2, ',');
        L.i(TAG, "mianType:" + mianType + " childType:" + childType);
        moneyInfoArray1.clear();
        moneyInfoArray2.clear();
        // For each cN, the label is its first ','-separated value. The column key is the part
        // before ':' in its third value. Both maps were cleared just above, so moneyInfoArray2
        // stays empty until loadConfigSection runs.
        for (int i = 0; i < functionCount; i++) {
            sendKey = tradeConfig.ReadString(queryType, "c" + (i + 1), "");
            String fieldName = STD.getValue(sendKey, 1, ',');
            String filedKeyStr;
            filedKeyStr = STD.getValue(sendKey, 3, ',');
            int filedKey = STD.getValueInt(filedKeyStr, 1, ':');
            L.i(TAG, "filedName:" + fieldName + " filedKey:" + filedKey);
            moneyInfoArray1.put(filedKey, fieldName);
        }
        L.e(TAG, "moneyInfoArray1: " + GsonUtils.toJson(moneyInfoArray1));
    }

    /**
     * The parameters shadow the fields, so the func1 types can be requested without changing
     * mianType and childType.
     */
    private void requestMoneyData(int mianType, int childType, boolean isShowMsg, boolean isCallback) {
        BaseBean baseBean;
        IOptTradeNetty mTradeNet;
        // Stock and option accounts differ in bean class, account info and connection; the rest of
        // the request is shared.
        if (isStock) {
            baseBean = new StockBaseBean();
            AccountInfo.BasicInfo info = qlMobileApp.gpAccountInfo.mBasicInfo;
            baseBean.zjzh = info.ZJZH;
            baseBean.tradePwd = info.PassWord;
            mTradeNet = qlMobileApp.mTradegpNet;
        } else {
            baseBean = new TradeBaseBean();
            AccountInfo.BasicInfo info = qlMobileApp.qqAccountInfo.mBasicInfo;
            baseBean.zjzh = info.ZJZH;
            baseBean.tradePwd = info.PassWord;
            mTradeNet = qlMobileApp.mTradeqqNet;
        }

        baseBean.mianType = mianType;
        baseBean.childType = childType;
        if (isShowMsg) {
            showProgress("请求数据,请稍后...");
        }

        // Pointed at mHandler before every send, so replies on this connection come back to this
        // screen.
        mTradeNet.setHandler(mHandler);

        // isCallback chooses between sendBaseBeanRequest and sendBaseBeanLegacyRequest. initData
        // uses the first only for main type 16, and the 217 retries in loadMoneyInfo use the
        // second.
        if (isCallback) {
            TradeNetProcess.sendBaseBeanRequest(mTradeNet, baseBean);
        } else {
            TradeNetProcess.sendBaseBeanLegacyRequest(mTradeNet, baseBean);

        }

    }

    /**
     * 持仓查询
     */
    public void queryPositions() {
        // Always uses the option account and connection. onMessage recognises the reply by arg1
        // 218 and passes it to loadPositionList. Within this class, it is called only when isStock
        // is false.
        L.i(TAG, "[146,218] 个股持仓查询");

        TradePosition position = new TradePosition();
        QlMobileApp app = this.qlMobileApp;
        AccountInfo.BasicInfo info;
        info = app.qqAccountInfo.mBasicInfo;
        position.zjzh = info.ZJZH;
        position.tradePwd = info.PassWord;
        if (app != null) {
            TradeQqNet mTradeNet = app.mTradeqqNet;
            if (mTradeNet != null) {
                mTradeNet.queryPosition218(position);
            }
        }
    }
}
