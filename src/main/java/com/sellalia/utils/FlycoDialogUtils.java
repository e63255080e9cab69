/*
 * Collects a context, title, items and title size in a Builder, then turns them into a FlycoDialog
 * action sheet. The built object keeps a reference to the Builder itself, so setters called after
 * build still change the sheets created later.
 */
package com.sellalia.utils;

import android.content.Context;

import com.flyco.dialog.widget.ActionSheetDialog;

/**
 * Builds the FlycoDialog sheets the screens show: a titled list of items.
 */
public class FlycoDialogUtils {
    /**
     * This is the Builder instance itself, not a copy of its fields.
     */
    private final Builder builder;

    private FlycoDialogUtils(Builder builder) {
        this.builder = builder;
    }

    public ActionSheetDialog createActionSheetDialog() {
        // Each call makes a new sheet from the Builder's current fields; a title size that was
        // never set is passed on as 0.
        return new ActionSheetDialog(builder.context, builder.items, null)
                .title(builder.title)
                .titleTextSize_SP(builder.titleTextSize);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String[] items;
        private int titleTextSize;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public FlycoDialogUtils build() {
            return new FlycoDialogUtils(this);
        }
    }
}
