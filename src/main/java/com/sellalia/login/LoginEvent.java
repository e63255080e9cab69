package com.sellalia.login;

/**
 * A sticky EventBus event of the login state; type 3 asks the trade screens to log out.
 */
public class LoginEvent {
    private final int type;

    public LoginEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
