/*
 * Feeds a ScrollPickerView its rows and keeps which item is selected. The constructor is private,
 * so an adapter is made only through the nested builder. With looping on, the list is the items
 * repeated a thousand times, and each position maps back to an item by position modulo the item
 * count, so scrolling appears endless. The view reads row height, visible count and divider colour
 * when the adapter is set, and calls select whenever a row settles in the middle. select then
 * rebinds every row so the highlight follows. Row views come from the item view provider, which
 * must be set before any row is created.
 */
package com.sellalia.widgetmodle.scorllpicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.widgetmodle.scorllpicker.provider.ADefaultItemViewProvider;
import com.sellalia.widgetmodle.scorllpicker.view.ScrollPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a ScrollPickerView, made with its builder: the items, the one selected at first,
 * how many rows show, the divider colour, whether the list wraps round, how a row looks, and
 * listeners told of the row that stops in the middle and of a tapped row (which then scrolls to
 * the middle).
 */
public class ScrollPickerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row height in dp; getItemHeight turns it into pixels and truncates, so at density 2.75 it
     * gives 121 px.
     */
    private static final int ROW_DP = 44;

    private final List<T> data = new ArrayList<>();
    /**
     * An index into data, not a list position; it is in 0..size-1 after build, and with looping
     * many positions share it.
     */
    private int selectedIndex;
    /**
     * The view makes itself this many rows high and pads top and bottom by count/2 rows, so the
     * first and last items can reach the middle.
     */
    private int visibleItemCount = 3;
    private int dividerColor = Color.LTGRAY;
    private boolean loopEnabled;
    private ADefaultItemViewProvider<T> itemViewProvider;
    private OnScrollListener<T> onScrollListener;
    private OnClickListener<T> onClickListener;

    public interface OnScrollListener<T> {
        void onScrolled(View view, T model, int position);
    }

    public interface OnClickListener<T> {
        void onItemClick(View view, T model);
    }

    private ScrollPickerAdapter() {
    }

    public int getItemHeight(Context context) {
        return (int) (ROW_DP * context.getResources().getDisplayMetrics().density);
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    /** The row to put in the middle first; with a wrapping list, one in the middle of its rounds. */
    public int getSelectedIndex() {
        // With looping, the middle of the repeated list rounded down to a whole round, plus the
        // index: 5 items give 5000 rows, 5000/2 = 2500 and 2500/5*5 = 2500, so index 2 starts at
        // row 2502 with about 2500 rows to scroll either way.
        return loopEnabled && !data.isEmpty() ? (getItemCount() / 2) / data.size() * data.size() + selectedIndex : selectedIndex;
    }

    private T itemAt(int position) {
        // Maps a list position to its item; with looping off, positions are below size and the
        // modulo changes nothing.
        return data.get(position % data.size());
    }

    /** The row at position is now in the middle of view. */
    public void select(ScrollPickerView view, int position) {
        // Reduced to the item index so that positions in any round compare equal in
        // onBindViewHolder.
        selectedIndex = position % data.size();
        // Rebinds all rows so the old middle row loses its large dark text and the new one gains
        // it.
        notifyDataSetChanged();
        if (onScrollListener != null) {
            // The listener gets the item and its index within data, not the list position.
            onScrollListener.onScrolled(view, itemAt(position), selectedIndex);
        }
    }

    @Override
    public int getItemCount() {
        // A thousand copies of the items when looping; an empty list stays empty either way, which
        // getSelectedIndex also checks.
        return loopEnabled && !data.isEmpty() ? data.size() * 1000 : data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row has the same height, taken from the parent's display density; the anonymous
        // subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(itemViewProvider.createView(parent, getItemHeight(parent.getContext()))) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = itemAt(position);
        // Compares item indexes, so with looping every copy of the selected item is drawn as
        // selected, not only the one in the middle.
        itemViewProvider.bindView((TextView) holder.itemView, item, position % data.size() == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            if (onClickListener != null) {
                // item is the one bound when this row was last bound, captured by the lambda.
                onClickListener.onItemClick(v, item);
            }
            // The adapter position is read at tap time, so a row that has moved since binding
            // still scrolls to its current place; the parent check lets the adapter sit in other
            // lists.
            if (v.getParent() instanceof ScrollPickerView) {
                ((ScrollPickerView) v.getParent()).scrollToRow(holder.getAdapterPosition());
            }
        });
    }

    public static class ScrollPickerAdapterBuilder<T> {
        private final ScrollPickerAdapter<T> adapter = new ScrollPickerAdapter<>();

        /**
         * The context is unused; every setter writes into one adapter, so each build returns that
         * same instance.
         */
        public ScrollPickerAdapterBuilder(Context context) {
        }

        public ScrollPickerAdapterBuilder<T> setData(List<T> data) {
            // Copies the caller's elements into the adapter's own list, so later changes to the
            // caller's list do not reach it.
            adapter.data.clear();
            adapter.data.addAll(data);
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setSelectedIndex(int index) {
            adapter.selectedIndex = index;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setVisibleItemCount(int count) {
            adapter.visibleItemCount = count;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setDividerColor(String color) {
            // Takes a colour string as Color.parseColor reads it, such as "#RRGGBB"; one it cannot
            // parse throws IllegalArgumentException here, not at draw time.
            adapter.dividerColor = Color.parseColor(color);
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setLoopEnabled(boolean loop) {
            adapter.loopEnabled = loop;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setItemViewProvider(ADefaultItemViewProvider<T> provider) {
            adapter.itemViewProvider = provider;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setOnScrollListener(OnScrollListener<T> listener) {
            adapter.onScrollListener = listener;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setOnClickListener(OnClickListener<T> listener) {
            adapter.onClickListener = listener;
            return this;
        }

        public ScrollPickerAdapter<T> build() {
            // An index past the items selects the last one.
            adapter.selectedIndex = Math.max(0, Math.min(adapter.selectedIndex, adapter.data.size() - 1));
            return adapter;
        }
    }
}
