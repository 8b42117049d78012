/*
 * Static view helpers. One sets a ListView's height to the sum of its measured rows, dividers and
 * padding, so the list can sit inside a scrolling parent and show every row. The other asks the
 * input method service to hide the soft keyboard for the window the given view is in. Neither
 * keeps any state.
 */
package cn.com.daltator.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 界面相关的静态方法。The app's ViewUtil extends it.
 */
public class LibViewUtil {

	/**
	 * 把 ListView 的高度设为全部子项高度之和（加分隔线），用于 ScrollView 中嵌套 ListView。
	 * 没有 adapter 时不做任何事。
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// 已经有宽度时按实际宽度测量，这样多行文字的高度才准确
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		// Before the first layout pass getWidth() is 0, so rows are measured with an unbounded
		// width instead. For example, a list 400px wide with 16px padding on each side measures
		// its rows at most 368px wide.
		int widthSpec = width > 0
				? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// An unspecified height lets each row report its full natural height, with no
			// clipping.
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. Three 50px rows with a 2px divider and no padding give
		// 150 + 2 × 2 = 154px. An empty adapter leaves only the top and bottom padding.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideIM(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is found through the view's window token, so this acts on whatever window
		// the view is attached to.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
