/*
 * Closes one leg of a combination read as JSON from preferences. The leg's direction within the
 * combination fixes side, which sets the button text, the quote side used for the price and the
 * order's mmlb. initAdapter requests a quote for the contract, and the first quote reply fills the
 * price while the price field is still empty. Pressing the button validates the fields and opens a
 * confirmation dialog, and only its listener calls submit. A [213] reply shows the order number
 * and clears the quantity.
 */
package com.brisavex.common.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SinglePositionInfor;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.NumConverter;

import cn.seldato.skin.manager.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单腿平仓: closes the one leg of a combination chosen on the combination positions page (pref
 * singlepositioninfor): an obligation (short) leg is bought back, a right (long) leg sold, at the
 * price entered (the quote's opposite side at first), up to the combination's quantity; each
 * order ([146,213]) is confirmed first.
 */
public class SingleOrderFragment extends BaseFragment {
    private SinglePositionInfor leg;
    private EditText priceEdit;
    private EditText numEdit;
    /** 1 buy to close a short leg, 2 sell to close a long one. */
    private int side;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_single_order;
    }

    @Override
    public void initViews() {
        leg = new Gson().fromJson(app.spUtils.getString("singlepositioninfor"), SinglePositionInfor.class);
        // The leg is the combination's second leg when its code equals LegCode2, otherwise its
        // first. A direction of 1 maps to side 1, and any other value to side 2.
        int direction = TextUtils.equals(leg.stock.zqdm, leg.group.LegCode2) ? leg.group.LegDirect2 : leg.group.LegDirect1;
        side = direction == 1 ? 1 : 2;
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("单腿平仓");
        ((TextView) rootView.findViewById(R.id.tv_name)).setText(leg.stock.name + " " + leg.stock.zqdm);
        ((TextView) rootView.findViewById(R.id.tv_combination)).setText(leg.group.comboName + " " + leg.group.comboId);
        priceEdit = rootView.findViewById(R.id.et_price);
        numEdit = rootView.findViewById(R.id.et_num);
        // The hint shows kysl as the closable quantity, which confirm also enforces when kysl is
        // numeric.
        numEdit.setHint("可平" + leg.stock.kysl + "张");
        Button ok = rootView.findViewById(R.id.btn_ok);
        ok.setText(side == 1 ? "买入平仓" : "卖出平仓");
        // Clicking only opens the confirmation, and the order is sent from the dialog's listener.
        ok.setOnClickListener(v -> confirm());
        rootView.findViewById(R.id.tv_back).setOnClickListener(v -> requireActivity().onBackPressed());
    }

    @Override
    public void initAdapter() {
        StockInfo info = new StockInfo();
        info.zqdm = leg.stock.zqdm;
        // Markets 1 and 18 ask for quotes on market 18 and all others on 19; submit maps the same
        // pair to trade market 1 and others to 2.
        info.market = (byte) (leg.stock.market == 1 || leg.stock.market == 18 ? 18 : 19);
        List<StockInfo> list = new ArrayList<>();
        list.add(info);
        // Without a quote connection no request is sent, and the price must be typed in by hand.
        if (app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestQuotes(app.mHqNet, list, new ArrayList<>());
        }
    }

    private void confirm() {
        String price = priceEdit.getText().toString().trim();
        String num = numEdit.getText().toString().trim();
        // The quantity must be all digits and above zero, while the price is checked only for
        // being non-empty. The empty check runs first because isDigitsOnly("") is true.
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(num) || !TextUtils.isDigitsOnly(num) || Integer.parseInt(num) <= 0) {
            showToast("请输入价格和数量");
            return;
        }
        // The limit applies only when kysl passes isNumeric, for example kysl "10" with quantity
        // 12 shows 超过可平数量.
        if (leg.stock.kysl != null && StringUtils.isNumeric(leg.stock.kysl) && Integer.parseInt(num) > Double.parseDouble(leg.stock.kysl)) {
            showToast("超过可平数量");
            return;
        }
        ArrayList<String> content = new ArrayList<>();
        content.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        content.add("合约：" + leg.stock.zqdm + "(" + leg.stock.name + ")");
        content.add("委托价格：" + price);
        content.add("委托数量：" + num);
        Bundle args = new Bundle();
        args.putString("order_name", side == 1 ? "买入平仓" : "卖出平仓");
        args.putStringArrayList("order_content", content);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
        // The price and quantity are captured when the dialog opens, so later edits to the fields
        // do not change the order sent.
        dialog.setOrderConfirmListener(() -> submit(price, Integer.parseInt(num)));
        dialog.show(getChildFragmentManager(), "orderConfirmDialog");
    }

    private void submit(String price, int num) {
        int market = leg.stock.market == 18 || leg.stock.market == 1 ? 1 : 2;
        OrderBean order = new OrderBean();
        order.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        order.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // The shareholder account is the main one of the trade market worked out above.
        order.gdzh = app.qqAccountInfo.getMainAccount(market);
        order.hydm = leg.stock.zqdm;
        order.market = market;
        // The order's buy or sell type is side itself, and kpcFlag is fixed at 2 for every order
        // sent from here.
        order.mmlb = side;
        order.kpcFlag = 2;
        order.wtPrice = price;
        order.wtNum = num;
        // Set before sending so the [213] reply reaches onMessage.
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.submitOrder213(order);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(Message msg) {
        // The reply carries the order number as a String; only the quantity is cleared, so the
        // price stays for another order.
        if (msg.what == 100 && msg.arg1 == 213 && msg.obj instanceof String) {
            showToast("委托成功！委托编号：" + msg.obj);
            numEdit.setText("");
        } else if (msg.what == 100 && msg.arg1 == 36 && msg.obj instanceof List && TextUtils.isEmpty(priceEdit.getText())) {
            for (StockInfo info : (List<StockInfo>) msg.obj) {
                if (TextUtils.equals(info.zqdm, leg.stock.zqdm)) {
                    // Side 1 takes the quote's sell price and side 2 its buy price, falling back
                    // to the last price when that side is zero or below.
                    int price = side == 1 ? info.sell : info.buy;
                    priceEdit.setText(NumConverter.Int2Decimal(price > 0 ? price : info.now, info.priceTimes, info.priceTimes));
                }
            }
        }
    }

    /** Touching outside the fields closes the keyboard; the touch goes on as the activity dispatched it. */
    public boolean onActivityTouchEvent(MotionEvent event, boolean dispatched) {
        View focus = requireActivity().getCurrentFocus();
        // Only a press that starts while an EditText has focus is checked.
        if (event.getAction() == MotionEvent.ACTION_DOWN && focus instanceof EditText) {
            Rect rect = new Rect();
            focus.getGlobalVisibleRect(rect);
            // Compares raw screen coordinates with the field's global visible rectangle, so
            // touches inside the focused field keep the keyboard open.
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                hideKeyboard();
            }
        }
        // Returns the activity's own dispatch result unchanged, so this check never consumes the
        // touch.
        return dispatched;
    }
}
