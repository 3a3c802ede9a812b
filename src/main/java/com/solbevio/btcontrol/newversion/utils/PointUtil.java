/*
 * Holds one chart point: a numeric value, its position index, x-axis text, a display string, a
 * screen coordinate and a percent that defaults to 1. Ordering, equality and hashing use only the
 * value, so points at different positions with equal values compare equal and collapse in hash
 * sets. clone gives a shallow copy.
 */
package com.solbevio.btcontrol.newversion.utils;

import android.graphics.PointF;

public class PointUtil implements Comparable<PointUtil>, Cloneable {

    public static long DURATION = 800l;
    private String xText;
    private float value;
    private int positon;
    private PointF xy;
    private float percent = 1f;
    private String valueStr;

    public String getValueStr() {
        return valueStr;
    }

    public void setValueStr(String valueStr) {
        this.valueStr = valueStr;
    }

    public int getPositon() {
        return positon;
    }

    public void setPositon(int positon) {
        this.positon = positon;
    }

    public PointUtil(float value) {
        this.value = value;
    }

    public PointUtil(float value, int position) {
        this.value = value;
        this.positon = position;
    }

    public PointUtil(float value, int position, String xText) {
        this.value = value;
        this.positon = position;
        this.xText = xText;
    }

    public PointUtil(float value, int position, String xText, String valueStr) {
        this.value = value;
        this.positon = position;
        this.xText = xText;
        this.valueStr = valueStr;


    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getxText() {
        return xText;
    }

    public void setxText(String xText) {
        this.xText = xText;
    }

    public void setXY(PointF xy) {
        this.xy = xy;
    }

    public PointF getXY() {
        return this.xy;
    }

    public void setPercent(float p) {
        this.percent = p;
    }

    public float getPercent() {
        return this.percent;
    }




    @Override
    public int compareTo(PointUtil o) {
        // Ascending by value; equal values give 0, which agrees with equals.
        if (this.value == o.value) return 0;
        if (this.value >= o.value) return 1;
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        // Only value is compared; position, text and coordinate are ignored.
        if (!(obj instanceof PointUtil)) return false;
        PointUtil pt = (PointUtil) obj;
        return this.value == pt.value;
    }

    @Override
    public int hashCode() {
        // Matches equals: 0.0f and -0.0f are equal, so both hash as 0.0f.
        return Float.floatToIntBits(value == 0 ? 0f : value);
    }

    @Override
    public String toString() {
        return "PointUtil{" +
                "xy=" + xy +
                '}';
    }

    /**
     * Object.clone copies fields shallowly, so the clone and the original share one PointF, and
     * changing xy in place affects both. The catch cannot run because the class implements
     * Cloneable.
     */
    @Override
    public PointUtil clone()  {
        try {
            return (PointUtil) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
