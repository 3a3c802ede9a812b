/*
 * Read-only product description with name, model, company, website and phone strings;
 * JsonProductInfo holds two of them, in its fields zh and en.
 */
package com.solbevio.mode;

public class ProductInfo {
    private String name;
    private String model;
    private String company;
    private String website;
    private String phone;

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getCompany() {
        return company;
    }

    public String getWebsite() {
        return website;
    }

    public String getPhone() {
        return phone;
    }
}
