package com.sellalia.router;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.sellalia.common.bean.BankDataInfo;

import java.util.List;

/**
 * 沪深股票交易服务: what other modules ask of the stock-trade module: the stock trade home and
 * order pages, and the stock account's bank transfer (GPTransferActivity / GPTransferFragment)
 * for the shared transfer pages.
 */
public interface HSstockTradeService extends IProvider {

    /** The router hands its context over once, when it makes the service. */
    @Override
    default void init(Context context) {
        attachContext(context);
    }

    void attachContext(Context context);

    void applyTradeStockState(Fragment fragment, boolean buyStock);

    void refreshSubjectFragment(Fragment fragment);

    List<BankDataInfo> getTransferBanks(Fragment gpTransferFragment);

    BankDataInfo getFirstTransferBank(Fragment gpTransferFragment);

    void selectTransferBank(Fragment gpTransferFragment, BankDataInfo bankDataInfo);

    /** The class name of the stock transfer activity. */
    String getTransferActivityName();

    void submitTransferActivity(Activity currentActivity, int selectedIndex, String bankId, String bankName, String msg);

    void submitTransferFragment(Fragment gpTransferFragment, int selectedIndex, String bankId, String bankName, String msg);

    void selectTransferPage(Activity currentActivity, int index);

    void setTransferTab(Fragment gpTransferFragment, int index);
}
