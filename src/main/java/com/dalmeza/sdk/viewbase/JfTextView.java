/*
 * Plain TextView subclass that adds only the two standard constructors, for building in code or
 * inflating from XML.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class JfTextView extends TextView {
	public JfTextView(Context context) {
		super(context);
	}

	public JfTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
