package com.brisavex.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;

import com.sellalia.common.view.HScrollViewZx;

import java.util.List;

/**
 * The linked horizontal scroller of the advance transfer list (预约转账): its header and each row
 * scroll together.
 */
public class HScrollViewYYZZ extends HScrollViewZx {
    public HScrollViewYYZZ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setViews(List<HScrollViewYYZZ> views, Fragment fragment) {
        setViews((List) views);
    }
}
