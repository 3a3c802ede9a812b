/*
 * A stand-in for com.google.android.gms.fitness.data.Field of play-services-fitness (served by no
 * Maven registry): a named value of a data point.
 */
package com.google.android.gms.fitness.data;

public class Field {
    /** Body weight in kilograms. */
    public static final Field FIELD_WEIGHT = new Field("weight");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
