/*
 * Edits a delivery address in a form and saves it through HouseApi. Region choice runs as a loop:
 * selectRegion requests the children of a parent id for one level, and regionHandler either ends
 * the loop when the list is empty or opens showRegionDialog; each pick then calls selectRegion for
 * the next level, until the village level or a cancel. Picks build up in pickIds and pickNames and
 * reach regionIds and regionNames only through finishRegion, which calls showRegion to render
 * them. save checks the form, copies the region arrays into an Address and sends an add or an
 * update, and SaveHandler closes the screen on success.
 */
package cn.com.daltator.bluehouse.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.Address;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.widget.MaxLengthWatcher;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 新建/编辑收货地址。带Serializable extra "addressItem"（Address）启动时为编辑，否则为新建。
 * 省市县（及有数据时的街道、村）逐级从服务器选择；收货人和详细地址的输入框不接受表情等特殊字符。
 * 保存成功后关闭，收货地址列表在onResume中重新加载。
 */
public class AddressInfoNewActivity extends Activity {

	/**
	 * Also used as the analytics page name in onResume and onPause, so both calls report the same
	 * page.
	 */
	private String TAG = "AddressInfoNewActivity";

	/**
	 * Limits passed to MaxLengthWatcher, each together with its own message string, for the name,
	 * phone and detail fields.
	 */
	private static final int MAX_NAME = 15;
	private static final int MAX_PHONE = 11;
	private static final int MAX_ADDRESS = 60;

	/** 地区级别：省、市、县、街道、村 */
	private static final String[] REGION_TYPES = { "province", "city", "county", "street", "village" };
	/**
	 * Indexes into REGION_TYPES and the region arrays: 0 province, 1 city, 2 county, 3 street, 4
	 * village. County is the last required level, and save and showRegion test it to decide
	 * whether a region has been chosen.
	 */
	private static final int LEVEL_COUNTY = 2;
	private static final int LEVEL_STREET = 3;
	private static final int LEVEL_VILLAGE = 4;

	/**
	 * Alias of this, used where inner classes need the activity as a Context.
	 */
	private AddressInfoNewActivity main;
	private EditText etName;
	private EditText etPhone;
	private EditText etDetail;
	private TextView txtRegion;
	private View layoutStreet;
	private TextView txtStreet;
	private View layoutVillage;
	private TextView txtVillage;
	private CompoundButton toggleDefault;
	private CommonProgressDialog progressDialog;

