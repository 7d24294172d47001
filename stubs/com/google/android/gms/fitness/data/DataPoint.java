// Stand-in for Google Fit's com.google.android.gms.fitness.data.DataPoint: one reading over a
// time interval, with a value per field.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
    private long timestampMillis;
    private long startMillis;
    private long endMillis;
    private final Map<Field, Value> values = new HashMap<>();

    DataPoint() {
    }

    public DataPoint setTimestamp(long time, TimeUnit unit) {
        timestampMillis = unit.toMillis(time);
        return this;
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startMillis = unit.toMillis(start);
        endMillis = unit.toMillis(end);
        return this;
    }

    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            value = new Value();
            values.put(field, value);
        }
        return value;
    }

    @Override
    public String toString() {
        return "DataPoint{" + timestampMillis + ", " + startMillis + "-" + endMillis + ", " + values + "}";
    }
}
