package com.sellalia.options.qqtrade.view;

import com.sellalia.common.bean.CoveredEnableLock;

import java.util.List;

/**
 * The lock/unlock screen as its presenter drives it.
 */
public interface ILockUnlockView {
    void onLockListLoaded(List<CoveredEnableLock> lockList);

    /** The quantity the selected underlying can be locked (lock mode) or unlocked by. */
    void onLockNumUpdated(String lockNum);

    void onOrderSuccess(String orderId);

    void onError(String error);

    /** The underlying the quantity query and the order are for; null when none is chosen. */
    CoveredEnableLock getSelectedLock();
}
