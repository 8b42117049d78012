/*
 * Forms the shared base for the checkout tests. Before each test it logs in the seed user, keeps
 * the token and clears the settle page's static coupon list; after each test it resets the three
 * payment SDKs' test answers to not paid. `call` wraps gateway requests with that token.
 * `settlePage` rebuilds the cart's settle step: it adds the item, reads the cart, asks the server
 * to clear it and opens the confirm-order page with the resulting extras. The remaining static
 * helpers find text, list rows and dialog buttons, follow started activities, and wait for the pay
 * page's result or for the app's log of payment reports.
 */
package cn.com.daltator.bluehouse.checkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import cn.com.daltator.bluehouse.MallTestCase;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.model.CartItem;
import cn.com.daltator.bluehouse.api.model.cart.ResultCartSettle;
import cn.com.daltator.bluehouse.order.OrderPayActivity;
import cn.com.daltator.bluehouse.order.OrderSettleAccountsActivity;
import cn.com.daltator.bluehouse.utils.BuyItemSelectUtil;

/**
 * 结算、收货地址和支付测试的公共部分：以种子用户登录，像购物车的“结算”那样打开确认订单页，跟着 App 启动的界面走。
 * 种子：苹果 1001 39.90、绿茶 2001 68.00（都包邮），默认地址 1001（张三），余额 200.00，支付密码 123456。
 */
public abstract class CheckoutTestCase extends MallTestCase {

	protected String token;

	@Before
	public void login() {
		token = loginSeedUser();
		// `userCoupons` is static and outlives each test in the same JVM, so it is cleared to keep
		// one test's coupons from appearing in the next.
		OrderSettleAccountsActivity.userCoupons = null;
	}

	@After
	public void resetPayments() {
		// -2, "6001" and "cancel" are the not-paid answers; tests that need a paid result set 0,
		// "9000" or "success" themselves.
		WXAPIFactory.setTestAnswer(-2);
		PayTask.setTestResultStatus("6001");
		UPPayAssistEx.setTestPayResult("cancel");
	}

	/** 以当前用户调用服务端接口，fields 为 token 之后的其余字段（以逗号开头） */
	protected JSONObject call(String path, String fields) {
		// Builds the JSON by concatenation: token "t" with fields `,"state":"X"` gives
		// `{"token":"t","state":"X"}`, and empty fields give `{"token":"t"}`. Values are not
		// escaped, so `fields` must already be a valid JSON fragment starting with a comma.
		return admin("moonMall-gateway/" + path, "{\"token\":\"" + token + "\"" + fields + "}");
	}

	protected void addCart(String itemId, int num) {
		call("cart/addCart", ",\"buyItems\":[{\"itemId\":\"" + itemId + "\",\"num\":" + num + "}]");
	}

	protected int remainMoney() {
		// The amount is in cents: the seed balance of 200.00 reads as 20000.
		return call("prepaid/queryUserRemainMoney", "").getIntValue("remainMoney");
	}

	/** 服务端某状态的订单 */
	protected List<JSONObject> orders(String state) {
		return JSON.parseArray(call("order/getByState", ",\"state\":\"" + state + "\"").getString("orders"), JSONObject.class);
	}

	/** 购物车放入（勾选的）商品，像 CartFragment 结算成功后那样用 "buyItems" 和 "result" 打开确认订单页 */
	protected OrderSettleAccountsActivity settlePage(String itemId, int num) {
		return settlePage(itemId, num, true);
	}

	/** withAccount 为 false 时结算数据里没有用户账户（userAccount） */
	protected OrderSettleAccountsActivity settlePage(String itemId, int num, boolean withAccount) {
		// The item must be in the cart before `cart/getCart`, and `cart/clearing` runs after the
		// selection is taken so that both extras describe the same cart.
		addCart(itemId, num);
		List<CartItem> cart = JSON.parseArray(call("cart/getCart", "").getString("buyItems"), CartItem.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSettleAccountsActivity.class);
		intent.putExtra("buyItems", (Serializable) BuyItemSelectUtil.getSelectBuyItems(cart));
		JSONObject clearing = call("cart/clearing", "");
		if (!withAccount) {
			clearing.remove("userAccount");
		}
		// The clearing answer goes through its JSON text so the `userAccount` removal applies
		// before it is bound to `ResultCartSettle`.
		intent.putExtra("result", JSON.parseObject(clearing.toJSONString(), ResultCartSettle.class));
		return Robolectric.buildActivity(OrderSettleAccountsActivity.class, intent).setup().get();
	}

	/** from 最后启动的界面应为 cls：用那个 intent 建出来（记下的已启动界面随后清空） */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// `getNextStartedActivity` removes the intent it returns. Clearing afterwards drops any
		// other recorded starts, so a later `next` on the same activity sees only newer ones.
		Intent intent = shadowOf(from).getNextStartedActivity();
		shadowOf(from).clearNextStartedActivities();
		// A null intent, when nothing was started, fails here with a `NullPointerException` rather
		// than an assertion message.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** 列表中 id 的文字为 value 的一行（用 adapter 建出） */
	protected static View row(ListView list, int id, String value) {
		// Rows are built through the adapter's `getView`. The first row whose `id` text equals
		// `value` wins; no match throws an `AssertionError` naming the value.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (value.equals(text(row, id))) {
				return row;
			}
		}
		throw new AssertionError("no row " + value);
	}

	/** 在支付方式列表中勾选 name */
	protected static void choosePayment(Activity a, String name) {
		row((ListView) a.findViewById(R.id.listview_payment), R.id.payment_text, name).findViewById(R.id.payment_checkbox)
				.performClick();
	}

	/** 点最近的对话框的按钮：negativeButton 是“确定”的一边，positiveButton 是“取消”的一边 */
	protected static void clickDialog(int buttonId) {
		// Acts on the most recent dialog only, so the dialog being answered must be the last one
		// shown.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/** 在月票支付密码框里输入 password 后确定 */
	protected static void enterPassword(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The password box is the first child of the dialog's content layout, and confirming is
		// the `negativeButton`.
		assertEquals("请输入支付密码", dialogText(R.id.title));
		((EditText) ((LinearLayout) dialog.findViewById(R.id.content)).getChildAt(0)).setText(password);
		clickDialog(R.id.negativeButton);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 等支付页显示结果 state（“订单支付成功”或“订单支付失败”） */
	protected static void waitResult(final OrderPayActivity pay, final String state) {
		waitUntil(() -> state.equals(text(pay, R.id.txt_state)));
	}

	/** 等 App 向服务端报过 count 次第三方支付的结果（PayService 把服务端的答复记入日志） */
	protected static void waitReports(final long count) {
		// Log entries under the "bluehouse" tag build up over the whole test, so the count is
		// cumulative and must match exactly: 2 after a failed and then a paid attempt.
		waitUntil(() -> ShadowLog.getLogsForTag("bluehouse").stream().filter(l -> l.msg.contains("支付结果已记录")).count() == count);
	}
}
