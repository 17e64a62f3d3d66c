/*
 * Ring progress view. It draws a grey full circle, then a colored arc for the percentage, running
 * clockwise from twelve o'clock. The percentage appears in the centre with two hint lines below
 * it. Setters store the value and call postInvalidate, so they can be called from any thread.
 * Everything is drawn from the top-left corner using the shorter side, so in a non-square view the
 * ring sits at the left or the top.
 */
package com.dalmeza.guamigame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：环中显示百分比和两行提示文字
 */
public class CircleProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private String mTxtHint1 = "";
    private String mTxtHint2 = "";

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 130 becomes 100 and -5 becomes 0, so the arc never passes a full
        // turn.
        mProgress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public void setmTxtHint1(String txtHint1) {
        mTxtHint1 = txtHint1;
        postInvalidate();
    }

    public String getmTxtHint2() {
        return mTxtHint2;
    }

    public void setmTxtHint2(String txtHint2) {
        mTxtHint2 = txtHint2;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes scale from the shorter side: the stroke is a twelfth of it, and the oval is inset
        // by one stroke width. E.g. 240 px gives stroke 20 and oval 20..220.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        mOval.set(stroke, stroke, size - stroke, size - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.parseColor("#12cdb0"));
        // -90 degrees is the top, at 3.6 degrees per percent, so 25 sweeps 90 degrees.
        canvas.drawArc(mOval, -90, mProgress * 3.6f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(size / 6);
        // Text baselines sit at the centre, then size/6 and size/3.5 lower; at 240 px these are
        // 120, 160 and about 189.
        canvas.drawText(mProgress + "%", size / 2, size / 2, mPaint);
        mPaint.setTextSize(size / 10);
        canvas.drawText(mTxtHint1, size / 2, size / 2 + size / 6, mPaint);
        canvas.drawText(mTxtHint2, size / 2, size / 2 + size / 3.5f, mPaint);
    }
}
