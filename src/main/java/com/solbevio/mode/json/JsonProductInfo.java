/*
 * Holds a company_id, two ProductInfo entries named zh and en, and a logo_path string. Either
 * ProductInfo stays null when it is not filled, so a caller picking one must null-check it.
 */
package com.solbevio.mode.json;

import com.solbevio.mode.ProductInfo;
import java.lang.reflect.Type;

public class JsonProductInfo {
    private int company_id;
    private ProductInfo zh;
    private ProductInfo en;
    private String logo_path;

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public ProductInfo getZh() {
        return zh;
    }

    public ProductInfo getEn() {
        return en;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public static Type getType() {
        return JsonProductInfo.class;
    }
}
