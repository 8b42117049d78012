/*
 * Shows the signed-in user's delivery addresses in a list. Depending on the "mode" intent extra,
 * it either lets the user pick one address to hand back to the caller or lets them manage
 * addresses by editing, deleting or setting a default. Each onResume reloads the whole list
 * through HouseApi.getAll, and the response handlers fill one shared addressList that the inner
 * adapter also holds, so refreshes change that list in place. Row taps, delete clicks and
 * set-default clicks inside AddressAdapter record the address they act on in activity fields
 * before the network call, and the matching handler reads those fields back. Each exit path in
 * this class calls setResult with code 1 and an "addressItem" extra, which is null when nothing
 * was chosen.
 */
package cn.com.daltator.bluehouse.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.Address;
import cn.com.daltator.bluehouse.api.model.ResultAddress;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.StringUtil;
import cn.com.daltator.lib.view.CommonAlertDialog;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * AddressReceivingActivity 购物车收货地址选择 / 我的收货地址管理
 */
public class AddressReceivingActivity extends Activity {

    /**
     * Values of the "mode" extra. Any value other than MODE_ACCOUNT behaves as cart selection,
     * because the code only ever tests for MODE_ACCOUNT.
     */
    public static final int MODE_CART = 0;
    public static final int MODE_ACCOUNT = 1;

    private TextView txtTitle;
    private Button btnAddAddress; // 新建收货地址按钮或快捷栏
    private ListView listView;
    private LinearLayout layoutAddressEmpty;

