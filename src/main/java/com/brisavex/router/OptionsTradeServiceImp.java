/*
 * Routes calls made through the OptionsTradeService interface to concrete screens of this module.
 * Each fragment method checks the runtime type of the fragment it is given and forwards the call
 * only when the type matches; otherwise it does nothing. The name and page-id getters expose
 * activity class names and static page ids, so callers can refer to these screens without
 * importing them. The only state is the stored Context: setContext fills it and initPush later
 * reads it, so setContext has to run first.
 */
package com.brisavex.router;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.common.fragment.AdvanceTransferFragment;
import com.brisavex.common.fragment.CombinationFragment;
import com.brisavex.common.fragment.PageFragment;
import com.brisavex.common.fragment.PageFragmentNew;
import com.brisavex.common.fragment.TradeOptionsFragment;
import com.brisavex.policy.activity.QLPolicyTradeActivity;
import com.brisavex.yun.manager.PushManager;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.router.OptionsTradeService;

public class OptionsTradeServiceImp implements OptionsTradeService {

    /**
     * Set only by setContext and read only by initPush; it holds whatever context the caller last
     * supplied.
     */
    Context context;

    @Override
    public BaseFragment getPolicyTradeFragment(Context context) {
        if (context instanceof QLPolicyTradeActivity) {
            return  ((QLPolicyTradeActivity) context).tradeFragment;
        }
        return null;
    }

    @Override
    public String getLoginForQQActivityName() { return LoginForQQActivity.class.getSimpleName(); }

    @Override
    public String getQQTransferActivityName() {return QQTransferActivity.class.getName(); }

    @Override
    public void setTransferDefaultBank(Fragment fragment) {
        if (fragment instanceof AdvanceTransferFragment) {
            ((AdvanceTransferFragment) fragment).setDefaultBank();
        }
    }

    @Override
    public void onTransferQueryResult(Fragment fragment, MDBFNew mdbfNew) {
        if (fragment instanceof AdvanceTransferFragment) {
            ((AdvanceTransferFragment) fragment).onQueryResult(mdbfNew);
        }
    }

    @Override
    public void showTransferDate(Fragment fragment, NextTradeResponseBean nextTradeResponseBean) {
        if (fragment instanceof AdvanceTransferFragment) {
            ((AdvanceTransferFragment) fragment).showDate(nextTradeResponseBean);
        }
    }

    @Override
    public void setPagePasswordType(Fragment fragment, BankDataInfo bankDataInfo) {
        if (fragment instanceof PageFragment) {
            ((PageFragment) fragment).setCurrentPasswordType(bankDataInfo);
        }
    }

    @Override
    public void updatePageBankInfo(Fragment fragment, String text) {
        if (fragment instanceof PageFragment) {
            ((PageFragment) fragment).updateBankInfo(text);
        }
    }

    @Override
    public void initTransferBase(Fragment fragment) {
        if (fragment instanceof AdvanceTransferFragment) {
            ((AdvanceTransferFragment) fragment).initBase();
        }
    }

    @Override
    public void handleFragment(Fragment fragment) {}

    @Override
    public void setTransferBankData(Fragment fragment, BankDataInfo dataInfo) {
        if (fragment instanceof AdvanceTransferFragment) {
            ((AdvanceTransferFragment) fragment).setBankData(dataInfo);
        }
    }

    @Override
    public int getGroupDepositPageId() {
        return GroupDepositActivity.pageId;
    }

    @Override
    public void setNewPageBankData(Fragment fragment, BankDataInfo bankDataInfo) {
        if (fragment instanceof PageFragmentNew) {
            ((PageFragmentNew) fragment).setBankData(bankDataInfo);
        }
    }

    @Override
    public int getCombinationPageId() { return CombinationFragment.pageId; }

    @Override
    public void queryFundAccount(Fragment fragment) {
        // Forwards the call with true fixed as the argument; fragments of any other type are
        // ignored.
        if (fragment instanceof TradeOptionsFragment) {
            ((TradeOptionsFragment) fragment).queryFundAccount(true);
        }
    }

    @Override
    public String getPolicyTradeActivityName() {
        return QLPolicyTradeActivity.class.getName();
    }

    @Override
    public void refreshNewPage(Fragment fragment) {
        if (fragment instanceof PageFragmentNew) {
            ((PageFragmentNew) fragment).refreshPage();
        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }


    @Override
    public void initPush() {
        PushManager.getInstance().initJpushId(context);
    }
}
