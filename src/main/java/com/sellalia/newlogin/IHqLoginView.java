package com.sellalia.newlogin;

/**
 * A screen that runs the market-data login (QlghLoginPresenter).
 */
public interface IHqLoginView {
    void hqLoginSuccess();

    void hqLoginFail(String msg);

    /** Stops the login presenter of the screen. */
    void removeHqPresenter();

    default void onLoginStart() {
    }

    default void onLoginEnd() {
    }
}
