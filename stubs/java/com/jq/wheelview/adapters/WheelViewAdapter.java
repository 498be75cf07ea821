// Stand-in for the android-wheel widget (com.jq.wheelview), which no registry serves.
package com.jq.wheelview.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
