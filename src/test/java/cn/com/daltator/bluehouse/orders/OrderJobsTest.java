/*
 * Exercises what a buyer does after a purchase: the paged order list opened from the account tab,
 * the actions on each row, the order detail with its receive-code dialog, the logistics steps, the
 * cancel help and the item comment screen. Each test seeds orders with newOrder and shop from
 * OrderScreens, then opens a screen. It reads the list as the compact text from describeRows and
 * checks the effect on the server through serverState. Because the test builds each child activity
 * itself, results from child screens are handed back to the list by hand with receiveResult.
 */
package cn.com.daltator.bluehouse.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.WebViewActivity;
import cn.com.daltator.bluehouse.account.CancelOrderActivity;
import cn.com.daltator.bluehouse.account.LogisticsActivity;
import cn.com.daltator.bluehouse.account.OrderActivity;
import cn.com.daltator.bluehouse.account.OrderCommentActivity;
import cn.com.daltator.bluehouse.account.OrderDetailsActivity;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.order.OrderPayActivity;
import cn.com.daltator.bluehouse.widget.ReceiveCodeDialog;

/**
 * 购买之后的各项工作：订单列表、列表上的操作、订单详情和领货码、物流、如何取消、评价
 */
public class OrderJobsTest extends OrderScreens {

	/**
	 * Joins n copies of one row description with "|", as describeRows does; rows("待付款 去支付", 2)
	 * gives "待付款 去支付|待付款 去支付".
	 */
	private static String rows(String row, int n) {
		return String.join("|", Collections.nCopies(n, row));
	}

	@Test
	public void meTabOpensOrdersOfAStateThatPageAndRefresh() {
		// Creates eleven unpaid orders, one more than the ten per page, so the second page holds
		// exactly one row. The extra paid order checks that the pay view leaves it out.
		for (int i = 0; i < 11; i++) {
			newOrder(false, "1002");
		}
		newOrder(true, "1001");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// On tab 4, the re_pay entry opens the list of orders awaiting payment.
		main.tabTo(4);
		settle(0);
		main.findViewById(R.id.re_pay).performClick();
		orders = follow(main, OrderActivity.class);
		// 每页 10 单：上拉取下一页，再上拉没有了，下拉重新取第一页
		waitRows(rows("待付款 去支付", 10));
		// The pay tab's label turns text_blue to mark it as the selected state.
		assertEquals(orders.getResources().getColor(R.color.text_blue),
				((TextView) orders.findViewById(R.id.txt_tab_pay)).getCurrentTextColor());
		// An upward pull asks for the next page, giving 10 + 1 = 11 rows; a second pull finds
		// nothing more and only shows a toast.
		pull(false);
		waitRows(rows("待付款 去支付", 11));
		pull(false);
		waitUntil(() -> "没有更多订单了".equals(ShadowToast.getTextOfLatestToast()));
		// A downward pull reloads from the first page, so the list drops back to 10 rows instead
		// of keeping 11.
		pull(true);
		waitRows(rows("待付款 去支付", 10));

		orders.findViewById(R.id.txt_tab_send).performClick();
		waitRows("待发货 查看物流 提醒发货");
	}

	/** 上拉取下一页时已有的订单都留着：取失败、答复在离开界面后才到、答复未到就点了别的标签（上拉提示随之收起） */
	@Test
	public void pullUpKeepsShownOrders() {
		for (int i = 0; i < 11; i++) {
			newOrder(false, "1002");
		}
		newOrder(true, "1001");
		// Keeps the controller so the activity can be paused, stopped and resumed while a page
		// request is still pending.
		ActivityController<OrderActivity> controller = openOrders(OrderStateType.PAY);
		waitRows(rows("待付款 去支付", 10));
		final View list = orders.findViewById(R.id.listview_order);
		// With the network off, the failed page load must keep the ten rows and let the pull
		// indicator scroll back to zero.
		offline(() -> {
			pull(false);
			waitUntil(() -> list.getScrollY() == 0);
		});
		assertEquals(rows("待付款 去支付", 10), describeRows());

		// The reply to this pull arrives while the activity is stopped, and the eleventh row must
		// still appear once it does.
		pull(false);
		controller.pause().stop();
		waitRows(rows("待付款 去支付", 11));
		controller.start().resume();

		// Switches tab before the page reply comes: the list must show only the awaiting-shipment
		// rows, with the pull header back at scrollY 0.
		pull(false);
		orders.findViewById(R.id.txt_tab_send).performClick();
		waitRows("待发货 查看物流 提醒发货");
		assertEquals(0, list.getScrollY());
	}

