package com.sellalia.common.bean;

/**
 * A password change: pwdType 1 trade, 2 fund, 4 PIN.
 */
public class ModfiyPwdBean extends BaseBean {
    public String pwd;
    public String newPwd;
    public int pwdType;
}
