package com.brisavex.common.activity;

import com.brisavex.common.fragment.QLLoginQQFragment;
import com.sellalia.login.TradeLoginActivity;

/** The options login screen as an activity; each broker's (…LoginForQQActivity) is this one. */
public abstract class OptionsLoginActivity extends TradeLoginActivity {

    protected OptionsLoginActivity() {
        super(QLLoginQQFragment::new);
    }
}
