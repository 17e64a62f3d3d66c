/*
 * TextView whose addOuterShadow sets a shadow layer behind the text with the given blur radius,
 * offset and color; zero offsets give an even glow around the text.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带外发光的文字
 */
public class ShineTextView extends TextView {
	public ShineTextView(Context context) {
		super(context);
	}

	public ShineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOuterShadow(float radius, float dx, float dy, int color) {
		setShadowLayer(radius, dx, dy, color);
	}
}
