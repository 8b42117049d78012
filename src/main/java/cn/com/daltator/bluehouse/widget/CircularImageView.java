/*
 * ImageView subclass with only the XML inflation constructor; it draws exactly as a plain
 * ImageView.
 */
package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像（adapter.ViewHolder 的字段类型；没有界面用到它）
 */
public class CircularImageView extends ImageView {

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
