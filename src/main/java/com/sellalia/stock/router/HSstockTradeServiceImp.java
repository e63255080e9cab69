package com.sellalia.stock.router;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.router.HSstockTradeService;
import com.sellalia.stock.activity.GPTransferActivity;
import com.sellalia.stock.fragment.GPTransferFragment;
import com.sellalia.stock.fragment.SubjectFragmentNew;
import com.sellalia.stock.fragment.TradeStockFragment;

import java.util.List;

/**
 * Implements the router service for stock trading by checking the runtime type of the Fragment or
 * Activity passed in and forwarding the call to the concrete stock class. If the type does not
 * match, the call does nothing or returns null. The class keeps no state, and attachContext
 * ignores its context.
 */
public class HSstockTradeServiceImp implements HSstockTradeService {

    @Override
    public void attachContext(Context context) {

    }

    @Override
    public void applyTradeStockState(Fragment fragment, boolean buyStock) {
        // Any other fragment type is silently ignored.
        if (fragment instanceof TradeStockFragment) {
            TradeStockFragment stockFragment = (TradeStockFragment) fragment;
            stockFragment.requestStockPositions(buyStock);
        }
    }

    @Override
    public List<BankDataInfo> getTransferBanks(Fragment gpTransferFragment) {
        if (gpTransferFragment instanceof GPTransferFragment) {
            // Returns the list object held in the fragment's field, so callers and the fragment
            // see the same list.
            return ((GPTransferFragment)gpTransferFragment).bankList;
        }
        return null;
    }

    @Override
    public void refreshSubjectFragment(Fragment fragment) {
        // Delegates to resumeCurrentFragment, which re-runs onResume on the visible child page.
        if (fragment instanceof SubjectFragmentNew) {
            ((SubjectFragmentNew) fragment).resumeCurrentFragment();
        }
    }

    @Override
    public BankDataInfo getFirstTransferBank(Fragment gpTransferFragment) {
        if (gpTransferFragment instanceof GPTransferFragment) {
            // An empty bank list throws IndexOutOfBoundsException here rather than returning null.
            return ((GPTransferFragment)gpTransferFragment).bankList.get(0);
        }
        return null;
    }

    @Override
    public void submitTransferActivity(Activity currentActivity, int selectedIndex, String bankId, String bankName, String msg) {
        if (currentActivity instanceof GPTransferActivity) {
            ((GPTransferActivity)currentActivity).submitTransfer(selectedIndex, bankId, bankName, msg);
        }
    }

    @Override
    public void selectTransferBank(Fragment gpTransferFragment, BankDataInfo bankDataInfo) {
        if (gpTransferFragment instanceof GPTransferFragment) {
            ((GPTransferFragment)gpTransferFragment).selectBank(bankDataInfo);
        }
    }

    @Override
    public String getTransferActivityName() {
        // Exposes the fully qualified class name so that callers can start the transfer activity
        // by name.
        return GPTransferActivity.class.getName();
    }

    @Override
    public void selectTransferPage(Activity currentActivity, int index) {
        // Does nothing unless the current activity is the transfer activity.
        if (currentActivity instanceof GPTransferActivity) {
            ((GPTransferActivity)currentActivity).selectPage(index);
        }
    }

    @Override
    public void submitTransferFragment(Fragment gpTransferFragment, int selectedIndex, String bankId, String bankName, String msg) {
        if (gpTransferFragment instanceof GPTransferFragment) {
            ((GPTransferFragment)gpTransferFragment).submitTransfer(selectedIndex, bankId, bankName, msg);
        }
    }

    @Override
    public void setTransferTab(Fragment gpTransferFragment, int index ) {
        if (gpTransferFragment instanceof GPTransferFragment) {
            ((GPTransferFragment)gpTransferFragment).setTab(index);
        }
    }
}
