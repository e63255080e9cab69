/*
 * Builds a right-hand drawer menu and turns taps on its rows into page navigation, login flows or
 * a callback to the host. A host first calls updateMenuItems to fill menuItems. It can then call
 * setZixuanState and setProgressVisible, which restyle the first row through the adapter's convert
 * method. The item click handler switches on the tapped row's text and on the SDK type in
 * app.mConfigInfo. When app.isTradeLogin is false, it starts a login flow instead of opening the
 * trade page, and returns. The progress and message dialogs are held in static fields, so every
 * instance of this fragment shares them.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.GetTokenCallBack;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MenuRightFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private QlMobileApp app;

    private TextView titleView;
    private ListView listView;

    /**
     * Static, so a dialog opened by one instance can be replaced or dismissed by any other;
     * showDialog and showProgress close the previous one before creating a new one.
     */
    public static DialogUtils dialogUtils = null;
    public static ProgressDialogUtils progressDialog = null;

    /**
     * True when the host reports the current item is already in the 自选 list; row 0 is then drawn
     * red, and this value is passed back through OnAddZxListener when that row is tapped.
     */
    private boolean inZixuan = false;// 加入自选按钮变量
    /**
     * When true, row 0 shows its progress view instead of its label; changed only through
     * setProgressVisible.
     */
    private boolean progressShowing = false;

    private QuickAdapter<String> menuAdapter;
    private OnAddZxListener addZxListener;

    /**
     * Resolved once from SkinManager in initView and reused by convert, so rows keep this color
     * until initView runs again.
     */
    private int textColor;

    /**
     * Host callback for a tap on the 加入自选 row; it receives the inZixuan value held at tap time, so
     * the host can tell whether to add or remove.
     */
    public interface OnAddZxListener {
        void onZixuanChanged(boolean isZixuanBtn);
    }

    /**
     * Called from onCreateView right after inflation. setZixuanState and setProgressVisible return
     * early, and updateMenuItems skips the adapter refresh, while menuAdapter is still null, so
     * this must run first.
     */
    private void initView() {
        app = QlMobileApp.getInstance();

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText("主菜单");
        rootView.findViewById(R.id.tv_back).setOnClickListener(this);

        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        listView = (ListView) rootView.findViewById(R.id.lv_menu);
        menuAdapter = new QuickAdapter<String>(getActivity(), R.layout.ql_item_listview_rightmenu) {

            // Only row 0 is special, which is the 自选 entry when updateMenuItems added it: its
            // arrow is hidden, its text turns red while inZixuan, and while progressShowing its
            // label is gone and the progress view is shown. Every other row shows the arrow in the
            // skin text color.
            @Override
            public void convert(BaseAdapterHelper helper, String item) {
                helper.getView(R.id.iv_arrow).setVisibility(helper.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
                TextView nameText = (TextView) helper.getView(R.id.tv_name);
                nameText.setText(item);
                nameText.setTextColor(helper.getPosition() == 0 && inZixuan ? Color.RED : textColor);
                nameText.setVisibility(helper.getPosition() == 0 && progressShowing ? View.GONE : View.VISIBLE);
                helper.getView(R.id.progress).setVisibility(helper.getPosition() == 0 && progressShowing ? View.VISIBLE : View.GONE);
            }
        };
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Holds the labels in display order; it feeds the adapter through replaceAll and is indexed
     * directly by the click position.
     */
    List<String> menuItems = new ArrayList<String>();

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Dispatch uses the trimmed row label, not the position, so changing the order in
        // updateMenuItems does not change what a label does; a label missing from a branch does
        // nothing.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Postcard postcard = null;
            int sdkType = app.mConfigInfo.getSdkType();
            // SDK type 3001 handles a smaller set of labels with a single login route; every other
            // type uses the full set with several login routes.
            switch (sdkType) {
                // 3001 类型只处理部分菜单项
                case 3001:
                    // Under 3001, taps on 行权, 证券锁定/解锁 and 批量平仓 match no case and do nothing; login
                    // for 历史查询 and 银衍转账 always goes to LoginForQQActivity with page codes 7 and 6.
                    switch (menuItems.get(position).trim()) {
                        case "加入自选":

                            if (addZxListener != null) {
                                addZxListener.onZixuanChanged(inZixuan);
                            }
                            break;
                        case "委托风格":
                            // navigation with an activity and request code 1 starts the page for a
                            // result, so the host activity gets it back with that code.
                            ARouter.getInstance().build("/options/activity/EntrustBtnStyleActivity").navigation(getActivity(), 1);
                            break;
                        case "历史查询":
                            // When not logged in, open the login page with the target page code
                            // and query type, then return so the query page is not also opened.
                            if (!app.isTradeLogin) {
                                postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                                postcard.withInt("from_which_page", 7);
                                postcard.withString("query_type", "opt_期权历史成交");
                                postcard.navigation();
                                return;
                            }
                            postcard = ARouter.getInstance().build("/options/activity/OptionsQueryManageActivity");
                            postcard.withString("query_type", "opt_期权历史成交");
                            postcard.navigation();
                            break;
                        case "银衍转账":
                            if (!app.isTradeLogin) {
                                postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                                postcard.withInt("from_which_page", 6);
                                postcard.navigation();
                                return;
                            }
                            ARouterUtils.navigate("/options/activity/QQTransferActivity");
                            break;
                    }
                    break;

                default:
                    switch (menuItems.get(position).trim()) {
                        case "加入自选":

                            if (addZxListener != null) {
                                addZxListener.onZixuanChanged(inZixuan);
                            }
                            break;
                        case "委托风格":
                            ARouter.getInstance().build("/options/activity/EntrustBtnStyleActivity").navigation(getActivity(), 1);
                            break;
                        // Each trade item below follows the same pattern when not logged in. If
                        // getQSIDFromMIniFile returns 75, the code fetches a token and logs in
                        // inline, opening the target page on success. Zhht brokers set
                        // app.loginFromPage and open the Zhht login page. All others open
                        // LoginForQQActivity with a page code. The handler returns after starting
                        // login.
                        case "行权":
                            if (!app.isTradeLogin) {
                                if (app.getQSIDFromMIniFile() == 75) {
                                    QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
                                        @Override
                                        public void tokenCallBack(String s) {
                                            // An empty token ends with a failure message and
                                            // stores nothing; a non-empty one is stored before the
                                            // inline login starts.
                                            if (!StringUtils.isEmpty(s)) {
                                                QLOptionsSDK.getInstance().setTokenValue(s);
                                                showProgress("期权交易正在登录,请稍等...");
                                                // Progress is shown before the login call and
                                                // dismissed in both listener methods, so neither
                                                // outcome leaves the dialog up.
                                                QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(getActivity(), new QLOptionsSDK.QqTradeLoginListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        dismissProgress();
                                                        ARouterUtils.navigate("/options/activity/ExerciseActivity");
                                                    }

                                                    @Override
                                                    public void onFailure(String s) {
                                                        showMessage("登录期权交易失败:" + s);
                                                        dismissProgress();
                                                    }
                                                });
                                            } else {
                                                showMessage("登录期权交易失败:无token值");
                                            }
                                        }
                                    });
                                } else {
                                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                        // Here app.loginFromPage and the code passed to the Zhht
                                        // login page are both 8; the lock, query and transfer
                                        // items below use the pairs 9/5, 10/7 and 11/6.
                                        app.loginFromPage = 8;
                                        startZhhtLogin(8);
                                    } else {
                                        postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                                        postcard.withInt("from_which_page", 8);
                                        postcard.navigation();
                                    }
                                }
                                return;
                            }
                            ARouterUtils.navigate("/options/activity/ExerciseActivity");
                            break;
                        case "证券锁定/解锁":
                            if (!app.isTradeLogin) {
                                if (app.getQSIDFromMIniFile() == 75) {
                                    QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
                                        @Override
                                        public void tokenCallBack(String s) {
                                            // Unlike the 行权 branch, the token is stored before the
                                            // empty check, so an empty value is stored as well.
                                            QLOptionsSDK.getInstance().setTokenValue(s);
                                            if (!StringUtils.isEmpty(s)) {
                                                showProgress("期权交易正在登录,请稍等...");
                                                QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(getActivity(), new QLOptionsSDK.QqTradeLoginListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        dismissProgress();
                                                        ARouterUtils.navigate("/options/activity/LockUnlockActivity");
                                                    }

                                                    @Override
                                                    public void onFailure(String s) {
                                                        showMessage("登录期权交易失败:" + s);
                                                        dismissProgress();
                                                    }
                                                });
                                            } else {
                                                showMessage("登录期权交易失败:无token值");
                                            }

                                        }
                                    });
                                } else {
                                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                        app.loginFromPage = 9;
                                        startZhhtLogin(5);
                                    } else {
                                        postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                                        postcard.withInt("from_which_page", 5);
                                        postcard.navigation();
                                    }
                                }
                                return;
                            }
                            ARouterUtils.navigate("/options/activity/LockUnlockActivity");
                            break;
                        case "历史查询":
                            if (!app.isTradeLogin) {
                                if (app.getQSIDFromMIniFile() == 75) {
                                    QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
                                        @Override
                                        public void tokenCallBack(String s) {
                                            QLOptionsSDK.getInstance().setTokenValue(s);
                                            if (!StringUtils.isEmpty(s)) {
                                                showProgress("期权交易正在登录,请稍等...");
                                                QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(getActivity(), new QLOptionsSDK.QqTradeLoginListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        dismissProgress();
                                                        // A new Postcard is built inside the callback,
                                                        // carrying the same query type as the logged-in path
                                                        // further down.
                                                        Postcard postcard = ARouter.getInstance().build("/options/activity/OptionsQueryManageActivity");
                                                        postcard.withString("query_type", "opt_期权历史成交");
                                                        postcard.navigation();
                                                    }

                                                    @Override
                                                    public void onFailure(String s) {
                                                        showMessage("登录期权交易失败:" + s);
                                                        dismissProgress();
                                                    }
                                                });
                                            } else {
                                                showMessage("登录期权交易失败:无token值");
                                            }

                                        }
                                    });
                                } else {
                                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                        app.loginFromPage = 10;
                                        startZhhtLogin(7);
                                    } else {
                                        postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                                        postcard.withInt("from_which_page", 7);
                                        postcard.navigation();
                                    }
                                }
                                return;
                            }
                            postcard = ARouter.getInstance().build("/options/activity/OptionsQueryManageActivity");
                            postcard.withString("query_type", "opt_期权历史成交");
                            postcard.navigation();
                            break;
                        case "银衍转账":
                            if (!app.isTradeLogin) {
                                if (app.getQSIDFromMIniFile() == 75) {
                                    QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
                                        @Override
                                        public void tokenCallBack(String s) {
                                            QLOptionsSDK.getInstance().setTokenValue(s);
                                            if (!StringUtils.isEmpty(s)) {
                                                showProgress("期权交易正在登录,请稍等...");
                                                QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(getActivity(), new QLOptionsSDK.QqTradeLoginListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        dismissProgress();
                                                        ARouterUtils.navigate("/options/activity/QQTransferActivity");
                                                    }

                                                    @Override
                                                    public void onFailure(String s) {
                                                        showMessage("登录期权交易失败:" + s);
                                                        dismissProgress();
                                                    }
                                                });
                                            } else {
                                                showMessage("登录期权交易失败:无token值");
                                            }

                                        }
                                    });
                                } else {
                                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                        app.loginFromPage = 11;
                                        startZhhtLogin(6);
                                    } else {
                                        postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                                        postcard.withInt("from_which_page", 6);
                                        postcard.navigation();
                                    }
                                }
                                return;
                            }
                            ARouterUtils.navigate("/options/activity/QQTransferActivity");
                            break;
                        // 批量平仓 is only added to the menu while logged in; if the login has been
                        // lost since then, a tap returns without doing anything.
                        case "批量平仓":
                            if (!app.isTradeLogin) {
                                return;
                            }
                            // Page code 20 travels as an Intent extra instead of a Postcard field.
                            ARouterUtils.navigate("/options/activity/OptionsOpenActivity", new Intent().putExtra("from_which_page", 20));
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Null or empty messages are ignored; any other message opens a cancellable dialog with an
     * empty title through showDialog.
     */
    public void showMessage(String message) {
        if(TextUtils.isEmpty(message)) return;
        showDialog(message, "", true);
    }

    /**
     * A progress dialog still showing is closed first, and any error while closing it is logged
     * and ignored. The scheduled task only cancels its own Timer after 6000 ms, so closing the
     * dialog is left to dismissProgress.
     */
    public void showProgress(String tip) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            L.e(ex.getMessage());
        }
        progressDialog = new ProgressDialogUtils(getActivity(), tip);
        progressDialog.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        }, 6000);
    }

    /**
     * Does nothing when no dialog is held; otherwise it closes the dialog and clears the static
     * field, so the next showProgress starts from nothing.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            L.e(ex.getMessage());
        }
    }

    /**
     * Only the back view is registered with this listener. It closes the drawer of whichever host
     * holds the fragment: SubMainActivity, OrderActivity, or the activity whose class name
     * ARouterUtils.getHqService() reports. The checks are independent of each other.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).closeDrawer();
        }
        if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).closeDrawer();
        }
        if (ARouterUtils.getHqService() != null &&
                getActivity().getClass().getName().equals(ARouterUtils.getHqService().getActivityName())) {
            ARouterUtils.getHqService().closeDrawer(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the view detached from the container, since the fragment attaches it
        // itself; initView then looks up views in rootView.
        rootView = inflater.inflate(R.layout.ql_fragment_menu_right, container, false);
        initView();
        return rootView;
    }

    /**
     * 设置自选按钮状态
     */
    public void setZixuanState(boolean inZixutan) {
        // Before the view exists this returns without storing inZixuan. Otherwise it replaces the
        // row 0 label with 删除自选 or 加入自选. It assumes row 0 is the 自选 entry, which holds only when
        // updateMenuItems was called with showZixuanItem true.
        if (menuAdapter == null) return;
        this.inZixuan = inZixutan;
        if (inZixutan) {
            menuAdapter.set(0, "删除自选");
        } else {
            menuAdapter.set(0, "加入自选");
        }
    }

    /**
     * Stores the flag and redraws the list, so convert swaps row 0 between its label and its
     * progress view; ignored until the view exists.
     */
    public void setProgressVisible(boolean visible) {
        if (menuAdapter == null) return;
        progressShowing = visible;
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the labels in a fixed order, with 加入自选 first when requested and the trade items
     * after it. With both flags true, a non-Zhht broker, and an OrderActivity host that is logged
     * in, there are seven rows; with a Zhht broker on any other host there are five.
     */
    public void updateMenuItems(boolean showTradeItems, boolean showZixuanItem) {
        menuItems.clear();
        if (showZixuanItem) {
            menuItems.add("加入自选");
        }
        if (showTradeItems) {
            menuItems.add("委托风格");
            menuItems.add("行权");
            menuItems.add("证券锁定/解锁");
            menuItems.add("历史查询");
            if(!BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                menuItems.add("银衍转账");
            }
            // requireActivity throws IllegalStateException if the fragment is not attached; 批量平仓
            // is offered only in OrderActivity and only while logged in.
            if(requireActivity() instanceof OrderActivity && app.isTradeLogin)
                menuItems.add("批量平仓");
        }
        // The list is rebuilt even before the view exists, but the adapter is refreshed only once
        // it has been created.
        if(menuAdapter == null) return;
        menuAdapter.replaceAll(menuItems);
    }

    public void setOnAddZxListener(OnAddZxListener addZxListener) {
        this.addZxListener = addZxListener;
    }

    /**
     * Tips containing 解密数据 or 接收数据 are dropped without showing anything. A dialog still showing is
     * closed and replaced, and both buttons of the new one just dismiss it. Exceptions are logged
     * with a BaseActivity prefix instead of being thrown.
     */
    public void showDialog(String tip, String title, boolean isCancel) {
        try {
            if(!TextUtils.isEmpty(tip) && (tip.contains("解密数据") || tip.contains("接收数据"))) return;
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(getActivity(), tip, title, null, isCancel);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.toString());
        }
    }

    /**
     * Opens the Zhht login page with the given code as the from_which_page extra; callers set
     * app.loginFromPage separately.
     */
    private void startZhhtLogin(int fromWhatPage) {
        ARouterUtils.navigate("/zhht/activity/QLHqLoginActivity", new Intent().putExtra("from_which_page", fromWhatPage));
    }
}
