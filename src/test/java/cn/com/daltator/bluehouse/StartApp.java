/*
 * Starts the app's launcher activity against the mall server, then prints and saves what the first
 * screen shows. The launcher class comes from the manifest's launch Intent. After two seconds of
 * looper idling, the visible texts of the view tree are printed depth-first, and the decor view is
 * drawn into a PNG. The server reset is turned off so that a live server named by bluehouse.server
 * is left untouched.
 */
package cn.com.daltator.bluehouse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 启动 App：mvn -q test -Dtest=StartApp
 * 没有设置 bluehouse.server 时先在本进程启动商城服务替身（MallTestCase），然后打开清单里的启动界面，
 * 等第一批应答回来，打印屏幕上的文字，并把屏幕画到 target/start-screen.png。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends MallTestCase {

	/** 不重置服务器：bluehouse.server 可能指向正在使用的服务 */
	@Override
	public void resetServer() {
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch Intent from the package manager names the activity the manifest marks as the
		// launcher, so no activity class is written into this test.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start, resume and the first layout, so the views have sizes before
		// drawing.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Two seconds lets the first server responses arrive and their callbacks update the
		// screen.
		settle(2000);

		View screen = activity.getWindow().getDecorView();
		System.out.println("server: " + System.getProperty("bluehouse.server"));
		System.out.println("screen: " + launcher.getName());
		print(screen);
		// The bitmap matches the decor view's pixel size. At 360dp wide and xhdpi (2×) that is 720
		// px wide.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// A relative path, resolved against the working directory the test runs in.
		File file = new File("target/start-screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());
	}

	/** 打印显示着的文字 */
	private static void print(View view) {
		// A hidden view is skipped together with all of its children.
		if (!view.isShown()) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their text is printed. Empty TextViews
		// print nothing and have no children to visit.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
