/*
 * Shows the account's pending items in three lists (must-do, to-do and to-read) and opens an
 * item's web page after fetching an access token. On start it sends the item-list request (reply
 * arg1 153), whose reply refills items and redraws all three lists. Tapping a must-do or to-do row
 * sends the token request (reply arg1 152), and that reply is turned into encrypted token
 * parameters and launched with the item's URL. Both requests use the stock or the options
 * connection, as chosen by fromGp. selectedItem and openWebPending carry the tapped row from the
 * click to the token reply.
 */
package com.brisavex.ui.anxin.sdx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.options.R;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AnXinAgencyActivity extends BaseActivity {
    private TextView titleView;

    private LinearLayout mustDoLayout;
    private LinearLayout toDoLayout;
    private LinearLayout toReadLayout;
    private TextView mustDoText;
    private TextView toDoText;
    private TextView toReadText;

    /**
     * Rebuilt from each list reply and cleared first, so a repeated reply replaces the items
     * instead of appending to them.
     */
    List<ManageItem> items = new ArrayList<>();

    private String tokenFlag;
    private String pageTitle;

    /**
     * Picks the connection and account for every request and for the acctCode in the token; it
     * stays true when there is no intent.
     */
    private boolean fromGp = true;
    private String tag = AnXinAgencyActivity.class.getSimpleName();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.anxin_activity_agency);
    }

    @Override
    protected void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            tokenFlag = intent.getStringExtra("token_flag");
            pageTitle = intent.getStringExtra("title");
            // Any from_where value other than from_gp, including a missing one, selects the
            // options connection.
            fromGp = "from_gp".equals(intent.getStringExtra("from_where"));
        }
    }

    @Override
    protected void initData() {
        // An empty flag is only logged. The list request still goes out, and the same flag is
        // later passed unchanged to the token request.
        if (TextUtils.isEmpty(tokenFlag)) {
            L.d(tag, "initData: flag is null");
        }
        requestTradeB("0");
    }

    // Requests the access token (answered with arg1 152)
    private void requestTradeA(String flag) {
        // Registers this screen's handler on the chosen connection before sending, so the reply
        // comes back to onMessage here.
        if (fromGp) {
            qlMobileApp.mTradegpNet.setHandler(mHandler);
            TradeNetProcess.sendStringRequest152(qlMobileApp.mTradegpNet, qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH, qlMobileApp.gpAccountInfo.mBasicInfo.PassWord, flag);
        } else {
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            TradeNetProcess.sendStringRequest152(qlMobileApp.mTradeqqNet, qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH, qlMobileApp.qqAccountInfo.mBasicInfo.PassWord, flag);
        }
    }

    // Requests the item list (answered with arg1 153)
    private void requestTradeB(String flag) {
        if (fromGp) {
            qlMobileApp.mTradegpNet.setHandler(mHandler);
            TradeNetProcess.sendStringRequest153(qlMobileApp.mTradegpNet, qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH, qlMobileApp.gpAccountInfo.mBasicInfo.PassWord, flag);
        } else {
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            TradeNetProcess.sendStringRequest153(qlMobileApp.mTradeqqNet, qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH, qlMobileApp.qqAccountInfo.mBasicInfo.PassWord, flag);
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(pageTitle);
        mustDoLayout = (LinearLayout) findViewById(R.id.lin_bb);
        toDoLayout = (LinearLayout) findViewById(R.id.lin_db);
        toReadLayout = (LinearLayout) findViewById(R.id.lin_dy);
        mustDoText = (TextView) findViewById(R.id.tv_bb);
        toDoText = (TextView) findViewById(R.id.tv_db);
        toReadText = (TextView) findViewById(R.id.tv_dy);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void refreshItemViews() {
        // Counting tests in the same order as the placement below: category 0 wins over any
        // status, then status 0, then status 1. For items (category 0, status 1), (category 1,
        // status 0) and (category 1, status 2), the counts are 1, 1 and 0. The third item is
        // neither counted nor shown.
        int mustDo = 0,toDo = 0,toRead = 0;
        for (ManageItem item : items) {
            if ("0".equals(item.category)) {
                mustDo ++;
            } else if ("0".equals(item.status)) {
                toDo ++;
            } else if ("1".equals(item.status)) {
                toRead ++;
            }
        }
        mustDoText.setText("必办" + mustDo + "条");
        toDoText.setText("待办" + toDo + "条");
        toReadText.setText("待阅" + toRead + "条");

        // Clearing all three lists first keeps a second list reply from doubling the rows.
        mustDoLayout.removeAllViews();
        toDoLayout.removeAllViews();
        toReadLayout.removeAllViews();

        for (ManageItem item : items) {
            TextView textView = new TextView(this);
            textView.setText(item.name);
            textView.setPadding(20,10,0,0);
            textView.setTextColor(Color.BLACK);
            // The item is stored as the view tag so the shared click handler can tell which row
            // was tapped.
            textView.setTag(item);

            TextView divider = new TextView(this);
            // These layout params give the divider its 1-pixel height, with 4 pixels of margin
            // above and below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.topMargin = 4;
            layoutParams.bottomMargin = 4;
            divider.setHeight(1);
            divider.setBackgroundColor(Color.GRAY);

            if ("0".equals(item.category)) {
                mustDoLayout.addView(textView);
                mustDoLayout.addView(divider,layoutParams);
            } else if ("0".equals(item.status)) {
                toDoLayout.addView(textView);
                toDoLayout.addView(divider,layoutParams);
            } else if ("1".equals(item.status)) {
                toReadLayout.addView(textView);
                toReadLayout.addView(divider,layoutParams);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedItem = (ManageItem) view.getTag();
                    // Must-do and to-do rows need a token before their page can open, so the click
                    // only records the row and requests a token. To-read rows just show their
                    // message in a one-button dialog that dismisses itself.
                    if ("0".equals(selectedItem.category) || "0".equals(selectedItem.status)) {
                        openWebPending = true;
                        requestTradeA(tokenFlag);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString( "dialog_content",selectedItem.message);
                        bundle.putString("dialog_button","0,确定|");
                        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                            @Override
                            public void onButtonClick(SDXFragmentDialog.MutualInfoItem roleInfo) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "");
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Both the back view and the system back key end here, so the caller always receives
     * RESULT_OK.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onMessage(Message msg) {
        // Only what 100 is handled, and arg1 tells the two replies apart.
        if (msg.what == 100) {
            if (msg.arg1 == 153) {
                MDBFNew mdbfNew = (MDBFNew) msg.obj;
                int len = mdbfNew.getRecordCount();
                items.clear();
                for (int i = 0; i < len; i ++) {
                    mdbfNew.moveToRecord(i);
                    addItemFrom(mdbfNew);
                }
                refreshItemViews();
            } else if (msg.arg1 == 152) {
                MDBFNew mdbfNew = (MDBFNew) msg.obj;
                // Field 1865 of the token reply becomes the accessToken value in the JSON.
                String urlString = mdbfNew.getString(1865);
                JSONObject json = new JSONObject();
                try {
                    json.put("accessToken",urlString);
                    if (fromGp) {
                        json.put("acctCode",qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH);
                    } else {
                        json.put("acctCode",qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH);
                    }
                    // The JSON is AES-encrypted, and the MD5 of the ciphertext is sent alongside
                    // it, so the page receives both the encrypted data and its digest.
                    String data = AesUtil.encryptDefault(json.toString());
                    String token = MD5Util.toMD5(data);
                    // Rebuilt from scratch on each token reply and ending in msgId=, so an item's
                    // param can be appended directly after it.
                    tokenParams = String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s&msgId=", data,token);
                    // A token reply opens a page only when a row was tapped; without one it still
                    // refreshes tokenParams.
                    if (openWebPending && selectedItem != null) {
                        Intent intent = new Intent(this, SdxWebViewActivity.class);
                        // Without a param, the token value leaves out msgId= entirely; with a
                        // param of 42, it ends in msgId=42.
                        if (TextUtils.isEmpty(selectedItem.param)) {
                            intent.putExtra("TOKEN_VALUE", String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s", data, token));
                            intent.putExtra("ini_url", selectedItem.url);
                            startActivity(intent);
                        } else {
                            tokenParams = tokenParams + selectedItem.param;
                            intent.putExtra("TOKEN_VALUE", tokenParams);
                            intent.putExtra("ini_url", selectedItem.url);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }
    }

    private void addItemFrom(MDBFNew mdbfNew) {
        // Maps the numbered fields of one record onto one item; it reads whichever record
        // moveToRecord last selected.
        String name = mdbfNew.getString(1871);
        String param = mdbfNew.getString(1869);
        String opStatus = mdbfNew.getString(1870);
        String url = mdbfNew.getString(1873);
        String opCategory = mdbfNew.getString(1875);
        String message = mdbfNew.getString(1882);

        ManageItem item = new ManageItem();
        item.name = name;
        item.status = opStatus;
        item.param = param;
        item.url = url;
        item.category = opCategory;
        item.message = message;

        items.add(item);
    }

    /**
     * Set by the row click and read by the token reply.
     */
    private String tokenParams;
    private ManageItem selectedItem;
    private boolean openWebPending = false;

    @Override
    protected void initListeners() {}

    /**
     * Plain holder for one listed item; category and status are compared against the strings 0 and
     * 1.
     */
    private static class ManageItem {
        private String name;//项目名称
        private String param;//参数
        private String url;//web页面url
        private String status;//状态
        private String category;//事项分类
        private String message;
    }
}
