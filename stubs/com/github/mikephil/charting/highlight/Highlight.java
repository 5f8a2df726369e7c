// Replacement for MPAndroidChart 2.x's Highlight (the library is not served here).
package com.github.mikephil.charting.highlight;

/** Marks one slice of a data set as selected. */
public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
