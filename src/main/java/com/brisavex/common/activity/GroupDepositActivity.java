/*
 * Hosts three combination pages behind a tab group and keeps all three on the market chosen in a
 * second radio group. initData fills the page list, registers the tab listener and checks the
 * first tab, which shows the first page. From then on, onCheckedChanged hides the shown page, adds
 * the chosen one on first use and records it in current. A market change pushes the market code to
 * every page, queries the strategies again and replays the shown page's being-shown callback. The
 * strategy reply, matched on sub type 115 and pageId, goes to all three pages alike.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.CombinationFragment;
import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.brisavex.common.fragment.SeparateFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.ZuHeCeLueTypeData;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.MakeMdbfNewPackage;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.options.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合申报: the combination pages in tabs (declare, combination positions with split and
 * single-leg close, split), each on the market chosen (上海 18 / 深圳 19). The strategies the
 * exchange allows are queried for the market chosen ([16,115] {22 1 or 2} under pageId) and
 * handed to each page.
 */
public class GroupDepositActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /** The page id the strategy query goes out under; its reply carries it back. */
    public static int pageId = 105;
    /**
     * The pages live as long as the activity, and their order in fragments is the index that
     * onCheckedChanged maps each tab to.
     */
    private final CombinationFragment combination = new CombinationFragment();
    private final CombinationPositionsFragment positions = new CombinationPositionsFragment();
    private final SeparateFragment separate = new SeparateFragment();
    private final List<Fragment> fragments = new ArrayList<>();
    private RadioGroup tabGroup;
    private RadioGroup marketGroup;
    /**
     * This is the index of the shown page in fragments. It is -1 until the first tab check, so
     * that first transaction hides nothing.
     */
    private int current = -1;

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_group_deposit);
    }

    @Override
    protected void initViews() {
        ((android.widget.TextView) findViewById(R.id.tv_title)).setText("组合申报");
        tabGroup = findViewById(R.id.rg_tab);
        marketGroup = findViewById(R.id.rg_market);
    }

    @Override
    protected void initData() {
        // The pages must be in the list before the check below, because the check fires
        // onCheckedChanged, which indexes fragments.
        fragments.add(combination);
        fragments.add(positions);
        fragments.add(separate);
        tabGroup.setOnCheckedChangeListener(this);
        // Because the listener is already set, this check shows the first page: index 0, nothing
        // hidden, combination added and shown.
        tabGroup.check(R.id.rbtn_1);
        queryStrategies();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        marketGroup.setOnCheckedChangeListener((group, id) -> {
            // Any id other than rbtn_sz counts as 上海, so the market is 18 unless 深圳 is checked.
            int market = id == R.id.rbtn_sz ? 19 : 18;
            combination.setFilterMarket(market);
            positions.setMarketType(market);
            separate.setMarket(market);
            queryStrategies();
            // The shown page gets onHiddenChanged(false) unless it is the combination page.
            // Whatever that page does on becoming visible then runs again with the new market,
            // without a tab switch.
            Fragment shown = fragments.get(current);
            if (shown != combination) {
                shown.onHiddenChanged(false);
            }
        });
    }

    private void queryStrategies() {
        BaseBean bean = new BaseBean();
        bean.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
        MDBFNew request = MakeMdbfNewPackage.makeBaseBean(bean);
        // Field 22 carries 2 when 深圳 is checked and 1 otherwise, including when no market button
        // is checked at all.
        request.add(22, marketGroup.getCheckedRadioButtonId() == R.id.rbtn_sz ? 2 : 1);
        if (qlMobileApp.mTradeqqNet != null) {
            qlMobileApp.mTradeqqNet.sendRequestWithFlag(16, 115, request, pageId);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rbtn_2 maps to 1, rbtn_3 to 2 and every other id to 0; checking the tab already shown
        // returns at once.
        int index = checkedId == R.id.rbtn_2 ? 1 : checkedId == R.id.rbtn_3 ? 2 : 0;
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != -1) {
            transaction.hide(fragments.get(current));
        }
        if (!fragments.get(index).isAdded()) {
            transaction.add(R.id.fl_content, fragments.get(index));
        }
        // commit is asynchronous, so the page is added and shown after this method returns.
        transaction.show(fragments.get(index)).commit();
        current = index;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Only a 115 reply carrying ZuHeCeLueTypeData with this activity's pageId is taken; any
        // other ResponseEvent on the bus is ignored here.
        if (event.getSubType() == 115 && event.getData() instanceof ZuHeCeLueTypeData
                && ((ZuHeCeLueTypeData) event.getData()).pageId == pageId) {
            ZuHeCeLueTypeData data = (ZuHeCeLueTypeData) event.getData();
            combination.setComboTypeList(data.zuHeCelueTypeList);
            positions.setCombinationTypes(data.zuHeCelueTypeList);
            separate.setComboTypes(data.zuHeCelueTypeList);
        }
    }

    @Override
    public void onMessage(Message msg) {
    }
}
