/*
 * Shows and edits the user's order-entry defaults: price mode, opening and increment quantities,
 * the confirmation and risk switches, the split interval, the limit/market split sizes and the
 * position filter and login-time labels. initViews binds the views, and initData fills them from
 * qlMobileApp.spUtils, writing resource defaults back for some empty keys. initListeners then
 * routes row taps to onClick and toggles to onCheckedChanged. Numeric rows open a
 * MultifunctionDialog whose callback checks the input and persists it; three rows start other
 * activities, and onActivityResult copies their returned text into the labels.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.main.activity.DefalutPriceActivity;
import com.sellalia.main.activity.DefaultLoginTimeActivity;
import com.sellalia.main.activity.DefaultPositionFilterActivity;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

@SuppressLint("UseSwitchCompatOrMaterialCode")
public class EntrustSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView titleView;
    private RelativeLayout defaultPriceLayout;
    private TextView priceView;
    private TextView numView;
    private Switch orderConfirmSwitch;
    private Switch riskRemindSwitch;
    private TextView splitIntervalView;
    private TextView positionFilterView;
    private TextView loginTimeView;
    /**
     * These four flags mirror their switches: initData loads them from spUtils and
     * onCheckedChanged updates them and persists them in the same step.
     */
    private boolean isOrderConfirm = true;
    private boolean isXjDivide = false;
    private boolean isRiskRemind = false;
    private boolean isSjDivide = false;

    private TextView addNumView;
    private RelativeLayout addNumberLayout;

    private TextView xjDivideHushiView, xjDivideShengshiView;
    private Switch xjDivideSwitch, sjDivideSwitch;
    private TextView xjDivideNumView, sjDivideNumView;
    /**
     * Default for both split switches when no value is stored yet; it turns true only when
     * BrokersInfo.BrokersUtil.isChaidanSwitchOpenBrokers() returns true in initData.
     */
    private boolean isChaidanDefault = false;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_entrust_set);
        // Must follow setContentView, because updateDivideLayouts looks up the limit and market
        // split containers with findViewById.
        updateDivideLayouts();
    }

    /**
     * 根据配置显示拆单布局
     */
    private void updateDivideLayouts() {
        LinearLayout llyt_xianjia = findViewById(R.id.llyt_xianjia);
        LinearLayout llyt_shijia = findViewById(R.id.llyt_shijia);

        // Each split section is shown or removed by its own mConfigInfo flag, independent of the
        // stored split switch values.
        llyt_xianjia.setVisibility(qlMobileApp.mConfigInfo.isShowXjDivide() ? View.VISIBLE : View.GONE);
        llyt_shijia.setVisibility(qlMobileApp.mConfigInfo.isShowSjDivide() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        defaultPriceLayout = findViewById(R.id.rl_defaultPrice);
        defaultPriceLayout.setVisibility(qlMobileApp.mConfigInfo.isShowDefaultPrice() ? View.VISIBLE : View.GONE);
        priceView = findViewById(R.id.tv_dPrice);
        numView = findViewById(R.id.tv_num);
        addNumberLayout = findViewById(R.id.rl_add_defaultNumber);
        addNumberLayout.setVisibility(qlMobileApp.mConfigInfo.isShowAddNumber() ? View.VISIBLE : View.GONE);
        addNumView = findViewById(R.id.tv_add_num);
        orderConfirmSwitch = findViewById(R.id.order_switch);
        riskRemindSwitch = findViewById(R.id.risk_switch);
        splitIntervalView = findViewById(R.id.tv_defaultTime);

        xjDivideSwitch = findViewById(R.id.xj_defaultDivide_switch);
        xjDivideNumView = findViewById(R.id.tv_xj_Dividenum);

        xjDivideHushiView = findViewById(R.id.tv_xj_Dividenum_Hushi);
        xjDivideShengshiView = findViewById(R.id.tv_xj_Dividenum_Shengshi);

        sjDivideSwitch = findViewById(R.id.sj_defaultDivide_switch);
        sjDivideNumView = findViewById(R.id.tv_sj_defaultDividenum);

        positionFilterView = findViewById(R.id.tv_positionFilterConditions);
        loginTimeView = findViewById(R.id.tv_setting_time);
    }

    @Override
    protected void initData() {
        titleView.setText("委托设置");
        qlMobileApp = QlMobileApp.getInstance();
        String priceMode = qlMobileApp.spUtils.getString("dp_name");
        // With no stored mode the label shows 对手价 without saving it; a stored 最新价 is replaced by
        // 挂单价 both on screen and in spUtils, so later reads get the new name.
        if (TextUtils.isEmpty(priceMode)) {
            priceMode = "对手价";
        } else if (TextUtils.equals(priceMode, "最新价")) {
            priceMode = "挂单价";
            qlMobileApp.spUtils.putString("dp_name", "挂单价");
        }
        priceView.setText(priceMode);

        String number = qlMobileApp.spUtils.getString("dp_number");
        if (TextUtils.isEmpty(number)) {
            number = getString(R.string.txt_default_kc_number);
        }
        numView.setText(number);

        String addNumber = qlMobileApp.spUtils.getString("dp_add_number");
        if (TextUtils.isEmpty(addNumber)) {
            addNumber = getString(R.string.txt_default_add_kc_number);
        }
        addNumView.setText(addNumber);

        // Both switches default to on when the key is missing. If the switches already had
        // listeners, setChecked would call onCheckedChanged and write the same value back.
        isOrderConfirm = qlMobileApp.spUtils.getBoolean("is_order_confirm", true);
        orderConfirmSwitch.setChecked(isOrderConfirm);

        isRiskRemind = qlMobileApp.spUtils.getBoolean("is_risk_remind", true);
        riskRemindSwitch.setChecked(isRiskRemind);

        // The fallback interval comes from a string resource, so that resource must parse as an
        // int or initData throws NumberFormatException.
        int timeDef = Integer.parseInt(getString(R.string.txt_split_interval_time));
        int splitIntervalTime = qlMobileApp.spUtils.getInt("dp_time", timeDef);
        splitIntervalView.setText(String.valueOf(splitIntervalTime));

        if(BrokersInfo.BrokersUtil.isChaidanSwitchOpenBrokers()){
            isChaidanDefault=true;
        }
        // A stored switch value always wins; isChaidanDefault applies only when the key has never
        // been written.
        isXjDivide = qlMobileApp.spUtils.getBoolean("dp_is_xj_divide", isChaidanDefault);
        xjDivideSwitch.setChecked(isXjDivide);
        String xjDivideNum = qlMobileApp.spUtils.getString("dp_xj_divide_number");
        // An empty total limit split size seeds all three limit keys with the same resource value.
        // The Shanghai and Shenzhen reads below then find values, so their own resource defaults
        // are used only when the total key existed but a market key did not.
        if (TextUtils.isEmpty(xjDivideNum)) {
            xjDivideNum = getString(R.string.text_xianjia_defaultnum);
            qlMobileApp.spUtils.putString("dp_xj_divide_number", xjDivideNum);
            qlMobileApp.spUtils.putString("dp_xj_divide_number_hushi", xjDivideNum);
            qlMobileApp.spUtils.putString("dp_xj_divide_number_shi", xjDivideNum);
        }
        xjDivideNumView.setText(xjDivideNum);

        String xjHushiDivideNum = qlMobileApp.spUtils.getString("dp_xj_divide_number_hushi");
        if (TextUtils.isEmpty(xjHushiDivideNum)) {
            xjHushiDivideNum = getString(R.string.text_xianjia_defaultnum_hushi);
            qlMobileApp.spUtils.putString("dp_xj_divide_number_hushi", xjHushiDivideNum);
        }
        xjDivideHushiView.setText(xjHushiDivideNum);

        String xjShengshiDivideNum = qlMobileApp.spUtils.getString("dp_xj_divide_number_shi");
        if (TextUtils.isEmpty(xjShengshiDivideNum)) {
            xjShengshiDivideNum = getString(R.string.text_xianjia_defaultnum_shengshi);
            qlMobileApp.spUtils.putString("dp_xj_divide_number_shi", xjShengshiDivideNum);
        }
        xjDivideShengshiView.setText(xjShengshiDivideNum);

        isSjDivide = qlMobileApp.spUtils.getBoolean("dp_is_sj_divide", isChaidanDefault);
        sjDivideSwitch.setChecked(isSjDivide);
        String sjDivideNum = qlMobileApp.spUtils.getString("dp_sj_divide_number");
        if (TextUtils.isEmpty(sjDivideNum)) {
            sjDivideNum = getString(R.string.text_shijia_defaultnum);
            qlMobileApp.spUtils.putString("dp_sj_divide_number", sjDivideNum);
        }
        sjDivideNumView.setText(sjDivideNum);

        // Neither label has a fallback here; they show whatever spUtils returns for these keys.
        positionFilterView.setText(qlMobileApp.spUtils.getString("POSITION_FILTER_SETTINGS"));
        loginTimeView.setText(qlMobileApp.spUtils.getString("SETTING_LOGIN_TIME"));
    }

    @Override
    protected void initListeners() {
        // Back finishes directly. The other rows share onClick and the four switches share
        // onCheckedChanged, both of which branch on the view id.
        findViewById(R.id.tv_back).setOnClickListener(view -> finish());
        defaultPriceLayout.setOnClickListener(this);
        findViewById(R.id.rl_defaultNumber).setOnClickListener(this);
        addNumberLayout.setOnClickListener(this);
        findViewById(R.id.rl_defaultTime).setOnClickListener(this);
        findViewById(R.id.rl_xj_defaultDivideNum).setOnClickListener(this);
        findViewById(R.id.rl_xj_defaultDivideNum_Hushi).setOnClickListener(this);
        findViewById(R.id.rl_xj_defaultDivideNum_Shengshi).setOnClickListener(this);
        findViewById(R.id.rl_sj_defaultDivideNum).setOnClickListener(this);

        findViewById(R.id.rl_positionFilterConditions).setOnClickListener(this);
        findViewById(R.id.rl_setting_login_time).setOnClickListener(this);

        orderConfirmSwitch.setOnCheckedChangeListener(this);
        riskRemindSwitch.setOnCheckedChangeListener(this);
        xjDivideSwitch.setOnCheckedChangeListener(this);
        sjDivideSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onMessage(Message message) {

    }

    /**
     * Branches on resultCode, not requestCode, because all three launched activities use request
     * code 1. Each branch only updates a label; nothing is written to spUtils here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent (for example the user backed out) leaves every label unchanged.
        if (data == null)
            return;

        switch (resultCode) {
            case 101:
                String dpName = data.getStringExtra("dp_name");
                priceView.setText(dpName);
                break;
            case 102:
                String filterSettings = data.getStringExtra("POSITION_FILTER_SETTINGS");
                positionFilterView.setText(filterSettings);
                break;
            case 103:
                String loginTimeSettings = data.getStringExtra("SETTING_LOGIN_TIME");
                loginTimeView.setText(loginTimeSettings);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initIntentData() {

    }

    /**
     * viewId is the id of the TextView to edit. It picks the dialog title and the validation
     * branch, and its current text becomes the dialog's starting input, so the displayed value and
     * the stored value start out the same.
     */
    private void showSettingDialog(final int viewId) {
        MultifunctionDialog riskDialog = new MultifunctionDialog(this);
        String title;
        if (viewId == R.id.tv_num) {
            title = "设置默认开仓张数";
        } else if (viewId == R.id.tv_add_num) {
            title = "设置默认下单增加数量";
        } else if (viewId == R.id.tv_xj_Dividenum) {
            title = "设置期权限价每单拆单张数";
        } else if (viewId == R.id.tv_xj_Dividenum_Hushi) {
            title = "设置沪市期权限价每单拆单张数";
        } else if (viewId == R.id.tv_xj_Dividenum_Shengshi) {
            title = "设置深市期权限价每单拆单张数";
        } else if (viewId == R.id.tv_sj_defaultDividenum) {
            title = "设置期权市价每单拆单张数";
        } else {
            title = "";
        }

        riskDialog.setTitle(title);
        TextView tv_num = findViewById(viewId);
        String defValue = tv_num.getText().toString();
        riskDialog.setInput(defValue, new MultifunctionDialog.IOnClickListener() {

            @SuppressLint("CheckResult")
            @Override
            public void onClick(String text, int itemPos) {
                // Leading zeros are stripped before validation, so "007" becomes "7" and "000"
                // becomes empty, which is then turned into "1".
                text = text.replaceAll("^(0+)", "");
                if (TextUtils.isEmpty(text)) {
                    text = "1";
                }
                // The view is looked up again inside the callback so it refers to the same
                // TextView that supplied the starting text.
                TextView tv_num = findViewById(viewId);
                if (viewId == R.id.tv_num) {
                    // The range check runs only when qsdm is 9. The && short-circuits, so no parse
                    // happens otherwise and any other value passes the predicate.
                    Flowable.just(text)
                            .filter((Predicate<String>) s -> {
                                // 券商ID为9时开仓张数限制为1~1000
                                if (qsdm == 9
                                        && (parseCount(s) > 1000 || parseCount(s) < 1)) {
                                    showToast("默认开仓张数不能超过1~1000");
                                    return false;
                                } else {
                                    return true;
                                }
                            })
                            .subscribe((Consumer<String>) s -> {
                                qlMobileApp.spUtils.putString("dp_number", s);
                                tv_num.setText(s);
                            }, (Consumer<Throwable>) throwable -> {
                                L.e(throwable.getMessage());
                            });
                } else if (viewId == R.id.tv_add_num) {
                    // Accepts 1 to 9999. parseCount maps non-numeric or overflowing input to
                    // Integer.MAX_VALUE, so "12a" is rejected here. On rejection the label shows
                    // the stored value, or "1" if nothing is stored.
                    if (parseCount(text) > 9999 || parseCount(text) < 1) {
                        showToast("默认下单增加数量不能超过1~9999");
                        if (StringUtils.isEmpty(qlMobileApp.spUtils.getString("dp_add_number"))) {
                            tv_num.setText("1");
                        } else {
                            tv_num.setText(qlMobileApp.spUtils.getString("dp_add_number"));
                        }
                    } else {
                        qlMobileApp.spUtils.putString("dp_add_number", text);
                        tv_num.setText(text);
                    }
                } else if (viewId == R.id.tv_xj_Dividenum) {
                    // Only an upper bound is checked: the limit comes from the resource string,
                    // and input above it restores the stored value or, if none, that resource
                    // maximum.
                    if (parseCount(text) > Integer.parseInt(getString(R.string.text_xianjia_defaultnum))) {
                        showToast("期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum));
                        tv_num.setText(StringUtils.isEmpty(qlMobileApp.spUtils.getString("dp_xj_divide_number")) ? getString(R.string.text_xianjia_defaultnum) : qlMobileApp.spUtils.getString("dp_xj_divide_number"));
                    } else {
                        // Accepting a total limit split size overwrites the Shanghai and Shenzhen
                        // keys too. Only the total label is refreshed here; the two market labels
                        // show the new value once initData runs again.
                        qlMobileApp.spUtils.putString("dp_xj_divide_number", text);
                        qlMobileApp.spUtils.putString("dp_xj_divide_number_shi", text);
                        qlMobileApp.spUtils.putString("dp_xj_divide_number_hushi", text);
                        tv_num.setText(text);
                    }
                } else if (viewId == R.id.tv_xj_Dividenum_Hushi) {
                    // The Shanghai and Shenzhen branches each write only their own key, so they
                    // can differ from the total set above.
                    if (parseCount(text) > Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi))) {
                        showToast("沪市期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum_hushi));
                        tv_num.setText(StringUtils.isEmpty(qlMobileApp.spUtils.getString("dp_xj_divide_number_hushi")) ? getString(R.string.text_xianjia_defaultnum_hushi) : qlMobileApp.spUtils.getString("dp_xj_divide_number_hushi"));
                    } else {
                        qlMobileApp.spUtils.putString("dp_xj_divide_number_hushi", text);
                        tv_num.setText(text);
                    }
                } else if (viewId == R.id.tv_xj_Dividenum_Shengshi) {
                    if (parseCount(text) > Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi))) {
                        showToast("深市期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum_shengshi));
                        tv_num.setText(StringUtils.isEmpty(qlMobileApp.spUtils.getString("dp_xj_divide_number_shi")) ? getString(R.string.text_xianjia_defaultnum_shengshi) : qlMobileApp.spUtils.getString("dp_xj_divide_number_shi"));
                    } else {
                        qlMobileApp.spUtils.putString("dp_xj_divide_number_shi", text);
                        tv_num.setText(text);
                    }
                } else if (viewId == R.id.tv_sj_defaultDividenum) {
                    // The market-order split size follows the same rule against its own resource
                    // maximum and writes only dp_sj_divide_number.
                    if (parseCount(text) > Integer.parseInt(getString(R.string.text_shijia_defaultnum))) {
                        showToast("期权默认市价拆单不能超过" + getString(R.string.text_shijia_defaultnum));
                        tv_num.setText(StringUtils.isEmpty(qlMobileApp.spUtils.getString("dp_sj_divide_number")) ? getString(R.string.text_shijia_defaultnum) : qlMobileApp.spUtils.getString("dp_sj_divide_number"));
                    } else {
                        qlMobileApp.spUtils.putString("dp_sj_divide_number", text);
                        tv_num.setText(text);
                    }
                }
            }
        });
        riskDialog.show();
    }

    /**
     * Returns Integer.MAX_VALUE instead of throwing, so any text Integer.parseInt rejects
     * (letters, or values past int range such as "99999999999") counts as too large for every
     * upper-bound check above.
     */
    private static int parseCount(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Edits the split interval stored as an int under dp_time, starting from the label's current
     * text.
     */
    private void showSplitIntervalDialog() {
        MultifunctionDialog riskDialog = new MultifunctionDialog(this);
        riskDialog.setTitle("设置默认拆单间隔时间");
        CharSequence commonStyle = splitIntervalView.getText();
        riskDialog.setInput(commonStyle.toString(), new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onClick(String text, int itemPos) {
                // -1 marks "no usable number". Empty text skips parsing, and parse failures are
                // logged, so both cases reach the range check as -1.
                int time = -1;
                try {
                    if (!text.isEmpty()) {
                        time = Integer.parseInt(text);
                    }
                } catch (Exception ex) {
                    L.e(ex.getMessage());
                }

                // The accepted range is 300 to 1000 inclusive: "250" or "1200" gets the toast and
                // nothing is saved, while "500" is stored as 500.
                if (time == -1 || time > 1000 || time < 300) {
                    showToast("拆单委托时间超过系统设置(300<=x<=1000),请重新输入");
                } else {
                    qlMobileApp.spUtils.putInt("dp_time", time);
                    // The label shows the text as typed, so "0500" is saved as 500 but displayed
                    // as "0500" until initData reloads it.
                    splitIntervalView.setText(text);
                }
            }
        });
        riskDialog.show();
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        // Each split-size row passes the TextView id, not the row id, so showSettingDialog can
        // read and update that label. The three activity rows all use request code 1.
        if (btnId == R.id.rl_defaultPrice) {
            Intent intent = new Intent(EntrustSetActivity.this, DefalutPriceActivity.class);
            startActivityForResult(intent, 1);
        } else if (btnId == R.id.rl_defaultNumber) {
            showSettingDialog(R.id.tv_num);
        } else if (btnId == R.id.rl_add_defaultNumber) {
            showSettingDialog(R.id.tv_add_num);
        } else if (btnId == R.id.rl_xj_defaultDivideNum_Hushi) {
            showSettingDialog(R.id.tv_xj_Dividenum_Hushi);
        } else if (btnId == R.id.rl_xj_defaultDivideNum_Shengshi) {
            showSettingDialog(R.id.tv_xj_Dividenum_Shengshi);
        } else if (btnId == R.id.rl_xj_defaultDivideNum) {
            showSettingDialog(R.id.tv_xj_Dividenum);
        } else if (btnId == R.id.rl_sj_defaultDivideNum) {
            showSettingDialog(R.id.tv_sj_defaultDividenum);
        } else if (btnId == R.id.rl_defaultTime) {
            showSplitIntervalDialog();
        } else if (btnId == R.id.rl_positionFilterConditions) {
            Intent intent = new Intent(EntrustSetActivity.this, DefaultPositionFilterActivity.class);
            startActivityForResult(intent, 1);
        } else if (btnId == R.id.rl_setting_login_time) {
            Intent intent = new Intent(EntrustSetActivity.this, DefaultLoginTimeActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int buttonId = buttonView.getId();
        if (buttonId == R.id.order_switch) {
            isOrderConfirm = isChecked;
            qlMobileApp.spUtils.putBoolean("is_order_confirm", isOrderConfirm);
        } else if (buttonId == R.id.risk_switch) {
            isRiskRemind = isChecked;
            qlMobileApp.spUtils.putBoolean("is_risk_remind", isRiskRemind);
        } else if (buttonId == R.id.xj_defaultDivide_switch) {
            isXjDivide = isChecked;
            qlMobileApp.spUtils.putBoolean("dp_is_xj_divide", isXjDivide);
        } else if (buttonId == R.id.sj_defaultDivide_switch) {
            isSjDivide = isChecked;
            qlMobileApp.spUtils.putBoolean("dp_is_sj_divide", isSjDivide);
        }
    }
}
