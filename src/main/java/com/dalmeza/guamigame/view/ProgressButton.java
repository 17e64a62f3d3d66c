/*
 * Button that paints its download progress as a filled rectangle from the left edge, behind its
 * text. Progress is a percentage of the width, and the fill color can be changed per call.
 */
package com.dalmeza.guamigame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 以填充宽度显示下载进度的按钮
 */
public class ProgressButton extends Button {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        mPaint.setColor(Color.parseColor("#12cdb0"));
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    /**
     * The new color stays for this draw and all later ones.
     */
    public void setProgress(int progress, int color) {
        mPaint.setColor(color);
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn before super.onDraw so the text stays on top. Its width is width *
        // progress / 100, e.g. 300 px at 40 gives 120 px. Values are not clamped: above 100 the
        // fill covers the whole width, and below 0 nothing is drawn.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100, getHeight(), mPaint);
        super.onDraw(canvas);
    }
}
