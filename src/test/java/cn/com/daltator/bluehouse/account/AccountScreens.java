/*
 * Shared steps for account tests. Each test builds the main tab activity, switches to the Me tab,
 * and moves between screens by taking the next Intent the app started and building that activity
 * from it. Helpers click views and then idle the looper, type text, read visibility, confirm the
 * latest dialog, and run the whole avatar flow: the gallery pick and the crop results are sent
 * back to the activity. The last Intent followed is kept in started so a test can reply to it.
 * Other helpers check the login and the user on the server directly.
 */
package cn.com.daltator.bluehouse.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.com.daltator.bluehouse.AccountFragment;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.MallTestCase;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.utils.MD5;

/**
 * 账户测试共用：打开 App 的首个界面并切到“我的”标签，跟随启动的下一个界面，点击，选头像。
 */
public abstract class AccountScreens extends MallTestCase {

	protected ActivityController<MainTabActivity> mainController;
	protected MainTabActivity main;
	/** 最近一次跟随的 Intent（回送结果时用） */
	protected Intent started;

	@Before
	public void clearUser() {
		// The user field is static and would otherwise carry the previous test's user into this
		// one.
		AccountFragment.user = null;
	}

	protected MainTabActivity openMeTab() {
		// The controller is kept so that backToMeTab can later drive the same activity through its
		// lifecycle.
		mainController = Robolectric.buildActivity(MainTabActivity.class).setup();
		main = mainController.get();
		main.tabTo(4);
		// settle(0) idles the looper once, running whatever the tab switch queued.
		settle(0);
		return main;
	}

	/** 未登录时在“我的”标签点昵称，打开登录页 */
	protected LoginActivity openLogin() {
		openMeTab();
		click(main, R.id.txt_nickname);
		return follow(LoginActivity.class);
	}

	/** 从别的界面回到“我的”标签 */
	protected void backToMeTab() {
		// Pausing, stopping, restarting and resuming the same activity brings the Me tab back the
		// way the app would after a screen on top of it closed, so its resume code runs again.
		mainController.pause().stop();
		mainController.restart().resume();
		settle(0);
	}

	protected static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** 下一个被启动的 Intent */
	protected static Intent nextIntent() {
		// peek leaves the Intent in place while waiting; the following get removes it, so each
		// Intent is followed at most once.
		waitUntil(() -> app().peekNextStartedActivity() != null);
		return app().getNextStartedActivity();
	}

	/** 下一个被启动的必须是 cls：用那个 Intent 建出界面 */
	protected <T extends Activity> T follow(Class<T> cls) {
		started = nextIntent();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// Building from the recorded Intent passes its extras to the new screen.
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle(0);
	}

	/** 登录页不理 0.5 秒内的连续点击 */
	protected static void tap(Activity a, int id) {
		// 550 ms is longer than the 0.5 s in which the login page ignores repeated clicks.
		settle(550);
		click(a, id);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** 对话框的“确定”在 negative 位置 */
	protected static void confirm() {
		// The negative button id is used for confirming, because the button set up as confirm is
		// the one under that id.
		dialog().findViewById(R.id.negativeButton).performClick();
		settle(0);
	}

	/** 点头像 → “从相册选择” → 相册交回测试写的小 PNG → 系统裁剪交回该图 */
	protected static void pickAvatar(Activity a, int id) throws Exception {
		click(a, id);
		app().getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = nextIntent();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(a.getCacheDir(), "picked.png");
		// Writes an 8×8 black RGB PNG into the cache directory, to serve as the picked image.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// Delivers the gallery result to the activity with the file's URI, as a gallery returning
		// a selection would.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = nextIntent();
		// The app must ask to crop exactly the file that was picked.
		assertEquals(Uri.fromFile(png), crop.getData());
		// The crop result carries the decoded bitmap under the extra "data".
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
	}

	/** 服务端按手机号和密码登录的返回码 */
	protected static int serverLogin(String mobile, String password) {
		// The password is sent as the lowercase hex from the app's MD5 helper. Only the
		// responseCode of the reply is returned.
		return admin("moonMall-gateway/user/ssoLogin", "{\"loginAccount\":\"" + mobile + "\",\"password\":\""
				+ MD5.getMessageDigest(password.getBytes()).toLowerCase() + "\"}").getIntValue("responseCode");
	}

	/** 服务端 getUser 的应答（token 失效时 2301） */
	protected static JSONObject serverUser(String token) {
		return admin("moonMall-gateway/user/getUser", "{\"token\":\"" + token + "\"}");
	}

	protected static String token() {
		return ClientStateManager.getLoginToken(RuntimeEnvironment.getApplication());
	}
}
