/*
 * Builds the system-settings list, taking its rows from the "行情明细" entry of the "login" section in
 * the trade config, and opens the matching page when a row is tapped. initViews must run before
 * initAdapter because initAdapter fills the title and list views it finds. loadMenuItems splits
 * the entry on '|' and drops rows according to SDK mode and the phone-logout flags. When the
 * environment can be switched it appends a switch row between two blank title rows. The click
 * listener sends each row to its target by substring match on the row text: an activity, a router
 * path, a URL page, a dialog, or a document described in the "PrivacyProtocol" section of iniFile.
 * The T-quote strike-price choice is kept under "Tmenu_price_choice" and is shared between the
 * adapter, which displays it, and the picker dialog, which writes it.
 */
package com.sellalia.main.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.TipInfor;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.ConnectServerActivity;
import com.sellalia.main.activity.PublicLoadlocalFileActivity;
import com.sellalia.main.activity.SelectServerActivity;
import com.sellalia.main.activity.SetFontSizeActivity;
import com.sellalia.main.activity.ShowAssociationPhoneActivity;
import com.sellalia.main.activity.SkinChangActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;

public class SettingFragment extends BaseFragment {
    private ArrayList<MultItem> items;
    private QuickAdapter<MultItem> adapter = null;
    /**
     * Loaded lazily from app.getTradeCfg() the first time loadMenuItems runs, then reused.
     */
    private MIniFile tradeConfig = null;
    private TextView title;
    private ListView listView;

    /**
     * The bundle must not be null, because initViews calls getArguments().getBoolean without a
     * check.
     */
    public static SettingFragment newInstance(Bundle bundle) {
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_setting;
    }

    @Override
    public void initViews() {
        title = (TextView) rootView.findViewById(R.id.tv_title);
        TextView backView = (TextView) rootView.findViewById(R.id.tv_back);
        // 是否显示退回按钮
        boolean isShowBack = getArguments().getBoolean("isshowback", false);
        // The back button is shown either when asked for by argument or in SDK mode.
        if (isShowBack || app.isSdk) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(v -> {
                if (getActivity() instanceof QLMainActivity) {
                    // Inside QLMainActivity in SDK mode, the quote module is released before the
                    // activity closes.
                    if (app.isSdk) {
                        QLOptionsSDK.getInstance().unInitHq();
                    }
                }
                getActivity().finish();
            });
        } else {
            backView.setVisibility(View.GONE);
        }

