/*
 * Shows the bank transfer operation records for either the option account or the stock account,
 * chosen by the "transfer_type" intent extra. initIntentData picks the account and sends its bank
 * query with this activity's handler, initData reads the record column keys from the trade config,
 * and initViews puts a BankQueryFragment1 into frame_content. When a message with what 100 and
 * arg1 44 carries an MDBF, parseBankRecords turns each record into a BeakQueryInfo using the key
 * list of the chosen account and hands the list to the fragment. That parse relies on the keys and
 * the fragment already being in place when the reply arrives.
 */
package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.BankQueryFragment1;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.BeakQueryInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行转账操作记录
 */

public class SearchTransferActivity extends BaseActivity {
    private static final String TAG = SearchTransferActivity.class.getSimpleName();
    private BankQueryFragment1 bankQueryFragment;

    /**
     * Column keys for the option account records, one per config entry c1..cN of section opt_银衍转账,
     * in entry order; parseBankRecords reads positions 0 to 4.
     */
    private List<Integer> optionFileKeys = new ArrayList<>();
    /**
     * Same as optionFileKeys, but filled from the stock account section tra_银证转账.
     */
    private List<Integer> traderFileKeys = new ArrayList<>();
    /**
     * Reused across replies: each parse clears and refills it, then passes it to the fragment
     * again.
     */
    private List<BeakQueryInfo> queryInfos=new ArrayList<>();
    /**
     * True only when the intent extra equals transfer_type_qq; it selects both the request that is
     * sent and the key list used to parse the reply.
     */
    private boolean qqTransfer=false;
    /**
     * Fetched lazily by whichever key loader runs first, then shared by both.
     */
    private MIniFile tradeCfg = null;


    private void loadOptionKeys() {
        if (tradeCfg == null){
            tradeCfg = qlMobileApp.getTradeCfg();
        }
        // The entry count comes from key cn; a missing key gives 0, which leaves the list empty.
        int Int = tradeCfg.ReadInt("opt_银衍转账", "cn", 0);

        for (int i = 0; i < Int; i++) {
            // Entries are numbered from 1, so i = 0 reads c1 and i = 4 reads c5.
            String defString = "c" + (i + 1);
            String tmpStr = tradeCfg.ReadString("opt_银衍转账", defString, "");
            String Valuestr = STD.getValue(tmpStr, 1, ',');
            String KeyValueStr = STD.getValue(tmpStr, 3, ',');
            int FileNum = STD.getValueInt(KeyValueStr, 1, ':');
            L.i(TAG,"filedKey:"+FileNum);
            optionFileKeys.add(FileNum);
        }
    }

    private void loadTraderKeys() {
        if (tradeCfg == null){
            tradeCfg = qlMobileApp.getTradeCfg();
        }
        // Mirrors loadOptionKeys line for line, differing only in the section name and the target
        // list.
        int Int = tradeCfg.ReadInt("tra_银证转账", "cn", 0);

        for (int i = 0; i < Int; i++) {
            String defString = "c" + (i + 1);
            String tmpStr = tradeCfg.ReadString("tra_银证转账", defString, "");
            String Valuestr = STD.getValue(tmpStr, 1, ',');
            String KeyValueStr = STD.getValue(tmpStr, 3, ',');
            int FileNum = STD.getValueInt(KeyValueStr, 1, ':');
            L.i(TAG,"filedKey:"+FileNum);
            traderFileKeys.add(FileNum);
        }
    }

    /**
     * The handler is set on the network object before the query is sent, so replies can reach this
     * activity's onMessage.
     */
    private void requestQqBankData() {
        BankDataInfo bankData = new BankDataInfo();
        bankData.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        bankData.Pwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;

        if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            qlMobileApp.mTradeqqNet.queryBank44(bankData);
        }
    }

    /**
     * Stock-account counterpart of requestQqBankData, using mTradegpNet and sendBankQuery44.
     */
    private void requestGpBankData() {
        BankDataInfo bankData = new BankDataInfo();
        bankData.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        bankData.Pwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;

        if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
            qlMobileApp.mTradegpNet.setHandler(mHandler);
            qlMobileApp.mTradegpNet.sendBankQuery44(bankData);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_transfer);
    }

    @Override
    protected void initIntentData() {
        Intent intent = getIntent();
        // With no intent, the preference is left unchanged and qqTransfer stays false, so the
        // stock request is still sent.
        if (intent != null){
            String transfer_type = intent.getStringExtra("transfer_type");
            // Comparing from the constant side means a missing extra (null) simply gives false.
            qqTransfer = "transfer_type_qq".equals(transfer_type);
            if(qqTransfer){
                qlMobileApp.spUtils.putString("transferType", "transfer_type_qq");
            } else {
                qlMobileApp.spUtils.putString("transferType", "transfer_type");
            }
        }
        if(qqTransfer){
            requestQqBankData();
        }else{
            requestGpBankData();
        }
    }

    @Override
    protected void initData() {
        loadOptionKeys();
        loadTraderKeys();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("操作记录");
        Bundle args = new Bundle();
        args.putBoolean("isBank", true);
        bankQueryFragment = BankQueryFragment1.newInstance(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment reference is kept in a field because parseBankRecords writes its results to
        // this same instance.
        transaction.add(R.id.frame_content, bankQueryFragment);
        transaction.commit();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {

                    // Any reply with arg1 44 ends the progress indicator, even if its payload is
                    // not an MDBF and is then ignored.
                    case 44:
                        dismissProgress();
                        if (msg.obj instanceof MDBF) {
                            MDBF uFile = (MDBF) msg.obj;
                            parseBankRecords(uFile);
                        }
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

    }

    private void parseBankRecords(MDBF uFile) {
        // The loop visits records 0 to count-1; a count of 0 yields an empty list, which is still
        // passed to the fragment.
        uFile.moveFirst();
        queryInfos.clear();

        int rcdCount = uFile.getRecordCount();
        for (int i = 0; i < rcdCount; i++) {
            uFile.moveToRecord(i);
            BeakQueryInfo queryInfo = new BeakQueryInfo();

            String yhName,yhlb,yhjeStr,yhtime;
            // Both branches read positions 0 to 4 of the key list (0 yhName, 1 yhlb, 2 yhje, 3
            // start, 4 yhtime). Each config section therefore needs at least five entries; with
            // fewer, get throws IndexOutOfBoundsException.
            if(qqTransfer){
                yhName = uFile.getString(optionFileKeys.get(0));
                yhlb = uFile.getString(optionFileKeys.get(1));
                yhjeStr = uFile.getString(optionFileKeys.get(2));
                uFile.getString(38);
                queryInfo.start = uFile.getString(optionFileKeys.get(3));
                yhtime = uFile.getString(optionFileKeys.get(4));

            }else{
                yhName = uFile.getString(traderFileKeys.get(0));
                yhlb = uFile.getString(traderFileKeys.get(1));
                yhjeStr = uFile.getString(traderFileKeys.get(2));
                queryInfo.start = uFile.getString(traderFileKeys.get(3));
                yhtime = uFile.getString(traderFileKeys.get(4));
            }
            queryInfo.yhName = yhName;
            queryInfo.yhlb = yhlb;
            queryInfo.yhje = yhjeStr;
            queryInfo.yhtime = yhtime;
            queryInfos.add(queryInfo);
        }
        // The same list instance is passed each time, and the next reply clears it in place.
        bankQueryFragment.setQueryInfos(queryInfos);


    }



}
