package cn.com.daltator.lib.pulltorefresh.internal;

import android.view.View;

/**
 * Interface that allows PullToRefreshBase to hook into setEmptyView()
 * so that it can correctly set the Empty View.
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * The setEmptyView method that is to be replaced by the PullToRefreshBase
	 * 
	 * @param newEmptyView - The new Empty View
	 */
	public void setEmptyView(View newEmptyView);

	/**
	 * Sets the Empty View directly on the underlying view
	 * 
	 * @param newEmptyView - The new Empty View
	 */
	public void setEmptyViewInternal(View newEmptyView);

}
