/*
 * Builds a confirmation dialog from a GroupDepositInfo carried in its arguments and reports the
 * quantity typed in. newInstance stores the info under "info"; onCreateView reads it back, writes
 * one text line per fact into ll_content of the shared ql_dialog_common layout through add, and
 * appends a number field preset to kbsl. OK closes the dialog and then passes the trimmed field
 * text, which may be empty, to the listener.
 */
package com.brisavex.views;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sellalia.common.bean.GroupDepositInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.options.R;

/**
 * 组合申报 confirmation: the strategy, its legs, how many can be combined and the margin before
 * and after; the quantity (the most that can be combined at first) goes to the listener.
 */
public class GroupDepositDialog extends DialogFragment {
    /**
     * Held only in this field, not in the arguments, so a dialog the fragment manager recreates
     * has no listener until it is set again, and OK then only closes.
     */
    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm(String num);
    }

    public static GroupDepositDialog newInstance(GroupDepositInfo info) {
        GroupDepositDialog dialog = new GroupDepositDialog();
        Bundle args = new Bundle();
        // Kept in the arguments so onCreateView can read it back with requireArguments, which
        // throws when no arguments were set.
        args.putSerializable("info", info);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    private static String leg(PositionInfo leg) {
        // type 1 reads as 义务仓 and any other value as 权利仓; for example, a leg with hyName A, type 1
        // and kysl 5 gives "A 义务仓 可用5".
        return leg.hyName + " " + (leg.type == 1 ? "义务仓" : "权利仓") + " 可用" + leg.kysl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GroupDepositInfo info = (GroupDepositInfo) requireArguments().getSerializable("info");
        View view = inflater.inflate(R.layout.ql_dialog_common, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(info.title);
        // The layout's message line is hidden because the details go into ll_content instead.
        view.findViewById(R.id.tv_message).setVisibility(View.GONE);
        LinearLayout content = view.findViewById(R.id.ll_content);
        add(content, "组合策略：" + info.clmc + "(" + info.cldm + ")");
        add(content, "第一腿：" + leg(info.topValues));
        // A one-leg strategy has bottomValues null, and the second leg line is left out.
        if (info.bottomValues != null) {
            add(content, "第二腿：" + leg(info.bottomValues));
        }
        add(content, "可组合数量：" + info.kbsl);
        if (info.isShowbzjsq) {
            add(content, "组合前单位保证金：" + info.dwbzjsq);
        }
        if (info.isShowbzjsf) {
            add(content, "组合后单位保证金：" + info.dwbzjsf);
        }
        EditText num = new EditText(getActivity());
        // Giving the field an id lets the platform save and restore its text with the view
        // hierarchy.
        num.setId(R.id.et_num);
        num.setInputType(InputType.TYPE_CLASS_NUMBER);
        num.setHint("申报数量");
        // Starts at kbsl, so OK without editing declares the most that can be combined; the number
        // input type takes digits only.
        num.setText(info.kbsl);
        content.addView(num);
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // dismiss comes first; the lambda still holds num, so its text can be read after the
            // dialog closes.
            dismiss();
            if (listener != null) {
                listener.onConfirm(num.getText().toString().trim());
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * Package-private and static so that SeparateDialog builds its lines the same way; the padding
     * is 4 pixels top and bottom.
     */
    static void add(LinearLayout content, String line) {
        TextView text = new TextView(content.getContext());
        text.setText(line);
        text.setTextColor(content.getResources().getColor(R.color.ql_text_main));
        text.setPadding(0, 4, 0, 4);
        content.addView(text);
    }
}
