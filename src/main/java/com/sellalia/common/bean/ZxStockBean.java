package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch list uploaded to the quote server: the codes.
 */
public class ZxStockBean {
    public List<String> codeList = new ArrayList<>();
}
