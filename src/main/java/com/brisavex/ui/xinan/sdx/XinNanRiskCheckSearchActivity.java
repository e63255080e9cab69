/*
 * Risk-level query screen: it sets its layout, lets the back view finish it, shows the title from
 * the intent, and places a QueryFragment2 configured by a query type key into relative_content.
 */
package com.brisavex.ui.xinan.sdx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.QueryFragment2;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

public class XinNanRiskCheckSearchActivity extends BaseActivity {

    @Override
    protected void initIntentData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.xinan_activity_rise_check_search);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取标题
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            titleView.setText(bundle.getString("title_name"));
        }
        Bundle data = new Bundle();
        // Only this query type key is handed to the fragment; the title read above is not
        // forwarded.
        data.putString("query_type","opt_期权风险等级查询");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container before adding the new one.
        transaction.replace(R.id.relative_content, QueryFragment2.newInstance(data));
        transaction.commit();
    }

    @Override
    public void onMessage(Message msg) {

    }
}
