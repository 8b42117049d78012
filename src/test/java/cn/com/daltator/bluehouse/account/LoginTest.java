/*
 * Login screen tests. A full login from the Me tab must store the token, the mobile number and the
 * account history, and must return to the Me tab without opening a new screen. The newest saved
 * account is filled in even with the default time zone changed. The saved-account drop-down fills
 * the field and can delete entries, and the eye button switches the password between shown and
 * hidden. Input checks cover the phone length, a rejected password and a missing network.
 */
package cn.com.daltator.bluehouse.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.db.OptionsDBHelper;

/**
 * 登录：从“我的”标签登录、历史帐号下拉框、显示密码，以及登录的检查
 */
public class LoginTest extends AccountScreens {

	@Test
	public void loginFromMeTabKeepsTokenAndAccountAndReturns() {
		LoginActivity login = openLogin();
		type(login, R.id.login_user_edit, SEED_MOBILE);
		type(login, R.id.login_passwd_edit, SEED_PASSWORD);
		tap(login, R.id.login_btn);
		// Finishing the login screen is the sign that it went back to where it was opened from.
		waitUntil(login::isFinishing);
		// The stored token is checked against the server itself, and a responseCode of 0 confirms
		// that the server accepted it.
		assertEquals(0, serverUser(token()).getIntValue("responseCode"));
		assertEquals(SEED_MOBILE, ClientStateManager.getUserMobile(login));
		// The number just logged in with must be the top entry in the account history.
		assertEquals(SEED_MOBILE, new OptionsDBHelper(login).getTopOne());
		// 调用方要的是回到原处：不另开主界面
		assertNull(app().getNextStartedActivity());
		backToMeTab();
		// The nickname is filled in asynchronously after the Me tab resumes, so the test waits for
		// it.
		waitUntil(() -> "小蓝".equals(text(main, R.id.txt_nickname)));
	}

	@Test
	public void newestSavedAccountIsPrefilledInAnyTimeZone() throws InterruptedException {
		TimeZone zone = TimeZone.getDefault();
		// The default time zone is set to GMT+8 and restored in finally, so later tests keep the
		// JVM's own zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			OptionsDBHelper db = new OptionsDBHelper(org.robolectric.RuntimeEnvironment.getApplication());
			db.open();
			db.insert("13800000001");
			// The second insert of the same number checks that a duplicate does not break the
			// ordering.
			db.insert("13800000001");
			// The sleep puts more than a second between the older inserts and the newer one.
			Thread.sleep(1100);
			db.insert("13800000002");
			db.close();
			// The account inserted last must be the one prefilled.
			assertEquals("13800000002", text(openLogin(), R.id.login_user_edit));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void savedAccountDropDownAndPasswordEye() {
		OptionsDBHelper db = new OptionsDBHelper(org.robolectric.RuntimeEnvironment.getApplication());
		db.open();
		db.insert(SEED_MOBILE);
		db.close();
		LoginActivity login = openLogin();
		assertEquals(SEED_MOBILE, text(login, R.id.login_user_edit));

		// The field is emptied first, so that text appearing in it later can only come from the
		// drop-down.
		type(login, R.id.login_user_edit, "");
		tap(login, R.id.img_user_right);
		assertTrue(app().getLatestPopupWindow().isShowing());
		ListView list = (ListView) app().getLatestPopupWindow().getContentView().findViewById(R.id.layout_options_list);
		// The one saved account gives exactly one row.
		assertEquals(1, list.getAdapter().getCount());
		// Choosing a row must fill the field and close the popup.
		list.getAdapter().getView(0, null, list).findViewById(R.id.option_item_layout).performClick();
		assertEquals(SEED_MOBILE, text(login, R.id.login_user_edit));
		assertFalse(app().getLatestPopupWindow().isShowing());
		tap(login, R.id.img_user_right);
		// Deleting the only row must clear the field and remove the number from the database, so
		// getTopOne returns null.
		list.getAdapter().getView(0, null, list).findViewById(R.id.option_item_del).performClick();
		assertEquals("", text(login, R.id.login_user_edit));
		assertNull(db.getTopOne());

		EditText psw = (EditText) login.findViewById(R.id.login_passwd_edit);
		// Each tap on the eye toggles between shown text and the password mask.
		tap(login, R.id.img_psw_right);
		assertTrue(psw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		tap(login, R.id.img_psw_right);
		assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void loginChecksPhoneServerAnswerAndNetwork() {
		LoginActivity login = openLogin();
		type(login, R.id.login_passwd_edit, SEED_PASSWORD);
		// With no phone number entered, the login button is not clickable.
		assertFalse(login.findViewById(R.id.login_btn).isClickable());
		// Twelve digits are refused: a toast appears and the field keeps only the first eleven.
		type(login, R.id.login_user_edit, SEED_MOBILE + "1");
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(SEED_MOBILE, text(login, R.id.login_user_edit));
		type(login, R.id.login_user_edit, "1380000000");
		// The toast is reset so that the next assertion can only pass on a new toast.
		ShadowToast.reset();
		tap(login, R.id.login_btn);
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_user_edit, SEED_MOBILE);
		// A wrong password must leave the screen open and the stored token empty.
		type(login, R.id.login_passwd_edit, "654321");
		tap(login, R.id.login_btn);
		waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", token());

		// With no active network, pressing login must ask the user to open the network settings
		// instead of sending a request.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(login, R.id.login_btn);
		assertEquals("当前网络不可用，是否前往设置网络？", dialogMessage());
	}
}
