/*
 * A stand-in for com.google.android.gms.fitness.data.DataPoint of play-services-fitness (not
 * served by the registries this build uses): one reading over a time interval, with a value per
 * field of its data type.
 */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final Map<Field, Value> values = new HashMap<Field, Value>();
    private long startNanos;
    private long endNanos;

    DataPoint(DataSource dataSource) {
        for (Field field : dataSource.getDataType().getFields()) {
            values.put(field, new Value());
        }
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        startNanos = timeUnit.toNanos(startTime);
        endNanos = timeUnit.toNanos(endTime);
        return this;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public Value getValue(Field field) {
        return values.get(field);
    }

    public static class Value {
        private float value;

        public void setFloat(float value) {
            this.value = value;
        }

        public float asFloat() {
            return value;
        }
    }
}
