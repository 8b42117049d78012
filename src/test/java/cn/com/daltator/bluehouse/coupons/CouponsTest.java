/*
 * Covers the "me" tab's coupon and balance screens as the seed user. It checks coupon types and
 * their counts, the no-network state and its retry, a newly registered user with no coupons, and
 * the usable and unusable tabs with their headers and icons. It also checks detail pages for
 * discount, gift, offline and activity coupons, and buying a monthly-ticket card that raises the
 * balance. Coupons come from `claim` by activity code, and screens are opened by clicking and then
 * building whatever the app started. `call`, `text` and `follow` repeat the checkout helpers here
 * because this class extends `MallTestCase` directly.
 */
package cn.com.daltator.bluehouse.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import cn.com.daltator.bluehouse.AccountFragment;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.MallTestCase;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.CouponActivity;
import cn.com.daltator.bluehouse.account.CouponDetailActivity;
import cn.com.daltator.bluehouse.account.CouponTypeActivity;
import cn.com.daltator.bluehouse.account.RechargeBalanceActivity;
import cn.com.daltator.bluehouse.api.model.ActivityCoupon;
import cn.com.daltator.bluehouse.order.OrderPayActivity;
import cn.com.daltator.bluehouse.utils.PublicUtil;

/**
 * “我的”标签的优惠券和余额：券的类型和张数、可用/不可用的券、券详情（满减、赠品、线下兑换的二维码）、
 * 月票余额和购买月票。种子用户有一张可用（A002 无门槛5元券）和一张过期（A000）的线上券，余额 200.00。
 */
public class CouponsTest extends MallTestCase {

	private String token;

	@Before
	public void login() {
		// `AccountFragment.user` is static, so it is cleared to make the "me" tab load the user
		// now logged in.
		AccountFragment.user = null;
		token = loginSeedUser();
	}

	@After
	public void resetPayment() {
		PayTask.setTestResultStatus("6001");
	}

	private JSONObject call(String path, String fields) {
		return admin("moonMall-gateway/" + path, "{\"token\":\"" + token + "\"" + fields + "}");
	}

	private void claim(String actCode) {
		// A non-zero `responseCode` means the coupon was not granted, and the test stops here.
		assertEquals(0, call("activity/getCoupon", ",\"actCode\":\"" + actCode + "\"").getIntValue("responseCode"));
	}

	/** 在“我的”标签上点 id，建出 App 启动的界面 */
	private static <T extends Activity> ActivityController<T> fromMeTab(int id, Class<T> cls) {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Index 4 is the "me" tab, whose views hold the coupon and balance entries clicked next.
		main.tabTo(4);
		settle(0);
		main.findViewById(id).performClick();
		return follow(main, cls);
	}

