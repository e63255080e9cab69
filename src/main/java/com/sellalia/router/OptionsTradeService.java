package com.sellalia.router;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBFNew;

/**
 * 期权交易服务: what other modules ask of the options-trade module: its page names, its transfer
 * pages (each call acts only on a fragment of the kind it names), the trade home's fund query and
 * the push registration.
 */
public interface OptionsTradeService extends IProvider {

    /** The router hands its context over once, when it makes the service. */
    @Override
    default void init(Context context) {
        setContext(context);
    }

    void setContext(Context context);

    void initPush();

    /** The strategy trade screen's order fragment, when context is that screen. */
    BaseFragment getPolicyTradeFragment(Context context);

    String getPolicyTradeActivityName();

    String getLoginForQQActivityName();

    String getQQTransferActivityName();

    int getGroupDepositPageId();

    int getCombinationPageId();

    /** The options trade home asks for its funds again. */
    void queryFundAccount(Fragment fragment);

    void setTransferDefaultBank(Fragment fragment);

    void onTransferQueryResult(Fragment fragment, MDBFNew mdbfNew);

    void showTransferDate(Fragment fragment, NextTradeResponseBean nextTradeResponseBean);

    void setPagePasswordType(Fragment fragment, BankDataInfo bankDataInfo);

    void updatePageBankInfo(Fragment fragment, String text);

    void initTransferBase(Fragment fragment);

    void handleFragment(Fragment fragment);

    void setTransferBankData(Fragment fragment, BankDataInfo dataInfo);

    void setNewPageBankData(Fragment fragment, BankDataInfo bankDataInfo);

    void refreshNewPage(Fragment fragment);
}
