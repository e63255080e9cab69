package com.brisavex.common.fragment;

/**
 * The 银衍转账 tab of TradeQqActivity: the transfer page QQTransferFragment is.
 */
public class BankYanTransferFragment extends QQTransferFragment {

    /**
     * The tab asks for the banks again when it is shown: the host creates all its tabs at once, and
     * the pages created after this one take the trade replies over.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rootView != null) {
            queryBanks();
        }
    }
}
