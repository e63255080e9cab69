package com.brisavex.common.fragment;

/**
 * The 银衍转账 tab of TradeQqActivity: the transfer page QQTransferFragment is.
 */
public class BankYanTransferFragment extends QQTransferFragment {
}
