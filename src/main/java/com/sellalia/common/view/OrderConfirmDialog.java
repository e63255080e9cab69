/*
 * Builds the sheet in onCreateView from its argument Bundle and wires three ways out of it: the
 * holder line opens pickHolder, 确定 goes to the OrderConfirmListerner, and 取消 or back go through
 * dropHolder. The market field is state shared by these paths: setMarket seeds it, setGdAccount
 * overwrites it with the chosen holder's market, and pickHolder filters holders by it. The
 * listeners and market live only in fields, not in the arguments.
 */
package com.sellalia.common.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 委托确认: the lines of an order ("order_content") under its title ("order_name", in the colour
 * "order_color" when given), with 确定 and 取消. For a stock order ("gp") or an options order
 * ("QQ") the line "股东账号：…" can be tapped when the login holds other holder accounts of the
 * order's market (setMarket; all markets when unset): the pick goes to the
 * ChangeGdAccountListener, which shows it with setGdAccount. 确定 closes the sheet and calls the
 * OrderConfirmListerner; 取消 or back closes it and tells the ChangeGdAccountListener that the
 * pick is dropped.
 */
public class OrderConfirmDialog extends DialogFragment {
    private static final String HOLDER_LINE = "股东账号：";
    private OrderConfirmListerner orderConfirmListener;
    private ChangeGdAccountListener changeGdAccountListener;
    /**
     * -1 means no market filter, so pickHolder offers holders of every market; any value of 0 or
     * more keeps only that market.
     */
    private int market = -1;
    /**
     * The line view whose text starts with HOLDER_LINE. It stays null when no such line was given,
     * which leaves setGdAccount nothing to update and no line to tap.
     */
    private TextView holderView;

    public static OrderConfirmDialog newInstance(Bundle args) {
        OrderConfirmDialog dialog = new OrderConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOrderConfirmListener(OrderConfirmListerner listener) {
        orderConfirmListener = listener;
    }

    public void setChangeGdAccountListener(ChangeGdAccountListener listener) {
        changeGdAccountListener = listener;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    /** Shows the holder account the order now goes to. */
    public void setGdAccount(String gdzh, int jysc) {
        // Storing the market here narrows later picks to holders of the market just chosen.
        market = jysc;
        if (holderView != null) {
            holderView.setText(HOLDER_LINE + gdzh);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog exists, so the dialog has no title bar of its own;
        // the title is the layout's tv_title instead.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ql_dialog_common, container, false);
        // Without arguments an empty Bundle is read, so the title is empty, there are no lines,
        // and neither "gp" nor "QQ" is set.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(args.getString("order_name"));
        if (args.containsKey("order_color")) {
            titleView.setTextColor(args.getInt("order_color"));
        }
        view.findViewById(R.id.tv_message).setVisibility(View.GONE);
        LinearLayout content = view.findViewById(R.id.ll_content);
        List<String> lines = args.getStringArrayList("order_content");
        if (lines != null) {
            for (String line : lines) {
                TextView lineView = new TextView(getActivity());
                lineView.setText(line);
                lineView.setTextColor(getResources().getColor(R.color.ql_text_main));
                lineView.setPadding(0, 4, 0, 4);
                content.addView(lineView);
                // When several lines start with HOLDER_LINE, the last one becomes holderView.
                if (line != null && line.startsWith(HOLDER_LINE)) {
                    holderView = lineView;
                }
            }
        }
        // "gp" is checked first, so with both flags set the stock accounts are used; with neither,
        // accounts is null and the holder line stays plain text.
        AccountInfo accounts = args.getBoolean("gp") ? QlMobileApp.getInstance().gpAccountInfo
                : args.getBoolean("QQ") ? QlMobileApp.getInstance().qqAccountInfo : null;
        if (holderView != null && accounts != null) {
            holderView.setOnClickListener(v -> pickHolder(accounts));
        }
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // The sheet is dismissed before onConfirm runs, so the listener runs with the sheet
            // already closing.
            dismiss();
            if (orderConfirmListener != null) {
                orderConfirmListener.onConfirm();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            // dismiss() does not go through onCancel, so the button reports the dropped pick
            // itself; back is covered by onCancel below.
            dropHolder();
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dropHolder();
    }

    private void pickHolder(AccountInfo accounts) {
        List<AccountInfo.StockHolderInfo> holders = new ArrayList<>();
        for (AccountInfo.StockHolderInfo info : accounts.gdzhList) {
            // Null entries are skipped. With market 1 only holders whose jysc is 1 are kept; with
            // market -1 all are kept.
            if (info != null && (market < 0 || info.jysc == market)) {
                holders.add(info);
            }
        }
        // With fewer than two matching holders there is no other account to switch to, so the tap
        // does nothing; without a listener to receive the pick nothing is shown either.
        if (holders.size() < 2 || changeGdAccountListener == null) {
            return;
        }
        String[] names = new String[holders.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = holders.get(i).gdzh;
        }
        // The title is HOLDER_LINE without its last character, the colon. A tap hands over the
        // holder at the same index as the name tapped.
        new AlertDialog.Builder(getActivity())
                .setTitle(HOLDER_LINE.substring(0, HOLDER_LINE.length() - 1))
                .setItems(names, (d, which) -> changeGdAccountListener.onGdAccountChanged(holders.get(which)))
                .show();
    }

    /**
     * Runs on 取消 and on back but never on 确定, so the listener can tell a kept pick from a dropped
     * one.
     */
    private void dropHolder() {
        if (changeGdAccountListener != null) {
            changeGdAccountListener.onGdAccountCleared();
        }
    }

    public interface OrderConfirmListerner {
        void onConfirm();
    }

    public interface ChangeGdAccountListener {
        void onGdAccountChanged(AccountInfo.StockHolderInfo holderInfo);

        void onGdAccountCleared();
    }
}
