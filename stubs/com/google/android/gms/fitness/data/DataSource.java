// Stand-in for Google Fit's com.google.android.gms.fitness.data.DataSource: where a data set comes from.
package com.google.android.gms.fitness.data;

public class DataSource {
    private final String appPackageName;
    private final DataType dataType;
    private final String streamName;
    private final int type;

    private DataSource(Builder builder) {
        appPackageName = builder.appPackageName;
        dataType = builder.dataType;
        streamName = builder.streamName;
        type = builder.type;
    }

    @Override
    public String toString() {
        return "DataSource{" + appPackageName + ", " + dataType + ", " + streamName + ", " + type + "}";
    }

    public static class Builder {
        private String appPackageName;
        private DataType dataType;
        private String streamName;
        private int type;

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * No checks here; Google Fit's builder throws IllegalStateException when the data type or
         * source type was not set.
         */
        public DataSource build() {
            return new DataSource(this);
        }
    }
}
