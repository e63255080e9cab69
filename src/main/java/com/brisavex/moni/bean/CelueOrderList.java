package com.brisavex.moni.bean;

/**
 * One leg's order of a strategy (策略) order: the contract's name, buy or sell ("买入"/"卖出"),
 * price, quantity and whether it is fill-or-kill (1).
 */
public class CelueOrderList {
    private String name;
    private String buySell;
    private String price;
    private String quantity;
    private int fok;

    public CelueOrderList(String name, String buySell, String price, String quantity) {
        this.name = name;
        this.buySell = buySell;
        this.price = price;
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public String getBuySell() {
        return buySell;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public int getFok() {
        return fok;
    }

    public void setFok(int fok) {
        this.fok = fok;
    }
}
