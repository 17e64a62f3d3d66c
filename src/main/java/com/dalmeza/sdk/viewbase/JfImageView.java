/*
 * Plain ImageView subclass that adds only the two standard constructors, for building in code or
 * inflating from XML.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class JfImageView extends ImageView {
	public JfImageView(Context context) {
		super(context);
	}

	public JfImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
