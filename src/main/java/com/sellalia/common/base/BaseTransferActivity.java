package com.sellalia.common.base;

import com.sellalia.common.bean.BankDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A bank transfer screen: the account's banks and the one chosen, which its pages show and
 * transfer with. Pages that ask for the bank's passwords implement PasswordType.
 */
public abstract class BaseTransferActivity extends BaseActivity {
    public List<BankDataInfo> bankDataList = new ArrayList<>();
    public BankDataInfo selectedBank;

    /** A page's password rows for the bank chosen. */
    public interface PasswordType {
        void setCurrentPasswordType(BankDataInfo bankDataInfo);
    }

    /** Chooses the bank the pages transfer with. */
    public void selectBank(BankDataInfo bank) {
        selectedBank = bank;
    }

    /** The bank chosen, else the first of the account's. */
    public BankDataInfo currentBank() {
        return selectedBank != null ? selectedBank : bankDataList.isEmpty() ? null : bankDataList.get(0);
    }
}
