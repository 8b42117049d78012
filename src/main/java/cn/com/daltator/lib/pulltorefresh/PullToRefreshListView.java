package cn.com.daltator.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.daltator.lib.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新、上拉加载的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new InternalListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return listView.getLastVisiblePosition() == adapter.getCount() - 1 && last != null
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	/**
	 * 空数据时显示的 View 直接交给 ListView 管理
	 */
	private static class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyView(View emptyView) {
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
