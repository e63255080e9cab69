package com.sellalia.common.kcbcyb;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies 39 and 80: the stocks, the sha1 of the set and a status (1 ok).
 */
public class KcbCybResp {
    public List<KcbCybItem> items = new ArrayList<>();
    public String sha1;
    public int status;
    /** Reply 80: the sha1 of the pre status table (reply 81). */
    public String preSha1;
}
