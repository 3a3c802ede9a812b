/*
 * Holds one account's id, email, phone, qq, sina_blog, int weight_unit and length_unit values, and
 * password. Only id and password have setters. The other fields can be filled only by
 * reflection-based mapping such as Gson's, which uses the field names as JSON keys.
 */
package com.solbevio.mode;

public class AccountInfo {
    private int id;
    private String email;
    private String phone;
    private String qq;
    private String sina_blog;
    private int weight_unit;
    private int length_unit;
    private String password;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getSina_blog() {
        return sina_blog;
    }

    public int getWeight_unit() {
        return weight_unit;
    }

    public int getLength_unit() {
        return length_unit;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
