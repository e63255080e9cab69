/*
 * Shows a dialog with a title, body text and a policy checkbox, plus a second electronic-signature
 * checkbox when the account calls for it, and reports OK or Cancel through an IClickCallBack.
 * newInstance stores the texts in the arguments Bundle and keeps the callback in a field.
 * onCreateView finds the views, attaches the listeners and then fills the views from the
 * arguments. onCheckedChanged keeps agreed and the OK button's color in step with the boxes, and
 * onClick calls onClickOk only once the required boxes are ticked. Nothing here dismisses the
 * dialog; that is left to the callback.
 */
package com.brisavex.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.brisavex.ui.lianxun.sdx.LianXunWebViewActivity;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.options.R;
import com.sellalia.utils.L;

public class LianXunMultipleContentDialogFragment extends DialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Button okButton;
    private Button cancelButton;
    private TextView titleView;
    private TextView contentView;
    private CheckBox policyCheckBox,electronicCheckBox;
    /**
     * Becomes true once the needed checkboxes are ticked; it gates the OK callback.
     */
    private boolean agreed = false;
    /**
     * Read from the app's account info when the fragment object is built; bindArguments may switch
     * it off.
     */
    private boolean electronicSign = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ElecSign;

    private IClickCallBack callBack;

    public static LianXunMultipleContentDialogFragment newInstance(String title, String content, String tips, IClickCallBack callBack) {
        return buildInstance(title, content, tips, callBack);
    }

    private static LianXunMultipleContentDialogFragment buildInstance(String title, String content, String tips, IClickCallBack callBack) {
        LianXunMultipleContentDialogFragment loadingDialogFragment = new LianXunMultipleContentDialogFragment();
        // Lets the back key and taps outside the dialog close it.
        loadingDialogFragment.setCancelable(true);
        loadingDialogFragment.callBack = callBack;
        Bundle bundle = new Bundle();
        bundle.putString("button_title", title);
        bundle.putString("button_content", content);
        bundle.putString("policy_content", tips);
        loadingDialogFragment.setArguments(bundle);
        return loadingDialogFragment;
    }

    private void bindArguments() {
        Bundle bundle = getArguments();
        String title = bundle.getString("button_title");
        String content = bundle.getString("button_content");
        String policy = bundle.getString("policy_content");
        if (!TextUtils.isEmpty(title)) {
            // A title containing this text turns electronic signing off for this dialog, so the
            // branch below hides the second box.
            if (title.contains("确认书")) {
                electronicSign = false;
                electronicCheckBox.setVisibility(View.GONE);
            }
        }
        titleView.setText(title);
        contentView.setText(content);
        policyCheckBox.setText(policy);
        // Tag 0 means not accepted; in single-box mode onCheckedChanged sets it to 1 or 0, and
        // onClick reads it back.
        policyCheckBox.setTag(0);
        if (electronicSign) {
            // Html.fromHtml colors the agreement's name blue inside the checkbox label.
            electronicCheckBox.setText(Html.fromHtml("本人已阅读并同意签署"+"<font color=\"#0000FF\">《电子签名约定书》</font>"));
            electronicCheckBox.setVisibility(View.VISIBLE);
        } else {
            electronicCheckBox.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        policyCheckBox.setOnCheckedChangeListener(this);
        electronicCheckBox.setOnCheckedChangeListener(this); // 电子签名
    }

    private void setupDialogWindow() {
        try {
            // Both window calls sit in a try block; any failure, such as getDialog returning null,
            // is only logged, and the dialog keeps its default window.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

            //设置对话框背景
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (electronicSign) {
            // Both boxes must be ticked; unticking either one clears agreed and turns the OK
            // button gray.
            if (policyCheckBox.isChecked() && electronicCheckBox.isChecked()) {
                agreed = true;
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_policy));
            } else {
                agreed = false;
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_gray));
            }
            // Ticking the signature box also opens the web page activity; unticking it does not.
            if (buttonView.equals(electronicCheckBox)) {
                if (isChecked) {
                    startActivity(new Intent(getActivity(), LianXunWebViewActivity.class));
                }
            }
        } else {
            // Only the policy box is visible in this mode, so the changed box's state is the
            // agreement state.
            agreed = isChecked;
            if (policyCheckBox.isChecked()) {
                policyCheckBox.setTag(1);
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_policy));
            } else {
                policyCheckBox.setTag(0);
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_gray));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.button_ok) {
            if (electronicSign) {
                // A tap before agreement does nothing, and the dialog stays open.
                if(callBack!=null&&agreed) {
                    callBack.onClickOk();
                }
            } else {
                // In single-box mode the tag must also read 1, so both agreed and the policy box's
                // tag have to show acceptance.
                if ("1".equals(policyCheckBox.getTag().toString())) {
                    if(callBack!=null&&agreed) {
                        callBack.onClickOk();
                    }
                }
            }

        } else if (i == R.id.button_cancel) {
            if (callBack != null) {
                callBack.onClickCancel();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflating, because a window feature such as no-title has to be requested
        // before content is added.
        setupDialogWindow();
        View rootView = inflater.inflate(R.layout.lianxun_multiple_content, container, false);
        // Views must be found before bindListeners and bindArguments, which both use them.
        findViews(rootView);
        bindListeners();
        bindArguments();
        return rootView;
    }

    private void findViews(View view) {
        okButton = (Button) view.findViewById(R.id.button_ok);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        titleView = (TextView) view.findViewById(R.id.tView_title);
        contentView = (TextView) view.findViewById(R.id.tView_content);
        policyCheckBox = (CheckBox) view.findViewById(R.id.cbox_policy);
        electronicCheckBox = (CheckBox) view.findViewById(R.id.cbox_electric_book);
    }
}
