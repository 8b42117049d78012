/*
 * FragmentTabHost subclass that adds only the constructor used for XML inflation; all behaviour is
 * inherited.
 */
package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 首页底部标签栏，每个标签对应一个Fragment（布局中id为android.R.id.tabhost）
 */
public class BmFragmentTabHost extends FragmentTabHost {

	public BmFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
