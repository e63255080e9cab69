package com.sellalia.newlogin;

import com.sellalia.common.bean.UserInfo;

/**
 * A screen that runs the certificate login (CertLoginPresenter).
 */
public interface ICertView {
    void certSuccess();

    void certFail(String msg);

    /** The user the login is for, null for none. */
    UserInfo getUserInfo();
}
