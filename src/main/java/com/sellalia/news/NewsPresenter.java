package com.sellalia.news;

/**
 * The news list of a screen's code; it delivers only while resumed.
 */
public class NewsPresenter<V extends INews81View> {
    private final V view;
    private boolean resumed;

    public NewsPresenter(V view) {
        this.view = view;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }

    public V getView() {
        return view;
    }
}
