/*
 * A stand-in for com.google.android.gms.fitness.data.DataSource of play-services-fitness (not
 * served by the registries this build uses): where data points come from; only its data type is
 * kept, since nothing here reads the rest.
 */
package com.google.android.gms.fitness.data;

import android.content.Context;

public class DataSource {
    public static final int TYPE_RAW = 0;

    private DataType dataType;

    public DataType getDataType() {
        return dataType;
    }

    public static class Builder {
        private final DataSource source = new DataSource();

        public Builder setAppPackageName(Context context) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            source.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        public DataSource build() {
            return source;
        }
    }
}
