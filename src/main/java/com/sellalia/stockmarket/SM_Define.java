package com.sellalia.stockmarket;

/**
 * Stock market constants: the kinds of code a code-table search returns.
 */
public class SM_Define {
    /** All codes. */
    public static final int STOCK_SEARCH_TYPE = 0;
    /** Stocks and funds of the stock markets. */
    public static final int CODE_TYPE_STOCK = 1;
}
