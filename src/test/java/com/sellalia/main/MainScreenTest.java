/*
 * Drives the main screen and the settings screen under Robolectric, idling the main looper after
 * each setup so that posted work has run before anything is asserted. The first two tests read
 * fragments by position from the support fragment manager, so they depend on the pager having
 * added the home, trade and more pages in that order. The third test saves a new environment
 * choice, waits for the process to be killed, and then writes the choice back.
 */
package com.sellalia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.fragment.MoreFragment;
import com.sellalia.main.fragment.SyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsItsTabsAndSwitchTabChangesTheTab() {
        QLMainActivity activity = Robolectric.setupActivity(QLMainActivity.class);
        // Without this idle, fragments added by posted transactions would not yet be in the
        // fragment manager, and the get(0) below would fail.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.vp_main);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof SyFragment);
        // switchTab moves both the pager and the checked radio button; clicking rb_trade below
        // checks the other direction, from a button to a page.
        activity.switchTab(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.rb_more, ((RadioGroup) activity.findViewById(R.id.rg_tab)).getCheckedRadioButtonId());
        activity.findViewById(R.id.rb_trade).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void moreRowOpensItsScreen() {
        QLMainActivity activity = Robolectric.setupActivity(QLMainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment more = activity.getSupportFragmentManager().getFragments().get(2);
        assertTrue(more instanceof MoreFragment);
        // [login] 更多菜单 of the trade config: the fifth row is 设置.
        ListView list = more.getView().findViewById(R.id.lv_more);
        // Position and id are both 4, the zero-based index of the fifth row; the view argument can
        // be null because only the list's click listener is exercised.
        list.performItemClick(null, 4, 4);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void environmentSwitchWritesTheChoiceAndExits() throws InterruptedException {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_setting);
        // The switch row stands between two title rows at the end; environment 0 offers 仿真.
        int row = list.getCount() - 2;
        assertEquals("切换至仿真环境", ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_name)).getText());
        list.performItemClick(null, row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(1, QlMobileApp.getInstance().spUtils.getInt("environment_name", 0));
        // The kill follows the confirm asynchronously, so the loop polls up to 50 times at 20 ms,
        // about one second, and idles the looper each round so that posted work can run.
        for (int i = 0; i < 50 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // SPUtils keeps the first test's preferences for the whole run.
        QlMobileApp.getInstance().spUtils.putIntNew("environment_name", 0);
    }
}
