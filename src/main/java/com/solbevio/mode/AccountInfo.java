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

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSina_blog() {
        return sina_blog;
    }

    public void setSina_blog(String sina_blog) {
        this.sina_blog = sina_blog;
    }

    public int getWeight_unit() {
        return weight_unit;
    }

    public void setWeight_unit(int weight_unit) {
        this.weight_unit = weight_unit;
    }

    public int getLength_unit() {
        return length_unit;
    }

    public void setLength_unit(int length_unit) {
        this.length_unit = length_unit;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
