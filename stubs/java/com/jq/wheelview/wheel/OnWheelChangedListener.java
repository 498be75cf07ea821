// Stand-in for the android-wheel widget (com.jq.wheelview), which no registry serves.
package com.jq.wheelview.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
