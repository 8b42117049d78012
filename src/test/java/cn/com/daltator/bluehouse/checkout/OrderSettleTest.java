/*
 * Checks the confirm-order page opened the way the cart's settle step opens it. It covers the
 * shown address, goods and totals, the payment list headed by the monthly ticket, the
 * recommend-code limit and coupon selection, including settle data without a user account. It also
 * submits an order paid from the balance with a password, and checks the refusals for a bad
 * recommend code, a missing address and a balance too low. `takeSeedCoupon` carries the coupon
 * choice through the coupon page and back as an activity result.
 */
package cn.com.daltator.bluehouse.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.RechargeBalanceActivity;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.order.OrderPayActivity;
import cn.com.daltator.bluehouse.order.OrderSettleAccountsActivity;
import cn.com.daltator.bluehouse.order.SelectCouponActivity;

/**
 * 确认订单：地址、商品、支付方式、推荐码、优惠券和合计；提交订单并用月票支付，以及提交前后的检查。
 */
public class OrderSettleTest extends CheckoutTestCase {

	@Test
	public void showsOrderAndTakesCouponPrice() {
		// Two of item 1001 at 39.90 are 79.80. Shipping is free, so the total equals the goods
		// price.
		OrderSettleAccountsActivity settle = settlePage("1001", 2);
		assertEquals("张三", text(settle, R.id.name_content));
		assertEquals("收货地址：广东省广州市天河区天河路1号", text(settle, R.id.address_content));
		ListView goods = (ListView) settle.findViewById(R.id.listview_goods);
		assertEquals("x2", text(row(goods, R.id.book_content, "红富士苹果 5斤装"), R.id.txt_amount));
		assertEquals("2", text(settle, R.id.txt_amount));
		assertEquals("79.80", text(settle, R.id.price_of_goods));
		assertEquals("79.80", text(settle, R.id.total_price));

		// 默认只列出月票（已选，带余额），“其他支付方式”展开其余三种
		ListView payments = (ListView) settle.findViewById(R.id.listview_payment);
		// When the balance covers the order, the monthly ticket is the only listed method and is
		// checked by default.
		View ticket = row(payments, R.id.payment_text, "月票");
		assertEquals("余额200.00元", text(ticket, R.id.txt_balance));
		assertTrue(((CheckBox) ticket.findViewById(R.id.payment_checkbox)).isChecked());
		settle.findViewById(R.id.layout_others_payment).performClick();
		assertEquals(4, payments.getAdapter().getCount());

		// 推荐码最多 11 位
		EditText code = (EditText) settle.findViewById(R.id.et_recommended_code);
		// Twelve characters are cut to the first eleven, with a toast.
		code.setText("138000000001");
		assertEquals("13800000000", code.getText().toString());
		assertEquals("手机号码最多11位", toast());

		// 种子用户有一张可用的无门槛 5 元券
		assertEquals("prepaid", takeSeedCoupon(settle).getStringExtra("payType"));
		// The coupon request carries `payType` "prepaid" because the monthly ticket is the
		// selected method. The total then drops by the coupon: 79.80 - 5.00 = 74.80.
		assertEquals("无门槛5元券", text(settle, R.id.txt_coupon_available));
		assertEquals("5.00", text(settle, R.id.txt_favourable));
		assertEquals("74.80", text(settle, R.id.total_price));
	}

	/** 结算数据没有用户账户时（onCreate 容许），选了优惠券照样算出合计 */
	@Test
	public void couponWithoutUserAccountTakesCouponPrice() {
		// With `withAccount` false, `userAccount` is removed from the settle data before the page
		// opens.
		OrderSettleAccountsActivity settle = settlePage("1001", 2, false);
		takeSeedCoupon(settle);
		assertEquals("74.80", text(settle, R.id.total_price));
	}

	/** 等种子用户的券可用后点“优惠券”，在选券页选无门槛 5 元券，结果交回确认订单页；返回选券的请求 */
	private static Intent takeSeedCoupon(OrderSettleAccountsActivity settle) {
		final TextView coupon = (TextView) settle.findViewById(R.id.txt_coupon_available);
		// The hint changes to "1张可用" once the user's coupons have loaded; clicking earlier would
		// open the coupon page without them.
		waitUntil(() -> "1张可用".equals(String.valueOf(coupon.getHint())));
		settle.findViewById(R.id.layout_coupon).performClick();
		Intent request = shadowOf(settle).getNextStartedActivityForResult().intent;
		final SelectCouponActivity select = Robolectric.buildActivity(SelectCouponActivity.class, request).setup().get();
		ListView coupons = (ListView) select.findViewById(R.id.listview_coupon);
		row(coupons, R.id.txt_content, "无门槛5元券").performClick();
		select.findViewById(R.id.btn_ok).performClick();
		waitUntil(select::isFinishing);
		// The result is delivered with the original request so the settle page takes it as the
		// coupon choice.
		shadowOf(settle).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		return request;
	}