	@Test
	public void emptyListOffersMarketAndFailedLoadOffersRefresh() throws Exception {
		// No order is awaiting a comment yet, so the list holds a single EmptyView row that offers
		// a trip to the market.
		openOrders(OrderStateType.COMMENT);
		waitRows("您还没有相关的订单 去逛逛");
		rows().get(0).findViewById(R.id.btn_empty_order).performClick();
		Intent market = shadowOf(orders).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), market.getComponent().getClassName());
		// The market button restarts MainTabActivity with derect_to_tab 2 and finishes the order
		// list.
		assertEquals(2, market.getIntExtra("derect_to_tab", -1));
		assertTrue(orders.isFinishing());

		newOrder(false, "1001");
		// Opening the list offline shows the refresh form of the empty row; the same button then
		// reloads online and finds the order created just before.
		offline(() -> {
			openOrders(OrderStateType.ALL);
			waitRows("网络不给力，请检查网络后刷新 刷新");
		});
		rows().get(0).findViewById(R.id.btn_empty_order).performClick();
		waitRows("待付款 去支付");
	}

	@Test
	public void listRowsRemindReceiveDeleteAndOpenPayAndLogistics() {
		// Creates one order per state: unpaid, paid, shipped and cancelled. The list shows the
		// newest first, so the expected rows come in reverse order of creation.
		String unpaid = newOrder(false, "1001");
		String paid = newOrder(true, "2001");
		String shipped = newOrder(true, "3001");
		shop(shipped, "ship");
		String closed = newOrder(false, "3002");
		admin("moonMall-gateway/order/cancel", order(closed));
		openOrders(OrderStateType.ALL);
		// The cancelled order shows no state text, so describeRows writes "标识" for it, followed by
		// its delete icon.
		waitRows("标识 删除|待收货 查看物流 确认收货|待发货 查看物流 提醒发货|待付款 去支付");

		// 提醒发货：服务端第一次答成功，第二次答 4401，两次都弹框显示服务端的话
		rows().get(2).findViewById(R.id.txt_delivery).performClick();
		// dialogMessage is polled because the answer arrives after the tap, and the same button
		// gets a different server answer on the second tap.
		waitUntil(() -> "已提醒卖家尽快发货".equals(dialogMessage()));
		rows().get(2).findViewById(R.id.txt_delivery).performClick();
		waitUntil(() -> "您已经提醒过卖家发货了，请耐心等待".equals(dialogMessage()));

		// Row 1 is the shipped order. Confirming receipt moves it to WAIT_BUYER_EVALUATION, and
		// its row loses both buttons.
		rows().get(1).findViewById(R.id.btn_red).performClick();
		assertEquals("确认已收到货物吗？", dialogMessage());
		confirm();
		waitRows("标识 删除|待评价|待发货 查看物流 提醒发货|待付款 去支付");
		assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
		assertEquals("WAIT_BUYER_EVALUATION", serverState(shipped));

		// After a delete, getById answers with responseCode 3005 instead of a state, and
		// serverState returns that code as text.
		rows().get(0).findViewById(R.id.img_delete).performClick();
		assertEquals("确定要删除该订单吗？", dialogMessage());
		confirm();
		waitRows("待评价|待发货 查看物流 提醒发货|待付款 去支付");
		assertEquals("3005", serverState(closed));

		// The delete moved every row up by one, so row 1 is now the paid order, and its grey
		// button opens logistics with its code.
		rows().get(1).findViewById(R.id.btn_grey).performClick();
		Intent logistics = shadowOf(orders).getNextStartedActivity();
		assertEquals(LogisticsActivity.class.getName(), logistics.getComponent().getClassName());
		assertEquals(paid, logistics.getStringExtra("orderCode"));

		// 再次支付：支付页付款成功后交回 2，列表切到待发货
		rows().get(2).findViewById(R.id.btn_red).performClick();
		Intent pay = shadowOf(orders).getNextStartedActivityForResult().intent;
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(unpaid, pay.getStringExtra("ordercode"));
		assertTrue(pay.getBooleanExtra("repay", false));
		// Once the pay screen is requested, the total held by ClientStateManager is this order's
		// 39.90.
		assertEquals("39.90", ClientStateManager.getTotalPrice(orders));
		// The payment itself is made on the shop side, and then result code 2 is handed back in
		// place of the pay screen.
		shop(unpaid, "pay");
		shadowOf(orders).receiveResult(pay, 2, null);
		// The list switches to the awaiting-shipment view, which now holds both paid orders.
		waitRows(rows("待发货 查看物流 提醒发货", 2));
	}

	@Test
	public void detailsFromListShowTheOrderFoldProductsAndCancel() {
		// Uses one order with three items to check both the amounts and the folded product list.
		String code = newOrder(false, "1001", "2001", "3001");
		openOrders(OrderStateType.PAY);
		waitRows("待付款 去支付");
		rows().get(0).findViewById(R.id.product_detail).performClick();
		Intent intent = shadowOf(orders).getNextStartedActivityForResult().intent;
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		// 商品行里也有 txt_money：在金额一栏里找
		View amounts = (View) details.findViewById(R.id.txt_post_fee).getParent().getParent();
		View v = details.getWindow().getDecorView();
		assertEquals(code + " 张三 13800000000 收货地址：广东省广州市天河区天河路1号",
				texts(v, R.id.txt_order_code, R.id.txt_name, R.id.txt_phone, R.id.txt_addr));
		// Items 167.80, less discount 40.00 and coupon 0.00, plus postage 8.00: 167.80 − 40.00 −
		// 0.00 + 8.00 = 135.80 due.
		assertEquals("167.80 40.00 0.00 8.00 应付金额： 135.80", texts(amounts, R.id.txt_money, R.id.txt_discount_fee,
				R.id.txt_cuppon_money, R.id.txt_post_fee, R.id.txt_money_content, R.id.txt_money_pay));

		// 三个商品：先显示两个，“更多”里是另一件
		ListView products = (ListView) details.findViewById(R.id.listview_product);
		// Only two of the three products show until layout_list_more is clicked; the hint counts
		// the hidden ones, 3 − 2 = 1.
		assertEquals(2, products.getAdapter().getCount());
		assertEquals("还有1件商品", text(details, R.id.txt_product_count));
		View first = products.getAdapter().getView(0, null, products);
		assertEquals("红富士苹果 5斤装 39.90 ￥49.90 x1", texts(first, R.id.txt_content, R.id.txt_money, R.id.txt_market_price,
				R.id.txt_count));
		details.findViewById(R.id.layout_list_more).performClick();
		assertEquals(3, products.getAdapter().getCount());

		// On an unpaid order's detail screen, btn_grey is the cancel action, and it goes through
		// the confirmation dialog.
		details.findViewById(R.id.btn_grey).performClick();
		assertEquals("确定要取消该订单吗？", dialogMessage());
		confirm();
		waitUntil(details::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("TRADE_CLOSED", serverState(code));
		// Passes the detail's own result code back to the list, which reloads and finds no unpaid
		// orders left.
		shadowOf(orders).receiveResult(intent, shadowOf(details).getResultCode(), null);
		waitRows("您还没有相关的订单 去逛逛");
	}

	@Test
	public void detailsByCodeShowReceiveCodeLogisticsAndCancelHelp() {
		// The order is paid and shipped, so its detail has both a receive code and a logistics
		// line.
		final String code = newOrder(true, "1001");
		shop(code, "ship");
		// 推送打开详情时只带订单号
		final OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent().putExtra("orderCode", code)).setup().get();
		// Waits until both the receive-code line and the logistics line have text before reading
		// the screen.
		waitUntil(() -> text(details, R.id.txt_qrcode).length() > 0 && text(details, R.id.txt_logistics).length() > 0);
		View v = details.getWindow().getDecorView();
		assertEquals("待收货 查看物流 确认收货 实付金额： 39.90 支付方式：月票 点击查看领货码 配送员正在派送，请保持电话畅通",
				texts(v, R.id.txt_state, R.id.btn_grey, R.id.btn_red, R.id.txt_money_content, R.id.txt_money_pay,
						R.id.txt_pay_type, R.id.txt_qrcode, R.id.txt_logistics));

		details.findViewById(R.id.layout_qrcode).performClick();
		settle(0);
		// The receive-code dialog is a fragment found by the tag "orderDetail". settle(0) first
		// lets the fragment transaction run.
		ReceiveCodeDialog dialog = (ReceiveCodeDialog) details.getFragmentManager().findFragmentByTag("orderDetail");
		View codeView = dialog.getDialog().getWindow().getDecorView();
		// The code in the dialog must equal the one the server gives out for this order.
		String receiveCode = admin("moonMall-gateway/order/getReceiveCode", order(code)).getJSONObject("receiveCode")
				.getString("code");
		assertEquals("领货码 " + receiveCode, texts(codeView, R.id.title_code, R.id.txt_code));
		assertNotNull(((ImageView) codeView.findViewById(R.id.img_code)).getDrawable());
		// 货交给买家后关掉对话框：领货码重新取回，已用过
		shop(code, "receive");
		dialog.dismiss();
		waitUntil(() -> "领货码已使用".equals(text(details, R.id.txt_qrcode)));
		assertFalse(shown(v, R.id.img_qrcode));

		details.findViewById(R.id.btn_grey).performClick();
		assertEquals(code, follow(details, LogisticsActivity.class).getIntent().getStringExtra("orderCode"));

		// 如何取消订单：说明、商城首页链接、联系客服
		details.findViewById(R.id.btn_cancel_order).performClick();
		CancelOrderActivity help = follow(details, CancelOrderActivity.class);
		// The first help paragraph starts with eight spaces of indentation.
		assertTrue(text(help, R.id.txt_cancel_order_1).startsWith("        未付款的订单"));
		help.findViewById(R.id.txt_cancel_order_3_2).performClick();
		// The home-page link opens in WebViewActivity with a url that ends in the mall's index
		// path.
		assertTrue(follow(help, WebViewActivity.class).getIntent().getStringExtra("url").endsWith("App/mall/#/index"));
		help.findViewById(R.id.btn_contract).performClick();
		assertEquals("联系客服", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void logisticsListsShippingStepsNewestFirst() {
		String code = newOrder(true, "1001");
		shop(code, "ship");
		// Builds the screen from an intent that carries only the order code.
		LogisticsActivity logistics = Robolectric.buildActivity(LogisticsActivity.class,
				new Intent().putExtra("orderCode", code)).setup().get();
		final ListView list = (ListView) logistics.findViewById(R.id.listview_logistics);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("配送中 " + code + " 商城广州仓", texts(logistics.getWindow().getDecorView(), R.id.txt_order_state,
				R.id.txt_order_id, R.id.txt_logistics_name));
		StringBuilder steps = new StringBuilder();
		// Gathers each row's step text; row 0 must be text_red and every older row text_set_hint,
		// so only the newest step is highlighted.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView step = (TextView) row.findViewById(R.id.txt_logistics);
			steps.append(i > 0 ? "|" : "").append(step.getText());
			int colour = logistics.getResources().getColor(i == 0 ? R.color.text_red : R.color.text_set_hint);
			assertEquals(colour, step.getCurrentTextColor());
		}
		assertEquals("配送员正在派送，请保持电话畅通|商品已出库|订单已支付，等待商家发货", steps.toString());
	}

	@Test
	public void commentButtonRatesTheItemAndFinishesTheOrder() {
		String code = newOrder(true, "1001");
		// The order is shipped and received, so it sits in the awaiting-comment view.
		shop(code, "ship", "receive");
		openOrders(OrderStateType.COMMENT);
		waitRows("待评价");
		ListView products = (ListView) rows().get(0).findViewById(R.id.listview_product);
		View product = products.getAdapter().getView(0, null, products);
		assertEquals("评价", text(product, R.id.btn_common));
		product.findViewById(R.id.btn_common).performClick();
		Intent intent = shadowOf(orders).getNextStartedActivityForResult().intent;
		// The comment screen receives the order code, the product id and an image url ending in
		// .png.
		assertEquals(code + " 1001", intent.getStringExtra("orderCode") + " " + intent.getStringExtra("productId"));
		assertTrue(intent.getStringExtra("url").endsWith(".png"));
		OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, intent).setup().get();

		// Submitting with no text is stopped by a toast and the screen stays open.
		comment.findViewById(R.id.btn_ok).performClick();
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
		((RatingBar) comment.findViewById(R.id.ratingbar_comment)).setRating(4);
		((EditText) comment.findViewById(R.id.ed_comment_content)).setText("很甜，包装完好");
		// The counter shows characters used out of 200: "很甜，包装完好" has 7 characters, so "7/200".
		assertEquals("7/200", text(comment, R.id.txt_limit));
		comment.findViewById(R.id.btn_ok).performClick();
		waitUntil(comment::isFinishing);
		assertEquals("评价成功，感谢您的评价！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		JSONObject saved = admin("moonMall-gateway/comment/getByItemId", "{\"itemId\":\"1001\"}")
				.getJSONArray("itemCommentList").getJSONObject(0);
		// Reads the saved comment back from the server by item id: the text and four stars.
		assertEquals("很甜，包装完好 4", saved.getString("content") + " " + saved.getIntValue("star"));
		assertEquals("TRADE_COMMENT_OVER", serverState(code));

		// With its only item rated, the order is TRADE_COMMENT_OVER, so the comment view is empty
		// after the list reloads.
		shadowOf(orders).receiveResult(intent, Activity.RESULT_OK, null);
		waitRows("您还没有相关的订单 去逛逛");
	}
}
