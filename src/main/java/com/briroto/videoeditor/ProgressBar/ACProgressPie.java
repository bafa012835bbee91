/*
 * A dialog whose only content is a custom view 120 dp square on a translucent black background.
 * The view draws a ring and, inside it, a wedge sweeping clockwise from the top by mPercentage of
 * a full turn. setPiePercentage stores the share and invalidates the view so onDraw runs again.
 * The two colours come from the Builder and do not change after build.
 */
package com.briroto.videoeditor.ProgressBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that draws a ring and a pie filled to the share set by setPiePercentage.
 */
public class ACProgressPie extends Dialog {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRingColor;
    private final int mPieColor;
    private float mPercentage;
    private final View mView;

    private ACProgressPie(Builder builder) {
        super(builder.mContext);
        mRingColor = builder.mRingColor;
        mPieColor = builder.mPieColor;
        mView = new View(builder.mContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Radius is 40% of the shorter side. A 300×300 view gives radius 120, a stroke of
                // 12 and, after the 0.8 scale, a pie radius of 96.
                float radius = Math.min(getWidth(), getHeight()) * 0.4f;
                float x = getWidth() / 2f, y = getHeight() / 2f;
                mPaint.setColor(mRingColor);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(radius / 10);
                canvas.drawCircle(x, y, radius, mPaint);
                mPaint.setColor(mPieColor);
                mPaint.setStyle(Paint.Style.FILL);
                radius *= 0.8f;
                // The arc starts at -90°, the top. A share of 0.25 sweeps 90°, and useCenter true
                // closes it into a wedge.
                canvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius), -90, 360 * mPercentage, true, mPaint);
            }
        };
        mView.setBackgroundColor(0xCC000000);
        // 120 dp in pixels: at density 2 this is 240 px.
        int size = (int) (120 * builder.mContext.getResources().getDisplayMetrics().density);
        // A window feature must be requested before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mView, new ViewGroup.LayoutParams(size, size));
    }

    /** fPercentage is the filled share, from 0 to 1. */
    public void setPiePercentage(float fPercentage) {
        mPercentage = fPercentage;
        mView.invalidate();
    }

    public static class Builder {
        private final Context mContext;
        /**
         * A colour left unset stays 0, which is fully transparent.
         */
        private int mRingColor;
        private int mPieColor;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder ringColor(int color) {
            mRingColor = color;
            return this;
        }

        public Builder pieColor(int color) {
            mPieColor = color;
            return this;
        }

        /** Only 201 is used, where the caller sets the share with setPiePercentage. */
        public Builder updateType(int type) {
            return this;
        }

        public ACProgressPie build() {
            return new ACProgressPie(this);
        }
    }
}
