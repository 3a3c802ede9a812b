/*
 * A stand-in for com.google.android.gms.fitness.data.DataType of play-services-fitness (not
 * served by the registries this build uses): a type with its fields and the scope that reads or
 * writes it.
 */
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public class DataType {
    public static final DataType TYPE_WEIGHT = new DataType("body", Field.FIELD_WEIGHT);

    private final String category;
    private final List<Field> fields;

    private DataType(String category, Field... fields) {
        this.category = category;
        this.fields = Arrays.asList(fields);
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The name of the sign-in scope that allows reading or writing this type. */
    public String getScope(boolean write) {
        return "fitness." + category + (write ? ".write" : ".read");
    }
}
