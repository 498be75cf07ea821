// Stand-in for the android-wheel widget (com.jq.wheelview), which no registry serves.
package com.jq.wheelview.adapters;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;
    private final String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String label) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        // A null format throws here, unlike android-wheel, which then shows the plain number.
        return String.format(format, minValue + index) + label;
    }
}
