package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brisavex.common.fragment.MoneyInfoFragmentNew;
import com.brisavex.common.fragment.PageFragmentNew;
import com.sellalia.common.base.BaseTransferFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.hstrade.R;

/**
 * 银证转账 of the stock account in tabs: bank to securities and securities to bank (PageFragmentNew
 * pages of page_type 2, which find this fragment among the screen's by its route and reach it
 * through HSstockTradeService) and the fund and record entries (MoneyInfoFragmentNew, pageType 2).
 * The account's banks come from [146,40]; a transfer goes out as [146,41] (bank to securities) or
 * [146,43] (securities to bank). What a page can move is shown in its amount view (the one its
 * 全部 copies): the bank's balance of [146,40] or the account's withdrawable funds of [146,2].
 */
public class GPTransferFragment extends BaseTransferFragment {
    private PageFragmentNew inPage;
    private PageFragmentNew outPage;
    private int balancePage = -1;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_gp_transfer;
    }

    @Override
    public void initViews() {
        inPage = addPage(new PageFragmentNew(), 0, 2);
        outPage = addPage(new PageFragmentNew(), 1, 2);
        MoneyInfoFragmentNew records = new MoneyInfoFragmentNew();
        Bundle args = new Bundle();
        args.putInt("pageType", 2);
        records.setArguments(args);
        pages.add(records);
        RadioGroup tabs = rootView.findViewById(R.id.rg_transfer);
        tabs.setOnCheckedChangeListener((group, checkedId) -> showTab(group.indexOfChild(group.findViewById(checkedId))));
    }

    @Override
    public void initAdapter() {
        RadioGroup tabs = rootView.findViewById(R.id.rg_transfer);
        tabs.check(tabs.getChildAt(0).getId());
    }

    private void showTab(int index) {
        if (showPage(index)) {
            showBank();
            setTab(index);
        }
    }

    private BankDataInfo request() {
        BankDataInfo bean = new BankDataInfo();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        return bean;
    }

    private void queryBanks() {
        if (app.mTradegpNet != null && mainHandler != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendBankQuery40(request());
        }
    }

    public void selectBank(BankDataInfo bank) {
        setCurrentBank(bank);
        showBank();
        if (balancePage == 0) {
            setTab(0);
        }
    }

    /** The bank transfers go to: the one chosen, else the first. */
    private BankDataInfo bank() {
        return currentBank != null || bankList.isEmpty() ? currentBank : bankList.get(0);
    }

    /** The chosen bank on the pages, each asking for the passwords of its direction. */
    private void showBank() {
        BankDataInfo bank = bank();
        if (bank == null) {
            return;
        }
        if (inPage.getView() != null) {
            inPage.setBankData(bank.withPasswords(bank.yzqyhbz, 0));
            ((TextView) inPage.getView().findViewById(R.id.btn_transfer_account)).setText("转入到证券");
        }
        if (outPage.getView() != null) {
            outPage.setBankData(bank.withPasswords(0, bank.yzqzjbz));
            ((TextView) outPage.getView().findViewById(R.id.btn_transfer_account)).setText("转出到银行");
        }
    }

    /**
     * Asks for what page index can move: 0 the bank's balance, 1 the account's withdrawable funds.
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

    private void showAmount(PageFragmentNew page, String amount) {
        if (page.getView() != null) {
            ((TextView) page.getView().findViewById(R.id.txt_search_amount)).setText(amount);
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
            String code = bank() == null ? null : bank().yhdm;
            bankList.clear();
            for (int i = 0; i < reply.getRecordCount(); i++) {
                reply.moveToRecord(i);
                BankDataInfo bank = BankDataInfo.fromBank40(reply);
                bankList.add(bank);
                if (code == null ? i == 0 : TextUtils.equals(code, bank.yhdm)) {
                    currentBank = bank;
                    if (balancePage == 0) {
                        showAmount(inPage, reply.getString(25));
                    }
                }
            }
            showBank();
        } else if (msg.arg1 == 2 && balancePage == 1) {
            reply.moveFirst();
            showAmount(outPage, reply.getString(23));
        } else if (msg.arg1 == 41 || msg.arg1 == 43) {
            dismissProgress();
            reply.moveFirst();
            showMessageDialog(reply.getString(21) + ",流水号:" + reply.getString(20));
            if (balancePage >= 0) {
                setTab(balancePage);
            }
        }
    }
}
