package cn.com.daltator.bluehouse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TabHost;

import cn.com.daltator.bluehouse.ExportActivity;
import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.account.OrderDetailsActivity;
import cn.com.daltator.bluehouse.market.ProductDetailActivity;
import cn.com.daltator.bluehouse.market.ProductGridActivity;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.PushUtil;

/**
 * 链接/推送打开 App：ExportActivity 记下要去的页面，主界面打开它
 */
public class ExportActivityTest extends StartTestCase {

	/** 经 ExportActivity 打开链接，返回它启动主界面用的 Intent */
	private static Intent openLink(String uri) {
		// The BROWSABLE category is added because intent resolution needs every category of the
		// intent to be declared by the filter, and links opened from a browser carry it.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class, link).create().get();
		// Only create() is run. The link activity is expected to finish at once, leaving
		// MainTabActivity as the single activity it started.
		assertTrue(export.isFinishing());
		return nextStarted(export, MainTabActivity.class);
	}

	private static int currentTab(MainTabActivity main) {
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	@Test
	public void categoryLinkOpensItsProductGrid() throws Exception {
		// The name is URL-encoded as UTF-8, so the extra checked later proves the screen decodes
		// the query value back to the same Chinese text.
		String uri = "bluehouse://mall?view=chanpinfenlei&cid=10&name=" + URLEncoder.encode("新鲜水果", "UTF-8");
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE), 0);
		assertEquals(ExportActivity.class.getName(), handler.activityInfo.name);

		Intent start = openLink(uri);
		// The flag is tested with a mask because other flags may also be set on the intent.
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// setup() runs the full start-up through resume, so the main screen's reaction to the
		// redirect has already queued the ProductGridActivity start that nextStarted takes.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, start).setup().get();
		Intent grid = nextStarted(main, ProductGridActivity.class);
		assertEquals("10", grid.getStringExtra("categoryId"));
		assertEquals("新鲜水果", grid.getStringExtra("categoryName"));
		// The redirect must be used up once the grid is opened, so that a later start of the main
		// screen does not open the grid again.
		assertEquals("", PushUtil.redirectAction);

		ProductGridActivity screen = Robolectric.buildActivity(ProductGridActivity.class, grid).setup().get();
		// The grid's products arrive asynchronously from the test server, so the test waits until
		// the expected product title is shown, not just inflated.
		waitUntil(() -> texts(screen).contains("红富士苹果 5斤装"));
		assertTrue(texts(screen).contains("新鲜水果"));
	}

	@Test
	public void redirectsPickTabOrScreenAndAreUsedOnce() {
		// 不认识的页面：首页，并清掉，之后切到购物车不再被拉回首页
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
				openLink("bluehouse://mall?view=huodong")).setup();
		MainTabActivity main = controller.get();
		assertEquals(0, currentTab(main));
		assertEquals("", PushUtil.redirectAction);
		PublicUtil.showCartView(main);
		// showCartView is expected to start MainTabActivity again. Passing that intent back
		// through newIntent shows that the cart tab (index 3) is chosen, because the earlier
		// unknown view left no redirect behind.
		controller.newIntent(nextStarted(main, MainTabActivity.class));
		assertEquals(3, currentTab(main));

		// 主界面已打开时链接经 onNewIntent 切换标签
		controller.newIntent(openLink("bluehouse://mall?view=yueliangzhiyou"));
		// Tab indices follow the order of the tab bar: 1 is the friend tab and 2 the market tab.
		assertEquals(1, currentTab(main));
		controller.newIntent(openLink("bluehouse://mall?view=yueliangshangcheng"));
		assertEquals(2, currentTab(main));

		// 订单详情、商品详情带上参数
		controller.newIntent(openLink("bluehouse://mall?view=dingdanxiangqing&orderId=D1001"));
		// The link parameter orderId arrives under the extra name orderCode, and itemId arrives as
		// id, so the names differ between the link and the screen.
		assertEquals("D1001", nextStarted(main, OrderDetailsActivity.class).getStringExtra("orderCode"));
		controller.newIntent(openLink("bluehouse://mall?view=chanpinxiangqing&itemId=2001"));
		assertEquals("2001", nextStarted(main, ProductDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void linksWithoutIdLeaveUserOnMainScreen() {
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
				openLink("bluehouse://mall?view=chanpinxiangqing")).setup();
		MainTabActivity main = controller.get();
		Intent detail = nextStarted(main, ProductDetailActivity.class);
		// A product link without itemId still starts the detail screen but with no id. That screen
		// is expected to finish right after create, and the grid below does the same without
		// categoryId.
		assertNull(detail.getStringExtra("id"));
		assertTrue(Robolectric.buildActivity(ProductDetailActivity.class, detail).create().get().isFinishing());

		controller.newIntent(openLink("bluehouse://mall?view=chanpinfenlei&name=fruit"));
		Intent grid = nextStarted(main, ProductGridActivity.class);
		assertNull(grid.getStringExtra("categoryId"));
		assertTrue(Robolectric.buildActivity(ProductGridActivity.class, grid).create().get().isFinishing());
		// The main screen stays open, so the user is left on it after both screens close.
		assertFalse(main.isFinishing());
	}
}
