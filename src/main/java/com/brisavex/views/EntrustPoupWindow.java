package com.brisavex.views;

/**
 * 委托方式: the order kinds a position offers (0 快捷平仓, 1 快捷反手); the positions list reports
 * the one chosen through OnEntrustListener.
 */
public class EntrustPoupWindow {

    public interface OnEntrustListener {
        void onEntrust(int type);
    }
}
