/*
 * Checks the order pay page for its four payment methods, reached from the confirm-order page,
 * from the pending-orders list or from a monthly-ticket recharge. Each SDK answers not paid unless
 * a test sets a paid answer, and the base class resets the answers afterwards. `submit` presses
 * whichever submit button is showing, so one helper serves first attempts and retries. WeChat and
 * UnionPay hand their answer back through a separate activity, which `waitStarted` and `unionPay`
 * build from the intent the page started. Results are checked on the page and through the count of
 * payment reports the app logs.
 */
package cn.com.daltator.bluehouse.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.OrderActivity;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.order.OrderPayActivity;
import cn.com.daltator.bluehouse.order.OrderSettleAccountsActivity;
import cn.com.daltator.bluehouse.order.TNCActivity;
import cn.com.daltator.bluehouse.wxapi.WXPayEntryActivity;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshListView;

/**
 * 订单支付页：月票、微信、支付宝、银联。支付替身默认答未支付，App 显示未支付并报告服务端；测试自己让替身答已支付。
 */
public class OrderPayTest extends CheckoutTestCase {

	/** 服务端生成一张待付款订单，从“待付款”订单列表点“去支付”打开支付页 */
	private OrderPayActivity repayFromOrderList(String itemId, int num) {
		// The cart item is what `order/genOrderAndPay` turns into a pending order for address
		// 1001.
		addCart(itemId, num);
		call("order/genOrderAndPay", ",\"addressId\":\"1001\",\"payType\":\"alipay\"");
		// `OrderStateType.PAY` opens the order list on its pending-payment tab.
		Intent mode = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("mode", OrderStateType.PAY);
		OrderActivity list = Robolectric.buildActivity(OrderActivity.class, mode).setup().get();
		final ListView orders = ((PullToRefreshListView) list.findViewById(R.id.listview_order)).getRefreshableView();
		// Waits until the loaded list has a row with its red button, the one that opens payment
		// for the order.
		waitUntil(() -> orders.findViewById(R.id.btn_red) != null);
		orders.findViewById(R.id.btn_red).performClick();
		OrderPayActivity pay = next(list, OrderPayActivity.class);
		waitPayments(pay);
		assertEquals("订单支付", text(pay, R.id.txt_title));
		return pay;
	}

	/** 等支付页取到全部支付方式 */
	private static void waitPayments(final Activity pay) {
		waitUntil(() -> ((ListView) pay.findViewById(R.id.listview_payment)).getAdapter() != null);
	}

	private static void submit(Activity pay) {
		View retry = pay.findViewById(R.id.layout_sub_submit2);
		// After a failed attempt the page shows a second submit layout; pressing the original
		// button while that layout is visible would not be the path a user takes.
		pay.findViewById(retry.getVisibility() == View.VISIBLE ? R.id.payment_submit2 : R.id.payment_submit).performClick();
	}

