package com.sellalia.common.view.internal;

import android.graphics.drawable.Drawable;

/**
 * The texts and image a pull-to-refresh end shows while pulled, ready to release, and refreshing.
 */
public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);
}
