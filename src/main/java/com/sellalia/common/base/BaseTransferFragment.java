package com.sellalia.common.base;

import com.sellalia.common.bean.BankDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A bank transfer page hosting its transfer pages as child fragments (the fragment form of
 * BaseTransferActivity): the account's banks and the one chosen.
 */
public abstract class BaseTransferFragment extends BaseFragment {
    public List<BankDataInfo> bankList = new ArrayList<>();
    protected BankDataInfo currentBank;

    /** A page's password rows for the bank chosen. */
    public interface PasswordType {
        void setCurrentPasswordType(BankDataInfo bankInfo);
    }

    /** Chooses the bank the pages transfer with. */
    public void setCurrentBank(BankDataInfo bank) {
        currentBank = bank;
    }
}
