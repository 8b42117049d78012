/*
 * Drives the 我的 tab through the helpers inherited from AccountScreens, first as a guest and then
 * after logging in the seed user. The guest case checks that the order entry routes to the login
 * screen, while settings, customer service and the help centre open without a login. The logged-in
 * case seeds orders through admin calls and waits for the header to load. It then clicks every
 * entry in turn and checks which screen each resulting intent names.
 */
package cn.com.daltator.bluehouse.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.WebViewActivity;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.order.AddressReceivingActivity;

/**
 * “我的”标签：未登录状态、个人头部、订单角标、余额、各入口
 */
public class MeTabTest extends AccountScreens {

	@Test
	public void guestSeesLoginPromptAndEntriesAskForLogin() {
		openMeTab();
		assertEquals("登录/注册", text(main, R.id.txt_nickname));
		assertFalse(shown(main, R.id.txt_balance));
		assertFalse(shown(main, R.id.txt_pay_count));
		click(main, R.id.re_order);
		follow(LoginActivity.class);
		// The default passed here is true, so the assertion passes only when the intent carries
		// to_market explicitly set to false.
		assertFalse(started.getBooleanExtra("to_market", true));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		// 设置、联系客服、帮助中心不用登录
		click(main, R.id.btn_set);
		follow(SettingActivity.class);
		click(main, R.id.re_service);
		// Customer service opens a dialog rather than a screen; its title view holds 联系客服.
		assertEquals("联系客服", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
		click(main, R.id.help_center);
		follow(WebViewActivity.class);
		// The help centre opens WebViewActivity with a url extra ending in the mall index path.
		assertTrue(started.getStringExtra("url").endsWith("App/mall/#/index"));
	}

	@Test
	public void loggedInShowsProfileBadgesBalanceAndOpensEachScreen() {
		String token = loginSeedUser();
		// The first order stays unpaid and the second is paid through the admin endpoint. That
		// leaves one order waiting for payment and one waiting for shipping, which the pay and
		// ship badges below show as 1.
		newOrder(token);
		admin("admin/order/pay", "{\"orderCode\":\"" + newOrder(token) + "\"}");
		openMeTab();
		// The header fills in asynchronously. Waiting for nickname, balance, pay badge and a
		// loaded avatar bitmap together keeps the assertions below from reading a half-filled
		// header.
		waitUntil(() -> "小蓝".equals(text(main, R.id.txt_nickname)) && shown(main, R.id.txt_balance)
				&& shown(main, R.id.txt_pay_count)
				&& ((ImageView) main.findViewById(R.id.head_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals("余额：￥200.00", text(main, R.id.txt_balance));
		assertEquals("1", text(main, R.id.txt_pay_count));
		assertEquals("1", text(main, R.id.txt_ship_count));
		// Receive and assess have no orders, so their badges stay hidden.
		assertFalse(shown(main, R.id.txt_receive_count));
		assertFalse(shown(main, R.id.txt_assess_count));

		// ids and opens are parallel arrays: entry i is clicked and must open opens[i]. An
		// OrderStateType there means OrderActivity, with that value as its serializable mode
		// extra.
		int[] ids = { R.id.re_order, R.id.re_pay, R.id.re_send, R.id.re_receive, R.id.re_assess, R.id.txt_nickname,
				R.id.head_image, R.id.img_qrcode, R.id.re_balance, R.id.txt_balance, R.id.re_coupon, R.id.layout_address };
		Object[] opens = { OrderStateType.ALL, OrderStateType.PAY, OrderStateType.SEND, OrderStateType.RECEIVE,
				OrderStateType.COMMENT, PersoninfoActivity.class, PersoninfoActivity.class, ResultCodeActivity.class,
				RechargeBalanceActivity.class, RechargeBalanceActivity.class, CouponTypeActivity.class,
				AddressReceivingActivity.class };
		Intent screen = null;
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			screen = nextIntent();
			boolean order = opens[i] instanceof OrderStateType;
			assertEquals((order ? OrderActivity.class : (Class<?>) opens[i]).getName(), screen.getComponent().getClassName());
			if (order) {
				assertEquals(opens[i], screen.getSerializableExtra("mode"));
			}
		}
		// After the loop, screen holds the last intent, the one from layout_address, whose int
		// mode must be 1; the default 0 makes a missing extra fail.
		assertEquals(1, screen.getIntExtra("mode", 0));
	}

	/** 服务端新下一张待付款订单 */
	private static String newOrder(String token) {
		// Each call first puts one unit of item 1001 in the cart, then generates an order for
		// address 1001 and returns the order's outerCode for later admin calls such as payment.
		admin("moonMall-gateway/cart/addCart", "{\"token\":\"" + token + "\",\"buyItems\":[{\"itemId\":\"1001\",\"num\":1}]}");
		return admin("moonMall-gateway/order/genOrder", "{\"token\":\"" + token + "\",\"addressId\":\"1001\"}")
				.getJSONObject("order").getString("outerCode");
	}
}
