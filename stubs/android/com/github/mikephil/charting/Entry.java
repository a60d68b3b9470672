// Stand-in for the old MPAndroidChart library's Entry (com.github.mikephil.charting), which no
// registry serves: one value at one x index.
package com.github.mikephil.charting;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
