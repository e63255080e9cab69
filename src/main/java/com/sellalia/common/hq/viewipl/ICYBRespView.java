package com.sellalia.common.hq.viewipl;

/**
 * Gets the 创业板 stock list (reply 80) and the sha1 of the pre status table it names.
 */
public interface ICYBRespView<T> {
    void onCybResp(T resp);

    void onPreSha1(String sha1);
}