	/** from 最后启动的界面应为 cls：用那个 Intent 建出来 */
	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// Unlike `next`, other recorded starts are kept. `getNextStartedActivity` removes only the
		// one returned, so successive `follow` calls on one activity take its starts in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Returns the controller, not the activity, so the recharge test can later deliver a new
		// intent to the same page.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static int resId(android.graphics.drawable.Drawable d) {
		// Drawables are compared by the resource id they were created from.
		return shadowOf(d).getCreatedFromResId();
	}

	/** 券类型的行（LinearLayoutForListView 的子 View） */
	private static ViewGroup typeRows(Activity a) {
		return (ViewGroup) a.findViewById(R.id.act__mylinearlayout);
	}

	/** 优惠券列表第 i 行（用 adapter 建出） */
	private static View couponRow(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.listview_coupon);
		return list.getAdapter().getView(i, null, list);
	}

	private static void waitCoupons(final Activity a) {
		waitUntil(() -> ((ListView) a.findViewById(R.id.listview_coupon)).getAdapter() != null);
	}

	@Test
	public void couponTypesFromMeTabShowCountsAndOpenTheirList() {
		claim("A004");
		final CouponTypeActivity types = fromMeTab(R.id.re_coupon, CouponTypeActivity.class).get();
		waitUntil(() -> typeRows(types).getChildCount() > 0);
		// Claiming A004 adds an offline coupon, so both online and offline types are listed; the
		// online type counts only its one usable coupon.
		assertEquals(2, typeRows(types).getChildCount());
		assertEquals("线上券", text(typeRows(types).getChildAt(0), R.id.txt_coupon_title));
		assertEquals("1张可用", text(typeRows(types).getChildAt(0), R.id.txt_coupon_count));
		assertEquals("线下券", text(typeRows(types).getChildAt(1), R.id.txt_coupon_title));
		assertEquals(View.GONE, types.findViewById(R.id.layout_empty).getVisibility());

		typeRows(types).getChildAt(1).findViewById(R.id.layout_coupon).performClick();
		Intent list = shadowOf(types).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), list.getComponent().getClassName());
		// The type and title extras tell the coupon list which kind to load.
		assertEquals("offline", list.getStringExtra("type"));
		assertEquals("线下券", list.getStringExtra("title"));
	}

	@Test
	public void couponTypesShowNoNetworkWhoseRetryReloadsAndEmptyForNewUser() throws Exception {
		// The array carries the activity out of the lambda so it can be used once the network is
		// back.
		final CouponTypeActivity[] opened = new CouponTypeActivity[1];
		offline(() -> {
			opened[0] = Robolectric.buildActivity(CouponTypeActivity.class).setup().get();
			waitUntil(() -> opened[0].findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
			assertEquals("网络不给力，请检查网络后刷新", text(opened[0], R.id.txt_order_content));
		});
		final CouponTypeActivity types = opened[0];
		// The retry button reloads once the network is back. Only the online type exists, because
		// no offline coupon was claimed in this test.
		types.findViewById(R.id.btn_empty_order).performClick();
		waitUntil(() -> typeRows(types).getChildCount() == 1);
		assertEquals(View.GONE, types.findViewById(R.id.layout_empty).getVisibility());

		// 新注册的用户没有券
		String mobile = "13900000009";
		// The register code is requested through the gateway, then read back through the admin
		// endpoint.
		admin("moonMall-gateway/user/getVailCode", "{\"mobile\":\"" + mobile + "\",\"type\":\"register\"}");
		String code = admin("admin/user/vailCode", "{\"mobile\":\"" + mobile + "\",\"type\":\"register\"}").getString("vailCode");
		String newToken = admin("moonMall-gateway/user/ssoRegist", "{\"mobile\":\"" + mobile
				+ "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\",\"vailCode\":\"" + code + "\"}").getString("token");
		// Storing the new token makes the next page load the new user's coupons.
		ClientStateManager.setLoginToken(RuntimeEnvironment.getApplication(), newToken);
		final CouponTypeActivity empty = Robolectric.buildActivity(CouponTypeActivity.class).setup().get();
		waitUntil(() -> empty.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
		assertEquals("您还没有优惠券", text(empty, R.id.txt_order_content));
		assertEquals(View.GONE, typeRows(empty).getVisibility());
	}

	@Test
	public void couponListTabsShowUsableAndMarkedUnusableWithHeaders() {
		claim("A001");
		// 无门槛5元券用在一张待付款订单上：使用中
		String a002 = call("activity/queryUserCoupon", ",\"couponType\":\"online\"").getJSONArray("usableList")
				.getJSONObject(0).getString("couponCode");
		// The usable coupon code is used on a pending order, which moves that coupon to in use.
		call("cart/addCart", ",\"buyItems\":[{\"itemId\":\"1001\",\"num\":1}]");
		assertEquals(0, call("order/genOrderAndPay", ",\"addressId\":\"1001\",\"payType\":\"alipay\",\"couponCodes\":[\""
				+ a002 + "\"]").getIntValue("responseCode"));

		CouponTypeActivity types = fromMeTab(R.id.re_coupon, CouponTypeActivity.class).get();
		waitUntil(() -> typeRows(types).getChildCount() == 1);
		typeRows(types).getChildAt(0).findViewById(R.id.layout_coupon).performClick();
		final CouponActivity coupons = follow(types, CouponActivity.class).get();
		assertEquals("线上券", text(coupons, R.id.txt_title));
		waitCoupons(coupons);
		ListView list = (ListView) coupons.findViewById(R.id.listview_coupon);
		// Only the A001 coupon remains usable, since the other one is in use.
		assertEquals(1, list.getAdapter().getCount());
		View usable = couponRow(coupons, 0);
		assertEquals("满100减10", text(usable, R.id.txt_coupon_title));
		assertTrue(text(usable, R.id.txt_coupon_time).matches("有效期：\\d{4}\\.\\d\\d\\.\\d\\d 至 \\d{4}\\.\\d\\d\\.\\d\\d"));
		assertEquals(R.drawable.coupon_right, resId(usable.findViewById(R.id.re_right).getBackground()));
		assertNull(((ImageView) usable.findViewById(R.id.image_right)).getDrawable());
		usable.performClick();
		Intent detail = shadowOf(coupons).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries `type` 0 for a usable coupon.
		assertEquals(0, detail.getIntExtra("type", -1));

		coupons.findViewById(R.id.txt_tab_unuseable).performClick();
		assertEquals(coupons.getResources().getColor(R.color.text_blue),
				((TextView) coupons.findViewById(R.id.txt_tab_unuseable)).getCurrentTextColor());
		// 使用中/已使用 标题、使用中的券、已过期 标题、过期的券
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("使用中/已使用", text(couponRow(coupons, 0), R.id.txt));
		View using = couponRow(coupons, 1);
		assertEquals("无门槛5元券", text(using, R.id.txt_coupon_title));
		assertEquals(R.drawable.coupon_right_gray, resId(using.findViewById(R.id.re_right).getBackground()));
		assertEquals(R.drawable.coupon_using_icon, resId(((ImageView) using.findViewById(R.id.image_right)).getDrawable()));
		assertEquals("已过期", text(couponRow(coupons, 2), R.id.txt));
		View expired = couponRow(coupons, 3);
		assertEquals("春季满50减5", text(expired, R.id.txt_coupon_title));
		assertEquals(R.drawable.coupon_expired_icon, resId(((ImageView) expired.findViewById(R.id.image_right)).getDrawable()));
		// 不可用的券不打开详情
		expired.performClick();
		// Clicking an expired coupon starts nothing.
		assertNull(shadowOf(coupons).getNextStartedActivity());
	}

	@Test
	public void couponDetailShowsEachKindAndOfflineGiftQrCode() {
		claim("A003");
		claim("A004");
		CouponTypeActivity types = fromMeTab(R.id.re_coupon, CouponTypeActivity.class).get();
		// Claiming A003 and A004 gives two types, with the online list holding a discount coupon
		// and a gift coupon.
		waitUntil(() -> typeRows(types).getChildCount() == 2);
		typeRows(types).getChildAt(0).findViewById(R.id.layout_coupon).performClick();
		CouponActivity online = follow(types, CouponActivity.class).get();
		waitCoupons(online);
		// 满减券：面值、券码；赠品券：礼品和数量
		couponRow(online, 0).performClick();
		CouponDetailActivity discount = follow(online, CouponDetailActivity.class).get();
		assertEquals("无门槛5元券", text(discount, R.id.txt_coupon_name));
		assertEquals("￥5.00", text(discount, R.id.txt_price));
		assertEquals("优惠券码", text(discount, R.id.txt_code_title));
		assertTrue(text(discount, R.id.txt_code).matches("C\\d+"));
		assertTrue(text(discount, R.id.txt_coupon_time).startsWith("有效期："));
		assertEquals("全场商品可用", text(discount, R.id.txt_content));
		// The QR code is hidden for online coupons and shown only for the offline exchange coupon
		// below.
		assertEquals(View.GONE, discount.findViewById(R.id.img_qrcode).getVisibility());
		couponRow(online, 1).performClick();
		CouponDetailActivity gift = follow(online, CouponDetailActivity.class).get();
		// Gift name and quantity are joined by a newline.
		assertEquals("环保购物袋\nx1", text(gift, R.id.txt_product));
		assertEquals("礼品券码", text(gift, R.id.txt_code_title));

		typeRows(types).getChildAt(1).findViewById(R.id.layout_coupon).performClick();
		CouponActivity offline = follow(types, CouponActivity.class).get();
		waitCoupons(offline);
		View row = couponRow(offline, 0);
		assertEquals(R.drawable.coupon_offline_icon, resId(((ImageView) row.findViewById(R.id.img_icon)).getDrawable()));
		row.performClick();
		CouponDetailActivity exchange = follow(offline, CouponDetailActivity.class).get();
		assertEquals("洗衣液试用装\nx1", text(exchange, R.id.txt_product));
		assertEquals("兑换码", text(exchange, R.id.txt_code_title));
		assertEquals(R.drawable.btn_green_shape_large, resId(exchange.findViewById(R.id.layout_title).getBackground()));
		ImageView qr = (ImageView) exchange.findViewById(R.id.img_qrcode);
		assertEquals(View.VISIBLE, qr.getVisibility());
		// The exchange code is drawn as a bitmap QR image.
		assertTrue(qr.getDrawable() instanceof BitmapDrawable);

		// 集市领券页打开的活动券：使用期限，不显示券码
		ActivityCoupon act = JSON.parseArray(admin("moonMall-gateway/activity/queryActivityCoupon", "{}")
				.getString("actCoupons"), ActivityCoupon.class).get(0);
		PublicUtil.showCouponDetailView(exchange, act);
		CouponDetailActivity fromMarket = follow(exchange, CouponDetailActivity.class).get();
		assertTrue(text(fromMarket, R.id.txt_coupon_time).startsWith("使用期限："));
		assertEquals(View.GONE, fromMarket.findViewById(R.id.txt_code).getVisibility());

		// 没有券：提示后关闭
		CouponDetailActivity none = Robolectric.buildActivity(CouponDetailActivity.class).setup().get();
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void rechargeShowsCardsAndAfterPaidPurchaseTheNewBalance() {
		// The controller is kept so the page can receive the intent that brings the user back
		// after paying.
		ActivityController<RechargeBalanceActivity> controller = fromMeTab(R.id.re_balance, RechargeBalanceActivity.class);
		final RechargeBalanceActivity recharge = controller.get();
		final ListView cards = (ListView) recharge.findViewById(R.id.listview_ticket);
		// The balance and the card list load separately, so both are waited for.
		waitUntil(() -> "200.00".equals(text(recharge, R.id.my_balance)) && cards.getAdapter() != null);
		assertEquals(3, cards.getAdapter().getCount());
		// Index 1 is the 100 card, which costs 100 and credits 110.
		View c100 = cards.getAdapter().getView(1, null, cards);
		assertEquals("100", text(c100, R.id.real_price));
		assertEquals("110", text(c100, R.id.ticket_price));
		// 购买说明：点开显示每一行，再点收起
		LinearLayout directions = (LinearLayout) c100.findViewById(R.id.layout_recharge_directions);
		// The directions are collapsed at first and toggle with each click.
		assertEquals(View.GONE, directions.getVisibility());
		c100.findViewById(R.id.layout_show_direction).performClick();
		assertEquals(View.VISIBLE, directions.getVisibility());
		assertEquals("充100元送10元", ((TextView) directions.getChildAt(0)).getText().toString());
		assertEquals(2, directions.getChildCount());
		c100.findViewById(R.id.layout_show_direction).performClick();
		assertEquals(View.GONE, directions.getVisibility());

		c100.findViewById(R.id.buy_action).performClick();
		waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		// Peeking leaves the intent queued, so `follow` can still take it below.
		Intent toPay = shadowOf(recharge).peekNextStartedActivity();
		assertEquals("100.00", toPay.getStringExtra("realPrice"));
		String rechargeCode = toPay.getStringExtra("ordercode");
		assertTrue(rechargeCode.startsWith("R"));
		final OrderPayActivity pay = follow(recharge, OrderPayActivity.class).get();
		waitUntil(() -> ((ListView) pay.findViewById(R.id.listview_payment)).getAdapter() != null);
		assertEquals("100.00", text(pay, R.id.payment_total_amount));
		ListView payments = (ListView) pay.findViewById(R.id.listview_payment);
		// Alipay is chosen by clicking its row's checkbox, found by the row's text.
		for (int i = 0; i < payments.getAdapter().getCount(); i++) {
			View p = payments.getAdapter().getView(i, null, payments);
			if ("支付宝".equals(text(p, R.id.payment_text))) {
				p.findViewById(R.id.payment_checkbox).performClick();
			}
		}
		((CheckBox) pay.findViewById(R.id.tnc_accept)).setChecked(true);

		// 支付宝替身答未支付：余额不变
		pay.findViewById(R.id.payment_submit).performClick();
		// With the not-paid answer the page stays open and the balance remains 20000 cents.
		waitUntil(() -> "订单支付失败".equals(text(pay, R.id.txt_state)));
		assertEquals(20000, call("prepaid/queryUserRemainMoney", "").getIntValue("remainMoney"));
		assertFalse(pay.isFinishing());

		// 替身答已支付，服务端也收到支付通知：回到余额页，显示新余额和提示
		PayTask.setTestResultStatus("9000");
		pay.findViewById(R.id.payment_submit).performClick();
		waitUntil(pay::isFinishing);
		Intent back = shadowOf(pay).getNextStartedActivity();
		assertEquals(RechargeBalanceActivity.class.getName(), back.getComponent().getClassName());
		// The balance only changes once the server records the recharge as paid, done here through
		// the admin endpoint.
		admin("admin/order/pay", "{\"orderCode\":\"" + rechargeCode + "\"}");
		// Delivering the back intent to the existing page makes it reload. The balance becomes
		// 200.00 + 110 = 310.00, with a success toast and a recharge flag the app can read.
		controller.newIntent(back);
		waitUntil(() -> "310.00".equals(text(recharge, R.id.my_balance)));
		assertEquals("充值成功", text(ShadowToast.getLatestToast().getView(), R.id.tvForToast));
		assertTrue(ClientStateManager.rechargeSuccess(recharge));
	}
}
