/*
 * Stand-in for the com.rana.rangeseekbar widget's listener, which no registry here serves.
 */
package com.rana.rangeseekbar;

import android.view.View;

public interface OnRangeChangeListener {
    void setRangeChangeListener(View view, double minPosition, double maxPosition);
}
