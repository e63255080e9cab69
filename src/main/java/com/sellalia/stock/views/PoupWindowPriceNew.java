package com.sellalia.stock.views;

/**
 * The newer price-type keypad of the order screen, which BottomScrollPickerView replaced; only
 * the listener type its users still implement remains.
 */
public class PoupWindowPriceNew {

    public interface PriceTypeClickLisener {
    }
}
