package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.ChooseContractActivity;
import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.options.R;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权下单: the order screen of the options account (route /options/fragment/OrderOptionsFragment
 * in OrderActivity and SubMainActivity, and TradeQqActivity's order tab) for the current contract
 * (pref hyinfo). It shows the contract's quote ([145,10]), the most that a buy and a sell can be
 * ([146,212] with pageId 21 and 22) and the available funds ([146,217]). Its buttons follow the
 * stored 委托风格 (EntrustBtnStyleActivity): 风格一 买入 卖出 平仓 (平仓 closing the contract's
 * position), 风格二 买开 卖开 买平 卖平, 风格三 买入 卖出 opening or closing as chosen. Orders pass
 * the price and quantity checks and OrderConfirmDialog (unless is_order_confirm is off) and go out
 * as [146,213], in parts of the exchange's split number a dp_time apart when 委托设置
 * splits limit orders. The positions below (PositionsFragment) pick the contract and close or
 * reverse it at this screen's price. Replies come through the event bus, so the positions keep the
 * trade connection's handler.
 */
public class OrderQqFragment extends BaseFragment implements View.OnClickListener,
        PositionsFragment.OnOptionsInfoListener {
    /** The quote's page, the maximum quantities' of a buy and of a sell. */
    private static final int QUOTE_PAGE = 95, MAX_BUY = 21, MAX_SELL = 22;

    private TextView contractText, nowText, buyOneText, sellOneText, upText, downText;
    private TextView maxBuyText, maxSellText, availableText;
    private EditText priceEdit, numEdit;
    private RadioButton closeButton;
    /** 委托风格: 0 风格一, 1 风格二, 2 风格三. */
    private int style;
    private PositionsFragment positionsFragment;

    private ZxStockInfo contract;
    private StockInfo quote;
    private PositionInfo selectedPosition = new PositionInfo();
    /** Replies still awaited of the order sent, and what they said. */
    private int pendingOrders;
    private final List<String> orderNos = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_qq;
    }

    @Override
    public void initViews() {
        contractText = rootView.findViewById(R.id.tv_contract);
        nowText = rootView.findViewById(R.id.tv_now);
        buyOneText = rootView.findViewById(R.id.tv_buy_one);
        sellOneText = rootView.findViewById(R.id.tv_sell_one);
        upText = rootView.findViewById(R.id.tv_up_price);
        downText = rootView.findViewById(R.id.tv_down_price);
        maxBuyText = rootView.findViewById(R.id.tv_max_buy);
        maxSellText = rootView.findViewById(R.id.tv_max_sell);
        availableText = rootView.findViewById(R.id.tv_available);
        priceEdit = rootView.findViewById(R.id.et_price);
        numEdit = rootView.findViewById(R.id.et_num);
        closeButton = rootView.findViewById(R.id.rb_close);
        for (int id : new int[]{R.id.tv_choose, R.id.tv_price_del, R.id.tv_price_add, R.id.tv_num_del, R.id.tv_num_add}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        RxViewUtil.clicks(1000L, this::confirmOrder, rootView.findViewById(R.id.btn_buy), rootView.findViewById(R.id.btn_sell),
                rootView.findViewById(R.id.btn_buy_close), rootView.findViewById(R.id.btn_sell_close), rootView.findViewById(R.id.btn_close));
        ((RadioGroup) rootView.findViewById(R.id.rg_kp)).setOnCheckedChangeListener((group, id) -> queryMaxAmount());
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePositionOrders();
            }
        });
    }

    @Override
    public void initAdapter() {
        String number = app.spUtils.getString("dp_number");
        numEdit.setText(TextUtils.isEmpty(number) ? "1" : number);
        positionsFragment = new PositionsFragment();
        positionsFragment.setOptionsListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_positions, positionsFragment).commit();
        if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).setRefreshListener(this::refresh);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showStyle();
        loadContract();
        queryFunds();
    }

    /** The buttons of the stored 委托风格 (default 风格二), the 开仓/平仓 choice only with 风格三. */
    private void showStyle() {
        style = app.spUtils.getInt("entrust_btn_style_seting", 1);
        ((TextView) rootView.findViewById(R.id.btn_buy)).setText(style == 1 ? "买开" : "买入");
        ((TextView) rootView.findViewById(R.id.btn_sell)).setText(style == 1 ? "卖开" : "卖出");
        rootView.findViewById(R.id.btn_buy_close).setVisibility(style == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_sell_close).setVisibility(style == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_close).setVisibility(style == 0 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.rg_kp).setVisibility(style == 2 ? View.VISIBLE : View.GONE);
    }

    /** Shows the contract of pref hyinfo; a new one starts with an empty price until its quote. */
    private void loadContract() {
        String json = app.spUtils.getString("hyinfo");
        ZxStockInfo info = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ZxStockInfo.class);
        if (info == null || contract == null || !TextUtils.equals(info.zqdm, contract.zqdm)) {
            quote = null;
            priceEdit.setText("");
            for (TextView view : new TextView[]{nowText, buyOneText, sellOneText, upText, downText, maxBuyText, maxSellText}) {
                view.setText("");
            }
            // Cancel-and-reorder (OrderCancelFragment) leaves the cancelled lots as kysl, kyslShowStyle 1.
            if (info != null && info.kyslShowStyle == 1) {
                numEdit.setText(info.kysl);
            }
        }
        contract = info;
        if (contract == null || TextUtils.isEmpty(contract.zqdm)) {
            contractText.setText("");
            return;
        }
        contractText.setText(contract.name + " " + contract.zqdm);
        HqUtil.showBDMarketDrawableLeft(context, contractText, contract.market);
        if (app.mHqNet != null) {
            HqNetProcess.requestStockInfo(app.mHqNet, contract.market, contract.zqdm, QUOTE_PAGE);
        }
        queryMaxAmount();
    }

    /** Positions, funds, maximum quantities and the quote again. */
    public void refresh() {
        loadContract();
        queryFunds();
        positionsFragment.refresh();
    }

    private int tradeMarket() {
        return contract.market == 18 ? 1 : 2;
    }

    private String price(int value) {
        return NumConverter.Int2Decimal(value, quote.priceTimes, quote.priceTimes);
    }

    private void showQuote(StockInfo info) {
        if (contract == null || !TextUtils.equals(info.zqdm, contract.zqdm)) {
            return;
        }
        boolean first = quote == null;
        quote = info;
        nowText.setText("最新 " + price(info.now));
        buyOneText.setText("买一 " + price(info.buy));
        sellOneText.setText("卖一 " + price(info.sell));
        upText.setText("涨停 " + price(info.upprice));
        downText.setText("跌停 " + price(info.downprice));
        if (first && TextUtils.isEmpty(priceEdit.getText())) {
            priceEdit.setText(price(info.now));
            queryMaxAmount();
        }
    }

    private OrderBean orderOf(boolean buy) {
        OrderBean bean = new OrderBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.market = tradeMarket();
        bean.gdzh = app.qqAccountInfo.getAccount(bean.market);
        bean.hydm = contract.zqdm;
        bean.mmlb = buy ? 1 : 2;
        bean.kpcFlag = closeButton.isChecked() ? 2 : 1;
        bean.jglb = 1;
        bean.wtPrice = priceEdit.getText().toString().trim();
        return bean;
    }

    /** The most a buy and a sell of the contract can be, opening or closing as chosen. */
    private void queryMaxAmount() {
        if (contract == null || TextUtils.isEmpty(contract.zqdm) || !app.isTradeLogin || app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.queryMaxAmountWithFlag(orderOf(true), MAX_BUY);
        app.mTradeqqNet.queryMaxAmountWithFlag(orderOf(false), MAX_SELL);
    }

    private void queryFunds() {
        if (!app.isTradeLogin || app.mTradeqqNet == null) {
            return;
        }
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        app.mTradeqqNet.queryTrade217(bean);
    }

    /** 可用资金: the 可用 entry of the fund summary (opt_期权持仓资金) of a [146,217] reply. */
    private void showFunds(MDBF packet) {
        int count = app.getTradeCfg().ReadInt("opt_期权持仓资金", "cn", 0);
        for (int i = 1; i <= count; i++) {
            String entry = app.getTradeCfg().ReadString("opt_期权持仓资金", "c" + i, "");
            if (STD.getValue(entry, 1, ',').contains("可用")) {
                packet.moveFirst();
                availableText.setText(STD.getValue(entry, 1, ',') + " " + packet.getString(STD.getValueInt(STD.getValue(entry, 3, ','), 1, ':')));
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_choose) {
            // The strategy trade screen hands its underlying (sub_index) on to the contract choice.
            Intent choose = new Intent(context, ChooseContractActivity.class);
            startActivityForResult(getArguments() == null ? choose : choose.putExtras(getArguments()), 1);
        } else if (id == R.id.tv_price_del || id == R.id.tv_price_add) {
            // One price tick a press: a unit of the contract's last decimal (priceTimes).
            String text = priceEdit.getText().toString().trim();
            if (quote == null || TextUtils.isEmpty(text) || !StringUtils.isNumeric(text)) {
                return;
            }
            String price = id == R.id.tv_price_add ? NumConverter.wtPriceAdd(text, quote.priceTimes)
                    : NumConverter.wtPriceDel(text, quote.priceTimes);
            priceEdit.setText(Double.parseDouble(price) > 0 ? price : text);
            queryMaxAmount();
        } else {
            // One quantity step a press (dp_add_number), never below one.
            String stepText = app.spUtils.getString("dp_add_number");
            int step = TextUtils.isEmpty(stepText) ? 1 : Integer.parseInt(stepText);
            String text = numEdit.getText().toString().trim();
            int num = TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text) ? 0 : Integer.parseInt(text);
            num = id == R.id.tv_num_add ? num + step : Math.max(1, num - step);
            numEdit.setText(String.valueOf(num));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadContract();
    }

    private boolean checkPrice(String price) {
        if (TextUtils.isEmpty(price) || !StringUtils.isNumeric(price) || Double.parseDouble(price) <= 0) {
            showMessageDialog("请输入正确的委托价格!");
            return false;
        }
        double value = Double.parseDouble(price);
        if (quote != null && quote.upprice > 0 && (value > Double.parseDouble(price(quote.upprice))
                || value < Double.parseDouble(price(quote.downprice)))) {
            showMessageDialog("委托价格已超出涨跌停");
            return false;
        }
        return true;
    }

    private boolean checkVolume(String volume) {
        if (TextUtils.isEmpty(volume) || !TextUtils.isDigitsOnly(volume) || Integer.parseInt(volume) <= 0) {
            showMessageDialog("请输入正确的委托数量!");
            return false;
        }
        return true;
    }

    private void confirmOrder(View button) {
        if (contract == null || TextUtils.isEmpty(contract.zqdm)) {
            showMessageDialog("请选择合约");
            return;
        }
        if (!app.isTradeLogin) {
            showMessageDialog("请先登录期权交易");
            return;
        }
        String price = priceEdit.getText().toString().trim();
        String volumeText = numEdit.getText().toString().trim();
        if (!checkPrice(price) || !checkVolume(volumeText)) {
            return;
        }
        int id = button.getId();
        // 平仓 buys back a short position (义务仓) of the contract and sells a long one
        boolean buy = id == R.id.btn_buy || id == R.id.btn_buy_close || id == R.id.btn_close && selectedPosition.type != 0;
        OrderBean bean = orderOf(buy);
        if (style != 2) {
            bean.kpcFlag = id == R.id.btn_buy || id == R.id.btn_sell ? 1 : 2;
        }
        int volume = Integer.parseInt(volumeText);
        String name = (buy ? "买入" : "卖出") + (bean.kpcFlag == 2 ? "平仓" : "开仓");
        ArrayList<String> contents = new ArrayList<>();
        contents.add("资金账号：" + bean.zjzh);
        contents.add("股东账号：" + bean.gdzh);
        contents.add("合约代码：" + contract.zqdm + "(" + contract.name + ")");
        contents.add("买卖类型：" + name);
        contents.add("委托价格：" + price);
        contents.add("委托数量：" + volume);
        int size = divideSize(bean.market, volume);
        if (size < volume) {
            int parts = (volume + size - 1) / size;
            contents.add(volume % size == 0 ? "将分成" + parts + "笔委托,每笔" + size + "张"
                    : "将分成" + parts + "笔委托,前" + (parts - 1) + "笔每笔" + size + "张,最后1笔" + volume % size + "张");
        }
        if (!app.spUtils.getBoolean("is_order_confirm", true)) {
            submitOrder(bean, volume, size);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("order_name", name);
        bundle.putStringArrayList("order_content", contents);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmListener(new OrderConfirmDialog.OrderConfirmListerner() {
            @Override
            public void onConfirm() {
                submitOrder(bean, volume, size);
            }
        });
        dialog.show(getChildFragmentManager(), "orderConfirmDialog");
    }

    /** The most contracts one order part holds: the exchange's split number when limit orders are split. */
    private static int divideSize(int market, int volume) {
        return TradeUtilQQ.isXjDivide() ? Math.min(volume, TradeUtilQQ.getDivideNumber(market)) : volume;
    }

    /** Sends the order in parts of size, the first at once and each next a dp_time later. */
    private void submitOrder(OrderBean bean, int volume, int size) {
        orderNos.clear();
        errors.clear();
        pendingOrders = (volume + size - 1) / size;
        showProgress("委托中，请稍后...");
        for (int i = 0; i < pendingOrders; i++) {
            int num = Math.min(size, volume - i * size);
            mainHandler.postDelayed(() -> {
                bean.wtNum = num;
                app.mTradeqqNet.submitOrder213(bean);
            }, (long) i * TradeUtilQQ.getDpTime());
        }
    }

    /** All parts answered: the order numbers, or the server's refusal, then everything again. */
    private void finishOrder() {
        dismissProgress();
        if (!orderNos.isEmpty()) {
            showToast("委托成功,委托编号:" + TextUtils.join(",", orderNos));
        }
        if (!errors.isEmpty()) {
            showMessageDialog(errors.get(0));
        }
        refresh();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        Object data = event.getData();
        if (event.getType() == 0 && event.getSubType() == 10 && data instanceof StockInfo
                && ((StockInfo) data).pageId == QUOTE_PAGE) {
            showQuote((StockInfo) data);
        } else if (event.getType() != 1 || event.getMainType() != 146) {
            return;
        } else if (event.getSubType() == 212 && data instanceof MustNumBean) {
            MustNumBean max = (MustNumBean) data;
            if (max.mPageId == MAX_BUY) {
                maxBuyText.setText("最大可买 " + max.num);
            } else if (max.mPageId == MAX_SELL) {
                maxSellText.setText("最大可卖 " + max.num);
            }
        } else if (event.getSubType() == 217 && event.getWhat() == 100 && data instanceof MDBF) {
            showFunds((MDBF) data);
        } else if (event.getSubType() == 213 && pendingOrders > 0) {
            if (event.getWhat() == 100) {
                orderNos.add(String.valueOf(data));
            } else {
                errors.add(String.valueOf(data));
            }
            if (--pendingOrders == 0) {
                finishOrder();
            }
        }
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        // 6: OrderActivity switched the contract.
        if (event.getType() == 6) {
            loadContract();
        }
    }

    /** The positions' quick close and reverse go at this screen's price. */
    private void updatePositionOrders() {
        if (positionsFragment != null) {
            positionsFragment.setOrderParams(priceEdit.getText().toString().trim(), 1, selectedPosition.bzj, selectedPosition.sjcc);
        }
    }

    @Override
    public void onPositionSelected(PositionInfo positionInfo) {
        // The position saved its contract as hyinfo: it is the one to close now.
        selectedPosition = positionInfo;
        closeButton.setChecked(true);
        loadContract();
        updatePositionOrders();
    }

    @Override
    public void onDataLoaded(MDBF packet) {
        showFunds(packet);
    }

    @Override
    public void onPositionChanged(PositionInfo positionInfo) {
        selectedPosition = positionInfo;
        updatePositionOrders();
    }

    @Override
    public void onPositionsUpdated(List<PositionInfo> positions) {
    }

    @Override
    public void onMessage(Message msg) {
    }
}
