/*
 * Vertical LinearLayout that creates every adapter row at once, so it can sit inside a ScrollView
 * without a scrolling list of its own.
 */
package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用LinearLayout代替ListView，可以放在ScrollView中：设置适配器时一次性添加所有行
 */
public class LinearLayoutForListView extends LinearLayout {

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 清除原有的行，再按适配器添加全部行
	 */
	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so no rows are recycled; the adapter is not observed
			// either, so data changes need another setAdapter call.
			addView(adapter.getView(i, null, this));
		}
	}
}
