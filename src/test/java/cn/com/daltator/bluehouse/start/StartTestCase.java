/*
 * Helpers shared by the start tests: reading visible text from a view tree, reaching tab views,
 * pressing back, clicking dialog buttons by their text, and taking the next started activity. Each
 * action helper idles the main looper afterwards, so posted work such as tab switches and dialog
 * dismissals is done before the caller asserts. The @Before method resets PushUtil's static
 * fields, so a redirect left by one test cannot reach the next.
 */
package cn.com.daltator.bluehouse.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.daltator.bluehouse.MallTestCase;
import cn.com.daltator.bluehouse.utils.PushUtil;

/**
 * 启动相关测试的公共部分：PushUtil 的静态字段每个测试前清空；取屏幕上显示的文字、标签、对话框按钮
 */
public abstract class StartTestCase extends MallTestCase {

	@Before
	public void clearPush() {
		PushUtil.clear();
		PushUtil.cid = "";
	}

	/** 当前显示着的文字（按视图树顺序） */
	protected static List<String> texts(View view) {
		List<String> found = new ArrayList<>();
		collect(view, found);
		return found;
	}

	private static void collect(View view, List<String> found) {
		// isShown also checks every ancestor, so a hidden subtree is dropped at its root and its
		// children are never visited.
		if (!view.isShown()) {
			return;
		}
		// A TextView with text is taken whole, and buttons count too because they are TextViews.
		// Empty ones add nothing, so blank views do not appear as "".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			found.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	protected static TabWidget tabs(Activity main) {
		return (TabWidget) main.findViewById(android.R.id.tabs);
	}

	protected static void clickTab(Activity main, int index) {
		tabs(main).getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 返回键（按下） */
	protected static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 最近显示的对话框里文字为 text 的按钮 */
	protected static void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only touchable views are searched, and the text must match exactly. The first match is
		// clicked. If none matches, the error lists the dialog's shown texts.
		for (View v : dialog.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no button " + text + " in " + texts(dialog.getWindow().getDecorView()));
	}

	/** activity 启动的下一个界面，须是 cls */
	protected static Intent nextStarted(Activity activity, Class<?> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call uses up
		// one start. When nothing was started it returns null, and getComponent then throws. The
		// intent must name its component explicitly.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
