// Stand-in for the old MPAndroidChart library's DataSet (com.github.mikephil.charting), which no
// registry serves: one series; its type is the index of its colour in the ColorTemplate.
package com.github.mikephil.charting;

import java.util.List;

public class DataSet {

    private final List<Entry> yVals;
    private final int type;

    public DataSet(List<Entry> yVals, int type) {
        this.yVals = yVals;
        this.type = type;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public int getType() {
        return type;
    }
}
