package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.NotSupportFragment;
import com.sellalia.hq.fragment.QLTrendKLineFragment;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.router.ARouterUtils;

/**
 * 子界面: the page of extra sub_index (2 the quote screen, 4 the options order page, by route) under a title bar, with
 * the drawer menu (MenuRightFragment) at the right.
 */
public class SubMainActivity extends BaseActivity {
    public int currentPage;
    private DrawerLayout drawerLayout;
    public MenuRightFragment menuRightFragment;

    @Override
    protected void initIntentData() {
        currentPage = getIntent().getIntExtra("sub_index", 0);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_order_activity);
    }

    @Override
    protected void initViews() {
        drawerLayout = findViewById(R.id.id_drawerLayout);
        menuRightFragment = new MenuRightFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentPage == 4 ? ARouterUtils.getFragment("/options/fragment/OrderOptionsFragment")
                        : currentPage == 2 ? QLTrendKLineFragment.newInstance(0) : new NotSupportFragment())
                .add(R.id.id_right_menu, menuRightFragment)
                .commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    @Override
    public void onMessage(Message msg) {
    }
}
