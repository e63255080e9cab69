/*
 * Holds the keyboard types a KeyBoardDialogUtils dialog can be set to.
 */
package com.sellalia.widgetmodle.safekeyboard;

/**
 * 安全键盘的键盘.
 */
public class KhKeyboardView {

    public enum KeyboardType {
        KEYBOARD_NUMBER
    }
}
