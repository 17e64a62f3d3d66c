/*
 * Plain Button subclass that adds only the two standard constructors, for building in code or
 * inflating from XML.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class JfButton extends Button {
	public JfButton(Context context) {
		super(context);
	}

	public JfButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
