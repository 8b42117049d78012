/*
 * Drives the shipping-address screens end to end against the server as the seed user, who starts
 * with one default address. One test picks an address from the order-confirmation page, creating a
 * new one on the way. A second sets a default, edits and deletes addresses from the "my addresses"
 * mode. A third walks each validation message of a blank new address. The helpers read the
 * server's address list back through `call`, wait for the address `ListView` to reach a row count,
 * fill fields, step through the region dialogs level by level and save while waiting for the
 * resulting toast.
 */
package cn.com.daltator.bluehouse.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.order.AddressInfoNewActivity;
import cn.com.daltator.bluehouse.order.AddressReceivingActivity;
import cn.com.daltator.bluehouse.order.OrderSettleAccountsActivity;

/**
 * 收货地址：从确认订单页选择、新建（省市县逐级选择），在“我的收货地址”设默认、编辑、删除，以及新建时的检查。
 */
public class AddressTest extends CheckoutTestCase {

	private List<JSONObject> serverAddresses() {
		// Posts `address/getAll` with an empty `addressId` and `isDefault` "2", then parses the
		// `addressList` array. The tests read index 0 as the default address and index 1 as the
		// other one, so they depend on the server listing the default first.
		return JSON.parseArray(call("address/getAll", ",\"addressId\":\"\",\"isDefault\":\"2\"").getString("addressList"), JSONObject.class);
	}

	private static ListView waitList(AddressReceivingActivity a, final int rows) {
		final ListView list = (ListView) a.findViewById(R.id.listview_address);
		// The count must match exactly, not just be non-zero. Waiting for 2 after a save, or 1
		// after a delete, is therefore also the check that the list reloaded.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private static void setText(AddressInfoNewActivity edit, int id, String value) {
		((EditText) edit.findViewById(id)).setText(value);
	}

	/** 点“所在地区”，依次在服务端给出的省、市、县列表中选择，等选好的地区显示出来 */
	private static void pickRegion(final AddressInfoNewActivity edit, final String... names) {
		// This click opens only the first (province) dialog; each item click is expected to open
		// the next level's dialog.
		edit.findViewById(R.id.region_layout).performClick();
		for (String name : names) {
			// Each level's items come from the server, so every level waits until a newly shown
			// dialog is the latest one before reading its items.
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
			// `indexOf` gives -1 for a name the dialog does not list.
			shadowOf(dialog).clickOnItem(items.indexOf(name));
		}
		// The region label is the chosen names joined by single spaces, e.g. "广东省", "深圳市", "南山区"
		// gives "广东省 深圳市 南山区".
		waitUntil(() -> text(edit, R.id.txt_region).equals(String.join(" ", names)));
	}

	private static void save(AddressInfoNewActivity edit, String message) {
		// The same helper serves both a successful save and a rejected one; only the exact toast
		// text tells them apart.
		edit.findViewById(R.id.finish_edit_address).performClick();
		waitUntil(() -> message.equals(toast()));
	}

