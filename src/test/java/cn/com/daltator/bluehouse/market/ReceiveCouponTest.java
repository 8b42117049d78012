/*
 * Drives the coupon screen reached from the market's floating icon and checks five things: the
 * list of running activities, the login redirect when no user is signed in, a claim confirmed by
 * the admin coupon query, the message for a duplicate claim, and the coupon detail. Every click
 * goes to the same first-row view, so all the steps act on the "满100减10" coupon.
 */
package cn.com.daltator.bluehouse.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.CouponDetailActivity;
import cn.com.daltator.bluehouse.account.LoginActivity;

/** 从集市的领券浮标进入领取活动优惠券：列表、领取、重复领取、未登录、券详情 */
public class ReceiveCouponTest extends MarketTestCase {

	@Test
	public void listClaimAndOpenCouponDetail() {
		openMarket(false);
		final View floatImg = market.findViewById(R.id.float_img);
		// Waits for the icon to turn visible before clicking it, so the click is not sent to a
		// view that is still hidden.
		waitUntil(() -> floatImg.getVisibility() == View.VISIBLE);
		floatImg.performClick();
		// Builds the screen from the intent that main recorded as started, so any extras the click
		// added are kept.
		ReceiveCouponActivity screen = Robolectric.buildActivity(ReceiveCouponActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listview_coupon);
		waitUntil(() -> list.getAdapter() != null);
		// 进行中的活动四个（A000 已结束）
		assertEquals(4, list.getAdapter().getCount());
		// Row 0 is built straight from the adapter with no convertView, and this same view object
		// is clicked in every later step.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("满100减10", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
		assertEquals("领取", ((TextView) row.findViewById(R.id.txt_receive)).getText().toString());
		// The validity line must hold two dates, each with a four-digit year and two-digit month
		// and day, joined by " 至 ".
		assertEquals(true, ((TextView) row.findViewById(R.id.txt_createtime)).getText().toString()
				.matches("使用期限：\\d{4}-\\d\\d-\\d\\d 至 \\d{4}-\\d\\d-\\d\\d"));

		// 未登录：去登录
		row.findViewById(R.id.layout_receive).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// After signing in, the same row is clicked again, and this time the claim goes through
		// instead of asking for login.
		String token = loginSeedUser();
		row.findViewById(R.id.layout_receive).performClick();
		waitUntil(() -> "领取成功".equals(toast()));
		// Checks on the server side that the coupon is among the user's usable online coupons, not
		// just that a toast appeared.
		JSONObject mine = admin("moonMall-gateway/activity/queryUserCoupon", "{\"token\":\"" + token + "\",\"couponType\":\"online\"}");
		assertEquals(true, mine.getJSONArray("usableList").toJSONString().contains("满100减10"));

		// 同一张再领：服务器答 5002，显示它的说明
		row.findViewById(R.id.layout_receive).performClick();
		waitUntil(() -> "您已领取过该优惠券".equals(toast()));

		// layout_content is a different click target from layout_receive: it opens the detail
		// instead of claiming.
		row.findViewById(R.id.layout_content).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
		CouponDetailActivity shown = Robolectric.buildActivity(CouponDetailActivity.class, detail).setup().get();
		// The face value 10 is shown with a currency sign and two decimals: "￥10.00".
		assertEquals("￥10.00", ((TextView) shown.findViewById(R.id.txt_price)).getText().toString());
	}
}
