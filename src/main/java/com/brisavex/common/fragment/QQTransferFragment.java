/*
 * Runs a bank transfer screen with three tabs: money in, money out, and records. Every trade-net
 * call first goes through request(), which routes replies back to onMessage. A [146,40] reply
 * rebuilds bankList and picks currentBank, then fills both transfer pages through showBank. It
 * also shows the balance once if queryBalance asked for it. Replies to [146,41] and [146,43] only
 * show the reply's message and serial number in a dialog.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.common.base.BaseTransferFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.R;

/**
 * 银衍转账 as a page of a host screen: bank to account and account to bank (PageFragmentNew pages
 * of page_type 1, which find this fragment among the screen's) and the fund and record entries
 * (MoneyInfoFragmentNew). The banks come from [146,40]; a transfer goes out as [146,41] (in) or
 * [146,43] (out), and the balance is the chosen bank's of [146,40].
 */
public class QQTransferFragment extends BaseTransferFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Gets the current bank through withPasswords(yzqyhbz, 0), while outPage gets withPasswords(0,
     * yzqzjbz).
     */
    private PageFragmentNew inPage;
    private PageFragmentNew outPage;
    /**
     * Set by queryBalance and cleared by the next [146,40] reply, so only that one reply opens the
     * balance dialog and ordinary bank refreshes do not.
     */
    private boolean balanceAsked;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_qq_transfer;
    }

    @Override
    public void initViews() {
        inPage = addPage(new PageFragmentNew(), 0, 1);
        outPage = addPage(new PageFragmentNew(), 1, 1);
        // Added straight to pages after the two addPage calls, so this page is index 2 in
        // onCheckedChanged.
        MoneyInfoFragmentNew records = new MoneyInfoFragmentNew();
        Bundle args = new Bundle();
        args.putInt("pageType", 1);
        records.setArguments(args);
        pages.add(records);
        RadioGroup tabs = rootView.findViewById(R.id.rg_tab);
        tabs.setOnCheckedChangeListener(this);
    }

    @Override
    public void initAdapter() {
        ((RadioGroup) rootView.findViewById(R.id.rg_tab)).check(R.id.rbtn_1);
        queryBanks();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rbtn_2 maps to page 1, rbtn_3 to page 2, and any other id to page 0; the bank data is
        // refilled only when showPage returns true.
        if (showPage(checkedId == R.id.rbtn_2 ? 1 : checkedId == R.id.rbtn_3 ? 2 : 0)) {
            showBank();
        }
    }

    /**
     * Sends the bank code as "" until a bank has been chosen, and points the trade net's handler
     * at this fragment so the reply reaches onMessage.
     */
    private BankDataInfo request() {
        BankDataInfo bank = new BankDataInfo();
        bank.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bank.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bank.yhdm = currentBank == null ? "" : currentBank.yhdm;
        app.mTradeqqNet.setHandler(mainHandler);
        return bank;
    }

    protected void queryBanks() {
        // Without a trade net or handler nothing is sent, and a pending balanceAsked stays set
        // until some later [146,40] reply.
        if (app.mTradeqqNet != null && mainHandler != null) {
            app.mTradeqqNet.queryBank40(request());
        }
    }

    @Override
    public void setCurrentBank(BankDataInfo bank) {
        super.setCurrentBank(bank);
        showBank();
    }

    /** The chosen bank's balance (type 0). */
    public void queryBalance(int type) {
        // The type argument is not read; the balance comes from the refreshed bank list.
        balanceAsked = true;
        queryBanks();
    }

    /** type 1 bank to account, 0 account to bank; pwd1 the fund password, pwd2 the bank's. */
    public void transfer(int type, String amount, String pwd1, String pwd2) {
        BankDataInfo bank = request();
        bank.zzje = amount;
        bank.zjmm = pwd1;
        bank.yhmm = pwd2;
        // Type 1 sends [146,41], and any other type sends [146,43].
        if (type == 1) {
            app.mTradeqqNet.queryBank41(bank);
        } else {
            app.mTradeqqNet.queryBank43(bank);
        }
    }

    private void showBank() {
        // Nothing is shown until a [146,40] reply or setCurrentBank has supplied a bank.
        if (currentBank == null) {
            return;
        }
        // A page whose view is not created yet is skipped; it is filled on a later call, such as a
        // tab change.
        if (inPage.getView() != null) {
            inPage.setBankData(currentBank.withPasswords(currentBank.yzqyhbz, 0));
        }
        if (outPage.getView() != null) {
            outPage.setBankData(currentBank.withPasswords(0, currentBank.yzqzjbz));
            // the page takes its direction from the button's text
            ((TextView) outPage.getView().findViewById(R.id.btn_transfer_account)).setText("转出到银行");
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only what 100 replies of function 146 that carry an MDBF packet are handled.
        if (msg.what != 100 || msg.arg2 != 146 || !(msg.obj instanceof MDBF)) {
            return;
        }
        MDBF packet = (MDBF) msg.obj;
        if (msg.arg1 == 40) {
            // Keeps the chosen bank across refreshes; with no bank yet, record 0 becomes current.
            // If the kept code is missing from the reply, currentBank stays the old object and the
            // balance shown is "".
            String code = currentBank == null ? null : currentBank.yhdm;
            bankList.clear();
            String balance = "";
            for (int i = 0; i < packet.getRecordCount(); i++) {
                packet.moveToRecord(i);
                BankDataInfo bank = BankDataInfo.fromBank40(packet);
                bankList.add(bank);
                if (code == null ? i == 0 : bank.yhdm.equals(code)) {
                    currentBank = bank;
                    balance = packet.getString(25);
                }
            }
            if (balanceAsked) {
                balanceAsked = false;
                showMessageDialog("银行余额:" + balance + "元");
            }
            showBank();
        } else if (msg.arg1 == 41 || msg.arg1 == 43) {
            // Field 21 is shown as the message and field 20 as the serial number, both from the
            // first record.
            packet.moveFirst();
            showMessageDialog(packet.getString(21) + ",流水号:" + packet.getString(20));
        }
    }
}
