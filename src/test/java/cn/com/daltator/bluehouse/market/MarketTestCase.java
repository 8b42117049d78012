/*
 * Shared steps for the market tests: openMarket builds the main activity and opens the market tab,
 * and the other helpers read views or feed input into what it produced. openMarket sets main and
 * market, which recommends and openGrid rely on, so it must run before them. Starting an activity
 * only records its intent, so chooseCategory and openGrid take each recorded intent in turn, build
 * the activity, and hand its result back by hand. clearStatics resets static client state before
 * each test.
 */
package cn.com.daltator.bluehouse.market;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.MallTestCase;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.utils.PushUtil;
import cn.com.daltator.bluehouse.widget.LinearLayoutForListView;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshBase;

/**
 * 集市测试的共用步骤：从 App 的主界面点开集市标签，经分类框打开商品列表等
 */
public abstract class MarketTestCase extends MallTestCase {

	/**
	 * Set by openMarket and null until it has run.
	 */
	protected MainTabActivity main;
	/** 集市标签页的视图 */
	protected View market;

	@Before
	public void clearStatics() {
		// Without this reset, categories cached by an earlier test would already be non-null, and
		// openMarket's wait could pass before this test's own load.
		ClientStateManager.setCategorys(null);
		PushUtil.clear();
	}

	/** 启动 App，点开集市标签；wait 为真时等推荐商品和分类都到了 */
	protected void openMarket(boolean wait) {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		// Idling the main looper runs the posted tab switch, so the fragment and its view exist
		// before the lookup below.
		shadowOf(Looper.getMainLooper()).idle();
		// The market fragment is found by a tag equal to the moon_market string resource.
		market = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.moon_market)).getView();
		if (wait) {
			waitUntil(() -> recommends().getChildCount() > 0 && ClientStateManager.getCategorys() != null);
		}
	}

	protected LinearLayoutForListView recommends() {
		return (LinearLayoutForListView) market.findViewById(R.id.act__mylinearlayout);
	}

	/** 在 from 刚打开的分类框里点第 position 个分类，把结果交回 from */
	protected static MarketTopRightDialog chooseCategory(Activity from, int position) {
		// Takes the next recorded started-for-result intent, so the caller must have just clicked
		// the options view, with nothing else started since.
		Intent menu = shadowOf(from).getNextStartedActivityForResult().intent;
		MarketTopRightDialog dialog = Robolectric.buildActivity(MarketTopRightDialog.class, menu).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.listview_category);
		// The row view is built through the adapter and clicked with position as both the position
		// and the id, which fires the item listener without a laid-out list.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Returns the dialog's result code and data to the opener, as the system would when the
		// dialog finishes.
		shadowOf(from).receiveResult(menu, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return dialog;
	}

	/** 从集市经分类框打开第 position 个分类的商品列表，等商品出来 */
	protected ProductGridActivity openGrid(int position) {
		openMarket(true);
		market.findViewById(R.id.layout_options).performClick();
		chooseCategory(main, position);
		// After chooseCategory the opener starts the grid for a result, and the grid's intent is
		// the next one recorded.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		final ProductGridActivity grid = Robolectric.buildActivity(ProductGridActivity.class, intent).setup().get();
		waitUntil(() -> gridNames(grid).length() > 0);
		return grid;
	}

	/** 商品列表里各格的商品名，以“|”隔开 */
	protected static String gridNames(ProductGridActivity grid) {
		android.widget.GridView view = (android.widget.GridView) grid.findViewById(R.id.product_grid);
		StringBuilder names = new StringBuilder();
		// The null-adapter check covers a grid that is not yet filled, which yields an empty
		// string; callers poll for a non-empty result.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			View cell = view.getAdapter().getView(i, null, view);
			// Each cell is inflated fresh from the adapter; for example, cells named A and B give
			// "A|B", because the separator is added only from index 1 on.
			names.append(i > 0 ? "|" : "").append(((TextView) cell.findViewById(R.id.decription_item)).getText());
		}
		return names.toString();
	}

	/** 最后一个提示的文字（普通提示或带图标的自定义提示） */
	protected static String toast() {
		// A custom toast view holding tvForToast takes precedence; otherwise the plain text of the
		// latest toast is returned.
		View custom = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		TextView text = custom == null ? null : (TextView) custom.findViewById(R.id.tvForToast);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** 手指在控件上拉动：fromTop 为真时从上往下拉（刷新），否则先滚到底再从下往上拉（加载更多） */
	protected static void pull(PullToRefreshBase<?> view, boolean fromTop) {
		if (!fromTop) {
			// Scrolls far past any content, so the view sits at its end and an upward drag is
			// taken as pull-up.
			view.getRefreshableView().scrollTo(0, 100000);
		}
		// From the top: down at y 10, moves to 60 and then 900, up at 900; from the bottom the
		// path is mirrored as 900, 850, 10.
		float[] ys = fromTop ? new float[] {10, 60, 900} : new float[] {900, 850, 10};
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// The y index is capped at 2, so the fourth event, UP, reuses the last y; timestamps
			// advance by 1 ms from t, and x stays at 100.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[Math.min(i, 2)], 0));
		}
	}
}
