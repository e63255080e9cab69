package com.brisavex.views;

import android.content.Context;
import android.util.AttributeSet;

import com.brisavex.common.fragment.CombinationFragment;
import com.sellalia.common.view.HScrollViewZx;

import java.util.List;

/**
 * The linked horizontal scroller of the combination declaration table (组合申报): its header and
 * each row scroll together.
 */
public class HScrollViewZHSB extends HScrollViewZx {
    public HScrollViewZHSB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setViews(List<HScrollViewZHSB> views, CombinationFragment fragment) {
        setViews((List) views);
    }
}
