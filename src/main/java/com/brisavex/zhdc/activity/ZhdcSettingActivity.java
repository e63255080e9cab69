/*
 * Settings screen for a portfolio hedge: it totals the market value of the positions passed in the
 * intent and builds one option picker per key of the "组合对冲" section of the trade config. Each
 * picker TextView shows the chosen name and stores the chosen value string in its tag. The submit
 * button parses those tags into a ZhdcBean and opens one of two trade activities, chosen by two
 * checkboxes that the click handler keeps mutually exclusive. A message with what == 102 reloads
 * the config, which resets every picker to its first option.
 */
package com.brisavex.zhdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.options.R;
import com.sellalia.utils.FlycoDialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.zhdc.ui.bean.ZhdcBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZhdcSettingActivity extends BaseActivity {
    private TextView zhszValue; //总持仓市值;

    private LinearLayout bdspLayout; //标的商品点击区域
    private TextView bdspValue; //标的商品


    private LinearLayout jszqLayout; //计算周期
    private TextView jszqValue; //计算周期


    private LinearLayout sjfwLayout; //时间范围
    private TextView sjfwValue; //时间范围


    private LinearLayout jqsylLayout; //加权收益率
    private TextView jqsylValue; //加权收益率


    private LinearLayout bataLayout; //Bata取值
    private TextView bataValue; //Bata取值


    private CheckBox rgCheckBox;
    private CheckBox ktCheckBox;


    private LinearLayout dcszLayout; //对冲市值
    private TextView dcszValue; //对冲市值

    /**
     * Read from the "CHI_CANG_DATA" extra; its size becomes gpQuantity in the submitted bean.
     */
    public ArrayList<PositionInfo> mListPositionInfo; //持仓信息值

    private ActionSheetDialog actionSheet;

    /**
     * Parallel to nameMap: for each config key, index i of the name array and index i of the value
     * array form one option.
     */
    private Map<String, String[]> valueMap = new HashMap<>(); //value 选项数据
    private Map<String, String[]> nameMap = new HashMap<>(); //name 选项数据
    /**
     * Only keys present here get a displayed default; other parsed keys are kept in the option
     * maps only.
     */
    private Map<String, TextView> viewMap = new HashMap<>(); //Config key 控件


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_setting_activity);
    }


    @Override
    protected void initIntentData() {

    }

    /**
     * If the extra is missing, the loop throws, the exception is logged and the total view keeps
     * its layout text.
     */
    @Override
    protected void initData() {
        //读取对冲配置文件
        loadHedgeConfig();


        try {

            mListPositionInfo = (ArrayList<PositionInfo>) getIntent().getSerializableExtra("CHI_CANG_DATA");

            double costAmount = 0;
            for (PositionInfo positionInfo : mListPositionInfo) {
                double amount = 0;
                // An unparseable cjsz counts as 0, so one bad entry does not stop the total.
                try {
                    amount = Double.valueOf(positionInfo.cjsz);
                } catch (Exception e) {

                }
                costAmount += amount;
            }

            // Rounded to three decimals, e.g. cjsz values "1200.5" and "300" give "1500.500".
            zhszValue.setText(String.format("%.3f", costAmount));


        } catch (Exception e) {
            L.e(e.getMessage());
        }


    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("对冲设置");

        zhszValue = findViewById(R.id.tv_zhsz_value);

        bdspLayout = findViewById(R.id.llyt_click_bdsp);
        bdspValue = findViewById(R.id.tv_bdsp_value);
        bdspLayout.setOnClickListener(clickListener);

        jszqLayout = findViewById(R.id.llyt_click_jszq);
        jszqValue = findViewById(R.id.tv_jszq_value);
        jszqLayout.setOnClickListener(clickListener);

        sjfwLayout = findViewById(R.id.llyt_click_sjfw);
        sjfwValue = findViewById(R.id.tv_sjfw_value);
        sjfwLayout.setOnClickListener(clickListener);

        jqsylLayout = findViewById(R.id.llyt_click_jqsyl);
        jqsylValue = findViewById(R.id.tv_jqsyl_value);
        jqsylLayout.setOnClickListener(clickListener);

        bataLayout = findViewById(R.id.llyt_click_bata);
        bataValue = findViewById(R.id.tv_bata_value);
        bataLayout.setOnClickListener(clickListener);

        rgCheckBox = findViewById(R.id.cb_rg);
        ktCheckBox = findViewById(R.id.cb_kt);

        rgCheckBox.setOnClickListener(clickListener);
        ktCheckBox.setOnClickListener(clickListener);

        dcszLayout = findViewById(R.id.llyt_click_dcsz);
        dcszValue = findViewById(R.id.tv_dcsz_value);
        dcszLayout.setOnClickListener(clickListener);

        Button btnDcSetting = findViewById(R.id.btn_click_dc_settings);
        btnDcSetting.setOnClickListener(clickListener);


        //将标签放进Config key中去，方便读取配置文件
        viewMap.put("c2", bdspValue); //标的商品
        // Keys match the "c" + number keys built in loadHedgeConfig, so a parsed config entry
        // finds its view here.
        viewMap.put("c3", jszqValue); //计算周期
        viewMap.put("c4", sjfwValue); //时间范围
        viewMap.put("c5", jqsylValue); //加权收益率
        viewMap.put("c6", bataValue); //Bata取值
        viewMap.put("c8", dcszValue); //对冲市值


    }

    private void loadHedgeConfig() {

        MIniFile file = qlMobileApp.getTradeCfg();


        // With cn = 7 the loop below reads c2 through c7; with cn of 0 or 1 it reads nothing.
        int count = file.ReadInt("组合对冲", "cn", 0);

        //配置项从c2开始
        for (int i = 1; i < count; i++) {
            // i starts at 1, so the first key read is c2 and the last is c followed by cn.
            String key = String.format("c%d", i + 1);


            String defValue = file.ReadString("组合对冲", key, "");

            // Only the text after the first colon is used, and anything after a second colon is
            // dropped; an entry with no colon throws here.
            String value = defValue.split(":")[1];

            // Pipe-separated options, each "name,value": e.g. "x:A,1|B,2" gives names [A, B] and
            // values [1, 2].
            String[] str = value.split("\\|");

            String[] names = new String[str.length];
            String[] values = new String[str.length];

            for (int j = 0; j < str.length; j++) {

                String item = str[j];
                String[] item2 = item.split(",");
                names[j] = item2[0];
                values[j] = item2[1];
            }


            // The first option becomes the default: its name is shown and its value goes into the
            // tag that the submit button reads.
            TextView view = viewMap.get(key);

            if (view != null) {

                view.setTag(values[0]);
                view.setText(names[0]);

            }

            // Replaces any arrays stored by an earlier load, so a reload does not accumulate
            // options.
            nameMap.put(key, names);
            valueMap.put(key, values);
        }

    }


    /**
     * One listener handles the picker rows, the submit button and both checkboxes, dispatched on
     * the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.llyt_click_bdsp) {//标的商品

                showOptionDialog(bdspValue, "标的商品", nameMap.get("c2"), valueMap.get("c2"));

            } else if (id == R.id.llyt_click_jszq) {//计算周期

                showOptionDialog(jszqValue, "计算周期", nameMap.get("c3"), valueMap.get("c3"));

            } else if (id == R.id.llyt_click_sjfw) {//时间范围

                showOptionDialog(sjfwValue, "时间范围", nameMap.get("c4"), valueMap.get("c4"));

            } else if (id == R.id.llyt_click_jqsyl) {//加权收益率

                showOptionDialog(jqsylValue, "加权收益率", nameMap.get("c5"), valueMap.get("c5"));

            } else if (id == R.id.llyt_click_bata) {//Bata取值

                showOptionDialog(bataValue, "Bata取值", nameMap.get("c6"), valueMap.get("c6"));

            } else if (id == R.id.llyt_click_dcsz) {//对冲市值

                showOptionDialog(dcszValue, "对冲市值", nameMap.get("c8"), valueMap.get("c8"));

            } else if (id == R.id.btn_click_dc_settings) {//组合对冲

                // All fields come from the picker tags, so they hold the option values from the
                // config, not the displayed names.
                ZhdcBean zhdcBean = new ZhdcBean();

                zhdcBean.shiZhi = zhszValue.getText().toString();
                zhdcBean.zsdm = (String) bdspValue.getTag();
                // The tag strings are parsed as Byte, Short and Integer; a value outside that
                // type's range or not numeric throws NumberFormatException.
                zhdcBean.kLineCycle = Byte.valueOf((String) jszqValue.getTag());
                zhdcBean.cycleTime = Short.valueOf((String) sjfwValue.getTag());
                zhdcBean.shyTpe = Byte.valueOf((String) jqsylValue.getTag());
                zhdcBean.shiZhiCode = (String) dcszValue.getTag();
                zhdcBean.mListPositionInfo = mListPositionInfo;
                // The position count is cast to short, so it wraps past 32767.
                zhdcBean.gpQuantity = (short) zhdcBean.mListPositionInfo.size();
                zhdcBean.bataType = Integer.valueOf((String) bataValue.getTag());


                // With neither box checked, nothing is opened; the bean goes under the extra key
                // "1" to either activity.
                if (rgCheckBox.isChecked()) {
                    Intent intent = new Intent(ZhdcSettingActivity.this, ZhdcTradeRenGuActivity.class);
                    intent.putExtra("1", zhdcBean);
                    startActivity(intent);
                }


                if (ktCheckBox.isChecked()) {

                    Intent intent = new Intent(ZhdcSettingActivity.this, ZhdcTradeKTActivity.class);
                    intent.putExtra("1", zhdcBean);
                    startActivity(intent);
                }


            } else if (id == R.id.cb_rg) {
                // Checking one box unchecks the other; setChecked does not fire this click
                // listener, so there is no loop.
                if (rgCheckBox.isChecked()) {
                    ktCheckBox.setChecked(false);
                }
            } else if (id == R.id.cb_kt) {
                if (ktCheckBox.isChecked()) {
                    rgCheckBox.setChecked(false);
                }
            }


        }
    };


    @Override
    protected void initListeners() {

    }

    @Override
    public void onMessage(Message msg) {
        // Any other what value, including 100, leaves the screen unchanged.
        switch (msg.what) {
            case 102:
                loadHedgeConfig();
                break;
            case 100:
                break;
        }
    }


    /**
     * names and values must be the same length and in the same order, since the tapped position
     * indexes both.
     */
    private void showOptionDialog(final TextView textView, String title, final String[] names, final String[] values) {

        actionSheet = new FlycoDialogUtils
                .Builder()
                .setTitle(title)
                .setItems(names)
                .setContext(this)
                .setTitleTextSize(16)
                .build()
                .createActionSheetDialog();
        // The listener dismisses whatever sheet the actionSheet field holds, which is the one
        // built by the latest call.
        actionSheet.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {

                textView.setText(names[position]);
                // Setting the tag is what the submit button reads; the text is only for display.
                textView.setTag(values[position]);
                actionSheet.dismiss();

            }
        });
        actionSheet.show();


    }


}
