/*
 * Exercises the category product grid opened through openGrid: sorting tabs, switching category
 * through the options dialog, the cart badge, adding to the cart, and opening a product. Each sort
 * replaces the grid's adapter, so sortBy waits for a new adapter instance before gridNames reads
 * the cell names. Cart contents are prepared and verified through admin calls made with the seed
 * user's token, and ProductDetailActivity results are handed back to the grid by hand.
 */
package cn.com.daltator.bluehouse.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;

/** 商品列表：排序、换分类、购物车角标、加入购物车、打开商品 */
public class ProductGridTest extends MarketTestCase {

	/**
	 * Keeps the current adapter and polls until a different instance is set; only identity is
	 * compared, so a reload into the same order still counts.
	 */
	private static void sortBy(ProductGridActivity grid, int tab) {
		final Object before = ((GridView) grid.findViewById(R.id.product_grid)).getAdapter();
		grid.findViewById(tab).performClick();
		waitUntil(() -> ((GridView) grid.findViewById(R.id.product_grid)).getAdapter() != before);
	}

	@Test
	public void sortsByDefaultOrderPriceDownThenUpAndSales() {
		// 茶饮乳品：绿茶 位置1 市场价88.00 销量95；牛奶 位置2 市场价54.00 销量410
		ProductGridActivity grid = openGrid(1);
		assertEquals("高山绿茶 250g|纯牛奶 250ml×12", gridNames(grid));
		// The first price click sorts descending, so tea at 88.00 stays ahead of milk at 54.00;
		// the second click flips to ascending and puts milk first.
		sortBy(grid, R.id.price_btn);
		assertEquals("高山绿茶 250g|纯牛奶 250ml×12", gridNames(grid));
		sortBy(grid, R.id.price_btn);
		assertEquals("纯牛奶 250ml×12|高山绿茶 250g", gridNames(grid));
		// Sorting by sales puts milk (410) ahead of tea (95), and the default tab restores
		// position order.
		sortBy(grid, R.id.sale_btn);
		assertEquals("纯牛奶 250ml×12|高山绿茶 250g", gridNames(grid));
		sortBy(grid, R.id.default_btn);
		assertEquals("高山绿茶 250g|纯牛奶 250ml×12", gridNames(grid));

		// 格子里的会员价分小数点前后两种样式
		GridView view = (GridView) grid.findViewById(R.id.product_grid);
		CharSequence price = ((TextView) view.getAdapter().getView(0, null, view).findViewById(R.id.price_item)).getText();
		// After the default sort the first cell is the tea, whose member price reads 68.00.
		assertEquals("￥68.00", price.toString());
		assertEquals(2, ((Spanned) price).getSpans(0, price.length(), TextAppearanceSpan.class).length);
	}

	@Test
	public void menuMarksCurrentCategoryAndSwitchesTheGrid() {
		ProductGridActivity grid = openGrid(0);
		grid.findViewById(R.id.layout_options).performClick();
		// Row 2 is chosen from the grid's own dialog while the grid shows category 0.
		MarketTopRightDialog dialog = chooseCategory(grid, 2);
		ListView list = (ListView) dialog.findViewById(R.id.listview_category);
		// The dialog marks the grid's current category, row 0, with a visible check and leaves the
		// other rows invisible.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_category_item_check).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.img_category_item_check).getVisibility());
		assertEquals(1, shadowOf(dialog).getResultCode());

		// The grid reloads in place with the new category instead of starting another activity.
		waitUntil(() -> gridNames(grid).startsWith("纯棉毛巾"));
		assertEquals("家居日用", ((TextView) grid.findViewById(R.id.txt_type_title)).getText().toString());

		// 点一格打开该商品
		GridView view = (GridView) grid.findViewById(R.id.product_grid);
		view.getAdapter().getView(1, null, view).findViewById(R.id.ralation_layout).performClick();
		Intent detail = shadowOf(grid).getNextStartedActivityForResult().intent;
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The second cell of this category carries id 3002.
		assertEquals("3002", detail.getStringExtra("id"));
	}

	@Test
	public void addToCartShowsBadgeAndDetailCartResultKeepsGrid() {
		String token = loginSeedUser();
		// Two units of product 3001 are put in the cart before opening, so the badge starts at 2.
		admin("moonMall-gateway/cart/addCart", "{\"token\":\"" + token + "\",\"buyItems\":[{\"itemId\":\"3001\",\"num\":2}]}");
		ProductGridActivity grid = openGrid(0);
		final TextView badge = (TextView) grid.findViewById(R.id.txt_car_count);
		waitUntil(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

		GridView view = (GridView) grid.findViewById(R.id.product_grid);
		// The first cell's cart button adds one, which raises both the badge and the server total
		// to 3.
		view.getAdapter().getView(0, null, view).findViewById(R.id.car_item).performClick();
		waitUntil(() -> "3".equals(badge.getText().toString()));
		assertEquals("已加入购物车", toast());
		assertEquals(3, admin("moonMall-gateway/cart/getTotalItems", "{\"token\":\"" + token + "\"}").getIntValue("total"));

		// 详情页的购物车图标带结果 1 且没有数据返回：列表照旧
		view.getAdapter().getView(0, null, view).findViewById(R.id.ralation_layout).performClick();
		Intent detailIntent = shadowOf(grid).getNextStartedActivityForResult().intent;
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, detailIntent).setup().get();
		// While logged in, the detail's cart icon finishes the detail, and its result is then
		// handed back to the grid.
		detail.findViewById(R.id.layout_car_btn).performClick();
		assertTrue(detail.isFinishing());
		shadowOf(grid).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The title still shows category 0's name, so that result did not switch categories.
		assertEquals("新鲜水果", ((TextView) grid.findViewById(R.id.txt_type_title)).getText().toString());
	}
}
