package com.sellalia.common.bean;

/**
 * 用户信息: who a login is for.
 */
public class UserInfo {
    public String password;
}
