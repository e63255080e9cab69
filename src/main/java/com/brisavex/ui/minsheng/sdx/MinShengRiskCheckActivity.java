package com.brisavex.ui.minsheng.sdx;

import android.widget.TextView;

import com.brisavex.ui.dongfangcaifu.sdx.DongFangCaiFuRiskCheckActivity;
import com.sellalia.options.R;

/**
 * 风险测评 of firm 50 (route /options/activity/MinShengRiskCheckActivity): the questionnaire that
 * loads its own paper and confirms the level (DongFangCaiFuRiskCheckActivity), with its back
 * button shown.
 */
public class MinShengRiskCheckActivity extends DongFangCaiFuRiskCheckActivity {
    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.tv_back)).setText(R.string.ql_back);
    }
}
