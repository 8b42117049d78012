/*
 * Drives the market tab end to end: each test opens the main activity through openMarket, acts on
 * the tab's views, then polls with waitUntil until asynchronous loads arrive before asserting.
 * Activities that the tab starts are not launched by themselves, so the tests read the next
 * recorded intent from main's shadow and either build that activity or hand a result back with
 * receiveResult. Effects on the backend, such as the cart total, are checked through admin calls
 * made with the seed user's token.
 */
package cn.com.daltator.bluehouse.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;


import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.LoginActivity;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshScrollView;

/** 集市标签：推荐商品、下拉刷新、无网络重试、分类、领券浮标、从推荐商品加入购物车 */
public class MarketTabTest extends MarketTestCase {

	@Test
	public void recommendsShowServerPicturesAndPullToRefreshReloads() {
		// Passing true waits until both the recommended rows and the categories have arrived, so
		// the row count below is already settled.
		openMarket(true);
		// 种子里有推荐图的商品三件，每行的图片从服务替身下载
		assertEquals(3, recommends().getChildCount());
		final ImageView picture = (ImageView) recommends().getChildAt(0).findViewById(R.id.market_list_item_img);
		// Pictures download after the rows are built, so the drawable is polled for rather than
		// checked at once.
		waitUntil(() -> picture.getDrawable() != null);
		assertEquals(View.GONE, market.findViewById(R.id.layout_no_wifi).getVisibility());

		// The refresh rebuilds the rows, so the old first row is kept and the test waits until a
		// different view object sits at index 0.
		final View firstRow = recommends().getChildAt(0);
		pull((PullToRefreshScrollView) market.findViewById(R.id.pull_to_refresh), true);
		waitUntil(() -> recommends().getChildAt(0) != firstRow);
		// The count staying at 3 shows that the reload replaced the rows rather than appending to
		// them.
		assertEquals(3, recommends().getChildCount());
	}

	@Test
	public void offlineShowsNoNetworkViewWhoseRetryReloads() throws Exception {
		// While offline, openMarket is not told to wait, because no recommendations will come and
		// the no-network layout shows in their place.
		offline(() -> {
			openMarket(false);
			waitUntil(() -> market.findViewById(R.id.layout_no_wifi).getVisibility() == View.VISIBLE);
			assertEquals(0, recommends().getChildCount());
		});
		// The retry is clicked after the offline block has ended, so it reaches the backend and
		// fills the three rows.
		market.findViewById(R.id.btn_empty_order).performClick();
		waitUntil(() -> recommends().getChildCount() == 3);
		assertEquals(View.GONE, market.findViewById(R.id.layout_no_wifi).getVisibility());
	}

	@Test
	public void chosenCategoryOpensItsProductGrid() {
		openMarket(true);
		market.findViewById(R.id.layout_options).performClick();
		MarketTopRightDialog dialog = chooseCategory(main, 1);
		assertEquals(3, ((android.widget.ListView) dialog.findViewById(R.id.listview_category)).getCount());
		// Choosing from the market's dialog yields result code 2, whereas ProductGridTest sees 1
		// when the dialog is opened from a grid.
		assertEquals(2, shadowOf(dialog).getResultCode());

		// Once chooseCategory has handed the dialog result to main, main starts the grid for a
		// result; the grid is built from that recorded intent.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ProductGridActivity.class.getName(), intent.getComponent().getClassName());
		ProductGridActivity grid = Robolectric.buildActivity(ProductGridActivity.class, intent).setup().get();
		waitUntil(() -> gridNames(grid).length() > 0);
		assertEquals("茶饮乳品", ((TextView) grid.findViewById(R.id.txt_type_title)).getText().toString());
		assertEquals("高山绿茶 250g|纯牛奶 250ml×12", gridNames(grid));
	}

	@Test
	public void couponFloatShowsSlidesAndOpensReceiveCoupons() {
		openMarket(false);
		final ImageView floatImg = (ImageView) market.findViewById(R.id.float_img);
		// 种子里有进行中的活动，checkActivityCoupon 答 isDisplay
		waitUntil(() -> floatImg.getVisibility() == View.VISIBLE);
		// A non-null animation shows that the float was set animating, not just made visible.
		assertNotNull(floatImg.getAnimation());
		floatImg.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ReceiveCouponActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void addToCartWhileLoggedOutAsksLoginThenAddsAndUpdatesBadge() {
		openMarket(true);
		// The cart button of the first recommended row is clicked while logged out, so main starts
		// login for a result instead of adding.
		recommends().getChildAt(0).findViewById(R.id.market_list_item_btn).performClick();
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// The seed user is logged in directly, and then a cancelled result is delivered for the
		// login request; the toast, badge and cart total below show that the pending add still
		// completes.
		String token = loginSeedUser();
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		waitUntil(() -> "已加入购物车".equals(toast()));
		// The tab at index 3 holds the cart count badge, which must read 1 after the single add.
		final TextView badge = (TextView) ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3)
				.findViewById(R.id.txt_count);
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		assertEquals(1, admin("moonMall-gateway/cart/getTotalItems", "{\"token\":\"" + token + "\"}").getIntValue("total"));
		// A broadcast whose action equals the app's package name must have been sent during the
		// add.
		assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "cn.com.daltator.bluehouse".equals(i.getAction())));
	}
}
