/*
 * Lays out code-built views in design units for a 1080 px short side. Sizes, margins, padding and
 * text size are scaled through DisplayUtils, while zero and negative values such as MATCH_PARENT
 * and WRAP_CONTENT pass through unchanged. The layoutType string picks RelativeLayout params with
 * an optional rule, or otherwise LinearLayout params with a weight. The shorter overloads fill in
 * defaults, and the text and button helpers set the text and size before calling the full
 * MachineView.
 */
package com.dalmeza.sdk.xml;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeza.sdk.viewbase.DisplayUtils;

/**
 * 代码布局工具：按1080设计尺寸换算宽高、边距和字号，生成父布局类型对应的LayoutParams
 */
public class MachineFactory {
	private final Activity mActivity;

	public MachineFactory(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Only positive sizes are scaled; 0, MATCH_PARENT (-1) and WRAP_CONTENT (-2) are kept as
	 * given.
	 */
	private int size(int designSize) {
		return designSize > 0 ? DisplayUtils.dealWihtSize(designSize, mActivity) : designSize;
	}

	public View MachineView(View view, int width, int height, String layoutType) {
		// No weight, no margins, and 100, which means no RelativeLayout rule.
		return MachineView(view, width, height, 0, layoutType, 0, 0, 0, 0, 100);
	}

	public View MachineView(View view, int width, int height, String layoutType, int margin, int padding) {
		// The same scaled padding on every side, and the same margin on all four sides.
		view.setPadding(size(padding), size(padding), size(padding), size(padding));
		return MachineView(view, width, height, 0, layoutType, margin, margin, margin, margin, 100);
	}

	/**
	 * rule：父布局为RelativeLayout时添加的规则，100表示不加
	 */
	public View MachineView(View view, int width, int height, float weight, String layoutType,
			int left, int top, int right, int bottom, int rule) {
		ViewGroup.MarginLayoutParams params;
		// Any layoutType other than exactly "RelativeLayout" yields LinearLayout params, and
		// weight is used only in that case.
		if ("RelativeLayout".equals(layoutType)) {
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(size(width), size(height));
			// 100 marks "no rule"; any other value, such as RelativeLayout.CENTER_IN_PARENT, is
			// added as a rule.
			if (rule != 100) {
				relativeParams.addRule(rule);
			}
			params = relativeParams;
		} else {
			params = new LinearLayout.LayoutParams(size(width), size(height), weight);
		}
		params.setMargins(size(left), size(top), size(right), size(bottom));
		view.setLayoutParams(params);
		return view;
	}

	public TextView MachineTextView(TextView textView, int width, int height, float weight, String text, int textSize,
			String layoutType, int left, int top, int right, int bottom) {
		textView.setText(text);
		// Text size is set in raw pixels after scaling, so it follows the screen size and ignores
		// the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size(textSize));
		MachineView(textView, width, height, weight, layoutType, left, top, right, bottom, 100);
		return textView;
	}

	public Button MachineButton(Button button, int width, int height, float weight, String text, int textSize,
			String layoutType, int left, int top, int right, int bottom) {
		// Button is a TextView, so the text helper applies to it directly.
		MachineTextView(button, width, height, weight, text, textSize, layoutType, left, top, right, bottom);
		return button;
	}
}
