package com.brisavex.common.activity;

import androidx.fragment.app.Fragment;

import com.brisavex.common.fragment.LockUnlockFragment;
import com.sellalia.main.activity.FragmentPageActivity;

/**
 * 证券锁定/解锁: hosts LockUnlockFragment, which has its own title bar and back button.
 */
public class LockUnlockActivity extends FragmentPageActivity {

    @Override
    protected Fragment createFragment() {
        return new LockUnlockFragment();
    }
}
