/*
 * Stand-in for the com.rana.rangeseekbar widget, which no registry here serves: a track with two
 * thumbs over 0..max value. A touch moves the thumb nearer to it and tells the listener the range.
 */
package com.rana.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekbar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeChangeListener mListener;
    private int mMaxValue = 100;
    private double mMin = 0;
    private double mMax = 100;
    private boolean mMovingMin;

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        mMin = 0;
        mMax = maxValue;
        invalidate();
    }

    public void setOnRangeListener(OnRangeChangeListener listener) {
        mListener = listener;
    }

    private float toX(double value) {
        float radius = getHeight() / 2f;
        return radius + (float) (value / mMaxValue) * (getWidth() - 2 * radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        mPaint.setStrokeWidth(y / 2);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(mMaxValue), y, mPaint);
        mPaint.setColor(Color.rgb(25, 118, 210));
        canvas.drawLine(toX(mMin), y, toX(mMax), y, mPaint);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(toX(mMin), y, y, mPaint);
        canvas.drawCircle(toX(mMax), y, y, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = getHeight() / 2f;
        double value = (event.getX() - radius) / (getWidth() - 2 * radius) * mMaxValue;
        value = Math.max(0, Math.min(mMaxValue, value));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            mMovingMin = Math.abs(value - mMin) < Math.abs(value - mMax) || (mMin == mMax && value < mMin);
        if (mMovingMin)
            mMin = Math.min(value, mMax);
        else
            mMax = Math.max(value, mMin);
        invalidate();
        if (mListener != null)
            mListener.setRangeChangeListener(this, mMin, mMax);
        return true;
    }
}
