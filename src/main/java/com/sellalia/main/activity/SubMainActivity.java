package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import com.sellalia.R;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.NotSupportFragment;
import com.sellalia.hq.fragment.QLTrendKLineFragment;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.HqUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 子界面: the page of extra sub_index (2 the quote screen, 4 the order page, by route: the options
 * one, or with is_stock the stock one) under a title bar, with the drawer menu (MenuRightFragment)
 * at the right, which 更多 opens: as OrderActivity's, its rows are the current contract's (pref
 * hyinfo), the trade rows for an option, its first row adding the contract to the watch list or
 * dropping it.
 */
public class SubMainActivity extends BaseActivity {
    /** The page shown last, in any SubMainActivity. */
    public static Fragment currentFragment;
    /** The sub_index of the page shown. */
    public int currentTabIndex;
    private int subIndex;
    private DrawerLayout drawerLayout;
    public MenuRightFragment menuRightFragment;
    private TextView titleText;
    private OnOrderRefreshListener orderRefreshListener;

    /** The page that the title bar's refresh button refreshes. */
    public interface OnOrderRefreshListener {
        void onOrderRefresh();
    }

    @Override
    protected void initIntentData() {
        subIndex = getIntent().getIntExtra("sub_index", 0);
        currentTabIndex = subIndex;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_order_activity);
    }

    @Override
    protected void initViews() {
        drawerLayout = findViewById(R.id.id_drawerLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        titleText = findViewById(R.id.tv_title);
        findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
        menuRightFragment = new MenuRightFragment();
        menuRightFragment.setOnAddZxListener(this::toggleZx);
        String path = getIntent().getBooleanExtra("is_stock", false) ? "/hsstock/fragment/SubjectFragment" : "/options/fragment/OrderOptionsFragment";
        currentFragment = subIndex == 4 ? ARouterUtils.getFragment(path)
                : subIndex == 2 ? QLTrendKLineFragment.newInstance(0) : new NotSupportFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentFragment)
                .add(R.id.id_right_menu, menuRightFragment)
                .commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_more).setOnClickListener(v -> drawerLayout.openDrawer(Gravity.END));
        findViewById(R.id.iv_refresh).setOnClickListener(v -> {
            if (orderRefreshListener != null) {
                orderRefreshListener.onOrderRefresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZxStockInfo info = contract();
        menuRightFragment.updateMenuItems(info != null && HqUtil.isQq(info.market), true);
        menuRightFragment.setZixuanState(info != null && qlMobileApp.mZxStockInfos.stream().anyMatch(zx -> TextUtils.equals(zx.zqdm, info.zqdm)));
    }

    /** The drawer's first row: the contract into the watch list, or out of it when in. */
    private void toggleZx(boolean inZx) {
        ZxStockInfo info = contract();
        if (info == null) {
            return;
        }
        if (inZx) {
            qlMobileApp.mZxStockInfos.removeIf(zx -> TextUtils.equals(zx.zqdm, info.zqdm));
        } else {
            qlMobileApp.mZxStockInfos.add(info);
        }
        qlMobileApp.spUtils.putString("zx_data", new Gson().toJson(qlMobileApp.mZxStockInfos));
        EventBus.getDefault().post(new MultiEvent(4));
        menuRightFragment.setZixuanState(!inZx);
    }

    public void setOnOrderRefreshListener(OnOrderRefreshListener listener) {
        orderRefreshListener = listener;
    }

    /** The title: the name of the current contract (pref hyinfo). */
    public void updateTitle() {
        ZxStockInfo info = contract();
        titleText.setText(info == null || info.name == null ? "" : info.name);
    }

    private ZxStockInfo contract() {
        String json = qlMobileApp.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ZxStockInfo.class);
    }

    /** The title of a page without a contract, and whether the refresh button shows. */
    public void setPageTitle(String title, boolean showRefresh) {
        titleText.setText(title);
        findViewById(R.id.iv_refresh).setVisibility(showRefresh ? View.VISIBLE : View.GONE);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    @Override
    public void onMessage(Message msg) {
    }
}
