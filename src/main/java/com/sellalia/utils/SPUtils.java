/*
 * Wraps one private SharedPreferences file behind a singleton and shares a single Editor across
 * the writes to that file, each one applied or committed right after staging. Lists are flattened
 * into a count key plus one indexed key per element, and loaders read only as many entries as the
 * count says. When simulation is enabled and environmentName is 1, a few account and address keys
 * are remapped on string access and in getKey, which keeps those settings apart. Login-info
 * strings are AES-encrypted with the trade password blanked. String reads undo Base64 only when it
 * round-trips, and a second file, Account_info, serves plain key operations.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TradeLoginBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Sp管理器
 */
public class SPUtils {

    public static final String FILE_NAME = "ql_data";
    public static final String RISK_TIP_TIME = "risk_tip_time";// 风险测评提示时间
    private static SPUtils spUtils;
    private static SharedPreferences saveInfo;
    /**
     * One Editor is reused by every write method on ql_data, so edits staged by any call go out
     * with the next apply or commit, whichever method issues it.
     */
    private static SharedPreferences.Editor saveEditor;
    private Context context;

    private SPUtils(Context context) {
        saveInfo = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        saveEditor = saveInfo.edit();
        this.context = context;
    }

    /**
     * Only the first call constructs the instance. Later calls return it and ignore their Context
     * argument, so the first caller's Context is the one kept in the context field.
     */
    public static synchronized SPUtils getInstance(Context context) {
        if (null == spUtils) {
            spUtils = new SPUtils(context);
        }
        return spUtils;
    }

    /**
     * 存Array
     *
     * @param array
     * @param arrayName
     */
    public void putArray(List<String> array, String arrayName) {
        // A null or empty list returns before writing, so the previous count and entries stay.
        // putArrayNew instead writes a count of 0 for an empty list.
        if (array == null || array.size() == 0) {
            return;
        }
        int size = array.size();
        // Layout example: saving [a, b, c] as "hist" writes hist_num=3 and hist_id_0 to hist_id_2.
        // Entries beyond a later, smaller size are not removed, but getArray ignores them because
        // it stops at the count.
        saveEditor.putInt(arrayName + "_num", size);
        for (int i = 0; i < size; i++) {
            saveEditor.putString(arrayName + "_id_" + i, array.get(i));
        }
        // apply queues the disk write asynchronously, while the New variants use commit, which
        // writes synchronously before returning.
        saveEditor.apply();
    }

    public void putArrayNew(List<String> array, String arrayName) {
        if (array == null) {
            return;
        }
        int size = array.size();
        saveEditor.putInt(arrayName + "_num", size);
        for (int i = 0; i < size; i++) {
            saveEditor.putString(arrayName + "_id_" + i, array.get(i));
        }
        saveEditor.apply();
    }

    public void remove(String key) {
        saveEditor.remove(key);
        saveEditor.apply();
    }

    public void removeNew(String key) {
        saveEditor.remove(key);
        saveEditor.commit();
    }

    /**
     * 清空Array
     *
     * @param arrayName
     */
    public void clearArray(String arrayName) {
        // Only the indexed entries are removed and the _num count stays, so a following getArray
        // returns that many empty strings from its default.
        int num = saveInfo.getInt(arrayName + "_num", 0);
        for (int i = 0; i < num; i++) {
            saveEditor.remove(arrayName + "_id_" + i);
        }
        saveEditor.apply();
    }

    /**
     * 取Array
     *
     * @param arrayName
     * @return
     */
    public List<String> getArray(String arrayName) {
        List<String> arrayList = new ArrayList<String>();
        // A missing count gives 0 and an empty list, and a missing entry within the count reads as
        // an empty string.
        int num = saveInfo.getInt(arrayName + "_num", 0);
        for (int i = 0; i < num; i++) {
            String str = saveInfo.getString(arrayName + "_id_" + i, "");
            arrayList.add(str);
        }
        return arrayList;
    }

    public void saveHybjFiledArray(List<Integer> array) {
        if (array == null)
            return;
        int size = array.size();
        // This uses the same count-plus-index layout as putArray, but with int values under fixed
        // hybj_filed keys. An empty list writes a count of 0 rather than being skipped.
        saveEditor.putInt("hybj_filed_num", size);
        for (int i = 0; i < size; i++) {
            saveEditor.putInt("hybj_filed_id_" + i, array.get(i));
        }
        saveEditor.apply();
    }

    public void saveTxbjFiledArray(List<Integer> array) {
        if (array == null)
            return;
        int size = array.size();
        saveEditor.putInt("txbj_filed_num", size);
        for (int i = 0; i < size; i++) {
            saveEditor.putInt("txbj_filed_id_" + i, array.get(i));
        }
        saveEditor.apply();
    }

