/*
 * Pulls the "cip" field out of a reply shaped like "var x = {json}". Also exposes a callback-based
 * public IP lookup that only reports failure.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class QueryIPUtil {

    private final static String GET_NETWORK_IP_URL = "http://pv.sohu.com/cityjson";

    public static String realIp = "";

    /**
     * 从"var x = {json}"形式的返回内容中截取cip字段
     *
     * @param resule
     * @return
     */
    private static String getIp(String resule) {
        if (TextUtils.isEmpty(resule)) return "";
        // split[1] is the text between the first and second "=". Input with no "=" yields "".
        String[] split = resule.split("=");
        if (split.length <= 1)
            return "";

        String res = split[1];
        try {
            JSONObject jsonObject = new JSONObject(res);
            return jsonObject.getString("cip");
        } catch (JSONException e) {
            L.e(e.getMessage());
            return "";
        }
    }

    /**
     * 获取外网ip，当前直接回调失败
     *
     * @param dl
     */
    public static void getRealIp(IpCallback dl) {
        // doSuccess is never called here.
        dl.doFailure();
    }

    public interface IpCallback {
        void doSuccess(String ip);

        void doFailure();
    }
}
