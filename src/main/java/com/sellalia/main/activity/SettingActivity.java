package com.sellalia.main.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellalia.main.fragment.SettingFragment;

/**
 * 系统设置 as a page of its own, with the back button.
 */
public class SettingActivity extends FragmentPageActivity {

    @Override
    protected Fragment createFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", true);
        return SettingFragment.newInstance(bundle);
    }
}
