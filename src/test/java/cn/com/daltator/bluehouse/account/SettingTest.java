/*
 * Checks the settings screen opened from the 我的 tab: version label, cache size and clearing, and
 * logout. Logout is checked against the stored token, the static AccountFragment.user, the server
 * session and the cart badge. The second test invalidates the session with an admin reset. It
 * checks that both the 我的 tab and ChangePswActivity then show the same non-cancelable re-login
 * dialog, which leads to LoginActivity and finishes the current screen.
 */
package cn.com.daltator.bluehouse.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.TabHost;
import android.widget.TextView;

import cn.com.daltator.bluehouse.AccountFragment;
import cn.com.daltator.bluehouse.R;

/**
 * 设置：缓存、版本号、退出登录；任何界面收到 2301 时的“重新登录”对话框
 */
public class SettingTest extends AccountScreens {

	@Test
	public void cacheVersionAndLogout() throws Exception {
		String token = loginSeedUser();
		// Two units of item 1001 make the cart tab badge read 2, so logout can later be seen
		// hiding it.
		admin("moonMall-gateway/cart/addCart", "{\"token\":\"" + token + "\",\"buyItems\":[{\"itemId\":\"1001\",\"num\":2}]}");
		openMeTab();
		TextView cartBadge = (TextView) ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget()
				.getChildTabViewAt(3).findViewById(R.id.txt_count);
		// The badge sits on the tab view at index 3. Also waiting for AccountFragment.user makes
		// sure the profile has loaded before logging out.
		waitUntil(() -> "2".equals(cartBadge.getText().toString()) && AccountFragment.user != null);
		// Writing 2048 bytes into the cache directory gives a known size: 2048 / 1024 = 2.0, shown
		// as 2.0KB.
		try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "cached.bin"))) {
			out.write(new byte[2048]);
		}
		click(main, R.id.btn_set);
		SettingActivity setting = follow(SettingActivity.class);
		assertEquals("V1.0.0", text(setting, R.id.txt_about));
		waitUntil(() -> "2.0KB".equals(text(setting, R.id.txt_cache)));

		click(setting, R.id.layout_cache);
		assertEquals("确定要清除缓存吗？", dialogMessage());
		confirm();
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> "0.0B".equals(text(setting, R.id.txt_cache)));
		click(setting, R.id.layout_cache);
		// This toast uses a custom view, so its text is read from tvForToast rather than from the
		// toast text.
		assertEquals("没有可清除的缓存",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvForToast)).getText().toString());

		click(setting, R.id.login_out_btn);
		assertEquals("确定要退出登录吗？", dialogMessage());
		confirm();
		waitUntil(setting::isFinishing);
		settle(0);
		// Logout clears the stored token and the static user, and the server now answers the old
		// token with 2301.
		assertEquals("", token());
		assertNull(AccountFragment.user);
		assertEquals(2301, serverUser(token).getIntValue("responseCode"));
		assertFalse(cartBadge.isShown());
		backToMeTab();
		assertEquals("登录/注册", text(main, R.id.txt_nickname));
	}

	@Test
	public void expiredTokenAsksToLogInAgain() {
		loginSeedUser();
		admin("admin/reset", "{}"); // 旧 token 失效
		openMeTab();
		waitUntil(() -> dialog() != null && dialog().isShowing());
		assertEquals("登录已过期，请重新登录", dialogMessage());
		// The dialog cannot be cancelled; confirming it opens LoginActivity and finishes the main
		// activity.
		assertFalse(shadowOf(dialog()).isCancelable());
		confirm();
		follow(LoginActivity.class);
		assertTrue(main.isFinishing());

		// 别的界面也一样：修改密码时 token 已失效
		loginSeedUser();
		admin("admin/reset", "{}");
		ChangePswActivity change = Robolectric.buildActivity(ChangePswActivity.class).setup().get();
		type(change, R.id.current_password, SEED_PASSWORD);
		type(change, R.id.new_password, "abc123");
		type(change, R.id.confirm_password, "abc123");
		click(change, R.id.txt_submit);
		waitUntil(() -> "登录已过期，请重新登录".equals(dialogMessage()));
		confirm();
		follow(LoginActivity.class);
		assertTrue(change.isFinishing());
	}
}
