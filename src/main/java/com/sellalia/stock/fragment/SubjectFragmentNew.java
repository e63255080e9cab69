/*
 * Hosts the five stock order pages (buy, sell, holdings, cancel, query) behind a row of generated
 * RadioButtons and a sliding cursor image. Checking a tab animates the cursor, hides the old child
 * fragment and shows or adds the new one in one transaction, then updates the OrderActivity
 * header. getFragment creates the child fragments on first use and caches them in fields.
 * initViews must find tabGroup before initAdapter fills it, and initCursor must run before the
 * listener is built because tabStep reads cursorOffset. EventBus is registered only between
 * onResume and onPause, so PageEvents can switch tabs only while the page is resumed.
 */
package com.sellalia.stock.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.utils.DensityUtils;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SubjectFragmentNew extends BaseFragment implements View.OnClickListener {

    /**
     * Its children get ids 0 to 4, equal to their tabTitles index, and the listener uses checkedId
     * directly as a tab index.
     */
    private RadioGroup tabGroup;
    private ImageView cursorView;
    /**
     * Left margin that centres the 60dp cursor inside one tab width.
     */
    private int cursorOffset = 0;
    /**
     * Index of the tab now shown; it starts from the "lastIndex" argument and changes only after a
     * successful page switch.
     */
    int currentIndex = 0;
    private int tabWidth = 0;
    /**
     * The order of these titles fixes the index-to-page mapping in getFragment, and openOrderTab
     * chooses the header style by this text.
     */
    private final String[] tabTitles = new String[]{"买入", "卖出", "持仓", "撤单", "查询"};
    private OrderStockFragment buyFragment;
    private OrderStockFragment sellFragment;
    private StockOpenFragment holdFragment;
    private StockWithdrawFragment cancelFragment;
    private StockQueryFragment queryFragment;
    /**
     * Set only by the listener, so it stays null until the first tab check.
     */
    private BaseFragment currentFragment;


    private void initCursor() {
        cursorView = (ImageView) rootView.findViewById(R.id.cursor_1);
        tabWidth = screenWidth / tabTitles.length;
        // Example: screenWidth 1080 gives tabWidth 216; 60dp at density 3 is 180px, so the offset
        // is (216 - 180) / 2 = 18.
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, 60)) / 2f);

        Matrix matrix = new Matrix();
        // Shifts the cursor drawing so it starts centred under the first tab.
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 990 is passed on to the visible child page. If no tab has been checked
        // yet, currentFragment is null and requireNonNull throws.
        if (resultCode == 990) {
            Objects.requireNonNull(currentFragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageEvent event) {
        if (event == null) return;
        // subIndex 4 addresses this page. secondSubIndex must be 0 to 4, and checking the button
        // fires the listener, which switches the page.
        if (event.subIndex == 4) {
            int index = event.secondSubIndex;
            RadioButton button = (RadioButton) tabGroup.getChildAt(index);
            button.setChecked(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the header for the current tab on every resume.
        openOrderTab(currentIndex);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_subject_new_new;
    }

    @Override
    public void initAdapter() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to 0, the buy tab, when "lastIndex" is absent.
            currentIndex = bundle.getInt("lastIndex");
        }
        ColorStateList textColorStateList = SkinManager.getInstance().convertToColorStateList(R.color.text_main_red_selector);
        int total = tabTitles.length;
        for (int i = 0; i < total; i++) {
            RadioButton radioButton = new RadioButton(context);
            // Id equals index, which is what getFragment and the cursor animation expect.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(textColorStateList);
            radioButton.setTextSize(18);
            // Every tab gets an equal width of screenWidth / 5.
            tabGroup.addView(radioButton, (screenWidth / total), RadioGroup.LayoutParams.MATCH_PARENT);
        }

        // Must precede the listener's construction because tabStep is computed once from
        // cursorOffset.
        initCursor();

        tabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        // Nothing is checked yet, so this check fires the listener with checkedId == currentIndex;
        // the old and new fragments are the same unadded object, so the hide is skipped and the
        // page is added.
        View v = tabGroup.getChildAt(currentIndex);
        if (v instanceof RadioButton) {
            RadioButton button = (RadioButton) v;
            button.setChecked(true);
        }
    }

    @Override
    public void initViews() {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab_1);
    }

    @Override
    public void onMessage(Message msg) {
    }

    /**
     * Reads JSON saved under "hyinfo"; an empty or missing value yields a default ZxStockInfo.
     * Only its market is used, for the buy and sell header.
     */
    public ZxStockInfo loadZxStockInfo() {
        String stockInfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(stockInfo)) {
            return new ZxStockInfo();
        } else {
            return new Gson().fromJson(stockInfo, ZxStockInfo.class);
        }
    }

    public void resumeCurrentFragment() {
        BaseFragment fragment = getFragment(currentIndex);
        // Only a cached fragment that is attached to an activity is resumed; a fragment that
        // getFragment just created is left untouched.
        if (fragment != null && fragment.getActivity() != null) {
            fragment.onResume();
        }
    }

    private class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Distance between neighbouring cursor positions, about one tab width: 18 * 2 + 180 = 216.
         */
        private int tabStep = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, 60));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Slides from the old tab's position to the new one, for example from 0 to 432 when
            // moving from tab 0 to tab 2. setFillAfter keeps the cursor at the end point.
            Animation animation = new TranslateAnimation(tabStep * currentIndex, tabStep * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment currentF = getFragment(currentIndex);
            currentFragment = getFragment(checkedId);
            // Both are non-null only for ids 0 to 4; otherwise nothing changes, including
            // currentIndex.
            if (currentF != null && currentFragment != null) {
                if (currentF.isAdded()) {
                    ft.hide(currentF);
                }

                if (currentFragment.isAdded()) {
                    ft.show(currentFragment);
                } else {
                    ft.add(R.id.fl_query_1, Objects.requireNonNull(currentFragment));
                }
                // Lets the switch run even after the state has been saved, at the cost of it being
                // lost on restore.
                ft.commitAllowingStateLoss();

                // Updated only after the commit so that the next switch hides this page.
                currentIndex = checkedId;
                openOrderTab(currentIndex);
            }
        }
    }

    private BaseFragment getFragment(int currentItem) {
        // Every lookup hides the keyboard, including the lookups from resumeCurrentFragment and
        // the listener.
        hideKeyboard();
        // Only the cancel page uses this bundle, and only when the page is first created.
        Bundle bundle = new Bundle();
        switch (currentItem) {
            case 0:
                if (buyFragment == null) {
                    buyFragment = OrderStockFragment.createInstance(true);
                }
                return buyFragment;
            case 1:
                if (sellFragment == null) {
                    sellFragment = OrderStockFragment.createInstance(false);
                }
                return sellFragment;
            case 2:
                if (holdFragment == null) {
                    holdFragment = StockOpenFragment.newInstance(0);
                }
                return holdFragment;
            case 3:
                if (cancelFragment == null) {
                    bundle.putInt("history_query_child_type", 3);
                    cancelFragment = StockWithdrawFragment.newInstance(bundle);
                }
                return cancelFragment;
            case 4:
                if (queryFragment == null) {
                    queryFragment = new StockQueryFragment();
                }
                return queryFragment;
            default:
                return null;
        }
    }

    private void openOrderTab(int index) {
        // Ignores indexes outside the five tabs.
        if (index < 0 || index >= tabTitles.length) return;

        String tabTitle = tabTitles[index];

        // The holdings, cancel and query headers get market -1 and the last two flags false. The
        // buy and sell headers use the stored market and pass true for both.
        if (!StringUtils.isEmpty(tabTitle)
                && (tabTitle.contains("持仓") || tabTitle.contains("撤单") || tabTitle.contains("查询"))) {
            if (getActivity() instanceof OrderActivity) {
                ((OrderActivity)getActivity()).updateHeader("股票" + tabTitle, -1, false, false ,false);
            }
        } else {
            if (getActivity() instanceof OrderActivity) {
                ((OrderActivity)getActivity()).updateHeader("股票" + tabTitle, loadZxStockInfo().market, false, true,true);
            }
        }
    }
}
