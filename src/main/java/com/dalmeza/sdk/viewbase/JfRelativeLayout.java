/*
 * Plain RelativeLayout subclass that adds only the two standard constructors, for building in code
 * or inflating from XML.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class JfRelativeLayout extends RelativeLayout {
	public JfRelativeLayout(Context context) {
		super(context);
	}

	public JfRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
