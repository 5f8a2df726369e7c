// Replacement for MPAndroidChart 2.x's Entry (the library is not served here): one value of a data set.
package com.github.mikephil.charting.data;

/** A value and the index of its x label (2.x API). */
public class Entry {

    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
