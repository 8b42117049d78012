/*
 * Pull-to-refresh container: a header inserted as child 0 is hidden by a negative topMargin, and
 * the content child at childIndex uses this view as its touch listener. onTouch acts only when
 * setIsAbleToPull finds the content at its top. Dragging down then moves the header by half the
 * finger distance, switching between the pull and release states, and lifting either starts a
 * refresh or hides the header. The listener gets onRefresh(true) on registration and
 * onRefresh(false) for each pull. The caller ends a refresh with finishRefreshing, which stores
 * the time under "updated_at" plus the id and hides the header.
 */
package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.utils.DateUtil;

/**
 * 下拉刷新控件：在内容（如ListView）顶部继续下拉时拉出头部，松开后回调刷新，
 * 刷新完成后调用finishRefreshing()收起头部并记录更新时间。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/** 下拉状态 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	/** 释放立即刷新状态 */
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	/** 正在刷新状态 */
	private static final int STATUS_REFRESHING = 2;
	/** 刷新完成或未刷新状态 */
	private static final int STATUS_REFRESH_FINISHED = 3;

	/**
	 * mId is appended to this prefix, so each screen keeps its own last update time.
	 */
	private static final String UPDATED_AT = "updated_at";
	private static final long ONE_MINUTE = 60 * 1000;

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private View header;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView description;
	private TextView updateAt;
	private MarginLayoutParams headerLayoutParams;
	/**
	 * Until setOnRefreshListener runs, times are stored under the id -1.
	 */
	private int mId = -1;
	/** 头部完全隐藏时的topMargin（负的头部高度） */
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * Both statuses start out equal, so hiding the header before any pull leaves its text
	 * untouched.
	 */
	private int lastStatus = currentStatus;
	/**
	 * Raw screen Y from which the pull distance is measured; it is reset when the content first
	 * reaches its top.
	 */
	private float yDown;
	private int touchSlop;
	private boolean loadOnce;
	private boolean ableToPull;
	/** 内容在本控件中的位置（头部占0） */
	private int childIndex = 1;
	private View content;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		// Putting the header at index 0 is why the content defaults to index 1.
		addView(header, 0);
	}

	/**
	 * 第一次布局时隐藏头部，并给内容加上触摸监听
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header's height is known only after layout, so this setup runs a single time, on the
		// first changed layout.
		if (changed && !loadOnce) {
			// For example, a header 60 px tall gives a hideHeaderHeight of -60, which moves it
			// fully above the view.
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			loadOnce = true;
			attachContent();
		}
	}

	/**
	 * 指定可下拉的内容在本控件中的位置（头部为0）
	 */
	public void setChildAt(int index) {
		childIndex = index;
		// Before the first layout, attaching is left to onLayout, where the children from XML
		// already exist.
		if (loadOnce) {
			attachContent();
		}
	}

	private void attachContent() {
		content = getChildAt(childIndex);
		if (content != null) {
			content.setOnTouchListener(this);
		}
	}

	/**
	 * 注册刷新监听，id用来区分不同界面的上次更新时间。注册后立即以firstLoad=true加载一次。
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		// The first load starts synchronously inside this call, so the listener must be ready to
		// run when it is registered.
		listener.onRefresh(true);
	}

	/**
	 * 刷新结束：记录更新时间并收起头部
	 */
	public void finishRefreshing() {
		// commit writes synchronously, so refreshUpdatedAtValue reads the new time straight away.
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		hideHeader();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setIsAbleToPull(event);
		if (!ableToPull) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, with a -60 header, 100 px of finger travel sets the topMargin to 50 -
			// 60 = -10. The status checks the margin before it is updated, so the switch to
			// release lags one move event.
			int distance = (int) (event.getRawY() - yDown);
			// 向上滑或距离太小时交给内容自己处理
			if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
				return false;
			}
			// Returning false for small downward moves lets the content still receive taps and
			// small scrolls.
			if (distance < touchSlop) {
				return false;
			}
			// While a refresh is running, moves leave the header at 0 and, through the final
			// check, are passed on to the content.
			if (currentStatus != STATUS_REFRESHING) {
				if (headerLayoutParams.topMargin > 0) {
					currentStatus = STATUS_RELEASE_TO_REFRESH;
				} else {
					currentStatus = STATUS_PULL_TO_REFRESH;
				}
				// 头部移动距离为手指移动距离的一半
				headerLayoutParams.topMargin = (distance / 2) + hideHeaderHeight;
				header.setLayoutParams(headerLayoutParams);
			}
			break;
		case MotionEvent.ACTION_UP:
		// Any action other than down or move, such as cancel, ends the pull in the same way as
		// lifting the finger.
		default:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				startRefreshing();
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				hideHeader();
			}
			break;
		}
		// Events are consumed only while pulling, which keeps the content from scrolling or
		// clicking during the drag.
		if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
			updateHeaderView();
			// 下拉时不让内容显示按下或获得焦点
			v.setPressed(false);
			v.setFocusable(false);
			v.setFocusableInTouchMode(false);
			return true;
		}
		return false;
	}

	/**
	 * 内容滚动到最顶部（或列表为空）时才允许下拉
	 */
	private void setIsAbleToPull(MotionEvent event) {
		if (headerLayoutParams == null || content == null) {
			ableToPull = false;
			return;
		}
		boolean atTop;
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			View firstChild = list.getChildAt(0);
			// An empty list counts as being at the top, and so does a list whose first item is
			// visible with its top at 0.
			atTop = firstChild == null
					|| (list.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0);
		} else {
			atTop = content.getScrollY() == 0;
		}
		if (atTop) {
			if (!ableToPull) {
				// Resetting yDown here measures the pull from the point where the top was reached,
				// not from the original touch down.
				yDown = event.getRawY();
			}
			ableToPull = true;
		} else {
			// When the content scrolls away from its top, a partly pulled header snaps back to
			// hidden.
			if (headerLayoutParams.topMargin != hideHeaderHeight) {
				headerLayoutParams.topMargin = hideHeaderHeight;
				header.setLayoutParams(headerLayoutParams);
			}
			ableToPull = false;
		}
	}

	private void startRefreshing() {
		currentStatus = STATUS_REFRESHING;
		// A topMargin of 0 shows the whole header while the refresh runs.
		headerLayoutParams.topMargin = 0;
		header.setLayoutParams(headerLayoutParams);
		updateHeaderView();
		if (mListener != null) {
			mListener.onRefresh(false);
		}
	}

	private void hideHeader() {
		currentStatus = STATUS_REFRESH_FINISHED;
		// This guard is needed because finishRefreshing can arrive from the first load before the
		// first layout has set headerLayoutParams.
		if (headerLayoutParams != null) {
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
		}
		updateHeaderView();
	}

	/**
	 * 按当前状态更新头部的文字、箭头和进度条
	 */
	private void updateHeaderView() {
		// The header is redrawn only on a status change, so repeated move events in one state do
		// no work; the finished state only refreshes the time text.
		if (lastStatus != currentStatus) {
			if (currentStatus == STATUS_PULL_TO_REFRESH) {
				description.setText(getResources().getString(R.string.pull_to_refresh));
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(0);
				progressBar.setVisibility(View.GONE);
			} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				description.setText(getResources().getString(R.string.release_to_refresh));
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(180);
				progressBar.setVisibility(View.GONE);
			} else if (currentStatus == STATUS_REFRESHING) {
				description.setText(getResources().getString(R.string.refreshing));
				arrow.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
			refreshUpdatedAtValue();
			lastStatus = currentStatus;
		}
	}

	private void refreshUpdatedAtValue() {
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		String text;
		// The default of -1 means no time has been stored yet for this id.
		if (lastUpdateTime == -1) {
			text = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			text = getResources().getString(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			text = getResources().getString(R.string.updated_just_now);
		} else {
			// Anything a minute old or older shows the stored time as MM-dd HH:mm inside the
			// updated_at string.
			text = String.format(getResources().getString(R.string.updated_at),
					DateUtil.getTime(lastUpdateTime, "MM-dd HH:mm"));
		}
		updateAt.setText(text);
	}

	/**
	 * 下拉刷新的回调
	 */
	public interface PullToRefreshListener {
		/**
		 * @param firstLoad true为注册监听后的首次加载，false为用户下拉刷新
		 */
		void onRefresh(boolean firstLoad);
	}
}