	@Test
	public void chooseNewAddressForOrder() {
		OrderSettleAccountsActivity settle = settlePage("1001", 1);
		settle.findViewById(R.id.layout_address).performClick();
		// The request is kept so the address page's result can be handed back to the settle page
		// with the same request at the end.
		Intent request = shadowOf(settle).getNextStartedActivityForResult().intent;
		// The controller is kept so the page can be paused and resumed after the new address is
		// saved.
		ActivityController<AddressReceivingActivity> c = Robolectric.buildActivity(AddressReceivingActivity.class, request).setup();
		AddressReceivingActivity addresses = c.get();
		assertEquals("选择收货地址", text(addresses, R.id.txt_address_manger_title));
		// At the start there is exactly one row, the seed default address, already checked as the
		// address currently chosen for the order.
		View current = row(waitList(addresses, 1), R.id.address_name, "张三");
		assertEquals("[默认] 广东省广州市天河区天河路1号", text(current, R.id.address_text));
		assertTrue(((CheckBox) current.findViewById(R.id.cb_select_address)).isChecked());

		addresses.findViewById(R.id.add_address).performClick();
		AddressInfoNewActivity edit = next(addresses, AddressInfoNewActivity.class);
		assertEquals("新建收货地址", text(edit, R.id.address_title));
		setText(edit, R.id.name_et, "李四");
		setText(edit, R.id.phone_et, "13900000001");
		setText(edit, R.id.detail_et, "科技园1号");
		pickRegion(edit, "广东省", "深圳市", "南山区");
		((CheckBox) edit.findViewById(R.id.set_default_toggle)).setChecked(true);
		save(edit, "收货地址已添加");
		// 新地址设为默认，原默认地址不再是默认
		List<JSONObject> all = serverAddresses();
		// Concatenating the receiver and `isDefault` of both addresses checks the order and the
		// flags in one assertion: 1 marks the default, 2 the other.
		assertEquals("李四 1 张三 2", all.get(0).getString("receiver") + " " + all.get(0).getIntValue("isDefault") + " "
				+ all.get(1).getString("receiver") + " " + all.get(1).getIntValue("isDefault"));

		// The test expects the list to show the address saved on the server after this
		// pause/resume cycle, which is why `waitList` now asks for two rows.
		c.pause().resume();
		row(waitList(addresses, 2), R.id.address_name, "李四").performClick();
		assertTrue(addresses.isFinishing());
		// Clicking a row in selection mode finishes the page. The test then delivers its result
		// code and intent to the settle page by hand.
		shadowOf(settle).receiveResult(request, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("李四", text(settle, R.id.name_content));
		// The settle page joins region and detail with no spaces, unlike the space-separated
		// region label on the edit page.
		assertEquals("收货地址：广东省深圳市南山区科技园1号", text(settle, R.id.address_content));
	}

	@Test
	public void myAddressesSetDefaultEditAndDelete() {
		// Adds a second address straight through the server so the list opens with two rows.
		call("address/addAddress", ",\"receiver\":\"李四\",\"receiverMobile\":\"13900000001\",\"address\":\"科技园1号\"");
		// 与“我的”页打开“我的收货地址”时相同
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressReceivingActivity.class).putExtra("mode", 1);
		// `mode` 1 puts the page in its "my addresses" management mode, shown by the title checked
		// below.
		AddressReceivingActivity addresses = Robolectric.buildActivity(AddressReceivingActivity.class, intent).setup().get();
		ListView list = waitList(addresses, 2);
		assertEquals("我的收货地址", text(addresses, R.id.txt_address_manger_title));

		row(list, R.id.address_name, "李四").findViewById(R.id.cb_set_default_address).performClick();
		waitUntil(() -> "已设为默认地址".equals(toast()));
		// After the second address becomes the default, the server lists it first.
		assertEquals("李四", serverAddresses().get(0).getString("receiver"));

		row(list, R.id.address_name, "张三").findViewById(R.id.address_modify).performClick();
		AddressInfoNewActivity edit = next(addresses, AddressInfoNewActivity.class);
		assertEquals("编辑收货地址", text(edit, R.id.address_title));
		// The edit page is filled from the existing address, its region shown space-separated.
		assertEquals("广东省 广州市 天河区", text(edit, R.id.txt_region));
		setText(edit, R.id.detail_et, "天河路100号");
		save(edit, "收货地址已修改");
		// The edited address is now the non-default one, hence index 1.
		assertEquals("天河路100号", serverAddresses().get(1).getString("address"));

		row(list, R.id.address_name, "张三").findViewById(R.id.address_delete).performClick();
		assertEquals("确定要删除该收货地址吗？", dialogText(R.id.message));
		// `negativeButton` is the confirming side of this app's dialogs, so this deletes the
		// address.
		clickDialog(R.id.negativeButton);
		waitList(addresses, 1);
		assertEquals(1, serverAddresses().size());
	}

	@Test
	public void newAddressChecksEveryField() {
		// Built without extras, the page is in new-address mode.
		AddressInfoNewActivity edit = Robolectric.buildActivity(AddressInfoNewActivity.class).setup().get();
		save(edit, "请输入收货人姓名");
		// An emoji in the name is rejected with a toast, and the field ends up empty rather than
		// keeping the valid characters.
		setText(edit, R.id.name_et, "王五😀");
		assertEquals("只能输入中文、字母和数字", toast());
		assertEquals("", text(edit, R.id.name_et));
		setText(edit, R.id.name_et, "王五");
		// 选中全部再粘贴：粘贴的整段都要检查
		EditText name = (EditText) edit.findViewById(R.id.name_et);
		// Replacing both characters with a pasted string that starts with "!" is rejected as a
		// whole, so the previous name stays unchanged.
		name.setSelection(0, 2);
		name.getText().replace(0, 2, "!赵六");
		assertEquals("王五", name.getText().toString());
		save(edit, "请输入手机号码");
		// Eleven digits alone are not enough; this number fails the mobile format check.
		setText(edit, R.id.phone_et, "12345678901");
		save(edit, "请输入正确的手机号码");
		setText(edit, R.id.phone_et, "13900000002");
		save(edit, "请选择所在地区");
		pickRegion(edit, "北京市", "北京市", "海淀区");
		save(edit, "请输入详细地址");
		// Every save above was refused, so the server still holds only the seed address.
		assertEquals(1, serverAddresses().size());
	}
}
