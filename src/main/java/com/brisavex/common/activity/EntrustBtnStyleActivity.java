/*
 * Lets the user choose one of three order-button styles, stored as 0, 1 or 2 under the
 * "entrust_btn_style_seting" preference. On open, the stored value decides which of the three
 * check icons is visible; each SelectStyle method shows its own icon, saves its value and closes.
 * Every exit path, including the back key and back view, sets result code 222, so callers must
 * re-read the preference to learn the choice.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * 委托风格设置
 */
public class EntrustBtnStyleActivity extends BaseActivity {
    private TextView titleView;
    private ImageView selectIcon1;
    private ImageView selectIcon2;
    private ImageView selectIcon3;


    /**
     * Public with a single View argument, the signature Android uses for click handlers named in a
     * layout's onClick attribute.
     */
    public void SelectStyle(View v){
        selectIcon1.setVisibility(View.VISIBLE);
        selectIcon2.setVisibility(View.INVISIBLE);
        selectIcon3.setVisibility(View.INVISIBLE);
        qlMobileApp.spUtils.putInt("entrust_btn_style_seting",0);
        setResult(222);
        finish();
    }

    public void SelectStyle2(View v){
        selectIcon1.setVisibility(View.INVISIBLE);
        selectIcon2.setVisibility(View.VISIBLE);
        selectIcon3.setVisibility(View.INVISIBLE);
        qlMobileApp.spUtils.putInt("entrust_btn_style_seting",1);
        setResult(222);
        finish();
    }

    public void SelectStyle3(View v){
        selectIcon1.setVisibility(View.INVISIBLE);
        selectIcon2.setVisibility(View.INVISIBLE);
        selectIcon3.setVisibility(View.VISIBLE);
        qlMobileApp.spUtils.putInt("entrust_btn_style_seting",2);
        setResult(222);
        finish();
    }


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_entrustbtn_style);
    }

    @Override
    protected void initData() {
        titleView.setText("委托风格");
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        selectIcon1 = (ImageView) findViewById(R.id.iv_selected);
        selectIcon2 = (ImageView) findViewById(R.id.iv_selected2);
        selectIcon3 = (ImageView) findViewById(R.id.iv_selected3);

        // With no stored value the second icon is checked; any value other than 0, 1 or 2 leaves
        // the icons as the layout defines them.
        int entrustBtnStyle = qlMobileApp.spUtils.getInt("entrust_btn_style_seting",1);
        if(entrustBtnStyle ==0){
            selectIcon1.setVisibility(View.VISIBLE);
            selectIcon2.setVisibility(View.INVISIBLE);
            selectIcon3.setVisibility(View.INVISIBLE);
        }else if(entrustBtnStyle ==1){
            selectIcon1.setVisibility(View.INVISIBLE);
            selectIcon2.setVisibility(View.VISIBLE);
            selectIcon3.setVisibility(View.INVISIBLE);
        }else if(entrustBtnStyle ==2){
            selectIcon1.setVisibility(View.INVISIBLE);
            selectIcon2.setVisibility(View.INVISIBLE);
            selectIcon3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overridden so the back key also reports 222 rather than the default cancel result.
     */
    @Override
    public void onBackPressed() {
        setResult(222);
        finish();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(222);
                finish();
            }
        });

    }

    @Override
    protected void initIntentData() {
    }

    @Override
    public void onMessage(Message message) {

    }
}
