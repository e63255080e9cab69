package cn.seldato.skin.manager.base;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The base of the app's activities; they take their colours from SkinManager. Keeps the set of
 * activities in the foreground.
 */
public class SkinBaseFragmentActivity extends AppCompatActivity {
    public static final Set<Activity> resumedActivities = new LinkedHashSet<>();

    @Override
    protected void onResume() {
        super.onResume();
        resumedActivities.add(this);
    }

    @Override
    protected void onPause() {
        resumedActivities.remove(this);
        super.onPause();
    }
}
