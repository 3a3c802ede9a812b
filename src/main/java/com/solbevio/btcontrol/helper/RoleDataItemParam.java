/*
 * Plain mutable holder for one metric cell, with one getter and setter per field and no checks,
 * defaults or derived values, so whatever a caller stores is exactly what a reader gets back.
 * Beside the already chosen icon, name, value and badge fields, it keeps a reference to the whole
 * RoleDataInfo record the cell came from.
 */
package com.solbevio.btcontrol.helper;

import com.solbevio.mode.RoleDataInfo;

/**
 * One metric cell of an expanded history row. The value is a number or the "no data" text; a
 * standard name or colour of 0 means no badge.
 */
public class RoleDataItemParam {
    private RoleDataInfo dataInfo;
    private int icon;
    private String name;
    /**
     * Typed Object so that a number and the "no data" text fit one field; a reader must test the
     * type before formatting it.
     */
    private Object value;
    private int standardName;
    private int standardColor;
    private int standardLever;
    /**
     * Stored as given; nothing here ties it to the cell's index in its list.
     */
    private int position;

    public RoleDataInfo getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(RoleDataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getStandardName() {
        return standardName;
    }

    public void setStandardName(int standardName) {
        this.standardName = standardName;
    }

    public int getStandardColor() {
        return standardColor;
    }

    public void setStandardColor(int standardColor) {
        this.standardColor = standardColor;
    }

    public int getStandardLever() {
        return standardLever;
    }

    public void setStandardLever(int standardLever) {
        this.standardLever = standardLever;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
