package com.sellalia.stock.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.hstrade.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 银证转账 of the stock account: the account's banks ([146,40]), the bank in use, transfers bank to
 * securities ([146,41]) and securities to bank ([146,43]) and the amount each page can move: the
 * bank's balance (page 0, 银行转证券) or the account's withdrawable funds (page 1, 证券转银行, from
 * [146,2]). The transfer pages (PageFragmentNew, page_type 2) reach it through
 * HSstockTradeService.
 */
public class GPTransferFragment extends BaseFragment {
    public List<BankDataInfo> bankList = new ArrayList<>();
    private BankDataInfo currentBank;
    private int balancePage = -1;
    private TextView bankView;
    private TextView balanceView;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_gp_transfer;
    }

    @Override
    public void initViews() {
        bankView = rootView.findViewById(R.id.tv_bank);
        balanceView = rootView.findViewById(R.id.tv_balance);
        RadioGroup tabs = rootView.findViewById(R.id.rg_transfer);
        tabs.setOnCheckedChangeListener((group, checkedId) -> setTab(group.indexOfChild(group.findViewById(checkedId))));
    }

    @Override
    public void initAdapter() {
        queryBanks();
    }

    private BankDataInfo request() {
        BankDataInfo bean = new BankDataInfo();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        return bean;
    }

    private void queryBanks() {
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendBankQuery40(request());
        }
    }

    public void selectBank(BankDataInfo bank) {
        currentBank = bank;
        bankView.setText(bank.yhname);
        if (balancePage == 0) {
            setTab(0);
        }
    }

    /** The bank transfers go to: the one chosen, else the first. */
    private BankDataInfo bank() {
        return currentBank != null || bankList.isEmpty() ? currentBank : bankList.get(0);
    }

    /**
     * Shows what page index can move: 0 the bank's balance, 1 the account's withdrawable funds.
     */
    public void setTab(int index) {
        balancePage = index;
        if (index == 0) {
            queryBanks();
        } else if (index == 1 && app.mTradegpNet != null) {
            StockBaseBean bean = new StockBaseBean();
            bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockBaseQuery(bean, 0);
        }
    }

    /**
     * type 0 securities to bank, 1 bank to securities; pwd1 the fund (or trade) password, pwd2 the
     * bank password, as the bank's flags ask for them.
     */
    public void submitTransfer(int type, String amount, String pwd1, String pwd2) {
        BankDataInfo bank = bank();
        if (bank == null) {
            showMessageDialog("无银行信息!");
            return;
        }
        BankDataInfo bean = request();
        bean.yhdm = bank.yhdm;
        bean.zzje = amount;
        bean.zjmm = pwd1;
        bean.yhmm = pwd2;
        app.mTradegpNet.setHandler(mainHandler);
        if (type == 0) {
            app.mTradegpNet.sendBankTransfer43(bean);
        } else {
            app.mTradegpNet.sendBankTransfer41(bean);
        }
        showProgress("正在转账,请稍后...");
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what != 100 || msg.arg2 != 146 || !(msg.obj instanceof MDBF)) {
            return;
        }
        MDBF reply = (MDBF) msg.obj;
        if (msg.arg1 == 40) {
            bankList = new ArrayList<>();
            for (int i = 0; i < reply.getRecordCount(); i++) {
                reply.moveToRecord(i);
                BankDataInfo bank = new BankDataInfo();
                bank.yhdm = reply.getString(20);
                bank.yhname = reply.getString(21);
                bank.yzqyhbz = reply.getString(23);
                bank.yzqzjbz = reply.getString(24);
                bankList.add(bank);
                if (bank() != null && TextUtils.equals(bank().yhdm, bank.yhdm)) {
                    bankView.setText(bank.yhname);
                    if (balancePage == 0) {
                        balanceView.setText(reply.getString(25));
                    }
                }
            }
        } else if (msg.arg1 == 2 && balancePage == 1) {
            reply.moveFirst();
            balanceView.setText(reply.getString(23));
        } else if (msg.arg1 == 41 || msg.arg1 == 43) {
            dismissProgress();
            showMessageDialog(reply.getString(21) + ",流水号:" + reply.getString(20));
            if (balancePage >= 0) {
                setTab(balancePage);
            }
        }
    }
}
