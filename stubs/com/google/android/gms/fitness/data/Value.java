// Stand-in for Google Fit's com.google.android.gms.fitness.data.Value: the value of one field.
package com.google.android.gms.fitness.data;

public class Value {
    private float value;

    public void setFloat(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
