package com.sellalia.common.view.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载: a view of content (the refreshable view, which takes the children written in
 * the layout) between a loading end at the top and one at the bottom. Pulling the content down
 * from its top (PULL_FROM_START) or up from its bottom (PULL_FROM_END), where the mode allows it,
 * shows that end with its pull label; pulled past the end's height it shows the release label,
 * and released there it shows the refreshing label and calls the OnRefreshListener, whose
 * getCurrentMode() tells which end was pulled. onRefreshComplete() hides the end again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permits(Mode end) {
            return this == end || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> refreshListener;
    private boolean dragging;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context);
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context);

    /** The content shows its first line: a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** The content shows its last line: a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    /** The layout's children go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    /** The labels of the top end (includeStart), the bottom end (includeEnd) or both. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) headerLayout.pullLabel = label;
                if (includeEnd) footerLayout.pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) headerLayout.refreshingLabel = label;
                if (includeEnd) footerLayout.refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) headerLayout.releaseLabel = label;
                if (includeEnd) footerLayout.releaseLabel = label;
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                if (includeStart) headerLayout.setDrawable(drawable);
                if (includeEnd) footerLayout.setDrawable(drawable);
            }
        };
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerLayout.setHeight(0);
        footerLayout.setHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = event.getY() - downY;
            if (dy > touchSlop && mode.permits(Mode.PULL_FROM_START) && isReadyForPullStart()) {
                currentMode = Mode.PULL_FROM_START;
                dragging = true;
            } else if (dy < -touchSlop && mode.permits(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
                currentMode = Mode.PULL_FROM_END;
                dragging = true;
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        LoadingLayout end = currentMode == Mode.PULL_FROM_START ? headerLayout : footerLayout;
        int pulled = (int) (Math.abs(event.getY() - downY) / FRICTION);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            end.setHeight(pulled);
            end.label.setText(pulled >= end.fullHeight() ? end.releaseLabel : end.pullLabel);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (event.getAction() == MotionEvent.ACTION_UP && pulled >= end.fullHeight()) {
                refreshing = true;
                end.setHeight(end.fullHeight());
                end.label.setText(end.refreshingLabel);
                if (refreshListener != null) {
                    refreshListener.onRefresh(this);
                }
            } else {
                end.setHeight(0);
            }
        }
        return true;
    }

    /** One end: an image and a label, shown at the height pulled. */
    private static final class LoadingLayout extends LinearLayout {
        final TextView label;
        final ImageView image;
        CharSequence pullLabel = "";
        CharSequence refreshingLabel = "";
        CharSequence releaseLabel = "";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            image = new ImageView(context);
            image.setVisibility(GONE);
            label = new TextView(context);
            addView(image);
            addView(label);
        }

        int fullHeight() {
            return (int) (60 * getResources().getDisplayMetrics().density);
        }

        void setHeight(int height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = height;
            setLayoutParams(params);
        }

        void setDrawable(Drawable drawable) {
            image.setImageDrawable(drawable);
            image.setVisibility(drawable == null ? GONE : VISIBLE);
        }
    }
}
