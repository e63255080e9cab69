package com.sellalia.login;

import androidx.fragment.app.Fragment;

import com.sellalia.main.activity.FragmentPageActivity;

import java.util.function.Supplier;

/**
 * The activity form of a trade login screen: it shows the side's login fragment (the dispatcher
 * that picks the broker's screen), the caller's extras being its arguments.
 */
public abstract class TradeLoginActivity extends FragmentPageActivity {
    private final Supplier<Fragment> loginFragment;

    protected TradeLoginActivity(Supplier<Fragment> loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    protected Fragment createFragment() {
        Fragment fragment = loginFragment.get();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
