// Stand-in for Google Fit's com.google.android.gms.fitness.data.DataType: the kind of data a
// source records.
package com.google.android.gms.fitness.data;

public class DataType {
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended");
    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
