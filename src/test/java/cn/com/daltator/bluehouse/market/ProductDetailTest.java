/*
 * Checks the product detail screen, reached either from the market's first recommendation or from
 * a category grid through openGrid. Both paths click a row, take the started-for-result intent,
 * build ProductDetailActivity from it, and wait for the product name to fill in, which marks the
 * detail load as done. The tests cover price styling, picture lists, the comment tab and its
 * paging by pull-up, the bounds of the quantity stepper, and cart actions that need a login. To
 * set up comment paging, real orders are placed and completed through admin calls until the
 * backend holds more than one page of comments.
 */
package cn.com.daltator.bluehouse.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.LoginActivity;
import cn.com.daltator.bluehouse.widget.LinearLayoutForListView;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshScrollView;

/** 商品详情：轮播图、详情图、价格、评价分页、客服、购物车图标、数量、加入购物车 */
public class ProductDetailTest extends MarketTestCase {

	/** 从集市的第一条推荐商品（1001 苹果）打开详情，等商品出来 */
	private ProductDetailActivity openFromMarket() {
		openMarket(true);
		recommends().getChildAt(0).findViewById(R.id.item_ralation_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// The first recommended row must carry id 1001, the product that commentApple also
		// comments on.
		assertEquals("1001", intent.getStringExtra("id"));
		final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		// An empty name means the detail request has not been answered yet.
		waitUntil(() -> text(detail, R.id.txt_product_name).length() > 0);
		return detail;
	}

	private static String text(ProductDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static LinearLayoutForListView comments(ProductDetailActivity detail) {
		return (LinearLayoutForListView) detail.findViewById(R.id.product__comment_linearlayout);
	}

	@Test
	public void showsProductPicturesCommentsServiceAndCartIcon() {
		ProductDetailActivity detail = openFromMarket();
		assertEquals("红富士苹果 5斤装", text(detail, R.id.txt_product_name));
		CharSequence price = ((TextView) detail.findViewById(R.id.txt_product_price)).getText();
		assertEquals("￥39.90", price.toString());
		// Two appearance spans split the price into separately styled parts.
		assertEquals(2, ((Spanned) price).getSpans(0, price.length(), TextAppearanceSpan.class).length);
		TextView market = (TextView) detail.findViewById(R.id.txt_market_price);
		assertEquals("￥49.90", market.getText().toString());
		// The market price is struck through by a paint flag.
		assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The shipping notice stays hidden for this product, while the stepper test sees it shown
		// for one without free shipping.
		assertEquals(View.GONE, detail.findViewById(R.id.txt_market_youfei).getVisibility());

		// 轮播图一张、一个圆点；详情图一张，都从服务替身下载
		assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.viewGroup)).getChildCount());
		final LinearLayoutForListView pics = (LinearLayoutForListView) detail.findViewById(R.id.product__detail_linearlayout);
		assertEquals(1, pics.getChildCount());
		// Detail pictures load after the list row exists, so the image drawable is polled for.
		waitUntil(() -> ((ImageView) pics.getChildAt(0).findViewById(R.id.list_image)).getDrawable() != null);

		detail.findViewById(R.id.comment_btn).performClick();
		// Switching to the comment tab loads two comments for this product and hides the picture
		// details frame.
		waitUntil(() -> comments(detail).getChildCount() == 2);
		assertEquals(View.GONE, detail.findViewById(R.id.product_details_frame).getVisibility());
		View first = comments(detail).getChildAt(0);
		assertEquals("小林", ((TextView) first.findViewById(R.id.coment_user)).getText().toString());
		// The rating is compared exactly, with zero tolerance.
		assertEquals(4f, ((RatingBar) first.findViewById(R.id.ratingbar_comment)).getRating(), 0f);

