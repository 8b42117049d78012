/*
 * Shared base for the order tests. It signs in the seed user before each test, creates orders and
 * moves them through shop-side steps, and opens the order list in a chosen state. It turns the
 * list rows into one "|"-separated string, so a whole screen can be checked with a single
 * assertion. waitRows polls that string and, if the wait times out, compares again with
 * assertEquals so the failure shows both texts. orders is set by openOrders and must be set before
 * rows, describeRows or pull are called.
 */
package cn.com.daltator.bluehouse.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.com.daltator.bluehouse.MallTestCase;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.OrderActivity;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.widget.EmptyView;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshListView;

/**
 * 订单测试共用：在服务替身上下单并推进状态，打开“我的”标签发出的订单列表，读列表各行，确认对话框，拉动列表
 */
public abstract class OrderScreens extends MallTestCase {

	/** 种子用户的支付密码（123456）的 md5 小写 */
	private static final String PAY_PASSWORD = "e14fcd72fc01736928c70c08a0328de5";

	/**
	 * The seed user's token, taken again before every test and placed in every request body built
	 * here.
	 */
	protected String token;
	protected OrderActivity orders;

	@Before
	public void login() {
		token = loginSeedUser();
	}

	/** 把商品各一件加入购物车后下单；pay 为真时用月票付款（待发货），否则待付款 */
	protected String newOrder(boolean pay, String... itemIds) {
		StringBuilder items = new StringBuilder();
		for (String id : itemIds) {
			items.append(items.length() > 0 ? "," : "").append("{\"itemId\":\"").append(id).append("\",\"num\":1}");
		}
		admin("moonMall-gateway/cart/addCart", "{\"token\":\"" + token + "\",\"buyItems\":[" + items + "]}");
		// Both pay types send the same password and address 1001; only payType differs.
		return admin("moonMall-gateway/order/genOrderAndPay", "{\"token\":\"" + token
				+ "\",\"addressId\":\"1001\",\"recommendCode\":\"\",\"couponCodes\":[],\"buyerMsg\":\"\",\"payType\":\""
				+ (pay ? "prepaid" : "alipay") + "\",\"password\":\"" + PAY_PASSWORD + "\"}")
				.getJSONObject("order").getString("outerCode");
	}

	/** 商家一侧推进订单：pay、ship、receive（admin/order/...） */
	protected static void shop(String code, String... steps) {
		// Runs the steps in the order given, so shop(code, "ship", "receive") ships before marking
		// the goods received.
		for (String step : steps) {
			admin("admin/order/" + step, "{\"orderCode\":\"" + code + "\"}");
		}
	}

	/** 带 token 和订单号的请求 */
	protected String order(String code) {
		return "{\"token\":\"" + token + "\",\"outerCode\":\"" + code + "\"}";
	}

	/** 服务端订单状态；已删除或不存在为 responseCode */
	protected String serverState(String code) {
		JSONObject r = admin("moonMall-gateway/order/getById", order(code));
		// responseCode 0 means the order was found, and its state is returned. Any other code,
		// such as 3005 after a delete, is returned as its decimal text.
		return r.getIntValue("responseCode") == 0 ? r.getJSONObject("orderInfo").getString("state")
				: String.valueOf(r.getIntValue("responseCode"));
	}

	/** 以“我的”标签发出的 Intent（mode）打开订单列表，返回它的 controller */
	protected ActivityController<OrderActivity> openOrders(OrderStateType mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("mode", mode);
		ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, intent).setup();
		orders = controller.get();
		return controller;
	}

	/** 列表各行（没有订单或加载失败时是一行 EmptyView） */
	protected List<View> rows() {
		// The adapter sits on the inner ListView of the pull-to-refresh wrapper, so that is where
		// the rows are read.
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.listview_order)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		// A missing adapter gives an empty list instead of an error, so the list can be polled
		// before its first load.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is newly built with no convertView: it shows the adapter's current data,
			// but it is not the view on screen.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** 列表各行看得到的内容，以“|”隔开；每行：状态（或“标识”）、按钮、提醒发货、删除 */
	protected String describeRows() {
		StringBuilder all = new StringBuilder();
		for (View row : rows()) {
			all.append(all.length() > 0 ? "|" : "");
			if (row instanceof EmptyView) {
				all.append(text(row, R.id.txt_order_content)).append(" ").append(text(row, R.id.btn_empty_order));
				continue;
			}
			// A button counts only when the bottom bar is also visible, so a visible button inside
			// a hidden bar is not written out.
			all.append(shown(row, R.id.txt_state) ? text(row, R.id.txt_state) : "标识");
			boolean bottom = shown(row, R.id.layout_bottom);
			for (int id : new int[] { R.id.btn_grey, R.id.btn_red }) {
				all.append(bottom && shown(row, id) ? " " + text(row, id) : "");
			}
			all.append(shown(row, R.id.txt_delivery) ? " 提醒发货" : "").append(shown(row, R.id.img_delete) ? " 删除" : "");
		}
		return all.toString();
	}

	/**
	 * Polls until describeRows equals expected. If waitUntil gives up with an AssertionError,
	 * assertEquals reports both strings instead.
	 */
	protected void waitRows(final String expected) {
		try {
			waitUntil(() -> expected.equals(describeRows()));
		} catch (AssertionError e) {
			assertEquals(expected, describeRows());
		}
	}

	protected static boolean shown(View parent, int id) {
		// Throws a NullPointerException if no view with that id is under parent.
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the texts of the given views joined by single spaces, in the order of ids.
	 */
	protected static String texts(View parent, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() > 0 ? " " : "").append(text(parent, id));
		}
		return s.toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** 点对话框的“确定”（在 negative 位置），等应答回来 */
	protected static void confirm() {
		// settle(300) lets the request set off by the click, and its reply, run before the caller
		// checks the result.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		settle(300);
	}

	/** from 启动的下一个界面必须是 cls（可带结果），用它的 Intent 建出该界面 */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Takes the next recorded start off the queue, so each call uses up one started intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 手指在订单列表上拉动：down 为真时从上往下拉（刷新），否则往上拉（下一页）；先滚到列表头或尾 */
	protected void pull(boolean down) {
		PullToRefreshListView view = (PullToRefreshListView) orders.findViewById(R.id.listview_order);
		// Selects the first row for a downward pull and the last row for an upward one, so the
		// gesture starts at the edge of the list.
		view.getRefreshableView().setSelection(down ? 0 : view.getRefreshableView().getCount() - 1);
		settle(100);
		// Gives the y positions for DOWN and the two MOVE events; UP reuses the last one through
		// Math.min(i, 2). Downward runs 10 → 60 → 900, upward runs 900 → 850 → 10.
		float[] ys = down ? new float[] { 10, 60, 900 } : new float[] { 900, 850, 10 };
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// The events share down time t and have times t to t+3, all at x = 100, so the list
			// sees them as one gesture.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[Math.min(i, 2)], 0));
		}
	}
}
