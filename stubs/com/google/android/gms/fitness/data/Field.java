// Stand-in for Google Fit's com.google.android.gms.fitness.data.Field: one field of a data point.
package com.google.android.gms.fitness.data;

public class Field {
    public static final Field FIELD_CALORIES = new Field("calories");
    private final String name;

    private Field(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
