/*
 * Carries one order from the game as plain mutable fields, each written through its setter. Only
 * the order id, product name and id, amount and total charge can be read back, and toString prints
 * every field, including those without getters.
 */
package com.evdelix.core.common.bean;

/**
 * One order as the game hands it to the SDK; total_charge is in cents.
 */
public class PayInfo {
    private String order_id;
    private String role_uid;
    private String role_name;
    private String role_level;
    private String server_id;
    private String server_name;
    private String product_name;
    private String product_id;
    /**
     * Has no getter, so outside this class its value shows only in toString.
     */
    private String pay_info;
    /**
     * Defaults to 0 when the game never sets it, as total_charge does.
     */
    private int product_amount;
    /**
     * As an int of cents it holds at most 2147483647, which is 21474836.47 in whole currency
     * units.
     */
    private int total_charge;
    private String notify_url;
    private String extra_data;

    public String getOrder_id() {
        return order_id;
    }

    /**
     * Stores the reference as given, with no check for null or empty ids.
     */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setRole_uid(String role_uid) {
        this.role_uid = role_uid;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setPay_info(String pay_info) {
        this.pay_info = pay_info;
    }

    public int getProduct_amount() {
        return product_amount;
    }

    public void setProduct_amount(int product_amount) {
        this.product_amount = product_amount;
    }

    public int getTotal_charge() {
        return total_charge;
    }

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setExtra_data(String extra_data) {
        this.extra_data = extra_data;
    }

    @Override
    public String toString() {
        // Unset String fields print as null and unset int fields as 0, so a fresh PayInfo starts
        // with order_id=null and ends with extra_data=null}.
        return "PayInfo{order_id=" + order_id
                + ", role_uid=" + role_uid
                + ", role_name=" + role_name
                + ", role_level=" + role_level
                + ", server_id=" + server_id
                + ", server_name=" + server_name
                + ", product_name=" + product_name
                + ", product_id=" + product_id
                + ", pay_info=" + pay_info
                + ", product_amount=" + product_amount
                + ", total_charge=" + total_charge
                + ", notify_url=" + notify_url
                + ", extra_data=" + extra_data + "}";
    }
}