    /**
     * 取Array
     *
     * @return
     */
    public List<Integer> loadHybjFiledArray() {
        List<Integer> arrayList = new ArrayList<Integer>();
        int num = saveInfo.getInt("hybj_filed_num", 0);
        for (int i = 0; i < num; i++) {
            int str = saveInfo.getInt("hybj_filed_id_" + i, 0);
            arrayList.add(str);
        }
        return arrayList;
    }

    /** The T-quote columns (HqFields.STOCK ids) while none are saved: 最新价, 买价, 卖价. */
    public static final List<Integer> TXBJ_DEFAULT_FIELDS = Arrays.asList(5, 72, 73);

    /**
     * 取Txbj Array
     *
     * @return
     */
    public List<Integer> loadTxbjFiledArray() {
        // Until the T-quote field manager saves a choice, the default columns.
        if (!saveInfo.contains("txbj_filed_num")) {
            // A fresh ArrayList is returned because Arrays.asList is fixed-size, so callers can
            // modify it without touching the shared default. The presence of the count key decides
            // this branch, so a saved empty list (count 0) yields an empty list, not the defaults.
            return new ArrayList<>(TXBJ_DEFAULT_FIELDS);
        }
        List<Integer> arrayList = new ArrayList<Integer>();
        int num = saveInfo.getInt("txbj_filed_num", 0);
        for (int i = 0; i < num; i++) {
            int str = saveInfo.getInt("txbj_filed_id_" + i, 0);
            arrayList.add(str);
        }
        return arrayList;
    }

    public void putInt(String key, int value) {
        // getKey applies the simulation remapping, so getInt(key) reads the value back, but
        // getInt(key, default) and putIntNew use the raw key.
        String tempK = getKey(key);
        saveEditor.putInt(tempK, value);
        saveEditor.apply();
    }

    public void putIntNew(String key, int value) {
        saveEditor.putInt(key, value);
        saveEditor.commit();
    }

    public int getInt(String key) {
        String tempK = getKey(key);
        return saveInfo.getInt(tempK, 0);
    }

    public int getInt(String key, int defaultValue) {
        return saveInfo.getInt(key, defaultValue);
    }

    public float getFloat(String key, float defValue) {
        return saveInfo.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        saveEditor.putFloat(key, value);
        saveEditor.apply();
    }

    public void putBoolean(String key, boolean value) {
        saveEditor.putBoolean(key, value);
        saveEditor.apply();
    }

    public void putBooleanNew(String key, boolean value) {
        saveEditor.putBoolean(key, value);
        saveEditor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return saveInfo.getBoolean(key, defValue);
    }

    public boolean getBoolean(String key) {
        return saveInfo.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        // The remapping condition and key table mirror getString, so a value written here is read
        // back from the same key. putStringNew and remove use the key as given.
        if (QlMobileApp.getInstance().mConfigInfo != null
                && QlMobileApp.getInstance().mConfigInfo.isSimulationEnabled()
                && QlMobileApp.getInstance().environmentName == 1) {
            // 仿真环境下使用独立的key
            switch (key) {
                case "account_qq":
                    key = "account_qq_fz";
                    break;
                case "account_gp":
                    key = "account_gp_fz";
                    break;
                case "select_addr_hq":
                    key = "select_addr_hq_fz";
                    break;
                case "select_addr_trade_qq":
                    key = "select_addr_trade_qq_fz";
                    break;
                case "select_addr_trade_gp":
                    key = "select_addr_trade_gp_fz";
                    break;
                default:
                    break;
            }
        }
        // This runs after remapping, so it sees the final key. Only the two login-info keys have
        // their value changed.
        value = getAESValue(key, value);
        saveEditor.putString(key, value);
        saveEditor.apply();
    }

    public void putStringNew(String key, String value) {
        value = getAESValue(key, value);
        saveEditor.putString(key, value);
        saveEditor.commit();
    }

    public boolean contains(String key) {
        return saveInfo.contains(key);
    }

    public String getString(String key) {
        if (QlMobileApp.getInstance().mConfigInfo != null
                && QlMobileApp.getInstance().mConfigInfo.isSimulationEnabled()
                && QlMobileApp.getInstance().environmentName == 1) {
            // 仿真环境下使用独立的key
            switch (key) {
                case "account_qq":
                    key = "account_qq_fz";
                    break;
                case "account_gp":
                    key = "account_gp_fz";
                    break;
                case "select_addr_hq":
                    key = "select_addr_hq_fz";
                    break;
                case "select_addr_trade_qq":
                    key = "select_addr_trade_qq_fz";
                    break;
                case "select_addr_trade_gp":
                    key = "select_addr_trade_gp_fz";
                    break;
                default:
                    break;
            }
        }
        // A missing key gives an empty string, which getBase64DecodeValue returns unchanged.
        String value = saveInfo.getString(key, "");
        value = getBase64DecodeValue(value);
        return value;
    }

