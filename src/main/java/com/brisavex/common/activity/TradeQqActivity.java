/*
 * Builds the option trading main screen: a RadioGroup bottom bar whose tabs come from the "trade"
 * section of the trade config, and a ViewPager over four fixed fragments (OrderQqFragment,
 * BankYanTransferFragment, LockUnlockFragment, ExerciseFragment). Tab ids equal menu indices and
 * serve as page indices, and two listeners keep the checked tab and the current page in step.
 * initData uses tabGroup and viewPager, so initViews must have run before it.
 */
package com.brisavex.common.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brisavex.common.fragment.BankYanTransferFragment;
import com.brisavex.common.fragment.ExerciseFragment;
import com.brisavex.common.fragment.LockUnlockFragment;
import com.brisavex.common.fragment.OrderQqFragment;
import com.sellalia.common.adapter.MainFragmentPagerAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */

public class TradeQqActivity extends BaseActivity {

	private RadioGroup tabGroup;
	private ViewPager viewPager;
	/**
	 * initFragments fixes the page order, from index 0 OrderQqFragment to index 3
	 * ExerciseFragment; tab ids map onto these indices.
	 */
	private final List<Fragment> fragments = new ArrayList<>();

	@Override protected void initIntentData() {

	}

	@Override protected void initData() {
		// The fragments must exist before the pager adapter is built from this list; the tabs are
		// built in between.
		initFragments();
		initTabs();
		initViewPager();
	}

	@Override protected void initViews() {
		tabGroup = (RadioGroup) findViewById(R.id.rg_btm);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override protected void initListeners() {

	}

	@Override protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_trade_qq);
	}

	@Override public void onMessage(Message msg) {

	}

	private void initTabs() {
		RadioButton tb;
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = null;
		if (qlMobileApp.mConfigInfo.getQsdm() != 35) {
			csl = resource.getColorStateList(R.color.btmbar_text_selector);
		} else {
			csl = resource.getColorStateList(R.color.btmbar_text_selector_donghai);
		}

		String tabLable="", strMenu;
		// num counts every menu entry, including empty ones that are skipped, so it sets both the
		// loop bound and the width divisor (1080 pixels with num 4 gives 270 per tab). When num is
		// 0, no tabs are added and no division happens.
		int num = tradeCfg.ReadInt("trade", "num", 0);
		for (int i = 0; i < num; i++) {
			strMenu = "menu" + (i + 1);
			tabLable = tradeCfg.ReadString("trade", strMenu, "");
			if (tabLable.length() > 0) {
				STD.getValueInt(tabLable, 2, ',');
				tabLable = STD.getValue(tabLable, 1, ',');

				tb = new RadioButton(this);
				// The id is the menu index, not the number of tabs added, so if menu2 is empty the
				// tabs get ids 0 and 2 and map to pages 0 and 2.
				tb.setId(i);
				tb.setButtonDrawable(android.R.color.transparent);
				tb.setCompoundDrawablePadding(5);
				tb.setGravity(Gravity.CENTER);
				tb.setText(tabLable);
				tb.setTextColor(csl);
				tb.setBackgroundResource(R.drawable.btmbar_bg_selector);
				tb.setPadding(0, 15, 0, 10);
				/**设置RadioButton大小和位置**/
				tabGroup.addView(tb, screenWidth / num, RadioGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		// The listener is attached before the first child is checked, so that default check also
		// goes through tabCheckListener.
		tabGroup.setOnCheckedChangeListener(tabCheckListener);
		/**默认选择第一个Tab按钮**/
		View view = tabGroup.getChildAt(0);
		// If no tabs were added, getChildAt(0) is null and the check is skipped.
		if (view instanceof RadioButton) {
			((RadioButton) view).setChecked(true);
		}
	}

	/**
	 * 初始化Fragments
	 */
	private void initFragments() {
		OrderQqFragment orderFragment = new OrderQqFragment();
		BankYanTransferFragment bankYanTransferFragment = new BankYanTransferFragment();
		LockUnlockFragment lockUnlockFragment = new LockUnlockFragment();
		ExerciseFragment exerciseFragment = new ExerciseFragment();

		fragments.add(orderFragment);
		fragments.add(bankYanTransferFragment);
		fragments.add(lockUnlockFragment);
		fragments.add(exerciseFragment);
	}

	private void initViewPager() {
		// A limit of 3 with four pages keeps every page's fragment alive while switching between
		// them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	private final RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// checkedId is the menu index set in initTabs, used directly as the page index.
			viewPager.setCurrentItem(checkedId);
		}
	};
	/**
	 * ViewPager页面切换监听类
	 */
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The tab is looked up by its id, which is the page index, so skipped menu entries do
			// not shift it.
			View v = tabGroup.findViewById(arg0);
			// A page that has no tab with its index leaves the bar unchanged.
			if (v instanceof RadioButton) {
				((RadioButton) v).setChecked(true);
			}
		}
	};




}
