/*
 * Mutable holder for one displayed item: ints bgId and imageId, a float value, its display text
 * and a unit string. setValue does not touch displayValue, so a caller that changes the number
 * must also set the text to keep the two matching.
 */
package com.solbevio.mode;

public class DetailDataItemInfo {
    private int bgId;
    private int imageId;
    private float value;
    private String displayValue;
    private String unit;

    public int getBgId() {
        return bgId;
    }

    public void setBgId(int bgId) {
        this.bgId = bgId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
