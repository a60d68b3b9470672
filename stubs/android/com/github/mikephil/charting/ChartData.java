// Stand-in for the old MPAndroidChart library's ChartData (com.github.mikephil.charting), which
// no registry serves: the x labels and the series of a chart.
package com.github.mikephil.charting;

import java.util.List;

public class ChartData {

    private final List<String> xVals;
    private final List<DataSet> dataSets;

    public ChartData(List<String> xVals, List<DataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }
}
