/*
 * Walks registration and password recovery from the login screen, through InputPhoneActivity, to
 * RegisterActivity or ResetPswActivity. The SMS code the server issued is read through an admin
 * endpoint. Each flow checks the account on the server, then passes result codes back down the
 * stack of still-open activities with receiveResult to see which of them finish. The last two
 * tests build InputPhoneActivity and RegisterActivity directly with the extras they need. They
 * then check rejected inputs in the order the screens test them.
 */
package cn.com.daltator.bluehouse.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.model.VailCodeType;

/**
 * 注册（短信验证码、头像）和找回密码，从“我的”标签的登录页出发；
 * 以及它们的检查：手机号、已注册、密码长度和两次一致、验证码错误
 */
public class RegisterTest extends AccountScreens {

	/**
	 * A mobile that starts without an account, so registration can create one for it.
	 */
	private static final String NEW_MOBILE = "13900000001";
	/**
	 * Matches the countdown text at either 60 or 59 seconds, so the check holds whether or not one
	 * tick has already passed.
	 */
	private static final String COUNTING = "\\((59|60)\\)秒后重新获取";

	private static String smsCode(String mobile, String type) {
		// Returns the code the server generated for this mobile and code type, such as register or
		// modifyPwd.
		return admin("admin/user/vailCode", "{\"mobile\":\"" + mobile + "\",\"type\":\"" + type + "\"}").getString("vailCode");
	}

	@Test
	public void registerWithAvatarLogsInAndReturnsToMeTab() throws Exception {
		LoginActivity login = openLogin();
		tap(login, R.id.regist_btn);
		InputPhoneActivity input = follow(InputPhoneActivity.class);
		// Start intents are kept so results can later be fed back to the activities that started
		// them.
		Intent toInput = started;
		assertEquals("注册", text(input, R.id.txt_title));
		type(input, R.id.regist_user_edit, NEW_MOBILE);
		click(input, R.id.regist_btn);
		RegisterActivity register = follow(RegisterActivity.class);
		Intent toRegister = started;
		assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());

		// 60 秒内不能再要验证码
		assertTrue(text(register, R.id.regist_yzm_btn).matches(COUNTING));
		assertFalse(register.findViewById(R.id.regist_yzm_btn).isClickable());
		// Advancing the main looper by 61 seconds runs the whole 60-second countdown, after which
		// the button reads 重新获取.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", text(register, R.id.regist_yzm_btn));
		// Clearing toasts makes the next assertion see the toast from this second request rather
		// than the one left from the first.
		ShadowToast.reset();
		click(register, R.id.regist_yzm_btn);
		waitUntil(() -> text(register, R.id.regist_yzm_btn).matches(COUNTING));
		assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());

		pickAvatar(register, R.id.photo_image);
		type(register, R.id.regist_yzm_edit, smsCode(NEW_MOBILE, "register"));
		type(register, R.id.regist_password_edit, "abc123");
		type(register, R.id.confirm_password_edit, "abc123");
		type(register, R.id.regist_nickname_edit, "新用户");
		click(register, R.id.regist_user_btn);
		waitUntil(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The new account is checked on the server: nickname, an avatar URL containing the new
		// mobile, and a working login.
		JSONObject user = serverUser(token()).getJSONObject("user");
		assertEquals("新用户", user.getString("nickName"));
		assertTrue(user.getJSONObject("imageVo").getString("picUrl").contains("avatar-" + NEW_MOBILE));
		assertEquals(0, serverLogin(NEW_MOBILE, "abc123"));

		// Feeding the register result back finishes InputPhoneActivity. Feeding that screen's
		// result back finishes LoginActivity, which leaves the 我的 tab showing the new nickname.
		shadowOf(input).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
		assertTrue(input.isFinishing());
		shadowOf(login).receiveResult(toInput, shadowOf(input).getResultCode(), null);
		assertTrue(login.isFinishing());
		backToMeTab();
		waitUntil(() -> "新用户".equals(text(main, R.id.txt_nickname)));
	}

	@Test
	public void forgottenPasswordResetThenLogin() {
		LoginActivity login = openLogin();
		type(login, R.id.login_user_edit, SEED_MOBILE);
		tap(login, R.id.forget_passwd_btn);
		InputPhoneActivity input = follow(InputPhoneActivity.class);
		Intent toInput = started;
		assertEquals("找回密码", text(input, R.id.txt_title));
		// The mobile typed on the login screen is carried into the phone field of the recovery
		// screen.
		assertEquals(SEED_MOBILE, text(input, R.id.regist_user_edit));
		click(input, R.id.regist_btn);
		ResetPswActivity reset = follow(ResetPswActivity.class);
		Intent toReset = started;
		type(reset, R.id.reset_yzm_edit, smsCode(SEED_MOBILE, "modifyPwd"));
		type(reset, R.id.reset_password, "654321");
		type(reset, R.id.reset_confirm_password, "654321");
		click(reset, R.id.submit_btn);
		waitUntil(reset::isFinishing);
		assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
		// The old seed password is now refused with 2302.
		assertEquals(2302, serverLogin(SEED_MOBILE, SEED_PASSWORD));

		// 回到仍开着的登录页，用新密码登录
		shadowOf(input).receiveResult(toReset, shadowOf(reset).getResultCode(), null);
		shadowOf(login).receiveResult(toInput, shadowOf(input).getResultCode(), null);
		// Unlike registration, the same result chain leaves the login screen open, so the user can
		// log in there with the new password.
		assertFalse(login.isFinishing());
		type(login, R.id.login_passwd_edit, "654321");
		tap(login, R.id.login_btn);
		waitUntil(login::isFinishing);
		// Logging in stores a fresh token, which the server answers with responseCode 0.
		assertEquals(0, serverUser(token()).getIntValue("responseCode"));
	}

	@Test
	public void phoneChecksBeforeSendingTheCode() {
		// The screen is built directly with the register type, so it needs no login screen in
		// front of it.
		InputPhoneActivity input = Robolectric.buildActivity(InputPhoneActivity.class,
				new Intent().putExtra("type", VailCodeType.register)).setup().get();
		// With no mobile entered, the send button is not clickable.
		assertFalse(input.findViewById(R.id.regist_btn).isClickable());
		// Ten digits are rejected locally with a toast before any request is made.
		type(input, R.id.regist_user_edit, "1390000000");
		click(input, R.id.regist_btn);
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		type(input, R.id.regist_user_edit, SEED_MOBILE);
		click(input, R.id.regist_btn);
		// An already registered mobile is refused only after the server answers, hence the wait.
		waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal starts another screen.
		assertNull(app().peekNextStartedActivity());
	}

	@Test
	public void registerPasswordAndCodeChecks() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("phone", NEW_MOBILE)).setup().get();
		// Fields are filled so that each click trips exactly one check. First comes the
		// five-character password length, then the mismatch with the confirmation, and last the
		// wrong code 000000, which only the server can reject.
		type(register, R.id.regist_yzm_edit, "000000");
		type(register, R.id.regist_nickname_edit, "新用户");
		type(register, R.id.regist_password_edit, "abc12");
		type(register, R.id.confirm_password_edit, "abc12");
		click(register, R.id.regist_user_btn);
		assertEquals("请输入6-20位密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.regist_password_edit, "abc123");
		click(register, R.id.regist_user_btn);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.confirm_password_edit, "abc123");
		click(register, R.id.regist_user_btn);
		waitUntil(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		// The screen stays open, and logging in with the new mobile and password still gives 2302.
		assertEquals(2302, serverLogin(NEW_MOBILE, "abc123"));
	}
}