	/** 等支付页启动下一个界面 */
	private static Intent waitStarted(final Activity pay) {
		// A one-element array lets the lambda store the intent. `getNextStartedActivity` removes
		// what it returns, so it is captured in the same call that checks it.
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(pay).getNextStartedActivity()) != null);
		return started[0];
	}

	/** 银联控件答 answer：支付页启动控件，收到控件交回的结果 */
	private static void unionPay(Activity pay, String answer) {
		// Must be set before `submit`, since it is read when the payment control runs.
		UPPayAssistEx.setTestPayResult(answer);
		submit(pay);
		final ShadowActivity shadowPay = shadowOf(pay);
		waitUntil(() -> shadowPay.peekNextStartedActivityForResult() != null);
		Intent request = shadowPay.getNextStartedActivityForResult().intent;
		// Building the control's activity from the request makes it finish with the answer. The
		// result code and intent are then delivered to the pay page as the response to that
		// request.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, request).setup().get();
		shadowPay.receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	@Test
	public void alipayFromSettleAnswersNotPaidThenPaid() {
		OrderSettleAccountsActivity settle = settlePage("1001", 1);
		// Expands the other payment methods; only the monthly ticket is listed before this.
		settle.findViewById(R.id.layout_others_payment).performClick();
		choosePayment(settle, "支付宝");
		settle.findViewById(R.id.order_submit_btn).performClick();
		// The settle page submits the order, runs the alipay SDK with its default not-paid answer
		// and finishes, so the pay page opens already showing the failure.
		waitUntil(settle::isFinishing);
		OrderPayActivity pay = next(settle, OrderPayActivity.class);
		assertEquals("订单支付失败", text(pay, R.id.txt_state));
		assertEquals("支付宝", text(pay, R.id.txt_payment_type));
		assertEquals("支付已取消", text(pay, R.id.txt_payment_fail_reason));
		waitReports(1);
		// The unpaid order stays on the server waiting for payment.
		assertEquals(1, orders("WAIT_BUYER_PAY").size());

		// 再支付：支付宝已选中
		waitPayments(pay);
		PayTask.setTestResultStatus("9000");
		submit(pay);
		waitResult(pay, "订单支付成功");
		// Reports are cumulative: one for the failed attempt, one for this one.
		waitReports(2);
	}

	@Test
	public void balanceFromOrderListChecksPasswordAndBalance() {
		OrderPayActivity pay = repayFromOrderList("2001", 3);
		// Three of item 2001 at 68.00 each come to 204.00, more than the 200.00 balance.
		assertEquals("204.00", text(pay, R.id.payment_total_amount));
		submit(pay);
		assertEquals("请选择支付方式", toast());
		choosePayment(pay, "月票");
		submit(pay);
		enterPassword("654321");
		waitResult(pay, "订单支付失败");
		assertEquals("支付密码错误", text(pay, R.id.txt_payment_fail_reason));

		submit(pay);
		enterPassword("123456");
		// With the right password the page checks the balance and shows a dialog instead of
		// paying.
		waitUntil(() -> "月票余额不足，无法支付".equals(dialogText(R.id.message)));
		// `positiveButton` is the cancelling side, which leaves the reason on the page.
		clickDialog(R.id.positiveButton);
		assertEquals("月票余额不足", text(pay, R.id.txt_payment_fail_reason));

		String recharge = call("prepaid/buyPrepaid", ",\"cardType\":\"C50\"").getString("prepaidOId");
		// Marking the recharge order paid through the admin endpoint credits the balance without
		// going through a payment SDK.
		admin("admin/order/pay", "{\"orderCode\":\"" + recharge + "\"}");
		submit(pay);
		enterPassword("123456");
		waitResult(pay, "订单支付成功");
		// The recharge adds 50.00, so 20000 + 5000 - 20400 = 4600 cents remain.
		assertEquals(25000 - 20400, remainMoney());
		assertEquals(1, orders("WAIT_SELLER_SEND_GOODS").size());
		pay.findViewById(R.id.btn_show_order).performClick();
		// The show-order button finishes the page with result code 2.
		assertEquals(2, shadowOf(pay).getResultCode());
	}

	/** 设备上装了微信 */
	private static void installWechat() {
		// A package named `com.tencent.mm` is what the app checks for; without it, submitting with
		// WeChat only shows a toast.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	/** 像充值页“立即购买”那样打开充值 recharge 的支付页 */
	private static ActivityController<OrderPayActivity> rechargePayPage(String recharge) {
		// Uses the same `realPrice` and `ordercode` extras the recharge page sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class)
				.putExtra("realPrice", "50.00").putExtra("ordercode", recharge);
		ActivityController<OrderPayActivity> pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup();
		waitPayments(pay.get());
		return pay;
	}

	/**
	 * First opens a recharge pay page and destroys it unpaid, then pays an ordinary order with
	 * WeChat. The result must still appear on that order's own pay page.
	 */
	@Test
	public void wechatFromSettleAfterRechargePageShowsOrderResult() {
		// 打开过充值的支付页，未付款就退出
		rechargePayPage(call("prepaid/buyPrepaid", ",\"cardType\":\"C50\"").getString("prepaidOId")).pause().stop().destroy();
		installWechat();
		// 0 is the paid answer for WeChat.
		WXAPIFactory.setTestAnswer(0);
		OrderSettleAccountsActivity settle = settlePage("1001", 1);
		settle.findViewById(R.id.layout_others_payment).performClick();
		choosePayment(settle, "微信支付");
		settle.findViewById(R.id.order_submit_btn).performClick();
		// The app starts WeChat's entry activity; building it from that intent is what delivers
		// the answer to the waiting page.
		Robolectric.buildActivity(WXPayEntryActivity.class, waitStarted(settle)).setup();
		waitUntil(settle::isFinishing);
		OrderPayActivity pay = next(settle, OrderPayActivity.class);
		waitResult(pay, "订单支付成功");
		assertEquals("微信支付", text(pay, R.id.txt_payment_type));
		waitReports(1);
	}

	@Test
	public void wechatAnswersThroughEntryActivity() {
		OrderPayActivity pay = repayFromOrderList("1001", 1);
		choosePayment(pay, "微信支付");
		submit(pay);
		assertEquals("没有安装微信，请安装后再试", toast());

		installWechat();
		submit(pay);
		// With the default answer of -2, the entry activity reports a cancelled payment.
		Robolectric.buildActivity(WXPayEntryActivity.class, waitStarted(pay)).setup();
		waitResult(pay, "订单支付失败");
		assertEquals("您取消了微信支付", text(pay, R.id.txt_payment_fail_reason));
		waitReports(1);

		WXAPIFactory.setTestAnswer(0);
		submit(pay);
		Robolectric.buildActivity(WXPayEntryActivity.class, waitStarted(pay)).setup();
		waitResult(pay, "订单支付成功");
		assertEquals("微信支付", text(pay, R.id.txt_payment_type));
		waitReports(2);
	}

	@Test
	public void unionpayAnswersThroughPluginResult() {
		OrderPayActivity pay = repayFromOrderList("1001", 1);
		choosePayment(pay, "银联支付");
		// Each call builds the control, so two attempts produce two reports.
		unionPay(pay, "cancel");
		assertEquals("订单支付失败", text(pay, R.id.txt_state));
		assertEquals("支付已取消", text(pay, R.id.txt_payment_fail_reason));
		unionPay(pay, "success");
		assertEquals("订单支付成功", text(pay, R.id.txt_state));
		assertEquals("银联支付", text(pay, R.id.txt_payment_type));
		waitReports(2);
	}

	@Test
	public void rechargeNeedsTermsWhichOpenFromPayPage() throws Exception {
		// 与充值页买月票后打开支付页时相同
		OrderPayActivity pay = rechargePayPage(call("prepaid/buyPrepaid", ",\"cardType\":\"C50\"").getString("prepaidOId")).get();
		choosePayment(pay, "支付宝");
		submit(pay);
		assertEquals("请先阅读并同意月票购买条款", toast());

		pay.findViewById(R.id.tnc_show).performClick();
		TNCActivity terms = next(pay, TNCActivity.class);
		// The terms page loads its agreement in a `WebView`; the URL is read from the shadow and
		// then fetched to check its content.
		String url = shadowOf((WebView) terms.findViewById(R.id.tnc_webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("moonMall/appInterface/jsps/agreement.html"));
		assertTrue(fetch(url).contains("月票购买条款"));
	}
}
