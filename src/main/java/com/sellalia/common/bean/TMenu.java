package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The option underlyings (reply 26).
 */
public class TMenu {
    public List<TypeTmenu> menuList = new ArrayList<>();
}
