package com.sellalia.main.activity;

/**
 * 修改/注销手机号
 */
public class ShowAssociationPhoneActivity extends PlainPageActivity {
}
