/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvovan.qianlong.qlindex;

public class qlHJJTInfo {
}
