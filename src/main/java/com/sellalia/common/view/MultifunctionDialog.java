package com.sellalia.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

/**
 * A dialog that asks for one number: a title, an input prefilled with the current value, and
 * OK/cancel. OK hands the typed text to the listener (position 0); cancel closes it.
 */
public class MultifunctionDialog {
    private final Activity activity;
    private String title = "";
    private String value = "";
    private IOnClickListener listener;

    public interface IOnClickListener {
        void onClick(String text, int itemPos);
    }

    public MultifunctionDialog(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The value the input starts with, and who receives the text on OK. */
    public void setInput(String value, IOnClickListener listener) {
        this.value = value;
        this.listener = listener;
    }

    public void show() {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(value);
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onClick(input.getText().toString().trim(), 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
