/*
 * Shows the screen for exercising options: a tab strip switches between child fragments in a
 * container, and the user enters a quantity and submits an exercise order for the selected
 * contract. The tab strip has holdings and assigned tabs, or only holdings for broker codes 85 and
 * 35. The public setOrderInfo selects a contract: it clears the input, asks for a quote and for
 * the maximum exercisable amount, and both replies return through onMessage via mainHandler. The
 * OK button checks the input and may show an out-of-the-money reminder before a confirmation
 * dialog. Only the confirm callback sends the order; the current tab refreshes two seconds after a
 * success reply.
 */
package com.brisavex.common.fragment;

import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.SearchKeWeiTuoNum;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 行权界面
 */

public class ExerciseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag passed to L for this screen's messages.
     */
    private static final String TAG = ExerciseFragment.class.getSimpleName();

    private TextView nameView;
    private EditText numEdit;
    private Button okButton;
    private RadioGroup tabGroup;

    private List<BaseFragment> fragments;
    private String[] tabTitles;
    private ImageView cursor;
    /**
     * Left margin in pixels that centres the cursor image inside one tab; initBase sets it and the
     * tab listener reads it.
     */
    private int cursorOffset = 0;// 动画图片偏移量
    private int cursorWidthDp = 60;// 动画图片宽度(dp)
    /**
     * A value of -1 means no tab has been shown yet; the first checked change replaces it with a
     * real index.
     */
    private int currentTab = -1;// 当前页卡编号
    private int tabWidth = 0;// 页卡宽度
    private int brokerCode;// 当前券商代码

    private OrderQueryInfo orderInfo;// 数据

    /**
     * Despite its name, this holds the latest price read from field 27 of the quote reply;
     * getWarning compares it with yesterday's close.
     */
    private double holdAmount;// 返回数据中的价格
    /**
     * Code from field 28 of the quote reply; getWarning uses it to look up yesterday's close in
     * menu.
     */
    private String currentCode;
    private TMenu menu;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_exercise;
    }

    @Override
    public void initViews() {
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        numEdit = (EditText) rootView.findViewById(R.id.et_num);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);
        // When the app's menu list is empty, the menu is rebuilt from JSON stored under
        // "txbj_menu".
        if (app.mTMenu.menuList.size() <= 0) {
            menu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            menu = app.mTMenu;
        }
    }

    @Override
    public void initAdapter() {
        // Broker code is read from section "login", key "qsdm", defaulting to 0, and it decides
        // how many tabs appear.
        brokerCode = app.getMIniFile().ReadInt("login", "qsdm", 0);
        ColorStateList mColor = SkinManager.getInstance().convertToColorStateList(R.color.text_main_red_selector);
        // Only the tab buttons shrink to one here; initFragments still builds both child
        // fragments.
        if (brokerCode == 85 || brokerCode == 35) {
            tabTitles = new String[]{"持仓"};
        } else {
            tabTitles = new String[]{"持仓", "被指派"};
        }
        for (int i = 0, size = tabTitles.length; i < size; i++) {
            RadioButton radioButton = new RadioButton(context);
            // Each button's id equals its index, so checkedId in the listener indexes fragments
            // and scales the cursor step directly.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(mColor);
            radioButton.setTextSize(18);
            // Each tab gets an equal share of the screen width: for example 1080 px with two tabs
            // gives 540 px each.
            tabGroup.addView(radioButton, screenWidth / size, RadioGroup.LayoutParams.MATCH_PARENT);
        }
        //初始化fragments
        initFragments();
        // Must run before the listener is created on the next line, because the listener's
        // cursorStep field is computed from cursorOffset when it is constructed.
        initBase();
        tabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        // Checking the first button fires the listener, which adds and shows fragment 0 and sets
        // currentTab to 0.
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    private void initBase() {
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        tabWidth = screenWidth / tabTitles.length;
        // Example: a 540 px tab with a 60 dp cursor at density 3 (180 px) gives an offset of (540
        // - 180) / 2 = 180.
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursorWidthDp)) / 2.0f);
        Matrix mMatrix = new Matrix();
        mMatrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(mMatrix);
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        ExercisePositionFragment fragment1 = ExercisePositionFragment.newInstance(this);
        ExerciseAssignedFragment fragment2 = new ExerciseAssignedFragment();
        fragments.add(fragment1);
        fragments.add(fragment2);
    }

    /**
     * 用户切换Fragment后 重新拉取数据
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Runs only when this fragment becomes visible again, so the visible tab reloads its
            // data.
            refreshCurrentFragment();
        }
    }

    private void refreshCurrentFragment() {
        try {
            // With currentTab still -1 this get throws, and the catch below just logs it.
            BaseFragment fragment = fragments.get(currentTab);
            if (fragment instanceof ExercisePositionFragment) {
                ((ExercisePositionFragment) fragment).loginTrade();
            } else if (fragment instanceof ExerciseAssignedFragment) {
                ((ExerciseAssignedFragment) fragment).refreshData();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 查询最大可行权数量
     */
    private void requestMaxAmount() {
        // Nothing is sent until a contract has been chosen through setOrderInfo.
        if (orderInfo == null) {
            return;
        }
        QuMaxAmount quMaxAmount = new QuMaxAmount();
        quMaxAmount.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        quMaxAmount.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        quMaxAmount.gdzh = orderInfo.gdzh;
        quMaxAmount.hydm = orderInfo.hydm;
        quMaxAmount.market = orderInfo.market;
        // Uses the same trade type code 39 as submitExercise, so the limit queried matches the
        // order sent.
        quMaxAmount.mmlb = 39;
        quMaxAmount.xqType = orderInfo.hyType;
        quMaxAmount.kpcFlag = 0;
        if (brokerCode == 78) {
            quMaxAmount.kpcFlag = 0;
        }
        quMaxAmount.bdFlag = 0;
        quMaxAmount.wtPrice = orderInfo.wtPrice;
        // Pointing the network object at mainHandler routes its replies to this fragment's
        // onMessage.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendMaxAmount(16, 2, quMaxAmount);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_ok) {
            String num = numEdit.getText().toString().trim();
            if (TextUtils.isEmpty(num)) {
                Toast.makeText(context, "请输入行权数量", Toast.LENGTH_SHORT).show();
                return;
            }
            if (orderInfo == null) {
                Toast.makeText(context, "请先选择合约", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Only parse failures are rejected here, such as non-digits or values beyond int
                // range; the parsed number goes on unchanged.
                int amount = Integer.parseInt(num);
                confirmExercise(amount);
            } catch (Exception e) {
                Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void confirmExercise(final int amount) {
        // An empty warning goes straight to order confirmation; otherwise a reminder dialog whose
        // OK leads to the same confirmation.
        String warning = getWarning();
        if (TextUtils.isEmpty(warning)) {
            showOrderConfirm(amount);
        } else {
            final DialogUtils dialog = new DialogUtils(context, "提醒", warning, null, false);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showOrderConfirm(amount);
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * @return 提醒信息
     */
    private String getWarning() {
        //行权日为当日时，按昨收价与现价计算实虚度，虚值期权给出提醒
        if (TextUtils.equals(orderInfo.xqdate, DateUtils.getCurDate())) {
            // Stays 0 if the menu is null or the code is not found; then a call gives
            // calcChangeRate(0, price) = -100 and warns, while a put divides by 0 and gets 0, so
            // no warning.
            double preClosePx = 0;
            if (menu != null) {
                for (TypeTmenu item : menu.menuList) {
                    if (TextUtils.equals(item.code, currentCode)) {
                        preClosePx = item.yesterday;
                        break;
                    }
                }
            }
            // Call example: yesterday 1.8, price 2.0 gives (1.8 - 2.0) / 2.0 * 100 = -10.0, so the
            // reminder is returned; yesterday 2.5 gives 25.0 and no reminder.
            if (TextUtils.equals(orderInfo.hyType, "C")) {
                L.i("认购虚实度==" + calcChangeRate(preClosePx, holdAmount));
                if (calcChangeRate(preClosePx, holdAmount) < 0) {
                    return "您行权的是虚值期权,请确认是否要行权!";
                }
            } else {
                // For puts the arguments are swapped: price 1.8 against yesterday 2.0 gives -10.0
                // and the reminder.
                L.i("认沽虚实度==" + calcChangeRate(holdAmount, preClosePx));
                if (calcChangeRate(holdAmount, preClosePx) < 0) {
                    return "您行权的是虚值期权,请确认是否要行权!";
                }
            }
        }
        // An empty string tells confirmExercise that no reminder is needed.
        return "";
    }

    /**
     * 提交行权
     *
     * @param num 行权数量
     */
    private void submitExercise(int num) {
        if (orderInfo == null) {
            return;
        }
        // Fields come from the selected contract; wtPrice has been overwritten by updateQuote with
        // the latest price if a quote reply arrived.
        OrderBean orderBean = new OrderBean();
        orderBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        orderBean.gdzh = orderInfo.gdzh;
        orderBean.hydm = orderInfo.hydm;
        orderBean.market = orderInfo.market;
        orderBean.xqType = orderInfo.hyType;
        orderBean.mmlb = 39;
        orderBean.wtPrice = orderInfo.wtPrice;
        orderBean.wtNum = num;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            // The order result comes back asynchronously through onMessage.
            TradeNetProcess.sendOrderRequest3(app.mTradeqqNet, orderBean);
        }
    }

    private void showOrderConfirm(int amount) {
        List<String> content = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString("order_name", "行权");
        content.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        content.add("股东账号：" + orderInfo.gdzh);
        content.add("合约代码：" + orderInfo.hydm + "(" + orderInfo.hyName + ")");
        content.add("行权类型：" + orderInfo.hyTypeName);
        content.add("行权价格：" + orderInfo.wtPrice);
        content.add("行权数量：" + amount);
        // The cast holds because content was created as an ArrayList above.
        args.putStringArrayList("order_content", (ArrayList<String>) content);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
        // The listener keeps the amount, so the quantity submitted is the one shown in the dialog.
        dialog.setOrderConfirmListener(new OcListerner(amount));
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    @Override
    public void onMessage(Message message) {
        L.i(TAG, "what:" + message.what + " arg1:" + message.arg1);
        // Only what 100 is handled. arg1 picks the reply: 2 and 212 set the available hint, 252 a
        // quote, and 3 and 213 an order success.
        if (message.what == 100) {
            if (message.arg1 == 2) {
                Object obj = message.obj;
                if (obj instanceof SearchKeWeiTuoNum) {
                    updateAvailableHint((SearchKeWeiTuoNum) obj);
                }
            } else if (message.arg1 == 212) {
                Object obj = message.obj;
                if (obj instanceof MDBF) {
                    showAvailableHint((MDBF) obj);
                }
            } else if (message.arg1 == 3) {
                Object obj = message.obj;
                if (obj instanceof MDBFNew) {
                    // Field 193 of the reply is shown as the order number.
                    String wtbh = ((MDBFNew) obj).getString(193);
                    Toast.makeText(context, "委托成功！委托编号：" + wtbh, Toast.LENGTH_LONG).show();
                }
                // Waits two seconds on a new thread, then reloads the current tab so the new order
                // is reflected.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(2000);
                            refreshCurrentFragment();
                        } catch (InterruptedException e) {
                            L.e(e.getMessage());
                            Thread.currentThread().interrupt();
                        }
                    }
                }.start();
            } else if (message.arg1 == 252) {
                Object obj = message.obj;
                if (obj instanceof MDBF) {
                    updateQuote((MDBF) obj);
                }
            } else if (message.arg1 == 213) {
                Object obj = message.obj;
                if (obj instanceof String) {
                    String wtbh = (String) obj;
                    Toast.makeText(context, "委托成功！委托编号：" + wtbh, Toast.LENGTH_LONG).show();
                }
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(2000);
                            refreshCurrentFragment();
                        } catch (InterruptedException e) {
                            L.e(e.getMessage());
                            Thread.currentThread().interrupt();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 更新可行权显示
     *
     * @param num 可行权
     */
    private void updateAvailableHint(SearchKeWeiTuoNum num) {
        numEdit.setHint("可行权" + num.stockAmount + "张");
    }

    /**
     * 更新可行权显示
     *
     * @param info 返回数据
     */
    private void showAvailableHint(MDBF info) {
        // Field 27 of this reply is shown as the available quantity.
        String hint = info.getString(27);
        numEdit.setHint("可行权" + hint + "张");
    }

    /**
     * Needs initViews to have run, since it writes to numEdit and nameView; it also replaces the
     * contract used by later OK presses.
     */
    public void setOrderInfo(OrderQueryInfo info) {
        numEdit.setText("");
        orderInfo = info;
        nameView.setText(info.hyName);
        requestOrderQuery(info.market, info.hydm);
        // The hint reads 0 until the maximum-amount reply replaces it.
        numEdit.setHint("可行权0张");
        requestMaxAmount();
    }

    /**
     * 按合约发起查询
     *
     * @param market 市场代码
     * @param hydm   合约代码
     */
    private void requestOrderQuery(int market, String hydm) {
        L.i(TAG, market + " hydm:" + hydm);
        // Reads the account before the null check on app below.
        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryQuota252(zjzh, market, hydm, null);
        }
    }

    private class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * One tab width in pixels: twice the offset plus the cursor width, for example 2 * 180 +
         * 180 = 540.
         */
        private int cursorStep = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, cursorWidthDp));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Slides the cursor from the old tab to the new one; on the first call currentTab is
            // -1, so it starts one step left of tab 0.
            TranslateAnimation animation = new TranslateAnimation(
                    cursorStep * currentTab, cursorStep * checkedId, 0f, 0f);
            // Keeps the cursor at the end position after the animation, since the view itself is
            // not moved.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);

            // Choosing the tab that is already current only replays the animation.
            if (currentTab != checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    transaction.hide(fragments.get(currentTab));
                }
                // Fragments are added on first selection and afterwards only hidden or shown, so
                // each keeps its views and state.
                if (!fragments.get(checkedId).isAdded()) {
                    transaction.add(R.id.fl_query, fragments.get(checkedId));
                }
                transaction.show(fragments.get(checkedId));
                transaction.commit();
                currentTab = checkedId;
            }
        }
    }

    private class OcListerner implements OrderConfirmDialog.OrderConfirmListerner {
        private int quantity;

        private OcListerner(int quantity) {
            this.quantity = quantity;
        }

        @Override
        public void onConfirm() {
            submitExercise(quantity);
        }
    }

    /**
     * 行情更新
     *
     * @param bean data
     */
    private void updateQuote(MDBF bean) {
        // Reads from the first record of the reply.
        bean.moveFirst();
        if (TextUtils.isEmpty(bean.getString(27))) {
            holdAmount = 0;
        } else {
            // An empty field 27 gives a price of 0; otherwise the string is parsed as a double.
            holdAmount = Double.parseDouble(bean.getString(27));
        }
        // Stores the price as text, for example 2.35 becomes "2.35", so the confirm dialog and the
        // order use it.
        orderInfo.wtPrice = holdAmount + "";
        currentCode = bean.getString(28);
        L.i(TAG, bean.getString(27));
    }

    /**
     * 计算 (a - b) / b 的百分比，保留一位小数
     *
     * @return 实虚度
     */
    public double calcChangeRate(double a, double b) {
        // A zero divisor returns 0 instead of dividing; equal inputs also return 0 early.
        if (b != 0) {
            if (a == b) {
                return 0;
            }
            // Example: a = 2.2, b = 2.0 gives about 10.000000000000009, which rounds half up to
            // one decimal as 10.0.
            BigDecimal bigDecimal = BigDecimal.valueOf(((a - b) / b) * 100);
            L.i("a=" + a + "," + "---b=" + b);
            return bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();
        }
        return 0;
    }
}
