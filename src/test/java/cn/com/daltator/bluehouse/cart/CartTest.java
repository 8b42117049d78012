/*
 * Tests the cart tab of MainTabActivity against the mall service, setting up each scene through
 * admin calls: logging in the seed user, adding cart lines, taking items off the shelf or
 * resetting sessions. start opens the tab at index 3 and captures the ListView. The tests then
 * click rows, boxes and buttons, using waitUntil for each server round trip before reading rows,
 * totals, the settle count and the tab badge. serverLine reads the server's copy of the cart, so
 * each change is checked on both sides.
 */
package cn.com.daltator.bluehouse.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.MallTestCase;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.model.CartItem;
import cn.com.daltator.bluehouse.api.model.cart.ResultCartSettle;
import cn.com.daltator.bluehouse.market.ProductDetailActivity;
import cn.com.daltator.bluehouse.order.OrderSettleAccountsActivity;
import cn.com.daltator.bluehouse.utils.Constants;
import cn.com.daltator.lib.view.CommonAlertDialog;

/**
 * 购物车标签（主界面第 3 个标签）：列表、勾选、改数量、删除、结算、打开商品，对着进程内的商城服务替身。
 * 种子商品：1001 苹果 39.90（市场价 49.90），2002 牛奶 45.50（54.00），3002 香皂 12.50（18.00）。
 */
public class CartTest extends MallTestCase {

	/**
	 * Set by each test from loginSeedUser before addCart or serverLine, since both send it; it
	 * stays null in the logged-out test.
	 */
	private String token;
	private MainTabActivity main;
	/**
	 * Filled by start, so row and rowBox work only after start or openCart has run.
	 */
	private ListView list;

	/** 经服务端的加入购物车接口放入商品（新行为勾选状态） */
	private void addCart(String itemId, int num) {
		admin("moonMall-gateway/cart/addCart", "{\"token\":\"" + token + "\",\"buyItems\":[{\"itemId\":\"" + itemId
				+ "\",\"num\":" + num + "}]}");
	}

