package com.sellalia.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.sellalia.common.bean.UserInfo;

/**
 * The ZHHT account module of brokers 3000 and 40001; builds of other brokers do not hold it.
 */
public interface QqZhhtService extends IProvider {

    /** Opens an http page of the module in its own web view. */
    void openH5WebView(Context context, String title, String url, boolean isHideTitle);

    /** The password of the module's logged-in user. */
    String getUserPassword();

    /** Logs the user in to the module's account. */
    void login(Context context, UserInfo userInfo);

    /** Reloads the module's account state. */
    void refresh();

    /** Logs the user out of the module's account. */
    void logout();

    /** The address of the module's competition page (我的竞赛), which takes the user after it. */
    String getCompetitionUrl();
}
