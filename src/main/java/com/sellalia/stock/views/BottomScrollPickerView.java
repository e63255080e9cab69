/*
 * A bottom-sheet dialog that shows a three-row, non-looping scroll picker of StockWTJGType items.
 * The caller constructs it with a Context, calls setPickerData before the view is created (the
 * adapter is built there and attached in onCreateView) and sets a listener. Scrolling records the
 * item and position; OK reports them to the listener and dismisses, while Cancel only dismisses.
 * onStart fixes the sheet at one third of the display height and makes it non-hideable.
 */
package com.sellalia.stock.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sellalia.common.bean.StockWTJGType;
import com.sellalia.hstrade.R;
import com.sellalia.widgetmodle.scorllpicker.adapter.ScrollPickerAdapter;
import com.sellalia.widgetmodle.scorllpicker.provider.ADefaultItemViewProvider;
import com.sellalia.widgetmodle.scorllpicker.view.ScrollPickerView;

import java.util.List;

public class BottomScrollPickerView extends BottomSheetDialogFragment {

    private static final String TAG = BottomScrollPickerView.class.getSimpleName();

    public interface OnBottomScrollPickerViewListener {
        void onItemPicked(StockWTJGType item, int index);
    }

    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Registered in onStart; both hooks do nothing.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    private ScrollPickerAdapter pickerAdapter;
    private ScrollPickerView scrollPickerView;
    private TextView cancelButton;
    private TextView okButton;
    /**
     * Starting position passed to the builder, so the picker opens on the second item by default.
     */
    private int selectedIndex = 1;
    /**
     * Set only by the scroll listener; if it never fires, OK reports null with the stored index.
     */
    private StockWTJGType selectedItem;
    /**
     * The no-arg constructor, which the framework needs to recreate fragments, leaves this null,
     * and the null then reaches the builder and the layout manager.
     */
    private final Context context;
    private OnBottomScrollPickerViewListener pickerListener;

    public BottomScrollPickerView() {
        this.context = null;
    }

    public BottomScrollPickerView(Context context) {
        this.context = context;
    }

    @Override
    public void dismiss() {
        if (pickerAdapter != null) {
            // After a dismiss, setPickerData must be called again before the view is shown once
            // more.
            pickerAdapter = null;
        }
        super.dismiss();
    }

    /**
     * Raw list; the item provider and the scroll listener treat its elements as StockWTJGType.
     */
    public void setPickerData(List mStrings) {
        ScrollPickerAdapter.ScrollPickerAdapterBuilder builder = new ScrollPickerAdapter.ScrollPickerAdapterBuilder<>(context);
        builder.setData(mStrings);
        // Reuses the last picked position, so a reopened picker starts where the user left it.
        builder.setSelectedIndex(selectedIndex);
        builder.setVisibleItemCount(3);
        builder.setDividerColor("#E5E5E5");
        builder.setLoopEnabled(false);
        builder.setItemViewProvider(new ADefaultItemViewProvider<StockWTJGType>() {
            @Override
            public String getItemText(StockWTJGType o) {
                // A null item shows an empty label.
                return o == null ? "" : o.name;
            }
        });
        builder.setOnScrollListener(new ScrollPickerAdapter.OnScrollListener<StockWTJGType>() {
            @Override
            public void onScrolled(View view, StockWTJGType model, int position) {
                selectedItem = model;
                selectedIndex = position;
                Log.i(TAG, "onScrolled: " + position);
            }
        });
        builder.setOnClickListener(new ScrollPickerAdapter.OnClickListener<StockWTJGType>() {
            @Override
            public void onItemClick(View view, StockWTJGType model) {
            }
        });
        pickerAdapter = builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, final Bundle paramBundle) {
        View rootView = paramLayoutInflater.inflate(R.layout.bottomscrollpickerview, paramViewGroup, false);
        final ActionListener actionListener = new ActionListener();
        scrollPickerView = (ScrollPickerView) rootView.findViewById(R.id.scrollPickerView);
        cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);
        okButton = (TextView) rootView.findViewById(R.id.btnOk);
        cancelButton.setOnClickListener(actionListener);
        okButton.setOnClickListener(actionListener);

        scrollPickerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is null if setPickerData was not called first.
        scrollPickerView.setAdapter(pickerAdapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog localDialog = getDialog();
        if (localDialog != null) {
            // -1 is MATCH_PARENT for the sheet container.
            localDialog.findViewById(R.id.design_bottom_sheet).getLayoutParams().height = -1;
        }
        final View view = getView();
        if (view != null) {
            // Posted so that the view is attached and its parent already has CoordinatorLayout
            // params when the behaviour is read.
            view.post(new Runnable() {
                @Override
                public void run() {
                    View localView = (View) view.getParent();
                    CoordinatorLayout.LayoutParams localLayoutParams = (CoordinatorLayout.LayoutParams) localView.getLayoutParams();
                    CoordinatorLayout.Behavior localBehavior = localLayoutParams.getBehavior();
                    BottomScrollPickerView.this.bottomSheetBehavior = (BottomSheetBehavior) localBehavior;
                    BottomScrollPickerView.this.bottomSheetBehavior.addBottomSheetCallback(BottomScrollPickerView.this.bottomSheetCallback);
                    BottomScrollPickerView.this.bottomSheetBehavior.setHideable(false);
                    int i = BottomScrollPickerView.this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
                    // Example: a display height of 1920 px gives a sheet height and peek height of
                    // 640 px.
                    localLayoutParams.height = i / 3;
                    localView.setLayoutParams(localLayoutParams);
                    BottomScrollPickerView.this.bottomSheetBehavior.setPeekHeight(i / 3);
                    // -1 is opaque white as an ARGB int.
                    localView.setBackgroundColor(-1);
                }
            });
        }
    }

    public void setOnPickerListener(OnBottomScrollPickerViewListener listener) {
        this.pickerListener = listener;
    }

    private class ActionListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnCancel) {
                BottomScrollPickerView.this.dismiss();
            } else if (id == R.id.btnOk) {
                // A listener is optional; without one, OK simply dismisses.
                if (pickerListener != null) pickerListener.onItemPicked(selectedItem, selectedIndex);
                BottomScrollPickerView.this.dismiss();
            }
        }
    }
}