        listView = (ListView) rootView.findViewById(R.id.lv_setting);
    }

    @Override
    public void onMessage(Message message) {
    }

    @Override
    public void initAdapter() {
        title.setText("系统设置");
        loadMenuItems();
        initBase();
    }

    private void initBase() {
        MultiItemTypeSupport<MultItem> multiItemTypeSupport = new MultiItemTypeSupport<MultItem>() {
            @Override
            public int getViewTypeCount() {
                // Two row kinds: blank separator titles (type 1) and tappable settings rows (type
                // 2).
                return 2;
            }

            @Override
            public int getItemViewType(int position, MultItem o) {
                if (o.isTitle)
                    return 1;
                else
                    return 2;
            }

            @Override
            public int getLayoutId(int viewType, MultItem o) {
                if (o.isTitle)
                    return R.layout.ql_item_setting_title;
                else
                    return R.layout.ql_item_setting;
            }
        };
        adapter = new QuickAdapter<MultItem>(context, items, multiItemTypeSupport) {
            @Override
            protected void convert(BaseAdapterHelper helper, MultItem item) {
                switch (helper.layoutId) {
                    case R.layout.ql_item_setting_title:
                        // Every title row built by loadMenuItems has an empty subtitle, so title
                        // rows render as blank separators.
                        helper.setText(R.id.tv_label, item.subtitle);
                        break;
                    case R.layout.ql_item_setting:
                        TextView tv_stockName = (TextView) helper.getView(R.id.tv_stockName);
                        // The T-quote row shows the saved choice, or the all-price default when
                        // nothing is saved, and has no arrow; every other row shows an arrow and
                        // no value.
                        if (item.text.equals("T型报价执行价显示")) {
                            String priceName = app.spUtils.getString("Tmenu_price_choice");
                            if (TextUtils.isEmpty(priceName)) {
                                priceName = getResources().getString(R.string.all_price_hy);
                            }
                            tv_stockName.setText(priceName);
                            tv_stockName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            tv_stockName.setText("");
                            tv_stockName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.arrow_gray_right, 0);
                        }
                        helper.setText(R.id.tv_name, item.text);
                        break;
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dispatch is by contains() in the order below, so an earlier test wins. "风格切换"
            // matches the style branch before the general "切换" test, which therefore catches only
            // other switch texts such as "切换至仿真环境". Title rows have empty text, match nothing, and
            // do nothing on tap.
            String text = items.get(position).text;
            if (text.contains("T型报价字段管理")) {
                ARouterUtils.navigate("/hq/activity/TxbjFiledManageActivity");
            } else if (text.contains("合约报价字段管理")) {
                ARouterUtils.navigate("/hq/activity/HybjFiledManageActivity");
            } else if (text.contains("T型报价执行价显示")) {
                showPricePicker();
            } else if (text.contains("字体大小")) {
                startActivity(new Intent(getActivity(), SetFontSizeActivity.class));
            } else if (text.contains("关于我们")) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            } else if (text.contains("当前连接服务器")) {
                startActivity(new Intent(getActivity(), ConnectServerActivity.class));
            } else if (text.contains("风格切换")) {
                startActivity(new Intent(getActivity(), SkinChangActivity.class));
            } else if (text.contains("服务器默认选择")) {
                startActivity(new Intent(getActivity(), SelectServerActivity.class));
            } else if (text.contains("免责声明") || text.contains("免责条款")) {
                String address = iniFile.ReadString("PrivacyProtocol", "address_mianze", "");
                openDocument(address, text);
            } else if (text.contains("隐私协议") || text.contains("隐私条款")) {
                if (text.contains("简要版")) {
                    // The brief privacy version uses the first protocol URL; the branches below
                    // use indexes 1 to 3, so the list must hold at least four entries or get()
                    // throws IndexOutOfBoundsException.
                    PageUtils.openUrlPage(context, text, app.mConfigInfo.getProtocolUrls().get(0), false, true);
                } else {
                    String address = iniFile.ReadString("PrivacyProtocol", "address_yinsi", "");
                    openDocument(address, text);
                }
            } else if (text.contains("用户协议")) {
                String address = iniFile.ReadString("PrivacyProtocol", "address_user", "");
                openDocument(address, text);
            } else if (text.contains("可替代交易方式")) {
                String address = iniFile.ReadString("PrivacyProtocol", "address_canreplace", "");
                openDocument(address, text);
            } else if (text.contains("修改/注销手机号")) {
                startActivity(new Intent(getActivity(), ShowAssociationPhoneActivity.class));
            } else if (text.contains("修改登录密码")) {
                PageUtils.openUrlPageZhht(context, text, "#/changePwd", false);
            } else if (text.contains("个人信息收集清单")) {
                PageUtils.openUrlPage(context, text, app.mConfigInfo.getProtocolUrls().get(1), false, false);
            } else if (text.contains("应用权限说明")) {
                PageUtils.openUrlPage(context, text, app.mConfigInfo.getProtocolUrls().get(2), false, false);
            } else if (text.contains("个人信息共享清单")) {
                PageUtils.openUrlPage(context, text, app.mConfigInfo.getProtocolUrls().get(3), false, false);
            } else if (text.contains("个人信息清单")) {
                String address = iniFile.ReadString("PrivacyProtocol", "address_personal_info_list", "");
                openDocument(address, text);
            } else if (text.contains("第三方信息共享清单")) {
                String address = iniFile.ReadString("PrivacyProtocol", "address_third_info_list", "");
                openDocument(address, text);
            } else if (text.contains("手机操作手册")) {
                String address = app.mConfigInfo.getManualUrl();
                // With no manual URL configured, the tap does nothing.
                if (!TextUtils.isEmpty(address)) {
                    PageUtils.openUrlPage(context, text, address, false, false);
                }
            } else if (text.contains("切换")) {
                // The stored environment flag flips between 0 and 1. When it is 0 the dialog warns
                // that the app will reopen in the simulated environment, and confirming stores 1.
                int environment = app.spUtils.getInt("environment_name", 0);
                showDialogWithButton("确认" + text,
                        "确认" + text + "，会退出APP，重新打开即为" + (environment == 0 ? "仿真交易环境" : "正式交易环境"), "确认并退出", false, new IClickCallBack() {
                            @Override
                            public void onClickCancel() {
                                dialogUtils.dismiss();
                            }

                            @Override
                            public void onClickOk() {
                                dialogUtils.dismiss();
                                app.spUtils.putIntNew("environment_name", environment == 0 ? 1 : 0);
                                // The exit is delayed 200 ms via RxTimer after the dialog is
                                // dismissed and the new flag is written.
                                RxTimer.timer(200, () -> app.ExitApp());
                            }
                        });
                // Applied after showDialogWithButton has set up dialogUtils for this dialog.
                dialogUtils.setTitleIsBold(true);
            } else if (text.contains("关于选取备用交易方式的提示公告")) {
                String address = iniFile.ReadString("PrivacyProtocol", "spare_trade_url", "");
                openDocument(address, text);
            }
        }
    };

    //打开条款文档
    private void openDocument(String val, String Title) {
        // When val is empty no field is set, and the branch below follows TipInfor's own defaults.
        TipInfor data = new TipInfor();
        if (val.length() > 0) {
            data.title = STD.getValue(val, 1, ',');//标题
            data.detailPageTitle = STD.getValue(val, 1, ',');//标题(显示标题)
            // Boolean.parseBoolean accepts only "true" in any letter case: "TRUE" gives true,
            // while "yes" or an empty field gives false.
            data.isUrl = Boolean.parseBoolean(STD.getValue(val, 2, ','));
            data.urlOrFileName = STD.getValue(val, 3, ',');
            data.isChecked = false;
            data.recallView = Boolean.parseBoolean(STD.getValue(val, 4, ','));
        }
        if (data.isUrl) {
            // The row text passed as Title is used as the page title, not the title field read
            // from val.
            PageUtils.openUrlPage(context, Title, data.urlOrFileName, false, data.recallView);
        } else {
            Intent intent = new Intent(getActivity(), PublicLoadlocalFileActivity.class);
            intent.putExtra(PublicLoadlocalFileActivity.EXTRA_TITLE, Title);
            intent.putExtra(PublicLoadlocalFileActivity.EXTRA_FILE_NAME, data.urlOrFileName);
            intent.putExtra("show_recall_view", data.recallView);
            startActivity(intent);
        }
    }

    private void loadMenuItems() {
        // tradeConfig is cached, so repeated calls reread only the entry and not the config
        // object.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        boolean isSdk = app.isSdk;
        items = new ArrayList<>();
        String accountDetail = tradeConfig.ReadString("login", "行情明细", "");
        // '|' is escaped because split takes a regex. "a|b|" yields ["a","b"] since trailing empty
        // parts are dropped, and "|" yields no elements. The default "" yields one empty string
        // and so adds a single blank row.
        String[] dataArry = accountDetail.split("\\|");
        if (dataArry.length > 0) {
            for (int i = 0; i < dataArry.length; i++) {
                String mItem = dataArry[i];
                // In SDK mode the privacy and handbook rows are left out.
                if (isSdk && (mItem.contains("隐私条款") || mItem.contains("隐私协议") || mItem.contains("手机操作手册"))) {
                    continue;
                }
                //是否显示注销手机号
                if (mItem.contains("修改/注销手机号") && HqUtil.isNotShowLogoutPrivacyPhone()) {
                    // The logout-phone row is dropped only when the hiding flag is set and the
                    // environment is 1, or is 2 without the test-display flag; environment 0
                    // always keeps it.
                    if (app.environmentName == 1 || (app.environmentName == 2 && !HqUtil.isShowLogoutPhoneTest()))
                        continue;
                }
                items.add(new MultItem(false, "", mItem));
            }
        }
        if (app.mConfigInfo.isEnvironmentSwitchable()) {
            items.add(new MultItem(true, "", ""));
            // Environment 0 offers the switch to simulation and 1 offers the switch to production.
            // Any other value leaves just the two blank title rows.
            if (app.environmentName == 0) {
                items.add(new MultItem(false, "", "切换至仿真环境"));
            } else if (app.environmentName == 1) {
                items.add(new MultItem(false, "", "切换至正式环境"));
            }
            items.add(new MultItem(true, "", ""));
        }
    }

    private Dialog priceDialog;

    private void showPricePicker() {
        // A fresh dialog is built on every call and stored in priceDialog, which the change
        // listener dismisses.
        priceDialog = new Dialog(getContext(), R.style.dialog_transparent);
        priceDialog.setContentView(R.layout.ql_dialog_setting_perfom_price);
        RadioGroup rgp = priceDialog.findViewById(R.id.rgp);
        RadioButton rbtn1 = priceDialog.findViewById(R.id.rbtn_1);
        RadioButton rbtn2 = priceDialog.findViewById(R.id.rbtn_2);
        String pf = app.spUtils.getString("Tmenu_price_choice");
        String priceChoice = getResources().getString(R.string.all_price_hy);
        if (TextUtils.isEmpty(pf)) {
            pf = priceChoice;
        }
        String standardPriceName = getResources().getString(R.string.stantrd_price_hy);
        // Preselection works only if the saved text equals one of the two string resources. A
        // value matching neither leaves both buttons unchecked.
        if (priceChoice.equals(pf)) {
            rbtn1.setChecked(true);
        } else if (standardPriceName.equals(pf)) {
            rbtn2.setChecked(true);
        }
        rgp.setOnCheckedChangeListener((group, checkedId) -> {
            String selectItemName = "";
            switch (group.getCheckedRadioButtonId()) {
                case R.id.rbtn_1:
                    selectItemName = rbtn1.getText().toString().trim();
                    break;
                case R.id.rbtn_2:
                    selectItemName = rbtn2.getText().toString().trim();
                    break;
            }
            // The trimmed label of the checked button is saved, so round-tripping relies on the
            // button labels matching those string resources. notifyDataSetChanged then makes the
            // T-quote row reread the saved value.
            app.spUtils.putString("Tmenu_price_choice", selectItemName);
            priceDialog.dismiss();
            adapter.notifyDataSetChanged();
        });
        priceDialog.show();
    }

    /**
     * One list row: isTitle picks the layout, subtitle is shown on title rows, and text is both
     * the label and the key matched by the click listener.
     */
    private class MultItem {
        public boolean isTitle;
        public String subtitle;
        public String text;

        public MultItem(boolean isTitle, String subtitle, String text) {
            this.isTitle = isTitle;
            this.subtitle = subtitle;
            this.text = text;
        }
    }
}