    /**
     * 获取key
     *
     * @param key
     * @return
     */
    private String getKey(String key) {
        // The match is on substrings. For example, ABC_QQACCOUNTVELUE becomes
        // ABC_QQACCOUNTVELUE_FZ, and the QQ branch wins if both markers appear.
        if (QlMobileApp.getInstance().mConfigInfo.isSimulationEnabled()
                && QlMobileApp.getInstance().environmentName == 1) {
            // 仿真环境
            if (key.contains("QQACCOUNTVELUE")) {// qq账号key
                key = key.replace("QQACCOUNTVELUE", "QQACCOUNTVELUE_FZ");
            } else if (key.contains("GPACCOUNTVELUE")) {// gp账号key
                key = key.replace("GPACCOUNTVELUE", "GPACCOUNTVELUE_FZ");
            }
        }
        return key;
    }

    private String getAESValue(String key, String value) {
        // value must be JSON for TradeLoginBean. It is parsed, tradePwd is emptied, and the
        // re-serialized JSON is encrypted with AesUtil.encryptDefault, so the password is not part
        // of what gets stored.
        if (TextUtils.equals(key, "qqlogin_info") || TextUtils.equals(key, "gplogin_info")) {
            Gson gson = new Gson();
            TradeLoginBean loginBean = gson.fromJson(value, TradeLoginBean.class);
            loginBean.tradePwd = "";// 清空交易密码后加密存储
            value = AesUtil.encryptDefault(gson.toJson(loginBean));
        }
        return value;
    }

    private String getBase64DecodeValue(String value) {
        Log.i("getBase64DecodeValue", "getBase64DecodeValue>>>start");

        // 获取信息失败
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String decodeValue;
        try {
            decodeValue = Base64Util.decode(value);
            Log.i("getBase64DecodeValue", "getBase64DecodeValue>>>decoded");
        } catch (Exception e) {
            return value;
        }
        // 解析失败，验证存储添加加密前后数据是否一致，不一致则没有加密
        if (TextUtils.isEmpty(decodeValue)) {
            return value;
        }
        // Round-trip check: a value counts as Base64 only if re-encoding the decoded text gives
        // back the stored string, both trimmed. A stored plain string that happens to decode but
        // re-encodes differently is returned as stored, and so is one whose decode is empty or
        // throws.
        String encodeValue = Base64Util.encode(decodeValue);
        Log.i("getBase64DecodeValue", "getBase64DecodeValue>>>encoded");
        if (TextUtils.equals(encodeValue.trim(), value.trim())) {
            Log.i("getBase64DecodeValue", "getBase64DecodeValue>>>true");
            value = decodeValue;
        }
        return value;
    }

    public Map<String, ?> getAll() {
        return saveInfo.getAll();
    }

    public void clear(String fileName) {
        // This works on the separate Account_info file and removes the single key named by
        // fileName, leaving ql_data untouched.
        SharedPreferences sp = context.getSharedPreferences("Account_info", Context.MODE_PRIVATE);
        if (sp == null)
            return;
        SharedPreferences.Editor spe = sp.edit();
        spe.remove(fileName);
        spe.apply();
    }

    public void clear() {
        saveEditor.clear();
        saveEditor.apply();
    }

    public void saveKey(String key, String value) {
        // The value is stored in Account_info as given, with no remapping or encryption, and is
        // read back with getKeyStringValue.
        SharedPreferences sp = context.getSharedPreferences("Account_info", Context.MODE_PRIVATE);
        if (sp == null)
            return;
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(key, value);
        spe.apply();
    }

    public String getKeyStringValue(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("Account_info", Context.MODE_PRIVATE);
        if (sp == null)
            return null;
        return sp.getString(key, value);
    }

    public boolean isShowPingCangData() {
        // The raw stored string is read without Base64 decoding, and the keep_one_day text is the
        // default when nothing is stored. The method returns false only when that text equals the
        // don_not_show resource string, so an empty or any other value shows the data.
        String showDataType = saveInfo.getString("POSITION_FILTER_SETTINGS", context.getResources().getString(R.string.keep_one_day));
        if (StringUtils.isEmpty(showDataType) || !StringUtils.isEqual(showDataType, context.getResources().getString(R.string.don_not_show)))
            return true;
        return false;
    }
}
