/*
 * Carries the fields of an account information update, from contact details and education to
 * investor and integrity data, with the trading password.
 */
package com.sellalia.common.bean;

/**
 * Account base information to update.
 */
public class UpdateAccountInfo {
    public String faccount;
    public String tradePwd;
    public String mobile;
    public String email;
    public String address;
    public String zip;
    public String edu;
    public String vocation;
    public String duty;
    public String investor;
    public String beneficiary;
    public String honestyType;
    public String honestyScore;
    public String commonCode;
}
