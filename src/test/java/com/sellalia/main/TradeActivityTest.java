/*
 * Checks that the trade tab, before any login, starts the options login screen, and that tapping
 * its stock button starts the stock login, each with its own from_which_page value. Meanwhile the
 * tab must attach no child fragment and show no toast.
 */
package com.sellalia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brisavex.common.activity.LoginForQQActivity;
import com.qianlongqqb.minsheng.R;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.stock.activity.LoginForGPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TradeActivityTest {

    /** Before a login the 交易 tab holds no trade home, sends nothing and leads to that account's login. */
    @Test
    public void theTradeTabBeforeALoginLeadsToTheAccountsLogin() {
        QLMainActivity main = Robolectric.setupActivity(QLMainActivity.class);
        // The tab is switched before the looper idles, so the login intent read next must come
        // from the switch itself.
        main.switchTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginForQQActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(13, login.getIntExtra("from_which_page", 0));
        TradeFragment tradeTab = (TradeFragment) main.getSupportFragmentManager().getFragments().get(1);
        tradeTab.getView().findViewById(R.id.rb_stock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginForGPActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(14, login.getIntExtra("from_which_page", 0));
        // An empty child fragment list shows that no trade home page was attached while logged
        // out.
        assertTrue(tradeTab.getChildFragmentManager().getFragments().isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }
}
