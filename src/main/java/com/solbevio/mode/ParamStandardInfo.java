/*
 * Mutable record pairing an int level with a name, a float value and a float code; callers can
 * read level and value back through getters.
 */
package com.solbevio.mode;

public class ParamStandardInfo {
    private int level;
    private String name;
    private float value;
    private float code;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setCode(float code) {
        this.code = code;
    }
}
