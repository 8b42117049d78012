/*
 * A CheckBox that, on two device models matched exactly by Build.MODEL, sets a left padding of
 * dimen_30 when it has non-blank text at construction.
 */
package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import cn.com.daltator.bluehouse.R;

import org.apache.commons.lang3.StringUtils;

public class EnhanceCheckBox extends CheckBox{
	public EnhanceCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EnhanceCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EnhanceCheckBox(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// The text is checked once in the constructor. Text set later does not trigger the
		// padding, and the Context-only constructor starts with empty text. The new padding also
		// sets top, right and bottom to 0.
		if(("MI 2S".equals(Build.MODEL) || "Lenovo P770".equals(Build.MODEL))
				&& StringUtils.isNotBlank(this.getText().toString())){
			this.setPadding(this.getResources().getDimensionPixelOffset(R.dimen.dimen_30), 0, 0, 0);
		}
	}
}