	/** 服务端购物车中的一行，没有时为 null */
	private JSONObject serverLine(String itemId) {
		JSONObject cart = admin("moonMall-gateway/cart/getCart", "{\"token\":\"" + token + "\"}");
		// Scans buyItems in order and returns the first line whose itemId matches.
		for (Object o : cart.getJSONArray("buyItems")) {
			if (itemId.equals(((JSONObject) o).getString("itemId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 启动 App，点购物车标签 */
	private void start() {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Index 3 of the tab widget is the cart tab. The list exists only once that tab's content
		// is created, hence the wait.
		tabHost().getTabWidget().getChildTabViewAt(3).performClick();
		waitUntil(() -> main.findViewById(R.id.listview_bookcart) != null);
		list = (ListView) main.findViewById(R.id.listview_bookcart);
	}

	/** 登录后打开购物车，等列表显示 rows 行 */
	private void openCart(final int rows) {
		start();
		// The list fills after the cart request answers, so the wait covers both the adapter and
		// the expected child count. An empty cart still counts one row, the go-shopping
		// placeholder.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == rows);
	}

	private TabHost tabHost() {
		return (TabHost) main.findViewById(android.R.id.tabhost);
	}

	private View row(int i) {
		return list.getChildAt(i);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private CheckBox rowBox(int i) {
		return (CheckBox) row(i).findViewById(R.id.book_checkbox);
	}

	private String badge() {
		// Reads the count badge on the cart tab view.
		return text(tabHost().getTabWidget().getChildTabViewAt(3), R.id.txt_count);
	}

	/** 点行的勾选框，等服务端答复后勾选框变成 checked */
	private void tickRow(int i, final boolean checked) {
		final CheckBox box = rowBox(i);
		box.performClick();
		waitUntil(() -> box.isChecked() == checked);
	}

	/** 在列表上往下拉再松开 */
	private void pullDown() {
		// One finger drags at x 100 from y 10 to y 600 in steps 50 ms apart: down, two moves, then
		// up at 600. The list treats this as a pull-down refresh.
		long t = SystemClock.uptimeMillis();
		int[] ys = {10, 400, 600, 600};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	private static int drawableRes(View image) {
		// Returns the resource id the Robolectric shadow records for the image's drawable, so
		// tests can tell the disabled plus and minus icons apart.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void loggedOutShowsPlaceholderLeadingToMarket() {
		start();
		View notLogin = main.findViewById(R.id.layout_cart_not_login);
		assertEquals(View.VISIBLE, notLogin.getVisibility());
		// Logged out, the placeholder is visible, the refreshable list is gone and settle shows 0.
		assertEquals(View.GONE, main.findViewById(R.id.refresh_view).getVisibility());
		assertEquals("结算(0)", text(main.findViewById(android.R.id.content), R.id.settle_accounts));
		notLogin.findViewById(R.id.btn_to_shopping).performClick();
		// The go-shopping button switches to tab index 2.
		assertEquals(2, tabHost().getCurrentTab());
	}

	@Test
	public void listsLinesWithPicturesPricesAmountsAndOffShelf() {
		token = loginSeedUser();
		addCart("1001", 2);
		addCart("3002", 1);
		admin("admin/item/off", "{\"itemId\":\"3002\"}");
		openCart(2);
		View apple = row(0);
		assertEquals("红富士苹果 5斤装", text(apple, R.id.book_content));
		assertEquals("39.90", text(apple, R.id.book_price));
		assertEquals("市场价：￥49.90", text(apple, R.id.market_price));
		assertEquals("2", text(apple, R.id.book_count));
		assertTrue(rowBox(0).isChecked());
		// An off-shelf line keeps its row, but its name gets the (已下架) prefix.
		assertEquals("(已下架)植物香皂 3块装", text(row(1), R.id.book_content));
		View content = main.findViewById(android.R.id.content);
		// Apple 2 × 39.90 plus soap 1 × 12.50 gives 92.30, and market prices 2 × 49.90 + 18.00
		// give 117.80. The off-shelf soap still counts in the totals and in settle (3), which
		// counts units rather than lines.
		assertEquals("92.30", text(content, R.id.total_member_price));
		assertEquals("117.80", text(content, R.id.total_market_price));
		assertEquals("结算(3)", text(content, R.id.settle_accounts));
		assertTrue(((CheckBox) main.findViewById(R.id.select_all_cb)).isChecked());
		// The badge also counts units: 2 + 1 = 3.
		waitUntil(() -> "3".equals(badge()));
		final ImageView picture = (ImageView) apple.findViewById(R.id.book_img);
		// Pictures load asynchronously, so the drawable is waited for.
		waitUntil(() -> picture.getDrawable() != null);
	}

	@Test
	public void emptyCartThenPullDownRefreshShowsNewLine() {
		token = loginSeedUser();
		openCart(1);
		// With an empty cart, the single row is the placeholder with its go-shopping button, and
		// select-all is unticked.
		assertEquals("去逛逛", text(row(0), R.id.btn_to_shopping));
		assertFalse(((CheckBox) main.findViewById(R.id.select_all_cb)).isChecked());
		addCart("2002", 1);
		// The new line was added on the server after the list loaded, so only the pull-down
		// refresh brings it in.
		pullDown();
		waitUntil(() -> row(0) != null && row(0).findViewById(R.id.book_content) != null);
		assertEquals("纯牛奶 250ml×12", text(row(0), R.id.book_content));
		waitUntil(() -> "1".equals(badge()));
	}

	@Test
	public void selectLinesAndSelectAllUpdateTotalsAndServer() {
		token = loginSeedUser();
		addCart("1001", 2);
		addCart("2002", 1);
		openCart(2);
		View content = main.findViewById(android.R.id.content);
		final CheckBox all = (CheckBox) main.findViewById(R.id.select_all_cb);

		// Unticking the apple sets its server state to valid. Only the milk at 45.50 is left, so
		// settle shows 1.
		tickRow(0, false);
		assertEquals("valid", serverLine("1001").getString("state"));
		assertFalse(all.isChecked());
		assertEquals("45.50", text(content, R.id.total_member_price));
		assertEquals("结算(1)", text(content, R.id.settle_accounts));

		// 点勾选框外的那一块也能勾选
		row(0).findViewById(R.id.layout_checkbox).performClick();
		waitUntil(() -> rowBox(0).isChecked());
		assertTrue(all.isChecked());
		assertEquals("125.30", text(content, R.id.total_member_price));

		// Turning select-all off sets every line's server state to valid, the total to 0.00 and
		// settle to 0. Turning it on again sets the states to tick and restores 125.30 and 3
		// units.
		all.performClick();
		waitUntil(() -> !all.isChecked());
		assertEquals("valid", serverLine("1001").getString("state"));
		assertEquals("valid", serverLine("2002").getString("state"));
		assertEquals("结算(0)", text(content, R.id.settle_accounts));
		assertEquals("0.00", text(content, R.id.total_member_price));

		all.performClick();
		waitUntil(() -> all.isChecked());
		assertEquals("tick", serverLine("2002").getString("state"));
		assertEquals("125.30", text(content, R.id.total_member_price));
		assertEquals("结算(3)", text(content, R.id.settle_accounts));
	}

	@Test
	public void plusAndMinusChangeAmountAndBadge() {
		token = loginSeedUser();
		addCart("1001", 2);
		addCart("2002", 1);
		openCart(2);
		// Plus raises the apple to 3 on the server. The badge becomes 3 + 1 = 4 and the total 3 ×
		// 39.90 + 45.50 = 165.20.
		row(0).findViewById(R.id.book_add).performClick();
		waitUntil(() -> "3".equals(text(row(0), R.id.book_count)));
		assertEquals("3", serverLine("1001").getString("num"));
		assertEquals("4", badge());
		View content = main.findViewById(android.R.id.content);
		assertEquals("165.20", text(content, R.id.total_member_price));
		assertEquals("结算(4)", text(content, R.id.settle_accounts));

		// Minus brings both the server amount and the badge back down by one.
		row(0).findViewById(R.id.book_reduce).performClick();
		waitUntil(() -> "2".equals(text(row(0), R.id.book_count)));
		assertEquals("2", serverLine("1001").getString("num"));
		assertEquals("3", badge());
	}

	@Test
	public void deleteSelectedLinesAfterConfirm() {
		token = loginSeedUser();
		addCart("1001", 2);
		addCart("2002", 1);
		openCart(2);
		// Unticking the milk leaves only the apple selected for deletion.
		tickRow(1, false);
		main.findViewById(R.id.del_cart_action).performClick();
		Dialog dialog = latestDialog();
		assertEquals("确定要删除选中的商品吗？", text(dialog.findViewById(android.R.id.content), R.id.message));
		// In this dialog, negativeButton is the one that goes ahead with the delete.
		dialog.findViewById(R.id.negativeButton).performClick();
		// Only the ticked apple is removed. The milk stays with its amount, and since it is
		// unticked, settle shows 0.
		waitUntil(() -> serverLine("1001") == null && list.getChildCount() == 1);
		assertEquals("纯牛奶 250ml×12", text(row(0), R.id.book_content));
		assertEquals("1", serverLine("2002").getString("num"));
		waitUntil(() -> "1".equals(badge()));
		assertEquals("结算(0)", text(main.findViewById(android.R.id.content), R.id.settle_accounts));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void settleOpensOrderConfirmationWithSelectedLines() {
		token = loginSeedUser();
		addCart("1001", 2);
		addCart("2002", 1);
		openCart(2);
		tickRow(1, false);
		main.findViewById(R.id.settle_accounts).performClick();
		// Settle waits for the server before starting the next screen, so the start intent is
		// waited for.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderSettleAccountsActivity.class.getName(), intent.getComponent().getClassName());
		// Only ticked lines go into buyItems. totalPrice is in cents: 2 × 39.90 = 79.80 gives
		// 7980.
		List<CartItem> lines = (List<CartItem>) intent.getSerializableExtra("buyItems");
		assertEquals(1, lines.size());
		assertEquals("1001", lines.get(0).getItemId());
		ResultCartSettle result = (ResultCartSettle) intent.getSerializableExtra("result");
		assertEquals(7980, result.getTotalPrice());

		// The confirmation screen built from the same intent stays open and shows 79.80 for an
		// amount of 2.
		Activity settle = Robolectric.buildActivity(OrderSettleAccountsActivity.class, intent).setup().get();
		assertFalse(settle.isFinishing());
		assertEquals("79.80", text(settle.findViewById(android.R.id.content), R.id.total_price));
		assertEquals("2", text(settle.findViewById(android.R.id.content), R.id.txt_amount));
	}

	@Test
	public void lineOpensItsProduct() {
		token = loginSeedUser();
		addCart("1001", 1);
		openCart(1);
		row(0).findViewById(R.id.book_content).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1001", intent.getStringExtra("id"));
		// The intent carries the item id and marks that it came from the cart.
		assertTrue(intent.getBooleanExtra("isFromCart", false));
		final Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		waitUntil(() -> "红富士苹果 5斤装".equals(text(detail.findViewById(android.R.id.content), R.id.txt_product_name)));
	}

	/** 数量只在 1 到 99 之间：1 时减不发请求，99 时加只提示，对话框里输入的数被拉回范围内 */
	@Test
	public void amountStaysBetweenOneAndNinetyNine() {
		token = loginSeedUser();
		addCart("1001", 1);
		addCart("2002", 99);
		openCart(2);
		// At amount 1 the minus icon is the disabled one, and at 99 the plus icon is. Pressing
		// them changes nothing on the server, as the amounts read after 300 ms show.
		assertEquals(R.drawable.reduce_disable, drawableRes(row(0).findViewById(R.id.book_reduce)));
		assertEquals(R.drawable.add_disable, drawableRes(row(1).findViewById(R.id.book_add)));
		row(0).findViewById(R.id.book_reduce).performClick();
		row(1).findViewById(R.id.book_add).performClick();
		assertEquals("每件商品最多只能购买99件", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertEquals("1", serverLine("1001").getString("num"));
		assertEquals("99", serverLine("2002").getString("num"));

		// 点数量弹出修改数量对话框
		row(0).findViewById(R.id.book_count).performClick();
		Dialog dialog = latestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.book_count);
		assertEquals("1", input.getText().toString());
		// The dialog's input clamps what is typed: 0 becomes 1, and 120 becomes 99 with the limit
		// toast.
		input.setText("0");
		assertEquals("1", input.getText().toString());
		input.setText("120");
		assertEquals("99", input.getText().toString());
		assertEquals("每件商品最多只能购买99件", ShadowToast.getTextOfLatestToast());
		// Here negativeButton applies the value, so the row and the server both go to 99 and the
		// dialog closes.
		dialog.findViewById(R.id.negativeButton).performClick();
		waitUntil(() -> "99".equals(text(row(0), R.id.book_count)));
		assertEquals("99", serverLine("1001").getString("num"));
		assertFalse(dialog.isShowing());
	}

	/** 结算：没有勾选时只提示；勾选了已下架的商品时提示先取消，不请求服务端 */
	@Test
	public void settleNeedsSelectedLinesThatAreOnShelf() {
		token = loginSeedUser();
		addCart("1001", 1);
		addCart("3002", 1);
		admin("admin/item/off", "{\"itemId\":\"3002\"}");
		openCart(2);
		View settleButton = main.findViewById(R.id.settle_accounts);
		// Both lines start ticked, including the off-shelf soap, so settle stops at the off-shelf
		// toast.
		settleButton.performClick();
		assertEquals("选中的商品中有已下架的商品，请取消勾选后再结算", ShadowToast.getTextOfLatestToast());
		settle(300);
		// Nothing has been started after waiting 300 ms.
		assertNull(shadowOf(main).getNextStartedActivity());

		tickRow(1, false);
		tickRow(0, false);
		// With nothing ticked, settle and delete show the same toast. Resetting toasts between
		// them proves the delete produced its own.
		settleButton.performClick();
		assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		main.findViewById(R.id.del_cart_action).performClick();
		assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertNull(shadowOf(main).getNextStartedActivity());
		// The server cart still holds both lines after the refused delete.
		assertEquals(2, admin("moonMall-gateway/cart/getCart", "{\"token\":\"" + token + "\"}").getJSONArray("buyItems").size());
	}

	/** 结算的答复在切到别的标签之后才到：确认订单页照样打开 */
	@Test
	public void settleAnswerAfterLeavingTabStillOpensConfirmation() {
		token = loginSeedUser();
		addCart("1001", 1);
		openCart(1);
		main.findViewById(R.id.settle_accounts).performClick();
		// Switching to tab 0 before the settle answer arrives does not stop the confirmation
		// screen from opening.
		tabHost().getTabWidget().getChildTabViewAt(0).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(OrderSettleAccountsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** 勾选没能送到服务端：没网时全选不卡在等待框上，请求失败时行的勾选框保持原样 */
	@Test
	public void failedTicksLeaveBoxesAsTheyWere() {
		token = loginSeedUser();
		addCart("1001", 1);
		addCart("2002", 1);
		openCart(2);
		final CheckBox all = (CheckBox) main.findViewById(R.id.select_all_cb);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, select-all ends ticked as before, since both lines were ticked,
		// and no waiting dialog is left showing.
		shadowOf(cm).setActiveNetworkInfo(null);
		all.performClick();
		assertTrue(all.isChecked());
		assertFalse(latestDialog().isShowing());
		// The saved network info is restored so the next step reaches the server path again.
		shadowOf(cm).setActiveNetworkInfo(network);

		// Inside offline the tick request fails and a toast appears. The row box stays ticked and
		// the server state stays tick.
		offline(() -> {
			ShadowToast.reset();
			rowBox(0).performClick();
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		});
		assertTrue(rowBox(0).isChecked());
		assertEquals("tick", serverLine("1001").getString("state"));
	}

	/** 服务端拒绝改数量时行不变：行已被别处删掉时提示服务端的话，登录失效时弹出重新登录框 */
	@Test
	public void refusedAmountChangeLeavesLine() {
		token = loginSeedUser();
		addCart("1001", 2);
		addCart("2002", 1);
		openCart(2);
		// Deleting the apple on the server without the app knowing makes plus fail with the
		// server's message, and the row keeps amount 2.
		admin("moonMall-gateway/cart/deleteByIds", "{\"token\":\"" + token + "\",\"itemIds\":\"1001\"}");
		row(0).findViewById(R.id.book_add).performClick();
		waitUntil(() -> "购物车中没有该商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", text(row(0), R.id.book_count));

		// The admin reset invalidates the token. Plus on the milk then brings up a
		// CommonAlertDialog with the message mapped to 2301, and the milk amount stays 1.
		admin("admin/reset", "{}");
		row(1).findViewById(R.id.book_add).performClick();
		waitUntil(() -> latestDialog() instanceof CommonAlertDialog && latestDialog().isShowing());
		assertEquals(Constants.ERROR_MAP.get(2301), text(latestDialog().findViewById(android.R.id.content), R.id.message));
		assertEquals("1", text(row(1), R.id.book_count));
	}
}
