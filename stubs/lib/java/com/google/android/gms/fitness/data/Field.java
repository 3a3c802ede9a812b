/*
 * A stand-in for com.google.android.gms.fitness.data.Field of play-services-fitness (not served
 * by the registries this build uses): a value of a data point.
 */
package com.google.android.gms.fitness.data;

public class Field {
    /** Body weight in kilograms. */
    public static final Field FIELD_WEIGHT = new Field();

    private Field() {
    }
}
