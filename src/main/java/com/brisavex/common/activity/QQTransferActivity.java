/*
 * Runs the bank-to-options transfer screen. Four pages are created up front, each with its tab
 * index as the "page" argument, and each is added to the container only when its tab is first
 * chosen. Before a request goes out on the shared trade connection, that connection's handler is
 * pointed at mHandler, so replies arrive in onMessage. onMessage routes them by main type in arg2
 * and sub type in arg1. The bank list reply rebuilds bankDataList, keeps the chosen bank by its
 * code and refreshes the pages through showBank; a balance that was asked for is shown from that
 * same reply.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisavex.common.fragment.AdvanceTransferFragment;
import com.brisavex.common.fragment.MoneyInfoFragment;
import com.brisavex.common.fragment.PageFragment;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.AdvanceTransferinforBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 银衍转账: transfers between the bank and the options account in tabs: bank to account (转入,
 * asking for the bank's password), account to bank (转出, asking for the fund password), advance
 * transfers (预约转账) and the fund and record entries. The account's banks ([146,40]) fill the
 * pages; a transfer goes out as [146,41] (in) or [146,43] (out), the bank balance is [146,40]'s,
 * advance transfers are [20,49] on the next trade date ([20,48]) and listed by [20,50]. What a page
 * can move is shown in its amount view (the one its 全部 copies): the bank balance once asked for,
 * the available funds of [146,217] once 转出 is shown.
 */
