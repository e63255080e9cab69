package com.sellalia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.brisavex.common.fragment.TradeOptionsFragment;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.stock.fragment.TradeStockFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradeActivityTest {

    @Test
    public void tradeIndexPicksTheTradeHomeShown() {
        Intent intent = new Intent().putExtra("trade_index", 1);
        TradeActivity activity = Robolectric.buildActivity(TradeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TradeFragment tradeFragment = (TradeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        List<Fragment> homes = tradeFragment.getChildFragmentManager().getFragments();
        assertTrue(homes.get(0) instanceof TradeOptionsFragment);
        assertTrue(homes.get(1) instanceof TradeStockFragment);
        assertTrue(homes.get(0).isHidden());
        assertFalse(homes.get(1).isHidden());
        tradeFragment.selectedIndex = 0;
        tradeFragment.showSelectedFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(homes.get(0).isHidden());
        assertTrue(homes.get(1).isHidden());
    }
}