	@Test
	public void submitPaysFromBalanceWithPassword() {
		OrderSettleAccountsActivity settle = settlePage("1001", 1);
		((EditText) settle.findViewById(R.id.et_recommended_code)).setText("13900000000");
		((EditText) settle.findViewById(R.id.et_remarks_message)).setText("请尽快发货");
		// An eleven-digit recommend code is accepted and ends up stored on the order.
		settle.findViewById(R.id.order_submit_btn).performClick();
		// An empty password is refused with a toast and no order is paid, so the second submit
		// starts over.
		enterPassword("");
		assertEquals("支付密码不能为空", toast());
		settle.findViewById(R.id.order_submit_btn).performClick();
		enterPassword("123456");
		waitUntil(settle::isFinishing);

		OrderPayActivity pay = next(settle, OrderPayActivity.class);
		assertEquals("订单支付成功", text(pay, R.id.txt_state));
		assertEquals("月票", text(pay, R.id.txt_payment_type));
		// One apple at 39.90; the balance falls from 20000 to 16010 cents.
		assertEquals("39.90", text(pay, R.id.payment_total_amount));
		JSONObject order = orders("WAIT_SELLER_SEND_GOODS").get(0);
		// The order number on the pay page is the order's `outerCode` on the server.
		assertEquals(text(pay, R.id.order_id), order.getString("outerCode"));
		assertEquals("13900000000", order.getString("recommendCode"));
		assertEquals(20000 - 3990, remainMoney());

		pay.findViewById(R.id.btn_show_order).performClick();
		// Show-order opens the order list on the awaiting-shipment tab.
		assertEquals(OrderStateType.SEND, shadowOf(pay).getNextStartedActivity().getSerializableExtra("mode"));
	}

	@Test
	public void submitNeedsElevenDigitRecommendCodeAndAnAddress() {
		OrderSettleAccountsActivity settle = settlePage("1001", 1);
		((EditText) settle.findViewById(R.id.et_recommended_code)).setText("1380013");
		// Seven digits are rejected before anything is submitted.
		settle.findViewById(R.id.order_submit_btn).performClick();
		assertEquals("推荐人手机号码不正确", toast());

		call("address/deleteAddress", ",\"addressId\":\"1001\"");
		// After deleting the only address, a fresh settle page shows the no-address layout.
		settle = settlePage("1001", 1);
		assertEquals(View.VISIBLE, settle.findViewById(R.id.layout_address_null).getVisibility());
		settle.findViewById(R.id.order_submit_btn).performClick();
		// This toast uses a custom view, so its text is read from `tvForToast` rather than with
		// `getTextOfLatestToast`.
		assertEquals("请选择收货地址", text(ShadowToast.getLatestToast().getView(), R.id.tvForToast));
		assertNull(shadowOf(settle).getNextStartedActivity());
		assertTrue(orders("ALL").isEmpty());
	}

	@Test
	public void tooLittleBalanceOffersRecharge() {
		// Three of item 2001 come to 204.00 against a 200.00 balance, so the page shows the
		// recharge tip.
		OrderSettleAccountsActivity settle = settlePage("2001", 3);
		assertEquals("月票余额不足，请先充值", text(settle, R.id.txt_balance_tips));
		// 余额不足时列出全部支付方式，都未选
		settle.findViewById(R.id.order_submit_btn).performClick();
		assertEquals("请选择支付方式", toast());
		choosePayment(settle, "月票");
		settle.findViewById(R.id.order_submit_btn).performClick();
		assertEquals("月票余额不足，无法支付", dialogText(R.id.message));
		// Confirming the dialog opens the recharge page, and no order is created.
		clickDialog(R.id.negativeButton);
		assertEquals(RechargeBalanceActivity.class.getName(), shadowOf(settle).getNextStartedActivity().getComponent().getClassName());
		assertTrue(orders("ALL").isEmpty());
	}
}
