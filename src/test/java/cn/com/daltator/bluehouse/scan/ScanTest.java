/*
 * Tests the scan entry on the account tab by giving the capture screen a picked image instead of
 * camera frames. picture draws a zxing QR matrix into a 300×300 PNG, pick answers the gallery
 * request with that file, and scan hands the capture result back to the main activity. The tests
 * cover a URL, a BM_ANGEL device code bound only once, plain text shown after the user is fetched,
 * and a blank image that keeps the scanner open until it is cancelled. AccountFragment.user is a
 * static field, so setup clears it and waits for the tab to load it again.
 */
package cn.com.daltator.bluehouse.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.com.daltator.bluehouse.AccountFragment;
import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.MallTestCase;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.WebViewActivity;
import cn.com.daltator.lib.qrcode.activity.CaptureActivity;
import cn.com.daltator.lib.view.CommonAlertDialog;

/**
 * "我的"页扫一扫：扫描界面从相册图片识别二维码（zxing 生成的 PNG），结果交回"我的"页处理
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends MallTestCase {

	/**
	 * The main activity on tab 4, built again before each test.
	 */
	private MainTabActivity main;

	@Before
	public void openAccountTab() {
		// Clears the static user before setup so the wait below proves this test loaded it, rather
		// than finding one left from an earlier test.
		AccountFragment.user = null;
		loginSeedUser();
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.tabTo(4);
		waitUntil(() -> AccountFragment.user != null);
	}

	/** 扫描界面顶部栏的图片按钮：0 相册 */
	private static ImageButton topBarButton(Activity activity, int index) {
		// Collects image buttons depth first, in child order, over the whole window. Index 0 is
		// the first one in the tree, and a smaller list throws IndexOutOfBoundsException.
		List<ImageButton> found = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), found);
		return found.get(index);
	}

	private static void collect(View view, List<ImageButton> found) {
		// A matched ImageButton is added without searching its own children; any other view group
		// is searched child by child.
		if (view instanceof ImageButton) {
			found.add((ImageButton) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** 含 text 二维码的 PNG 文件（text 为 null 时是白图） */
	private static Uri picture(String text) throws Exception {
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// With null text no matrix is made and every pixel stays white. Otherwise the matrix is
		// asked for exactly 300×300, so x and y index it directly, and UTF-8 lets Chinese text be
		// encoded.
		BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// Set bits become black (0x000000) and clear bits become white (0xFFFFFF).
				image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("scan", ".png");
		// The temporary file is removed when the JVM exits.
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return Uri.fromFile(file);
	}

	/** 点"扫一扫"打开扫描界面 */
	private Intent openScan() {
		main.findViewById(R.id.re_code).performClick();
		// The scanner is started for a result, and that result is handed back by hand later.
		Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
		return scanIntent;
	}

	/** 在扫描界面从相册选中这张图片 */
	private static void pick(CaptureActivity capture, Uri picture) {
		topBarButton(capture, 0).performClick();
		Intent pickIntent = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		// The gallery result carries the file Uri as its data.
		shadowOf(capture).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** 扫描含 text 的二维码图片，把扫描界面的结果交回"我的"页 */
	private void scan(String text) throws Exception {
		Intent scanIntent = openScan();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
		pick(capture, picture(text));
		// A readable code must finish the scanner at once.
		assertTrue(capture.isFinishing());
		// Clears the starts recorded so far, so getNextStartedActivity afterwards sees only what
		// the result handling starts.
		shadowOf(main).clearNextStartedActivities();
		shadowOf(main).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	private static String customToastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns null when there is no toast or the latest one has no custom view; otherwise
		// reads tvForToast from its layout.
		return toast == null || toast.getView() == null ? null
				: ((TextView) toast.getView().findViewById(R.id.tvForToast)).getText().toString();
	}

	@Test
	public void urlOpensInAppBrowser() throws Exception {
		scan("https://www.example.com/promo");
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.example.com/promo", web.getStringExtra("url"));
	}

	@Test
	public void moonHomeIsBoundOnce() throws Exception {
		scan("BM_ANGEL:MH0001");
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String msg = ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString();
		// The message must name the device code, INV01 and the station. It is also passed as the
		// assertion message, so a failure shows it.
		assertTrue(msg, msg.contains("MH0001") && msg.contains("INV01") && msg.contains("天河配送站"));
		TextView tips = (TextView) dialog.findViewById(R.id.txt_tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(main.getString(R.string.binding_tips), tips.getText().toString());

		dialog.findViewById(R.id.negativeButton).performClick();
		waitUntil(() -> main.getString(R.string.binding_success).equals(customToastText()));
		// Confirms on the server that the device is bound to the seed user's mobile.
		JSONObject state = admin("moonRegion/qrcode/findBindingState.action", "{\"customerCode\":\"" + SEED_MOBILE + "\"}");
		assertTrue(state.toJSONString(), state.getJSONArray("moonhomeCodes").contains("MH0001"));

		// 再扫同一个设备：提示已绑定，不再弹绑定框
		scan("BM_ANGEL:MH0001");
		waitUntil(() -> main.getString(R.string.binding_same).equals(customToastText()));
		// Counts CommonAlertDialogs among all dialogs shown. Exactly one means the second scan did
		// not open another binding dialog.
		int bindDialogs = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			bindDialogs += shown instanceof CommonAlertDialog ? 1 : 0;
		}
		assertEquals(1, bindDialogs);
	}

	@Test
	public void textIsShownAfterUserIsFetched() throws Exception {
		// 没有用户信息（手机号）时先取用户再提交
		AccountFragment.user = null;
		scan("会员卡号 A1234");
		waitUntil(() -> "会员卡号 A1234".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SEED_MOBILE, AccountFragment.user.getMobile());
		// Plain text must not open any screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void scannerWithoutCodeStaysOpenAndClosesCancelled() throws Exception {
		Intent scanIntent = openScan();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
		pick(capture, picture(null));
		// A blank image shows the failure toast and keeps the scanner open.
		assertEquals(capture.getString(R.string.get_qrcode_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(capture.isFinishing());

		// 左上角关闭：取消，"我的"页什么也不做
		ArrayList<View> buttons = new ArrayList<>();
		// Finds the close button by its cancel label instead of by id.
		capture.getWindow().getDecorView().findViewsWithText(buttons,
				capture.getString(R.string.btn_cancel), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		shadowOf(main).clearNextStartedActivities();
		// Hands back a cancel with no data, and main must then start nothing.
		shadowOf(main).receiveResult(scanIntent, Activity.RESULT_CANCELED, null);
		settle(300);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
