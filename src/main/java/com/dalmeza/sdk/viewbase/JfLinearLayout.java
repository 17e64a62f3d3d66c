/*
 * Plain LinearLayout subclass that adds only the two standard constructors, for building in code
 * or inflating from XML.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class JfLinearLayout extends LinearLayout {
	public JfLinearLayout(Context context) {
		super(context);
	}

	public JfLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
