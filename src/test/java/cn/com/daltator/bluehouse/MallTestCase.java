/*
 * A base class for Robolectric tests against a local mall server. The first time the class loads,
 * it starts that server in-process unless a server URL is already set in the system property
 * bluehouse.server. Before each test it resets the server through an admin call. After each test
 * it waits for the app's queued HTTP requests and image loads, so their callbacks do not land in
 * the next test. The helpers idle the main looper, because the app's HTTP callbacks are posted
 * there. They also read the latest dialog, and can simulate being offline by routing the app's
 * HTTP client through a dead proxy. Other helpers post JSON straight to the server and log the
 * seed user in.
 */
package cn.com.daltator.bluehouse;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;

import cn.com.daltator.bluehouse.api.ApiHttpClient;
import cn.com.daltator.mallserver.MallServer;

/**
 * 测试基类：每次运行只启动一次商城服务替身（bluehouse.server 指向它），每个测试前把它重置为种子数据。
 * App 的请求在 async-http 的线程上执行，在主线程回调：等待时空转主线程。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestCase {

	/** 种子用户（mall-seed.json） */
	protected static final String SEED_MOBILE = "13800000000";
	protected static final String SEED_PASSWORD = "123456";

	static {
		// Runs once per JVM. A server URL set from outside is used as it is, and no local server
		// is started.
		if (System.getProperty("bluehouse.server") == null) {
			// Port 0 is passed in, and the port actually in use is read back through getPort().
			MallServer server = MallServer.start(0);
			System.setProperty("bluehouse.server", "http://127.0.0.1:" + server.getPort() + "/");
		}
	}

	@Before
	public void resetServer() {
		// Each test starts from the seeded data, whatever earlier tests changed.
		admin("admin/reset", "{}");
	}

	/**
	 * 测试结束前等 App 已发出的请求和图片加载都做完：它们在测试结束后才投到主线程的回调，
	 * 会在下一个测试的准备中执行，那时旧界面已不属于任何 Activity。
	 */
	@After
	public void finishBackgroundWork() throws Exception {
		// 请求逐个发送，排在它们后面的空任务做完时，它们都已做完。这里不空转主线程，免得回调再发出新的请求
		client().getThreadPool().submit(() -> {}).get(10, TimeUnit.SECONDS);
		long end = System.currentTimeMillis() + 10000;
		// Image loads are detected by scanning the stack frames of every live thread for the
		// KJBitmap package. This polls every 20 ms and fails after 10 s.
		while (Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().startsWith("org.kymjs.kjframe.KJBitmap"))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("image loads still running");
			}
			Thread.sleep(20);
		}
	}

	/** 空转主线程，直到条件成立；10 秒后失败 */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idling first runs every queued callback before the condition is checked. The
				// condition is also checked once after the deadline passes, so a result that
				// arrives late still counts.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 空转主线程一段时间，让已发出的请求回来 */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		// This final idle runs anything posted during the last sleep. With settle(0) the loop is
		// skipped, and this is the only idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 最近的对话框中 id 的文字，没有该 View 时（如等待框）为 null */
	protected static String dialogText(int id) {
		View view = ShadowDialog.getLatestDialog().findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** 最近的提示框的消息 */
	protected static String dialogMessage() {
		return dialogText(R.id.message);
	}

	/** 断网时做 whileOffline：App 的请求走一个没有监听的代理，且不重试 */
	protected static void offline(Runnable whileOffline) {
		AsyncHttpClient client = client();
		// Port 1 on localhost has no listener, so every request fails at connect time. Zero
		// retries make the failure show up at once.
		client.setProxy("127.0.0.1", 1);
		client.setMaxRetriesAndTimeout(0, 0);
		try {
			whileOffline.run();
		} finally {
			// The finally block clears the proxy and sets retries back to 5 with a 1500 ms
			// timeout, even if whileOffline throws.
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			client.setMaxRetriesAndTimeout(5, 1500);
		}
	}

	/** App 的 async-http 客户端 */
	private static AsyncHttpClient client() {
		try {
			// The app keeps its client in a private static field, so it is read by reflection;
			// get(null) works because the field is static.
			Field field = ApiHttpClient.class.getDeclaredField("client");
			field.setAccessible(true);
			return (AsyncHttpClient) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** 直接调用服务替身（包括 App 没有的 admin/... 调用），返回应答 */
	protected static JSONObject admin(String path, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bluehouse.server") + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// HttpURLConnection throws from getInputStream on an error status, and that ends up
			// wrapped in the RuntimeException below.
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[4096];
				// Copies the response body in 4 KB chunks until read reports the end of the
				// stream.
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
			}
			return JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 服务器上的页面内容 */
	protected static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only the start of the input, so next() returns the whole
			// body as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	/** 以种子用户登录（不经过登录页）：取得 token 存入 ClientStateManager，返回 token */
	protected static String loginSeedUser() {
		// Logs in by posting straight to the server, skipping the login screen. The password is
		// sent as a fixed hex digest.
		JSONObject r = admin("moonMall-gateway/user/ssoLogin",
				"{\"loginAccount\":\"" + SEED_MOBILE + "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}");
		String token = r.getString("token");
		// Saving the token in ClientStateManager makes the app treat the seed user as logged in.
		ClientStateManager.setLoginToken(RuntimeEnvironment.getApplication(), token);
		return token;
	}
}
