/*
 * Adds nothing to LineChart. Its three constructors match the ones Android calls when the view is
 * built in code or inflated from a layout, with or without a style.
 */
package com.pelmevio.facturagorila.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.LineChart;

/**
 * The dashboard's line chart (pieChart in fragment_main).
 */
public class CustomLineChart extends LineChart {

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
