package com.sellalia.news;

/**
 * The news list of a screen's code. The quote screen keeps a place for one (none is made) and
 * resumes and pauses it with itself.
 */
public class NewsPresenter<V extends INews81View> {

    public void resume() {
    }

    public void pause() {
    }
}
