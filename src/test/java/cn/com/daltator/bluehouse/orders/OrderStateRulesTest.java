/*
 * Checks which buttons and details each order state shows, and how confirm receipt behaves. The
 * first test creates one order per state, compares the whole list with a single describeRows
 * string, then opens a detail screen for each code and compares it with a compact text from
 * describeDetails. The second test checks that cancelling the dialog sends nothing, that a refusal
 * from the server keeps the screen open, and that a success closes it with RESULT_OK.
 */
package cn.com.daltator.bluehouse.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.OrderDetailsActivity;
import cn.com.daltator.bluehouse.api.model.OrderStateType;

/**
 * 订单状态的规则：各状态在列表和详情里有哪些按钮，各操作先确认、服务端拒绝时怎样、做完后订单是什么状态
 */
public class OrderStateRulesTest extends OrderScreens {

	/** 详情页看得到的：状态、按钮、金额名称、领货码、物流、时间（下单/付款/发货/收货）、如何取消 */
	private static String describeDetails(OrderDetailsActivity d) {
		View v = d.getWindow().getDecorView();
		// A paid but unshipped order, for example, gives "待发货 实付金额： 点击查看领货码 物流 时间下付 如何取消".
		StringBuilder s = new StringBuilder(text(v, R.id.txt_state));
		for (int id : new int[] { R.id.btn_grey, R.id.btn_red }) {
			s.append(shown(v, id) ? " " + text(v, id) : "");
		}
		s.append(" ").append(text(v, R.id.txt_money_content));
		s.append(shown(v, R.id.layout_qrcode) ? " " + text(v, R.id.txt_qrcode) : "");
		s.append(shown(v, R.id.layout_logistics) ? " 物流" : "").append(" 时间");
		int[] times = { R.id.txt_createtime, R.id.txt_paytime, R.id.txt_deliverytime, R.id.txt_receivetime };
		for (int i = 0; i < times.length; i++) {
			// Each visible time view adds the character of "下付发收" at its own index, so an order
			// that is only created and paid gives "时间下付".
			s.append(shown(v, times[i]) ? "下付发收".charAt(i) : "");
		}
		return s.append(shown(v, R.id.layout_cancel) ? " 如何取消" : "").toString();
	}

	private OrderDetailsActivity details(String code) {
		// Opens the details with only the order code in the intent.
		return Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("orderCode", code)).setup().get();
	}

	@Test
	public void eachStateShowsItsButtonsInListAndDetails() {
		String pay = newOrder(false, "1001");
		String send = newOrder(true, "1001");
		String part = newOrder(true, "1001");
		// Sets part to true to ship only part of the order, which gives the 部分发货 state.
		admin("admin/order/ship", "{\"orderCode\":\"" + part + "\",\"part\":true}");
		String receive = newOrder(true, "1001");
		shop(receive, "ship");
		String comment = newOrder(true, "1001");
		shop(comment, "ship", "receive");
		String finished = newOrder(true, "1002");
		shop(finished, "ship", "receive");
		// Rates the order's only item directly on the server, which takes the order to 已完成.
		admin("moonMall-gateway/comment/addItemComment", "{\"token\":\"" + token + "\",\"orderCode\":\"" + finished
				+ "\",\"itemId\":\"1002\",\"content\":\"好\",\"star\":5}");
		String cancel = newOrder(false, "1001");
		admin("moonMall-gateway/order/cancel", order(cancel));

		openOrders(OrderStateType.ALL);
		// The newest order comes first. The cancelled and the finished orders both have a hidden
		// state, so each shows as "标识 删除".
		waitRows("标识 删除|标识 删除|待评价|待收货 查看物流 确认收货|部分发货 查看物流 确认收货|待发货 查看物流 提醒发货"
				+ "|待付款 去支付");
		// 已评价完的商品既不显示数量也没有评价按钮
		ListView products = (ListView) rows().get(1).findViewById(R.id.listview_product);
		View product = products.getAdapter().getView(0, null, products);
		assertFalse(shown(product, R.id.btn_common) || shown(product, R.id.txt_count));
		// 待收货标签也列出部分发货的订单
		orders.findViewById(R.id.txt_tab_receive).performClick();
		waitRows("待收货 查看物流 确认收货|部分发货 查看物流 确认收货");

		// Codes and expected texts pair up by index; the order that is only shipped is not checked
		// on a detail screen here.
		String[] codes = { pay, send, part, comment, finished, cancel };
		String[] expected = { "待付款 取消订单 去支付 应付金额： 时间下", "待发货 实付金额： 点击查看领货码 物流 时间下付 如何取消",
				"部分发货 查看物流 确认收货 实付金额： 点击查看领货码 物流 时间下付发 如何取消",
				"待评价 实付金额： 领货码已使用 物流 时间下付发收 如何取消", "已完成 实付金额： 领货码已使用 物流 时间下付发收 如何取消",
				"已取消 实付金额： 时间下" };
		for (int i = 0; i < codes.length; i++) {
			final OrderDetailsActivity d = details(codes[i]);
			final String want = expected[i];
			try {
				// Each detail is polled, and on timeout compared directly, so the failure shows
				// both strings.
				waitUntil(() -> want.equals(describeDetails(d)));
			} catch (AssertionError e) {
				assertEquals(want, describeDetails(d));
			}
		}
	}

	@Test
	public void actionsWaitForConfirmationAndServerRefusalsKeepTheScreen() {
		final String code = newOrder(true, "1001");
		shop(code, "ship");
		final OrderDetailsActivity d = details(code);
		waitUntil(() -> "确认收货".equals(text(d, R.id.btn_red)));
		// 确认框里选“取消”：不发请求
		d.findViewById(R.id.btn_red).performClick();
		// Uses positiveButton, which is the dialog's cancel choice, the opposite of what confirm()
		// clicks.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		settle(300);
		assertEquals("WAIT_BUYER_CONFIRM_GOODS", serverState(code));
		// 商家那边已签收：服务端拒绝，提示服务端的话，页面不关
		shop(code, "receive");
		d.findViewById(R.id.btn_red).performClick();
		confirm();
		waitUntil(() -> "订单当前状态不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isFinishing());

		// 确认收货成功：详情以 RESULT_OK 关闭
		final String other = newOrder(true, "1002");
		shop(other, "ship");
		final OrderDetailsActivity d2 = details(other);
		waitUntil(() -> "确认收货".equals(text(d2, R.id.btn_red)));
		d2.findViewById(R.id.btn_red).performClick();
		confirm();
		waitUntil(d2::isFinishing);
		// Only a successful confirmation closes the detail, with RESULT_OK for the screen that
		// opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(d2).getResultCode());
		assertEquals("WAIT_BUYER_EVALUATION", serverState(other));
	}
}