    private CommonProgressDialog progressDialog;
    private AddressAdapter addressAdapter;
    /**
     * Once the adapter exists, this is the same list object AddressAdapter holds. It stays null
     * until the first successful load that returns at least one address.
     */
    private List<Address> addressList;
    /**
     * Address picked for deletion, kept from the delete click until deleteAddrHandler removes it
     * from the list.
     */
    private Address removeAddressItem;
    private int mode;
    /**
     * Null unless the caller passes an "addressId" extra or the user taps a row. getView compares
     * each row against it to decide whether to tick the selection box.
     */
    private String addressId = null; // 当前选中收货地址id
    /**
     * Id sent with the last set-default request; setDefaultAddrHandler uses it to mark exactly
     * that row as the default.
     */
    private String setDefaultAddressId = null; // 设置默认收货id
    /**
     * Address returned by backAction. It is set when a row matching addressId is bound or tapped,
     * and cleared when that address is deleted.
     */
    private Address currentAddress;
    private String TAG = AddressReceivingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_receiving);

        // Registers this screen with the app's activity stack manager.
        ActivityManager am = ActivityManager.getInstance();
        am.pushOneActivity(AddressReceivingActivity.this);
        txtTitle = (TextView) findViewById(R.id.txt_address_manger_title);
        btnAddAddress = (Button) findViewById(R.id.add_address);
        listView = (ListView) findViewById(R.id.listview_address);
        layoutAddressEmpty = (LinearLayout) findViewById(R.id.layout_address_empty);
        progressDialog = new CommonProgressDialog(AddressReceivingActivity.this);
        btnAddAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressReceivingActivity.this, AddressInfoNewActivity.class);
                startActivity(intent);
            }
        });

        // A missing "mode" extra falls back to MODE_CART. A missing "addressId" leaves the field
        // null, so no row starts ticked.
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode", MODE_CART);
            String addressIdStr = intent.getStringExtra("addressId");
            if (addressIdStr != null) {
                addressId = addressIdStr;
            }
        }

        if (mode == MODE_ACCOUNT) { // 我的收货地址管理
            txtTitle.setText(getString(R.string.address_accepted_title));
        } else {
            txtTitle.setText(getString(R.string.address_select_title));
        }
        setBackAction();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, not only in onCreate, so addresses created or
        // edited in AddressInfoNewActivity appear when the user comes back. getAllAddrHandler
        // dismisses the dialog on both success and failure, and onPause dismisses it again.
        if (progressDialog != null) {
            progressDialog.show();
        }
        HouseApi.getAll(ClientStateManager.getLoginToken(this), "", "2", getAllAddrHandler);
        // Paired with onPageEnd in onPause for Umeng page tracking.
        MobclickAgent.onPageStart(TAG);

    }

    private void setBackAction() {
        ImageView backAction = (ImageView) findViewById(R.id.back_action);
        backAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as the title-bar back image, through backAction.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns currentAddress under "addressItem" with result code 1. It is null when no row
     * matched addressId and none was tapped, so the caller receives no address in that case.
     */
    private void backAction() {
        Intent intent = new Intent();
        intent.putExtra("addressItem", currentAddress);
        setResult(1, intent);
        finish();
    }

    /**
     * Same result shape as backAction but with an explicit address; used after a set-default
     * request succeeds in cart mode.
     */
    private void backToOrderSettlePage(Address address) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("addressItem", address);
        intent.putExtras(bundle);
        setResult(1, intent);
        finish();
    }

    /**
     * Handles the full address-list load. Response code 0 means success; any other code is shown
     * through PublicUtil.showErrorMsg, and a parse error shows a server-busy toast.
     */
    private AsyncHttpResponseHandler getAllAddrHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtils.d(TAG, "response result = " + responseString);
            try {
                ResultAddress resultAddress = JSON.parseObject(responseString, ResultAddress.class);
                if (resultAddress.getResponseCode() == 0) {
                    // A null or empty list only swaps in the empty-state layout. The adapter, if
                    // one exists, keeps its old rows, hidden behind that layout.
                    if (resultAddress.getAddressList() != null && resultAddress.getAddressList().size() > 0) {
                        layoutAddressEmpty.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // After the first load the list is refilled in place rather than replaced,
                        // because the adapter keeps a reference to this exact list object.
                        // Assigning a new list here would leave the adapter showing the old rows.
                        if (addressAdapter != null) { // 更新
                            addressList.clear();
                            addressList.addAll(resultAddress.getAddressList());
                            addressAdapter.notifyDataSetChanged();
                        } else {
                            // 适配列表
                            addressList = resultAddress.getAddressList();
                            addressAdapter = new AddressAdapter(AddressReceivingActivity.this, addressList, R.layout.address_list_item);
                            listView.setAdapter(addressAdapter);
                        }
                    } else {
                        layoutAddressEmpty.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    PublicUtil.showErrorMsg(AddressReceivingActivity.this, resultAddress);
                }
            } catch (Exception e) {
                PublicUtil.showToastServerBusy();
            } finally {
                // The finally block closes the loading dialog even when parsing throws.
                progressDialog.dismiss();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            progressDialog.dismiss();
            PublicUtil.showToastServerOvertime();
        }
    };

    /**
     * Applies a returned address list the same way getAllAddrHandler does, but without the
     * empty-state switch or any dialog handling. A null list makes addAll throw, which lands in
     * the catch and shows the server-busy toast.
     */
    private AsyncHttpResponseHandler addAddrHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtils.d(TAG, "response result = " + responseString);
            try {
                ResultAddress resultAddress = JSON.parseObject(responseString, ResultAddress.class);
                if (resultAddress.getResponseCode() == 0) {
                    if (addressAdapter != null) { // 更新
                        addressList.clear();
                        addressList.addAll(resultAddress.getAddressList());
                        addressAdapter.notifyDataSetChanged();
                    } else {
                        // 适配列表
                        addressList = resultAddress.getAddressList();
                        addressAdapter = new AddressAdapter(AddressReceivingActivity.this, addressList, R.layout.address_list_item);
                        listView.setAdapter(addressAdapter);
                    }
                } else {
                    PublicUtil.showErrorMsg(AddressReceivingActivity.this, resultAddress);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
                PublicUtil.showToastServerBusy();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogUtils.e(TAG, throwable.getMessage());
            PublicUtil.showToastServerOvertime();
        }
    };

    /**
     * Completes a delete confirmed in the row dialog. On code 0 it drops removeAddressItem from
     * the shared list, redraws, and then picks the list or empty layout by the remaining size; for
     * example, deleting the only address leaves size 0 and shows the empty layout.
     */
    private AsyncHttpResponseHandler deleteAddrHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtils.d(TAG, "response result = " + responseString);
            try {
                ResultBase resultBase = JSON.parseObject(responseString, ResultBase.class);
                if (resultBase.getResponseCode() == 0) {
                    // Clears the selection if the deleted address is the one backAction would
                    // return, so a removed address is not handed back to the caller.
                    if (currentAddress != null && currentAddress.getAddressId().equals(removeAddressItem.getAddressId())) {
                        currentAddress = null;
                    }
                    // removeAddressItem is the very object taken from this list in getView, so
                    // remove finds it.
                    addressList.remove(removeAddressItem);
                    addressAdapter.notifyDataSetChanged();
                    if (addressList.size() > 0) {
                        layoutAddressEmpty.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        layoutAddressEmpty.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    PublicUtil.showErrorMsg(AddressReceivingActivity.this, resultBase);
                }
            } catch (Exception e) {
                PublicUtil.showToastServerBusy();
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            PublicUtil.showToastServerOvertime();
        }
    };

    /**
     * Runs after a set-default request. In account mode it rewrites every row's default flag
     * locally instead of reloading: for ids A, B and C with setDefaultAddressId B, the flags
     * become 2, 1 and 2.
     */
    private AsyncHttpResponseHandler setDefaultAddrHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtils.d(TAG, "response result = " + responseString);
            try {
                ResultBase resultBase = JSON.parseObject(responseString, ResultBase.class);
                if (resultBase.getResponseCode() == 0) {
                    if (mode == MODE_ACCOUNT) { // “我的收货地址”设置默认地址
                        for (int i = 0; i < addressList.size(); i++) {
                            Address addressItem = addressList.get(i);
                            if (setDefaultAddressId.equals(addressItem.getAddressId())) {
                                addressItem.setIsDefault(1);
                            } else {
                                addressItem.setIsDefault(2);
                            }
                            addressList.set(i, addressItem);
                        }
                        addressAdapter.notifyDataSetChanged();
                        PublicUtil.showToast(getString(R.string.address_set_success));
                    } else { // 收货地址页面 设置默认地址
                        // In cart mode the list is searched for addressId, and the matching
                        // address is returned to the caller, which closes the screen.
                        for (Address addr : addressList) {
                            if (addr.getAddressId().equals(addressId)) {
                                backToOrderSettlePage(addr);
                            }
                        }
                    }
                } else {
                    // Rebinding puts the clicked box back to the row's stored default state.
                    addressAdapter.notifyDataSetChanged();
                    PublicUtil.showErrorMsg(AddressReceivingActivity.this, resultBase);
                }
            } catch (Exception e) {
                // Rebinding restores the checkbox to the stored flag when the response cannot be
                // parsed or the request fails.
                addressAdapter.notifyDataSetChanged();
                PublicUtil.showToastServerBusy();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            addressAdapter.notifyDataSetChanged();
            PublicUtil.showToastServerOvertime();
        }
    };

    /**
     * Binds each Address to a row of address_list_item and switches the row's controls by mode. It
     * reads and writes the activity's fields directly, so row clicks share state with the response
     * handlers.
     */
    class AddressAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private List<Address> list;
        private int layoutID;

        public AddressAdapter(Context context, List<Address> list, int layoutID) {
            mInflater = LayoutInflater.from(context);
            // Keeps the caller's list without copying it, which is what lets the handlers refresh
            // it in place.
            this.list = list;
            this.layoutID = layoutID;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Address getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final Address address = list.get(position);
            // Row views are recycled: the holder caches view lookups, and every bind below must
            // reset visibility, checked state and listeners, because a reused view still carries
            // the previous row's settings.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(layoutID, null);
                holder.txtName = (TextView) convertView.findViewById(R.id.address_name);
                holder.txtPhone = (TextView) convertView.findViewById(R.id.address_phone);
                holder.txtAddress = (TextView) convertView.findViewById(R.id.address_text);
                holder.txtEdit = (TextView) convertView.findViewById(R.id.address_modify);
                holder.txtDelete = (TextView) convertView.findViewById(R.id.address_delete);
                holder.cbSelectAddr = (CheckBox) convertView.findViewById(R.id.cb_select_address);
                holder.cbSetDefaultAddr = (CheckBox) convertView.findViewById(R.id.cb_set_default_address);
                holder.lineSolid = convertView.findViewById(R.id.line_soild);
                holder.layoutRoot = (LinearLayout) convertView.findViewById(R.id.layout_root);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtName.setText(address.getReceiver());
            holder.txtPhone.setText(address.getReceiverMobile());

            // Account mode shows the set-default box and makes the row itself unclickable. Cart
            // mode shows the select box and lets both the box and the whole row pick this address.
            if (mode == MODE_ACCOUNT) {
                holder.cbSelectAddr.setVisibility(View.GONE);
                holder.cbSetDefaultAddr.setVisibility(View.VISIBLE);
                holder.lineSolid.setVisibility(View.VISIBLE);
                txtTitle.setText(getString(R.string.address_accepted_title));
                holder.layoutRoot.setBackgroundResource(R.color.white);
                holder.layoutRoot.setClickable(false);
            } else {
                holder.cbSelectAddr.setVisibility(View.VISIBLE);
                holder.cbSetDefaultAddr.setVisibility(View.GONE);
                holder.lineSolid.setVisibility(View.GONE);
                txtTitle.setText(getString(R.string.address_select_title));
                holder.layoutRoot.setBackgroundResource(R.drawable.btn_white);
                holder.layoutRoot.setClickable(true);

                final CheckBox cb = holder.cbSelectAddr;
                OnClickListener cl = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking records the choice, then finishes at once with the address as
                        // the result, code 1.
                        cb.setChecked(true);
                        addressId = address.getAddressId(); // 当前收货地址id
                        currentAddress = address; // 当前收货地址
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("addressItem", address);
                        intent.putExtras(bundle);
                        setResult(1, intent);
                        finish();
                    }
                };
                holder.cbSelectAddr.setOnClickListener(cl);
                convertView.setOnClickListener(cl);
            }

            // Compared against addressId on each bind. For example, with addressId "A7" only the
            // row whose id is "A7" is ticked and becomes currentAddress, while a null addressId
            // ticks no row. currentAddress is therefore set only once the matching row has been
            // bound.
            boolean select = address.getAddressId().equals(addressId);
            holder.cbSelectAddr.setChecked(select);
            if (select) {
                currentAddress = address;
            }

            // Editing opens AddressInfoNewActivity with this address; the reload in onResume then
            // picks up the changes.
            holder.txtEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddressReceivingActivity.this, AddressInfoNewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("addressItem", address);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            holder.txtDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the dialog opens, so the confirm handler and deleteAddrHandler
                    // both act on this row.
                    removeAddressItem = address;
                    CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(AddressReceivingActivity.this);
                    dialog.setMessage(getString(R.string.address_sure_delete));
                    // Confirmation is wired to the negative button and cancel to the positive one.
                    // Because the dialog cannot be cancelled, the user must press one of the two.
                    dialog.setNegativeButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (progressDialog != null) {
                                // Making the progress dialog non-cancelable keeps the user on this
                                // screen until deleteAddrHandler dismisses it.
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }
                            HouseApi.deleteAddress(ClientStateManager.getLoginToken(AddressReceivingActivity.this),
                                    removeAddressItem.getAddressId(), deleteAddrHandler);
                        }
                    });
                    dialog.setPositiveButton(getString(R.string.btn_cancel), null);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });

            // Joins the region parts and street detail with no separator between them.
            // StringBuffer.append writes "null" for any part that is null.
            StringBuffer strBuff = new StringBuffer();
            strBuff.append(address.getProvinceName());
            strBuff.append(address.getCityName());
            strBuff.append(address.getCountyName());
            strBuff.append(address.getStreetName());
            strBuff.append(address.getVillageName());
            strBuff.append(address.getAddress());
            String addressString = strBuff.toString();

            // Flag 1 means default, and the set-default handler writes 2 for every other row. A
            // default row gets a red bracketed label in front of its address text.
            boolean isDefault = address.getIsDefault() == 1; // 是否为默认地址
            holder.cbSetDefaultAddr.setChecked(isDefault);
            if (isDefault) {
                holder.txtAddress.setText(StringUtil.formatColor("[" + getString(R.string.address_default) + "] ", addressString,
                        getResources().getColor(R.color.text_red)));
            } else {
                holder.txtAddress.setText(addressString);
            }

            holder.cbSetDefaultAddr.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound and read again at click time.
                    // setDefaultAddressId is set before the request so the handler can match the
                    // response to this row.
                    setDefaultAddressId = list.get(position).getAddressId();
                    HouseApi.setAddressDefault(ClientStateManager.getLoginToken(AddressReceivingActivity.this), list.get(position).getAddressId(),
                            setDefaultAddrHandler);
                }
            });

            return convertView;
        }

        /**
         * Caches one row's child views so recycled rows skip repeated findViewById calls.
         */
        class ViewHolder {
            CheckBox cbSelectAddr;
            TextView txtName;
            TextView txtPhone;
            TextView txtAddress;
            CheckBox cbSetDefaultAddr;
            TextView txtEdit;
            TextView txtDelete;
            View lineSolid;
            LinearLayout layoutRoot;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here stops a dialog from outliving the paused screen while a request is still
        // pending.
        MobclickAgent.onPageEnd(TAG);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
