package com.sellalia.common.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sellalia.R;

/**
 * 适当性提示: a text ("dialog_content") or a web page ("data_url") under an optional title
 * ("dialog_title"), with the buttons of "dialog_button": "id,label" pairs joined by '|', e.g.
 * "0,签署|1,不签署" (a part without a comma is a label that is its own id). A tap hands the
 * button's MutualInfoItem to the SDXDialogButton and closes the dialog.
 */
public class SDXFragmentDialog extends DialogFragment {
    private SDXDialogButton buttonListener;

    public static SDXFragmentDialog newInstance(Bundle args) {
        SDXFragmentDialog dialog = new SDXFragmentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setButtonListener(SDXDialogButton listener) {
        buttonListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ql_dialog_sdx, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TextView titleView = view.findViewById(R.id.tv_title);
        String title = args.getString("dialog_title");
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        String url = args.getString("data_url");
        if (!TextUtils.isEmpty(url)) {
            view.findViewById(R.id.sv_content).setVisibility(View.GONE);
            WebView webView = view.findViewById(R.id.web_view);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            ((TextView) view.findViewById(R.id.tv_content)).setText(args.getString("dialog_content"));
        }
        LinearLayout buttons = view.findViewById(R.id.ll_buttons);
        String spec = args.getString("dialog_button", "");
        for (String part : spec.split("\\|")) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            int comma = part.indexOf(',');
            MutualInfoItem item = comma < 0 ? new MutualInfoItem(part, part)
                    : new MutualInfoItem(part.substring(0, comma), part.substring(comma + 1));
            TextView button = new TextView(getActivity());
            button.setText(item.label);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(getResources().getColor(R.color.ql_bg_red));
            button.setOnClickListener(v -> {
                if (buttonListener != null) {
                    buttonListener.onButtonClick(item);
                }
                dismiss();
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return view;
    }

    /** A button of the dialog: its id, the value reported to the server, and its label. */
    public static class MutualInfoItem {
        public final String id;
        final String label;

        MutualInfoItem(String id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    public interface SDXDialogButton {
        void onButtonClick(MutualInfoItem item);
    }
}