public class QQTransferActivity extends BaseTransferActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Indexed by tab, in the order page() is called: 0 转入, 1 转出, 2 advance transfers, 3 fund info.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private PageFragment inPage;
    private PageFragment outPage;
    private AdvanceTransferFragment advancePage;
    /**
     * Stays -1 until the first tab check, so the first transaction hides nothing.
     */
    private int current = -1;
    /** A balance asked for is shown when the banks come back. */
    private boolean balanceAsked;

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_qq_transfer);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("银衍转账");
        inPage = page(new PageFragment(), 0);
        outPage = page(new PageFragment(), 1);
        advancePage = page(new AdvanceTransferFragment(), 2);
        page(new MoneyInfoFragment(), 3);
    }

    /**
     * Tags the page with its index in the "page" argument and appends it to pages, so the order of
     * the calls sets the tab order.
     */
    private <T extends Fragment> T page(T fragment, int index) {
        Bundle args = new Bundle();
        args.putInt("page", index);
        fragment.setArguments(args);
        pages.add(fragment);
        return fragment;
    }

    @Override
    protected void initData() {
        RadioGroup tabs = findViewById(R.id.rg_tab);
        tabs.setOnCheckedChangeListener(this);
        // The listener is set before the check, so the check shows page 0 at once.
        tabs.check(R.id.rbtn_1);
        loadInitData();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = checkedId == R.id.rbtn_2 ? 1 : checkedId == R.id.rbtn_3 ? 2 : checkedId == R.id.rbtn_4 ? 3 : 0;
        if (index == current) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != -1) {
            transaction.hide(pages.get(current));
        }
        if (!pages.get(index).isAdded()) {
            transaction.add(R.id.fl_content, pages.get(index));
        }
        // commitNow runs the transaction synchronously, so a newly added page already has its view
        // when showBank checks getView() just below.
        transaction.show(pages.get(index)).commitNow();
        current = index;
        showBank();
        // Each time 转出 is shown, [146,217] is asked again, so its amount is refreshed from the
        // latest reply.
        if (index == 1 && qlMobileApp.mTradeqqNet != null) {
            qlMobileApp.mTradeqqNet.queryTrade217(tradeBean(null));
        }
    }

    private BankDataInfo request() {
        BankDataInfo bank = new BankDataInfo();
        bank.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        bank.Pwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
        // yhdm is the current bank's code, or empty when no bank is chosen yet.
        BankDataInfo current = currentBank();
        bank.yhdm = current == null ? "" : current.yhdm;
        // Pointing the shared connection's handler at mHandler routes the reply to the request
        // being built into onMessage. request() and tradeBean() both do this before returning.
        qlMobileApp.mTradeqqNet.setHandler(mHandler);
        return bank;
    }

    /** The account's banks and the next trade date. */
    public void loadInitData() {
        if (qlMobileApp.mTradeqqNet == null) {
            return;
        }
        qlMobileApp.mTradeqqNet.queryBank40(request());
        // tradeBean(null) leaves dataStart null for the next-trade-date query; the [20,48] reply
        // hands the date to the advance page.
        TradeNetProcess.sendTradeBeanRequest(qlMobileApp.mTradeqqNet, tradeBean(null), 20, 48);
    }

    private TradeBaseBean tradeBean(String date) {
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
        bean.dataStart = date;
        qlMobileApp.mTradeqqNet.setHandler(mHandler);
        return bean;
    }

    /** type 1 bank to account, 0 account to bank; pwd1 the fund password, pwd2 the bank's. */
    public void transfer(int type, String amount, String pwd1, String pwd2) {
        // The bank code comes from the current bank through request(); the amount and both
        // passwords are sent as given.
        BankDataInfo bank = request();
        bank.zzje = amount;
        bank.zjmm = pwd1;
        bank.yhmm = pwd2;
        if (type == 1) {
            qlMobileApp.mTradeqqNet.queryBank41(bank);
        } else {
            qlMobileApp.mTradeqqNet.queryBank43(bank);
        }
    }

    /** The chosen bank's balance (type 0). */
    public void queryBalance(int type) {
        // The flag makes the next [146,40] reply show the balance in a dialog and on the 转入 page;
        // onBanks clears it again.
        balanceAsked = true;
        qlMobileApp.mTradeqqNet.queryBank40(request());
    }

    public void submitAdvanceTransfer(String date, String amount) {
        AdvanceTransferinforBean bean = new AdvanceTransferinforBean();
        bean.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
        bean.date = date;
        bean.amount = amount;
        // request() is called for the bank code, and it also points the connection's handler at
        // mHandler, so the reply reaches onMessage.
        bean.yhdm = request().yhdm;
        TradeNetProcess.sendAdvanceTransferRequest(qlMobileApp.mTradeqqNet, bean);
    }

    public void queryAdvanceTransfer(String date) {
        TradeNetProcess.sendTradeBeanRequest(qlMobileApp.mTradeqqNet, tradeBean(date), 20, 50);
    }

    @Override
    public void selectBank(BankDataInfo bank) {
        super.selectBank(bank);
        // After super.selectBank, the pages that already have a view show the new bank.
        showBank();
    }

    /** The chosen bank on the pages, each asking for the passwords of its direction. */
    private void showBank() {
        BankDataInfo bank = currentBank();
        if (bank == null) {
            return;
        }
        // Each page is touched only once its view exists, because a page is added only when its
        // tab is first chosen.
        if (inPage.getView() != null) {
            inPage.setCurrentPasswordType(bank.withPasswords(bank.yzqyhbz, 0));
            inPage.updateBankInfo("转入到期权");
        }
        if (outPage.getView() != null) {
            outPage.setCurrentPasswordType(bank.withPasswords(0, bank.yzqzjbz));
            outPage.updateBankInfo("转出到银行");
        }
        if (advancePage.getView() != null) {
            advancePage.setDefaultBank();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // A 102 message carrying a String shows that text. A 100 message is a reply, routed by
        // main type in arg2 and sub type in arg1.
        if (msg.what == 102 && msg.obj instanceof String) {
            showMessageDialog((String) msg.obj);
        } else if (msg.what == 100 && msg.arg2 == 146 && msg.obj instanceof MDBF) {
            MDBF packet = (MDBF) msg.obj;
            if (msg.arg1 == 40) {
                onBanks(packet);
            } else if (msg.arg1 == 41 || msg.arg1 == 43) {
                packet.moveFirst();
                // The transfer result shows the first record's field 21, then field 20 after the
                // 流水号 label.
                showMessageDialog(packet.getString(21) + ",流水号:" + packet.getString(20));
            } else if (msg.arg1 == 217) {
                packet.moveFirst();
                // Field 22 of the 217 reply is written into the 转出 page's amount view.
                showAmount(outPage, packet.getString(22));
            }
        } else if (msg.what == 100 && msg.arg2 == 20 && msg.obj instanceof MDBFNew) {
            MDBFNew packet = (MDBFNew) msg.obj;
            packet.moveFirst();
            if (msg.arg1 == 48) {
                NextTradeResponseBean next = new NextTradeResponseBean();
                next.tradeDate = packet.getString(2205);
                advancePage.showDate(next);
            } else if (msg.arg1 == 49) {
                showMessageDialog("预约成功,委托编号:" + packet.getString(193));
            } else if (msg.arg1 == 50) {
                advancePage.onQueryResult(packet);
            }
        }
    }

    /** [146,40]: the banks (20 code, 21 name, 23 bank and 24 fund password asked, 25 balance). */
    private void onBanks(MDBF packet) {
        // The chosen bank's code is read before the list is cleared, so the bank in the new list
        // with the same yhdm becomes selectedBank again. With no bank chosen, code is null and
        // equals finds no match.
        String code = currentBank() == null ? null : currentBank().yhdm;
        bankDataList.clear();
        // Stays empty if no record turns out to be the current bank; the dialog then shows an
        // empty amount.
        String balance = "";
        for (int i = 0; i < packet.getRecordCount(); i++) {
            packet.moveToRecord(i);
            BankDataInfo bank = BankDataInfo.fromBank40(packet);
            bankDataList.add(bank);
            if (bank.yhdm.equals(code)) {
                selectedBank = bank;
            }
            // This is an identity test. A record supplies field 25 only when currentBank() returns
            // that very new object at this step.
            if (bank == currentBank()) {
                balance = packet.getString(25);
            }
        }
        // The flag is cleared before the dialog, so a later [146,40] reply, such as the one from
        // loadInitData, shows no balance.
        if (balanceAsked) {
            balanceAsked = false;
            showMessageDialog("银行余额:" + balance + "元");
            showAmount(inPage, balance);
        }
        showBank();
    }

    private void showAmount(PageFragment page, String amount) {
        // A page whose view does not exist yet drops the amount.
        if (page.getView() != null) {
            ((TextView) page.getView().findViewById(R.id.txt_search_amount)).setText(amount);
        }
    }
}
