package com.sellalia.common.bean;

/**
 * An SMS code check.
 */
public class AuthCodeInfo {
    public String phone;
    public String authCode;
    public String authCodeID;
}
