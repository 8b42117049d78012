/*
 * Exercises the screens reached from the logged-in 我的 header: the profile page with avatar
 * preview, avatar upload and nickname editing, and the password change form with its local and
 * server-side checks. It also covers the personal QR code, both logged in and logged out. Child
 * screens are followed through their start intents. The results of screens that finish are handed
 * back to their callers by hand with receiveResult.
 */
package cn.com.daltator.bluehouse.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.R;

/**
 * 个人信息（头像、昵称）、修改密码、我的二维码，从“我的”标签进入
 */
public class PersonInfoTest extends AccountScreens {

	/**
	 * Waiting for the seed nickname before clicking makes sure the profile has loaded, so the
	 * click opens PersoninfoActivity.
	 */
	private PersoninfoActivity openPersonInfo() {
		loginSeedUser();
		openMeTab();
		waitUntil(() -> "小蓝".equals(text(main, R.id.txt_nickname)));
		click(main, R.id.txt_nickname);
		return follow(PersoninfoActivity.class);
	}

	@Test
	public void showsProfileUploadsAvatarAndChangesNickname() throws Exception {
		PersoninfoActivity info = openPersonInfo();
		assertEquals("小蓝", text(info, R.id.txt_nickname));
		assertEquals(SEED_MOBILE, text(info, R.id.txt_phone));
		// Tapping the avatar opens a dialog whose img_pic view shows the picture.
		click(info, R.id.img_head);
		assertTrue(dialog().findViewById(R.id.img_pic).isShown());

		pickAvatar(info, R.id.layout_userhead);
		waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's picUrl must contain avatar- followed by the seed mobile and a dash, so the
		// upload is checked on the server and not only through the toast.
		assertTrue(serverUser(token()).getJSONObject("user").getJSONObject("imageVo").getString("picUrl")
				.contains("avatar-" + SEED_MOBILE + "-"));

		click(info, R.id.layout_nickname);
		EditUserInfoActivity edit = follow(EditUserInfoActivity.class);
		// The start intent is kept so the edit screen's result can be delivered back to info once
		// the edit screen finishes.
		Intent toEdit = started;
		assertEquals("小蓝", text(edit, R.id.ed_nickname));
		// Submit stays disabled both for the unchanged name and for the one-character 大; only the
		// two-character 大蓝 makes it clickable.
		assertFalse(edit.findViewById(R.id.txt_submit).isClickable());
		type(edit, R.id.ed_nickname, "大");
		assertFalse(edit.findViewById(R.id.txt_submit).isClickable());
		type(edit, R.id.ed_nickname, "大蓝");
		click(edit, R.id.txt_submit);
		waitUntil(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The finished edit screen's result code is passed to info, after which the profile shows
		// 大蓝.
		shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
		waitUntil(() -> "大蓝".equals(text(info, R.id.txt_nickname)));
	}

	@Test
	public void changePasswordAndItsChecks() {
		PersoninfoActivity info = openPersonInfo();
		click(info, R.id.layout_psw_reset);
		ChangePswActivity change = follow(ChangePswActivity.class);
		// With all fields empty, the submit view is not clickable.
		assertFalse(change.findViewById(R.id.txt_submit).isClickable());
		type(change, R.id.current_password, SEED_PASSWORD);
		type(change, R.id.new_password, "abc12");
		type(change, R.id.confirm_password, "abc12");
		// The checks run in a fixed order: the five-character abc12 fails the 6-to-20 length rule
		// before the two new passwords are compared.
		click(change, R.id.txt_submit);
		assertEquals("新密码为6-20位", ShadowToast.getTextOfLatestToast());
		type(change, R.id.new_password, "abc123");
		click(change, R.id.txt_submit);
		assertEquals("确认密码与新密码不一致", ShadowToast.getTextOfLatestToast());
		// Current password and confirmation change together here, so the wrong current password is
		// the only fault left. Only the server can judge it, hence the wait.
		type(change, R.id.current_password, "000000");
		type(change, R.id.confirm_password, "abc123");
		click(change, R.id.txt_submit);
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(change, R.id.current_password, SEED_PASSWORD);
		click(change, R.id.txt_submit);
		waitUntil(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// After the change, the new password logs in with 0 and the old one gets 2302.
		assertEquals(0, serverLogin(SEED_MOBILE, "abc123"));
		assertEquals(2302, serverLogin(SEED_MOBILE, SEED_PASSWORD));
	}

	@Test
	public void myQrCodeHoldsTheMobile() throws Exception {
		loginSeedUser();
		openMeTab();
		click(main, R.id.img_qrcode);
		ResultCodeActivity qr = follow(ResultCodeActivity.class);
		waitUntil(() -> "小蓝".equals(text(qr, R.id.txt_username)));
		// The QR bitmap's pixels are copied row by row into a width-times-height int array.
		// RGBLuminanceSource turns that array into luminance for HybridBinarizer and QRCodeReader
		// to decode.
		Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
		// The decoded text is the fixed BM_MOONMALL: prefix followed by the seed mobile.
		assertEquals("BM_MOONMALL:" + SEED_MOBILE, new QRCodeReader().decode(binary).getText());
	}

	@Test
	public void myQrCodeLoggedOutLogsInThenOpensMeTab() {
		// Built with no user logged in, the QR screen sends the user straight to LoginActivity
		// with a 请先登录 toast.
		Robolectric.buildActivity(ResultCodeActivity.class).setup();
		LoginActivity login = follow(LoginActivity.class);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_user_edit, SEED_MOBILE);
		type(login, R.id.login_passwd_edit, SEED_PASSWORD);
		tap(login, R.id.login_btn);
		waitUntil(login::isFinishing);
		Intent toMain = nextIntent();
		assertEquals(MainTabActivity.class.getName(), toMain.getComponent().getClassName());
		// The default 2 differs from the expected 4, so a missing derect_to_tab extra fails the
		// check.
		assertEquals(4, toMain.getIntExtra("derect_to_tab", 2));
	}
}
