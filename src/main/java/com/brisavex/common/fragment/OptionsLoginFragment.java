package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.login.TradeLoginFragment;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.router.ARouterUtils;

/**
 * 期权交易登录: the options login screen, on the options trade connection (TradeQqNet); each
 * broker's screen (…QLLoginQQFragment) is this one.
 */
public abstract class OptionsLoginFragment extends TradeLoginFragment {

    protected OptionsLoginFragment() {
        super(4);
    }

    /**
     * The pages the callers open once logged in: 5 lock, 6 transfer, 7 history, 8 exercise
     * (MenuRightFragment), 10 rise/fall, 13 options trade, 19 strategies, 20 hedge (SyFragment);
     * 2 (the K-line page) and none go back to the caller.
     */
    @Override
    protected void goOn(int page, Bundle extras) {
        switch (page) {
            case 5:
                ARouterUtils.navigate("/options/activity/LockUnlockActivity");
                break;
            case 6:
                ARouterUtils.navigate("/options/activity/QQTransferActivity");
                break;
            case 7:
                ARouter.getInstance().build("/options/activity/OptionsQueryManageActivity")
                        .withString("query_type", extras.getString("query_type", "opt_期权历史成交")).navigation();
                break;
            case 8:
                ARouterUtils.navigate("/options/activity/ExerciseActivity");
                break;
            case 10:
                startActivity(new Intent(getActivity(), RiseFallActivity.class));
                break;
            case 13:
                openTrade(0);
                break;
            case 19:
                ARouterUtils.navigate("/options/activity/QLPolicySelectActivity");
                break;
            case 20:
                ARouterUtils.navigate("/options/activity/ZhdcStructureZuHeActivity");
                break;
            default:
                break;
        }
    }
}
