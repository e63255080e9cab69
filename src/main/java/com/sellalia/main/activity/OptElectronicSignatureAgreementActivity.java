package com.sellalia.main.activity;

/**
 * 电子签名约定书, of the options ("is_stock" false) or the stock account: a titled page (part of
 * the larger program; the first commit holds neither its text nor its request).
 */
public class OptElectronicSignatureAgreementActivity extends PlainPageActivity {
}
