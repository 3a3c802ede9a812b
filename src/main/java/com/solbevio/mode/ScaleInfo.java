/*
 * Ties a scale's mac, product_id and type_id to an account_id; last_time can be set but has no
 * getter.
 */
package com.solbevio.mode;

public class ScaleInfo {
    /**
     * Starts as "0", so getMac returns "0" rather than null until setMac is called; setMac(null)
     * still stores null.
     */
    private String mac = "0";
    private int product_id;
    private int type_id;
    private int account_id;
    private String last_time;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }
}
