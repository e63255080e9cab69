/*
 * Holds the logged-in account's state, parsed from server reply packets and looked up by market
 * code elsewhere. SetAccountInfo copies fields of the first record of the login reply into
 * mBasicInfo and rebuilds gpFunctionList from its pipe-separated function string.
 * SetStockHolderInfo rebuilds gdzhList with one entry per record. SetQQHyHolderInfo only updates
 * entries already in gdzhList, so it must run after SetStockHolderInfo. The lookup methods scan
 * gdzhList in order, and each first maps a market code that StockUtils.isbjsGp accepts to another
 * code before comparing against jysc.
 */
package com.sellalia.common.bean;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.utils.L;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountInfo {

    /**
     * Field values come from SetAccountInfo, which reads packet fields by number. The private
     * date, LastLoginIP and LastLoginMAC fields are set only there and are read only by
     * getEchoInfo.
     */
    public static class BasicInfo {
       
        public String ZJZH_JYTZ;// 资金账号
        private String LastLoginIP;// 上次登录IP
        private String LastLoginMAC;// 上次登录MAC
        public String DLPassWord;// 登录密码
        public String CommandPassWord;// 买入密码
        public int accountType;
        public int safeType;
        public String ZJZH;    //资金账户
        public String NAME;    //客户姓名
        public String YYBDM;
        public int NeedTradePassword;
        public int FirstLogin;
        public String FirstLoginMsg;
        public String Trade_Date;
        public String PassWord;
        public String IDCARD;
        public String EMail;
        public String Address;
        public String PostCode;
        public String Phone;
        public String Mobile;
        public String loginType;
        private String date;
        public String lastDate;
        public String lastTime;
        public String lastIP;
        public String lastMAC;
        public String AccountHint;//账户提示
        public String RiskInfo;//风险提示信息
        public String ForceRiskBJ;
        public String WebTradeGo;
        public String ForceTestGo;
        public String ForceTestUrl;
        public String WebTradeUse;
        public String QQBIniURL;//更新配置地址
        public String MutualBJ;
        public String MutualInfo;//互动易信息
        public String CACheckInfo;//CA验证信息
        public String FunctionList;
        public String Confirmation;//电子确认
        public String Compwdforcmodiflag;
        public String HaveCheckBox;
        public String RiskLevelNotMatch;    //投资者风险等级与产品等级不匹配提示
        public String TipInfo;    //提示信息
        public String InvestorConfirmBook;    //投资者确认书
        public String RiskMark;    //风险标识
        public String LetterContentOne;    //信函内容一
        public String LetterContentTwo;    // 信函内容二
        public boolean ElecSign;    //客户协助电子签名确认标志
        public boolean SignElecFlag;    //合同标志
        public String ReserveInfo = "";    // 安全牛信息
        private String LastLoginDate;    //最后一次登陆日期
        private String LastLoginTime;    //最后一次登陆时间
        
        /**
         * 回显消息
         */
        public String getEchoInfo() {
            // When date holds at least two space-separated parts, the first is stored as
            // LastLoginDate and the second as LastLoginTime. A value with no space leaves both
            // unchanged. The returned text is built from ZJZH, NAME, lastDate, lastTime,
            // LastLoginIP and LastLoginMAC, with a blank line between entries.
            if (!TextUtils.isEmpty(date)) {
                String[] split = date.split(" ");
                if (split.length >= 2) {
                    LastLoginDate = split[0];
                    LastLoginTime = split[1];
                }
            }
            return "资金账号: " + ZJZH + "\n" + "\n" + "客户姓名: " + NAME + "\n" + "\n" + "上次登录日期: " + lastDate + "\n" + "\n"
                    + "上次登录时间: " + lastTime + "\n" + "\n" + "上次登录IP: " + LastLoginIP + "\n" + "\n" + "上次登录MAC: " + LastLoginMAC;
        }

    }

    /**
     * SetStockHolderInfo creates these entries and sets gdzh, jysc, hbdm and mainflag. qqHyAcount
     * stays null until SetQQHyHolderInfo finds a matching packet record.
     */
    public static class StockHolderInfo {
        public String gdzh;       // 股东账号
        public int jysc;      // 市场
        public int gdsc;      // 股东市场
        public int hbdm;      // 货币代码
        public boolean mainflag;    // 主账户标识
        public String qqHyAcount;   // 期权合约账户
    }

    /**
     * One entry parsed from BasicInfo.FunctionList. bstypes stays null when the entry has no "="
     * part.
     */
    public static class FunctionInfo {
        public String hexFuncID;
        public int intFuncID;
        public int[] bstypes;
    }

    public BasicInfo mBasicInfo = new BasicInfo();
    /**
     * Entries appear in packet record order, and the lookup methods return the first match, so
     * this order decides which account is returned.
     */
    public List<StockHolderInfo> gdzhList = new ArrayList<>();
    public List<FunctionInfo> qqFunctionList = new ArrayList<>();
    public List<FunctionInfo> gpFunctionList = new ArrayList<>();

    /**
     * Reads only the first record (moveFirst) and overwrites every field listed below, but leaves
     * the other BasicInfo fields untouched.
     */
    public void SetAccountInfo(MDBF packet) {
        packet.moveFirst();
        mBasicInfo.ZJZH = packet.getString(1);
        mBasicInfo.NAME = packet.getString(23);
        mBasicInfo.YYBDM = packet.getString(4);
        mBasicInfo.NeedTradePassword = packet.getInt(34);
        mBasicInfo.FirstLogin = packet.getInt(35);
        mBasicInfo.FirstLoginMsg = packet.getString(50);
        mBasicInfo.Trade_Date = packet.getString(21);
        mBasicInfo.lastDate = packet.getString(56);
        mBasicInfo.lastTime = packet.getString(59);
        mBasicInfo.lastIP = packet.getString(57);
        mBasicInfo.lastMAC = packet.getString(58);
        mBasicInfo.loginType = packet.getString(86);
        mBasicInfo.AccountHint = packet.getString(100);
        mBasicInfo.RiskInfo = packet.getString(101);
        mBasicInfo.ForceRiskBJ = packet.getString(102);
        mBasicInfo.WebTradeGo = packet.getString(103);
        mBasicInfo.ForceTestGo = packet.getString(104);
        mBasicInfo.ForceTestUrl = packet.getString(105);
        mBasicInfo.WebTradeUse = packet.getString(106);
        mBasicInfo.QQBIniURL = packet.getString(107);//更新配置地址
        mBasicInfo.MutualBJ = packet.getString(108);
        mBasicInfo.MutualInfo = packet.getString(109);
        if (QlMobileApp.getInstance().mConfigInfo.getQsdm() == 49) {//互动易长度超过原来的设定
            final String MutualInfo = mBasicInfo.MutualInfo;
            if (MutualInfo.contains("重新评测")) {
                // For example, if the marker starts at index 10, the text is cut to its first 7
                // characters. Math.max keeps the end index at 0 or above, so a marker within the
                // first 3 characters gives an empty string.
                mBasicInfo.MutualInfo = MutualInfo.substring(0, Math.max(0, MutualInfo.indexOf("重新评测") - 3));// 取0到重新评测之前的3个字符
            }
        }
        mBasicInfo.FunctionList = packet.getString(110);
        mBasicInfo.Confirmation = packet.getString(64);
        mBasicInfo.Compwdforcmodiflag = packet.getString(65);
        mBasicInfo.RiskLevelNotMatch = packet.getString(115);    //投资者风险等级与产品等级不匹配提示
        mBasicInfo.InvestorConfirmBook = packet.getString(116);    //投资者确认书
        mBasicInfo.CACheckInfo = packet.getString(111);    //CA认证标识
        mBasicInfo.TipInfo = packet.getString(115);    //提示信息
        mBasicInfo.RiskMark = packet.getString(120);    //风险标识
        mBasicInfo.LetterContentOne = packet.getString(121);    //信函内容一
        mBasicInfo.LetterContentTwo = packet.getString(122);    //信函内容二
        // ElecSign is true only when field 123 is exactly "0", while SignElecFlag is true only
        // when field 129 is exactly "1".
        mBasicInfo.ElecSign = "0".equals(packet.getString(123));    //客户协助电子签名确认标志
        mBasicInfo.SignElecFlag = "1".equals(packet.getString(129));    //合同标志
        mBasicInfo.date = packet.getString(124);    //登陆时间
        mBasicInfo.LastLoginIP = packet.getString(57);    //上次登陆登录IP
        mBasicInfo.LastLoginMAC = packet.getString(58);    //上次登陆登录MAC
        mBasicInfo.ReserveInfo = packet.getString(126);    //安全牛信息域
        // The list is cleared first, so an empty FunctionList leaves it empty instead of keeping
        // the previous login's entries.
        gpFunctionList.clear();
        if (!TextUtils.isEmpty(mBasicInfo.FunctionList)) {
            L.e("mBasicInfo.loginType===" + mBasicInfo.FunctionList);
            // For example, "0x1A=0x01,0x02|0x2B=0x03" gives two entries: id 26 with bstypes {1,
            // 2}, and id 43 with bstypes {3}. Empty segments produced by "||" are skipped.
            String[] split = mBasicInfo.FunctionList.split("\\|");
            for (String s : split) {
                if (!TextUtils.isEmpty(s)) {
                    String[] split1 = s.split("=");
                    FunctionInfo functionInfo = new AccountInfo.FunctionInfo();
                    // The entry is added before its fields are filled, so it stays in the list
                    // even if parsing its types fails.
                    gpFunctionList.add(functionInfo);
                    functionInfo.hexFuncID = split1[0];
                    functionInfo.intFuncID = parseHexToInt(split1[0], "0x");
                    try {
                        // An entry without "=" makes split1[1] go out of range. The exception is
                        // caught and logged, bstypes stays null and the loop goes on with the next
                        // segment.
                        String[] split2 = split1[1].split(",");
                        functionInfo.bstypes = new int[split2.length];
                        for (int i = 0; i < split2.length; i++) {
                            functionInfo.bstypes[i] = parseHexToInt(split2[i], "0x");
                        }
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns the value parsed as base 16 after removing the prefix, so "0x1A" gives 26. It
     * returns 0 when the string lacks the prefix or the remaining digits do not parse.
     */
    private int parseHexToInt(String crypt, String tn_address) {
        try {
            if (crypt.toLowerCase().contains(tn_address)) {
                return Integer.parseInt(crypt.replace(tn_address, ""), 16);
            }
        } catch (NumberFormatException e) {
            L.e(e.getMessage());
        }
        return 0;
    }

    /**
     * 期权合约
     */
    public void SetQQHyHolderInfo(MDBFNew packet) {
        // For each record, every gdzhList entry whose market equals field 22 and whose account
        // equals field 190 gets its option contract account from field 2072. The list is not
        // cleared, so entries with no matching record keep their earlier value.
        int num = packet.getRecordCount();
        L.d("TAG", " ----- num = " + num);
        for (int i = 0; i < num; i++) {

            packet.moveToRecord(i);
            for (StockHolderInfo value : gdzhList) {
                if (value == null) {
                    continue;
                }
                if (value.jysc != packet.getInt(22)) {
                    continue;
                }
                if (value.gdzh.equals(packet.getString(190))) {
                    value.qqHyAcount = packet.getString(2072);
                }
            }
        }
    }

    public void SetStockHolderInfo(MDBF packet) {
        // Rebuilds the list from all records. mainflag is true only when field 118 equals 1, and
        // gdsc is never set here.
        gdzhList.clear();
        int num = packet.getRecordCount();
        L.d("TAG", " ----- num = " + num);
        for (int i = 0; i < num; i++) {
            packet.moveToRecord(i);
            StockHolderInfo info = new StockHolderInfo();
            info.gdzh = packet.getString(5);
            info.jysc = packet.getInt(7);
            info.hbdm = packet.getInt(6);
            int tag = packet.getInt(118);
            info.mainflag = (tag == 1);
            L.i("股东:", "" + info.gdzh);
            gdzhList.add(info);
        }
    }

    public String getAccount(int nID) {
        if (StockUtils.isbjsGp(nID)) {
            nID = StockUtils.getBjsTradeMarket();
        }
        // Returns "" when no entry has this market, otherwise the first matching entry's account.
        String gdzh = "";
        for (StockHolderInfo info : gdzhList) {
            if (nID == info.jysc) {
                gdzh = info.gdzh;
                break;
            }
        }
        return gdzh;
    }

    public String getMainAccount(int nID) {
        if (StockUtils.isbjsGp(nID)) {
            nID = StockUtils.getBjsTradeMarket();
        }
        if (nID == 43) {//ETF也是沪市的
            nID = 1;
        } else if (nID == 45) {
            nID = 2;//ETF也是深市的
        }
        String gdzh = "";
        // Counts this market's accounts first. With more than one, only an entry flagged mainflag
        // is returned, and "" if none is flagged. With exactly one, that entry is returned
        // regardless of its flag. For example, market 1 with accounts A (not main) and B (main)
        // returns B.
        int tempCount = 0;
        for (StockHolderInfo info : gdzhList) {
            if (nID == info.jysc) {
                tempCount++;
            }
        }
        for (StockHolderInfo info : gdzhList) {
            if (tempCount > 1) {
                if (nID == info.jysc && info.mainflag) {
                    gdzh = info.gdzh;
                    break;
                }
            } else {
                if (nID == info.jysc) {
                    gdzh = info.gdzh;
                    break;
                }
            }
        }
        return gdzh;
    }

    public String getQqHyAccount(int nID) {
        if (StockUtils.isbjsGp(nID)) {
            nID = StockUtils.getBjsTradeMarket();
        }
        // Returns "" when no entry matches the market. A matched entry that SetQQHyHolderInfo
        // never updated returns null.
        String qqHyAccount = "";
        for (StockHolderInfo info : gdzhList) {
            if (nID == info.jysc) {
                qqHyAccount = info.qqHyAcount;
                break;
            }
        }
        return qqHyAccount;
    }

    public StockHolderInfo getStockInfoFromGdzh(String gdzh, int nID) {
        // 18 is folded into 1 and 19 into 2, and any market StockUtils.isbjsGp accepts becomes 21,
        // before entries are compared. gdzh must be non-null, since equals is called on it.
        if (nID == 1 || nID == 18) {
            nID = 1;
        }
        if (nID == 2 || nID == 19) {
            nID = 2;
        }
        if (StockUtils.isbjsGp(nID)) {
            nID = 21;
        }
        for (StockHolderInfo info : gdzhList) {
            // -1 means any market, so the first entry with this account number is returned.
            // Otherwise both account and market must match, and null means no match.
            if (nID == -1) {
                if (gdzh.equals(info.gdzh)) {
                    return info;
                }
            } else {
                if (gdzh.equals(info.gdzh) && nID == info.jysc) {
                    return info;
                }
            }
        }
        return null;
    }

}