		detail.findViewById(R.id.txt_kefu).performClick();
		// The service button shows a dialog rather than starting an activity.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// 未登录时购物车图标先去登录
		detail.findViewById(R.id.layout_car_btn).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	private static int icon(ProductDetailActivity detail, int id) {
		// Reads which drawable resource the icon was created from, so enabled and disabled stepper
		// states can be told apart.
		return shadowOf(((ImageView) detail.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
	@Test
	public void stepperStaysWithin1To99AndAddsItsCountAfterLogin() {
		// In category 0, cell 1 opens a product whose shipping notice is shown.
		ProductGridActivity grid = openGrid(0);
		GridView cells = (GridView) grid.findViewById(R.id.product_grid);
		cells.getAdapter().getView(1, null, cells).findViewById(R.id.ralation_layout).performClick();
		final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				shadowOf(grid).getNextStartedActivityForResult().intent).setup().get();
		waitUntil(() -> text(detail, R.id.txt_product_name).length() > 0);
		// 脐橙不包邮
		assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_market_youfei).getVisibility());

		View add = detail.findViewById(R.id.count_add_btn);
		View reduce = detail.findViewById(R.id.count_reduce_btn);
		// Reduce at the starting count of 1 leaves it at 1, so the lower bound holds.
		reduce.performClick();
		assertEquals("1", text(detail, R.id.count_edt));
		// 98 increments take the count from 1 to 99, the upper bound, where the add icon switches
		// to its disabled drawable.
		for (int i = 0; i < 98; i++) {
			add.performClick();
		}
		assertEquals("99", text(detail, R.id.count_edt));
		assertEquals(R.drawable.add_disable, icon(detail, R.id.count_add_btn));
		// A further increment leaves the count at 99 and shows the per-item limit toast.
		add.performClick();
		assertEquals("99", text(detail, R.id.count_edt));
		assertEquals("每件商品最多只能购买99件", toast());
		// 98 decrements bring the count back to 1 and disable reduce; two more adds then raise it
		// to 3 and re-enable reduce.
		for (int i = 0; i < 98; i++) {
			reduce.performClick();
		}
		assertEquals("1", text(detail, R.id.count_edt));
		assertEquals(R.drawable.reduce_disable, icon(detail, R.id.count_reduce_btn));
		add.performClick();
		add.performClick();
		assertEquals(R.drawable.reduce_normal, icon(detail, R.id.count_reduce_btn));

		// Adding while logged out first asks for a login; once the seed user is logged in, a
		// result of 0 is delivered, the add still goes through, and the detail finishes.
		detail.findViewById(R.id.add_car_layout).performClick();
		Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		String token = loginSeedUser();
		shadowOf(detail).receiveResult(login, 0, null);
		waitUntil(() -> "已加入购物车".equals(toast()));
		assertTrue(detail.isFinishing());
		// A server total of 3 matches the stepper count, so the chosen quantity was sent rather
		// than a single item.
		assertEquals(3, admin("moonMall-gateway/cart/getTotalItems", "{\"token\":\"" + token + "\"}").getIntValue("total"));
	}

	/** 种子用户买一件 1001，店家发货、用户收货后评价它 */
	private static void commentApple(String token, int n) {
		// Request bodies are built by string concatenation, so the token and comment text are
		// pasted in as raw JSON.
		String t = "\"token\":\"" + token + "\"";
		admin("moonMall-gateway/cart/addCart", "{" + t + ",\"buyItems\":[{\"itemId\":\"1001\",\"num\":1}]}");
		// The outerCode of the returned order identifies the order for the admin steps that
		// follow.
		JSONObject r = admin("moonMall-gateway/order/genOrderAndPay",
				"{" + t + ",\"addressId\":\"1001\",\"couponCodes\":[\"\"],\"payType\":\"alipay\"}");
		String code = "\"orderCode\":\"" + r.getJSONObject("order").getString("outerCode") + "\"";
		// Pay, ship in full and receive take the order through its lifecycle before the comment is
		// added.
		admin("admin/order/pay", "{" + code + "}");
		admin("admin/order/ship", "{" + code + ",\"part\":false}");
		admin("admin/order/receive", "{" + code + "}");
		// Each comment text carries n, so the newest comment can be recognised in the list.
		admin("moonMall-gateway/comment/addItemComment", "{" + t + "," + code + ",\"itemId\":\"1001\",\"star\":5,\"content\":\"第" + n + "次买\"}");
	}

	@Test
	public void commentsLoadTenPerPageAndPullUpLoadsTheRest() {
		String token = loginSeedUser();
		// Eleven new comments plus the two seeded ones make 13, which is two pages of ten.
		for (int i = 1; i <= 11; i++) {
			commentApple(token, i);
		}
		final ProductDetailActivity detail = openFromMarket();
		PullToRefreshScrollView pull = (PullToRefreshScrollView) detail.findViewById(R.id.pull_to_refresh);
		// 图文详情标签上拉不加载评价
		pull(pull, false);
		// settle leaves time for any load to arrive; none should, because the picture tab is
		// active.
		settle(300);
		assertEquals(0, comments(detail).getChildCount());

		detail.findViewById(R.id.comment_btn).performClick();
		// The first page holds ten comments, newest first, so comment 11 is at the top.
		waitUntil(() -> comments(detail).getChildCount() == 10);
		assertEquals("第11次买", ((TextView) comments(detail).getChildAt(0).findViewById(R.id.comment_description)).getText().toString());
		pull(pull, false);
		// Pull-up on the comment tab appends the remaining three, the last of which is a seeded
		// comment.
		waitUntil(() -> comments(detail).getChildCount() == 13);
		assertEquals("很甜，个头均匀。", ((TextView) comments(detail).getChildAt(12).findViewById(R.id.comment_description)).getText().toString());
		pull(pull, false); // 13 条共两页，已全部加载
		// A third pull finds no further page, so the count stays at 13.
		settle(300);
		assertEquals(13, comments(detail).getChildCount());
	}
}
