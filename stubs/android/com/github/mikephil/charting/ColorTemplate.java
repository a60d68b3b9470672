// Stand-in for the old MPAndroidChart library's ColorTemplate (com.github.mikephil.charting),
// which no registry serves: colour i is the colour of the data sets of type i.
package com.github.mikephil.charting;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ColorTemplate {

    private final List<Integer> colors = new ArrayList<Integer>();

    /**
     * Resolves the colour resources and adds them in order.
     */
    public void addColorsForDataSets(int[] colorResIds, Context context) {
        for (int id : colorResIds) {
            colors.add(context.getResources().getColor(id));
        }
    }

    public int getColor(int dataSetType) {
        return colors.get(dataSetType);
    }
}
