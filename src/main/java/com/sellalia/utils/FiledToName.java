package com.sellalia.utils;

import com.sellalia.common.net.HqFields;

/**
 * Quote column ids (HqFields.STOCK): their names and the sort types a list is ordered by.
 */
public class FiledToName {
    public static String byFiledIdGetName(int fieldId) {
        return HqFields.STOCK.name(fieldId);
    }

    /** The column's place among the columns times two, plus one for descending; -1 for no column. */
    public static int byFiledIdGetSortType(int fieldId, boolean ascending) {
        int column = HqFields.STOCK.columns().indexOf(fieldId);
        return column < 0 ? -1 : column << 1 | (ascending ? 0 : 1);
    }
}
