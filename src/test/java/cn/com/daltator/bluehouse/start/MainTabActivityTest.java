/*
 * Runs MainTabActivity end to end under Robolectric and checks the tab bar, the cart count badge,
 * the back-key exit dialog and the expired-login path. The activity is started from the package's
 * launcher intent, from a link through ExportActivity, and from LoginActivity. LABELS and SCREENS
 * are parallel arrays indexed by tab position, and each label also serves as the fragment tag.
 * Asynchronous server work is awaited with waitUntil or settle, and broadcasts are delivered by
 * idling the main looper.
 */
package cn.com.daltator.bluehouse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.daltator.bluehouse.AccountFragment;
import cn.com.daltator.bluehouse.CartFragment;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.ExportActivity;
import cn.com.daltator.bluehouse.HomeFragment;
import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.MarketFragment;
import cn.com.daltator.bluehouse.MoonFriendFragment;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.LoginActivity;
import cn.com.daltator.bluehouse.market.ReceiveCouponActivity;

/**
 * 主界面：五个标签、购物车数量、返回键退出、登录过期后回到指定标签
 */
public class MainTabActivityTest extends StartTestCase {

	/**
	 * Labels in tab order. The same strings are the tags passed to findFragmentByTag, so renaming
	 * a tab affects both the label check and the fragment lookup.
	 */
	private static final String[] LABELS = { "首页", "月亮之友", "月亮集市", "购物车", "我的帐号" };
	/**
	 * Expected fragment class for each tab position. This array must keep the same length and
	 * order as LABELS.
	 */
	private static final Class<?>[] SCREENS = { HomeFragment.class, MoonFriendFragment.class,
			MarketFragment.class, CartFragment.class, AccountFragment.class };

	@Test
	public void launcherShowsFiveTabsEachWithItsScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest, proving
		// that the launcher opens MainTabActivity directly.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainTabActivity.class.getName(), launch.getComponent().getClassName());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, launch).setup().get();

		assertEquals(5, tabs(main).getTabCount());
		for (int i = 0; i < 5; i++) {
			View tab = tabs(main).getChildTabViewAt(i);
			assertEquals(LABELS[i], ((TextView) tab.findViewById(R.id.textview)).getText().toString());
			assertNotNull(((ImageView) tab.findViewById(R.id.imageview)).getDrawable());
		}
		assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertTrue(tabs(main).getChildTabViewAt(0).isSelected());
		// Tabs are clicked from 4 down to 0, so every click moves away from the previous tab. The
		// last click returns to tab 0, which started as current.
		for (int i = 4; i >= 0; i--) {
			clickTab(main, i);
			settle(300);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(LABELS[i]);
			// The label is the assertion message, so a failure names the tab. Both the fragment
			// type and its visibility must hold.
			assertTrue(LABELS[i], SCREENS[i].isInstance(shown) && shown.isVisible());
			assertTrue(tabs(main).getChildTabViewAt(i).isSelected());
		}
		// 未登录的"我的帐号"页显示登录入口
		clickTab(main, 4);
		assertTrue(texts(main).contains(main.getString(R.string.account_login_register)));
	}

	@Test
	public void cartBadgeFollowsServerAndBroadcasts() {
		// The cart holds 2 of item 1001 and 3 of item 2001, so the expected badge is 2 + 3 = 5.
		// This shows the badge counts quantities, not lines.
		String token = loginSeedUser();
		admin("moonMall-gateway/cart/addCart", "{\"token\":\"" + token
				+ "\",\"buyItems\":[{\"itemId\":\"1001\",\"num\":2},{\"itemId\":\"2001\",\"num\":3}]}");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final TextView badge = (TextView) tabs(main).getChildTabViewAt(3).findViewById(R.id.txt_count);
		waitUntil(() -> badge.isShown());
		assertEquals("5", badge.getText().toString());

		// 广播带来的正数直接显示，超过 99 显示 "99+"
		main.sendBroadcast(new Intent("cn.com.daltator.bluehouse").putExtra("amount", 120));
		// sendBroadcast only queues delivery on the main looper, and idle() runs the receiver
		// before the text is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("99+", badge.getText().toString());
		// 没有数量时重新向服务器要：购物车已清空则隐藏
		admin("moonMall-gateway/cart/deleteByIds", "{\"token\":\"" + token + "\",\"itemIds\":\"1001,2001\"}");
		main.sendBroadcast(new Intent("cn.com.daltator.bluehouse"));
		// With no amount the screen asks the server again. That reply is asynchronous, so the test
		// waits for the badge to hide rather than idling once.
		waitUntil(() -> !badge.isShown());

		// 退出登录后（-1）保持隐藏；未登录时正数不显示
		ClientStateManager.setLoginToken(main, "");
		main.sendBroadcast(new Intent("cn.com.daltator.bluehouse").putExtra("amount", 3));
		main.sendBroadcast(new Intent("cn.com.daltator.bluehouse").putExtra("amount", -1));
		// Both broadcasts are delivered by one idle(), so only the end state is checked: hidden
		// after the positive amount while logged out and after -1.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(badge.isShown());
	}

	@Test
	public void backAsksThenExitClosesEveryScreen() {
		// 从推送/链接打开领券页，主界面和领券页都登记在 ActivityManager 里
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bluehouse://mall?view=lingquyouhuiquan"));
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class, link).create().get();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
				nextStarted(export, MainTabActivity.class)).setup().get();
		ReceiveCouponActivity coupon = Robolectric.buildActivity(ReceiveCouponActivity.class,
				nextStarted(main, ReceiveCouponActivity.class)).setup().get();
		// Gives both screens time to finish their start-up work before back is pressed, so the
		// dialog is the latest one shown.
		settle(500);

		pressBack(main);
		// texts follows view-tree order, so the list fixes the order title, message, confirm
		// button, cancel button.
		assertEquals(Arrays.asList("商城", "确定要退出商城吗？", "退出", "再逛逛"),
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		clickDialogButton("再逛逛");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());

		pressBack(main);
		clickDialogButton("退出");
		assertTrue(main.isFinishing());
		// Exit must also finish the coupon screen, which was started from the main screen and was
		// never given a back press.
		assertTrue(coupon.isFinishing());
	}

	@Test
	public void expiredTokenLeadsToLoginAndBackToAskedTab() {
		// The token is stored before setup(), so the screen starts up with a token no login
		// produced.
		ClientStateManager.setLoginToken(RuntimeEnvironment.getApplication(), "expired-token");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录已过期，请重新登录"));
		// Confirming is expected both to finish the main screen and to start LoginActivity, which
		// the next lines take with nextStarted.
		clickDialogButton(main.getString(R.string.btn_ok));
		assertTrue(main.isFinishing());

		// 登录页返回时打开主界面的集市标签（derect_to_tab=2）；主界面已关闭，新的主界面须在 onCreate 里切换
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				nextStarted(main, LoginActivity.class)).setup();
		// Leaving the login screen through its back button is expected to start MainTabActivity
		// with tab 2 requested.
		login.get().findViewById(R.id.back_action).performClick();
		MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class,
				nextStarted(login.get(), MainTabActivity.class)).setup().get();
		settle(300);
		assertEquals(2, ((TabHost) again.findViewById(android.R.id.tabhost)).getCurrentTab());
		// The market fragment, not only the tab index, must be visible, showing that the switch
		// also ran the fragment change.
		assertTrue(again.getSupportFragmentManager().findFragmentByTag("月亮集市").isVisible());
	}
}
