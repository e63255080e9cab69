package com.sellalia.common.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.R;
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
    /** The transfer pages, and the index of the one shown (-1 none yet). */
    protected final List<Fragment> pages = new ArrayList<>();
    protected int current = -1;

    /** A page's password rows for the bank chosen. */
    public interface PasswordType {
        void setCurrentPasswordType(BankDataInfo bankInfo);
    }

    /** Chooses the bank the pages transfer with. */
    public void setCurrentBank(BankDataInfo bank) {
        currentBank = bank;
    }

    /** Adds a transfer page: index (page_arg) of the pages of this kind (page_type). */
    protected <T extends Fragment> T addPage(T page, int index, int pageType) {
        Bundle args = new Bundle();
        args.putInt("page_arg", index);
        args.putInt("page_type", pageType);
        page.setArguments(args);
        pages.add(page);
        return page;
    }

    /** Shows page index in fl_content, adding it the first time; false when it is the one shown. */
    protected boolean showPage(int index) {
        if (index == current) {
            return false;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (current != -1) {
            transaction.hide(pages.get(current));
        }
        if (!pages.get(index).isAdded()) {
            transaction.add(R.id.fl_content, pages.get(index));
        }
        transaction.show(pages.get(index)).commit();
        current = index;
        getChildFragmentManager().executePendingTransactions();
        return true;
    }
}