	/** 编辑时为传入的地址，新建时为null */
	private Address address;
	/** 已确定的地区：按级别保存id和名称 */
	private String[] regionIds = new String[REGION_TYPES.length];
	private String[] regionNames = new String[REGION_TYPES.length];
	/** 正在逐级选择的地区，选完才写入regionIds/regionNames，中途取消则丢弃 */
	private String[] pickIds = new String[REGION_TYPES.length];
	private String[] pickNames = new String[REGION_TYPES.length];
	/**
	 * Level of the request in flight. showRegionDialog copies it into a final local so that its
	 * dialog callbacks keep the right level.
	 */
	private int pickLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_info_new);
		main = this;
		// Registered so that ActivityManager.finishAllActivity also closes this screen.
		ActivityManager.getInstance().pushOneActivity(this);
		progressDialog = new CommonProgressDialog(main);

		TextView txtTitle = (TextView) findViewById(R.id.address_title);
		etName = (EditText) findViewById(R.id.name_et);
		etPhone = (EditText) findViewById(R.id.phone_et);
		etDetail = (EditText) findViewById(R.id.detail_et);
		txtRegion = (TextView) findViewById(R.id.txt_region);
		layoutStreet = findViewById(R.id.street_layout);
		txtStreet = (TextView) findViewById(R.id.txt_street);
		layoutVillage = findViewById(R.id.village_layout);
		txtVillage = (TextView) findViewById(R.id.txt_village);
		toggleDefault = (CompoundButton) findViewById(R.id.set_default_toggle);

		// Each watcher gets its limit, the message to show, and the field it watches.
		etName.addTextChangedListener(new MaxLengthWatcher(MAX_NAME, getString(R.string.address_name_max_txt), etName));
		etPhone.addTextChangedListener(new MaxLengthWatcher(MAX_PHONE, getString(R.string.address_phone_max_txt), etPhone));
		etDetail.addTextChangedListener(new MaxLengthWatcher(MAX_ADDRESS, getString(R.string.address_address_max_txt), etDetail));

		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.region_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从省份开始重新选择
				pickIds = new String[REGION_TYPES.length];
				pickNames = new String[REGION_TYPES.length];
				// Level 0 with parent id "0" asks for the provinces. The fresh arrays mean that a
				// cancel before the county is chosen discards every pick.
				selectRegion(0, "0");
			}
		});
		layoutStreet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保留省市县，重新选择街道和村
				pickIds = regionIds.clone();
				pickNames = regionNames.clone();
				// Works on copies, so dialog picks do not touch regionIds until finishRegion runs.
				// The request asks for the streets under the stored county id.
				selectRegion(LEVEL_STREET, regionIds[LEVEL_COUNTY]);
			}
		});
		layoutVillage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickIds = regionIds.clone();
				pickNames = regionNames.clone();
				// Re-picks only the village under the stored street id, keeping the other levels
				// from the copies.
				selectRegion(LEVEL_VILLAGE, regionIds[LEVEL_STREET]);
			}
		});
		Button btnFinish = (Button) findViewById(R.id.finish_edit_address);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// Missing extras, or a missing addressItem, leave address null, which selects new-address
		// mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			address = (Address) bundle.getSerializable("addressItem");
		}
		if (address != null) {
			txtTitle.setText(getString(R.string.address_edit_msg_title));
			setAddressData();
		} else {
			txtTitle.setText(getString(R.string.address_add_msg_title));
			// A new address starts with empty region arrays, so this clears the region text and
			// hides the street and village rows.
			showRegion();
		}
	}

	/**
	 * 编辑时填入原地址
	 */
	private void setAddressData() {
		etName.setText(address.getReceiver());
		etPhone.setText(address.getReceiverMobile());
		etDetail.setText(address.getAddress());
		// The order must match REGION_TYPES: province, city, county, street, village.
		regionIds = new String[] { address.getProvinceId(), address.getCityId(), address.getCountyId(),
				address.getStreetId(), address.getVillageId() };
		regionNames = new String[] { address.getProvinceName(), address.getCityName(), address.getCountyName(),
				address.getStreetName(), address.getVillageName() };
		// 1 marks the default address, matching the 1 and 2 values that save writes.
		toggleDefault.setChecked(address.getIsDefault() == 1);
		showRegion();
	}

	/**
	 * 显示已选地区；街道、村只在选过时显示
	 */
	private void showRegion() {
		// The county name stands for a complete province, city and county pick. For example, names
		// {A, B, C, null, null} give the text "A B C" and hide both lower rows.
		if (StringUtils.isEmpty(regionNames[LEVEL_COUNTY])) {
			txtRegion.setText("");
		} else {
			txtRegion.setText(regionNames[0] + " " + regionNames[1] + " " + regionNames[LEVEL_COUNTY]);
		}
		txtStreet.setText(regionNames[LEVEL_STREET]);
		// The row is GONE when its name is empty, so a county without streets shows no street row.
		// showRegion is the only place that changes these visibilities.
		layoutStreet.setVisibility(StringUtils.isEmpty(regionNames[LEVEL_STREET]) ? View.GONE : View.VISIBLE);
		txtVillage.setText(regionNames[LEVEL_VILLAGE]);
		layoutVillage.setVisibility(StringUtils.isEmpty(regionNames[LEVEL_VILLAGE]) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 请求pid的下级地区列表，在regionHandler中弹出选择
	 */
	private void selectRegion(int level, String pid) {
		// Set before the request, so the reply knows which slot its list fills.
		pickLevel = level;
		// Dismissed in both onSuccess and onFailure of regionHandler.
		progressDialog.show();
		HouseApi.getRegionSelect(pid, REGION_TYPES[level], regionHandler);
	}

	/**
	 * 逐级选择结束（选到村，或下一级没有数据），写入已选地区
	 */
	private void finishRegion() {
		// Adopts the pick arrays by reference, without copying. Each click listener replaces
		// pickIds with new arrays or clones before the next selection, so later picks do not write
		// into regionIds.
		regionIds = pickIds;
		regionNames = pickNames;
		showRegion();
	}

	/**
	 * Shared by every region request; each reply continues the pick loop at pickLevel.
	 */
	AsyncHttpResponseHandler regionHandler = new TextHttpResponseHandler("UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG, "getRegionSelect result = " + responseString);
			progressDialog.dismiss();
			try {
				// The body is parsed twice: once as ResultBase for the status code, then as a raw
				// JSON object to read the lists array.
				ResultBase result = JSON.parseObject(responseString, ResultBase.class);
				if (result.getResponseCode() == 0) {
					JSONArray lists = JSON.parseObject(responseString).getJSONArray("lists");
					// A missing or empty list ends the loop at the current level. For example, a
					// county with no streets finishes with street and village null. At level 0
					// this finishes with nothing picked, and save then rejects the form.
					if (lists == null || lists.size() == 0) {
						finishRegion();
					} else {
						showRegionDialog(lists);
					}
				} else {
					PublicUtil.showErrorMsg(main, result);
				}
			} catch (Exception e) {
				// Also reached for a null or malformed body, since the status check then throws;
				// such cases show the server-busy toast.
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Network or HTTP failure: the dialog is dismissed so the form can be used again, and
			// a timeout toast is shown.
			LogUtils.e(TAG, throwable.getMessage());
			progressDialog.dismiss();
			PublicUtil.showToastServerOvertime();
		}
	};

	/**
	 * 列表选择当前级别的地区，选中后继续下一级；省市县未选完时取消则放弃这次选择
	 */
	private void showRegionDialog(JSONArray lists) {
		// Copied into a final local because the listeners run later, after pickLevel may have
		// changed.
		final int level = pickLevel;
		final String[] ids = new String[lists.size()];
		final String[] names = new String[lists.size()];
		// Parallel arrays: ids[i] belongs to names[i], the entry shown at position i.
		for (int i = 0; i < lists.size(); i++) {
			JSONObject region = lists.getJSONObject(i);
			ids[i] = region.getString("id");
			names[i] = region.getString("name");
		}
		new AlertDialog.Builder(main)
				.setTitle(getString(R.string.address_select_region_title))
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pickIds[level] = ids[which];
						pickNames[level] = names[which];
						// 更低级别随之清空
						for (int i = level + 1; i < REGION_TYPES.length; i++) {
							pickIds[i] = null;
							pickNames[i] = null;
						}
						// Below the village level, the chosen id becomes the parent for the next
						// request; at the village level the pick is complete.
						if (level < LEVEL_VILLAGE) {
							selectRegion(level + 1, ids[which]);
						} else {
							finishRegion();
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// 街道、村可不选：省市县选完后取消，保留已选的部分
						if (level > LEVEL_COUNTY) {
							// At the province, city or county level a cancel does nothing, so the
							// previously shown region stays as it was.
							finishRegion();
						}
					}
				}).show();
	}

	/**
	 * 检查收货人、手机号、地区、详细地址后提交
	 */
	private void save() {
		// The checks run in order and stop at the first failure, so only one toast is shown.
		String name = etName.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String detail = etDetail.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			PublicUtil.showToast(getString(R.string.address_name_is_null));
			return;
		}
		if (StringUtils.isEmpty(phone)) {
			PublicUtil.showToast(getString(R.string.address_phone_is_null));
			return;
		}
		if (!PublicUtil.isPhone(phone)) {
			PublicUtil.showToast(getString(R.string.address_input_correct_phone));
			return;
		}
		// Only the county id is required. Street and village may be null and are saved that way.
		if (StringUtils.isEmpty(regionIds[LEVEL_COUNTY])) {
			PublicUtil.showToast(getString(R.string.address_location_is_not_select));
			return;
		}
		if (StringUtils.isEmpty(detail)) {
			PublicUtil.showToast(getString(R.string.address_detail_is_null));
			return;
		}
		boolean isNew = address == null;
		// In edit mode, the Address from the Intent is changed in place and sent as an update.
		Address item = isNew ? new Address() : address;
		item.setReceiver(name);
		item.setReceiverMobile(phone);
		item.setProvinceId(regionIds[0]);
		item.setProvinceName(regionNames[0]);
		item.setCityId(regionIds[1]);
		item.setCityName(regionNames[1]);
		item.setCountyId(regionIds[LEVEL_COUNTY]);
		item.setCountyName(regionNames[LEVEL_COUNTY]);
		item.setStreetId(regionIds[LEVEL_STREET]);
		item.setStreetName(regionNames[LEVEL_STREET]);
		item.setVillageId(regionIds[LEVEL_VILLAGE]);
		item.setVillageName(regionNames[LEVEL_VILLAGE]);
		item.setAddress(detail);
		// 1为默认地址，2为非默认
		item.setIsDefault(toggleDefault.isChecked() ? 1 : 2);

		// Both add and update send the login token taken from ClientStateManager.
		String token = ClientStateManager.getLoginToken(main);
		progressDialog.show();
		if (isNew) {
			// Each SaveHandler carries its own success message id, so add and update share one
			// response path.
			HouseApi.addAddress(token, item, new SaveHandler(R.string.address_add_success));
		} else {
			HouseApi.updateAddress(token, item, new SaveHandler(R.string.address_update_success));
		}
	}

	/**
	 * 新建和修改的应答：成功时提示并关闭
	 */
	class SaveHandler extends TextHttpResponseHandler {
		private int successMsgId;

		public SaveHandler(int successMsgId) {
			super("UTF-8");
			this.successMsgId = successMsgId;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG, "save address result = " + responseString);
			progressDialog.dismiss();
			try {
				ResultBase result = JSON.parseObject(responseString, ResultBase.class);
				// The screen closes only on code 0. On any other code the form stays open with its
				// input kept.
				if (result.getResponseCode() == 0) {
					PublicUtil.showToast(getString(successMsgId));
					finish();
				} else {
					PublicUtil.showErrorMsg(main, result);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			progressDialog.dismiss();
			PublicUtil.showToastServerOvertime();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed here so the dialog is not left showing while the activity is paused.
		progressDialog.dismiss();
		MobclickAgent.onPageEnd(TAG);
	}
}
