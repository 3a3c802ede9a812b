/*
 * A stand-in for com.google.android.gms.fitness.data.DataSet of play-services-fitness (not served
 * by the registries this build uses): the data points of one source.
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> points = new ArrayList<DataPoint>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataSource);
    }

    public void add(DataPoint point) {
        points.add(point);
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}
