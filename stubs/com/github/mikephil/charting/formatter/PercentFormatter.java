// Replacement for MPAndroidChart 2.x's PercentFormatter (the library is not served here).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

/** Writes a value with one decimal followed by " %", as the library does. */
public class PercentFormatter implements ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        return format.format(value) + " %";
    }
}
