/*
 * Shows a phone-and-password login screen, keeps a local history of accounts that have logged in,
 * and sends the credentials to the server through HouseApi.ssoLogin. onCreate clears stored user
 * data, loads the account history from OptionsDBHelper into mUserNames, pre-fills the phone field
 * from getTopOne, and routes every click through onClicker to login, register, forgot-password,
 * the history popup or the password-visibility toggle. Text changes in either field run
 * checkButton, which keeps the login button disabled until both fields have content. A successful
 * login stores the token and phone through ClientStateManager, records the phone in the history
 * and leaves through back(). back() is also the exit path for the back arrow, the back key and a
 * RESULT_OK from InputPhoneActivity.
 */
package cn.com.daltator.bluehouse.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.adapter.OptionsAdapter;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultToken;
import cn.com.daltator.bluehouse.api.model.VailCodeType;
import cn.com.daltator.bluehouse.db.OptionsDBHelper;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.callback.CommonEditTextCallBack;
import cn.com.daltator.lib.utils.LibViewUtil;
import cn.com.daltator.lib.view.ClearEditText;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 登录
 * 登录界面
 */
@SuppressLint("InflateParams")
public class LoginActivity extends Activity {

    private String TAG = "LoginActivity";
    private ClearEditText etUser;
    private ClearEditText etPassword;
    private TextView txtForget;
    private TextView txtRegist;
    private Button btnLogin;
    private CommonProgressDialog progressDialog;
    private LoginActivity main;
    private ImageView imgUserRight;
    private ImageView imgPswRight;
    private PopupWindow selectPopupWindow;
    private boolean mIsShow = false;

    private String userId;

    private OptionsDBHelper mOptionsDBHelper;
    private OptionsAdapter mOptionsAdapter;
    private View viewLine;

    /**
     * initUserData runs before etUser is assigned; this works because its adapter callbacks only
     * touch etUser later, when the user taps a history row.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        main = this;
        PublicUtil.clearUserData();
        setBackAction();
        ActivityManager.getInstance().pushOneActivity(main);
        mOptionsDBHelper = new OptionsDBHelper(main);
        initUserData();

        progressDialog = new CommonProgressDialog(main);
        etUser = (ClearEditText) findViewById(R.id.login_user_edit);
        etUser.isChangeRightPlace(false);
        // The limit of 11 matches the exact phone length that loginMain requires.
        etUser.setMaxLength(11);
        etPassword = (ClearEditText) findViewById(R.id.login_passwd_edit);
        etPassword.isChangeRightPlace(false);
        etPassword.setMaxLength(20);
        btnLogin = (Button) findViewById(R.id.login_btn);
        txtForget = (TextView) findViewById(R.id.forget_passwd_btn);
        txtRegist = (TextView) findViewById(R.id.regist_btn);
        viewLine = findViewById(R.id.line_view);
        imgUserRight = (ImageView) findViewById(R.id.img_user_right);
        imgPswRight = (ImageView) findViewById(R.id.img_psw_right);

        btnLogin.setOnClickListener(onClicker);
        txtForget.setOnClickListener(onClicker);
        txtRegist.setOnClickListener(onClicker);
        imgUserRight.setOnClickListener(onClicker);
        imgPswRight.setOnClickListener(onClicker);
        // The button starts disabled and stays that way until checkButton runs on a text change
        // and finds both fields filled.
        btnLogin.setClickable(false);
        // Pre-fills the phone field with the entry that getTopOne returns from the history and
        // puts the cursor at the end; null means there is no history to use.
        String topOne = mOptionsDBHelper.getTopOne();
        if (topOne != null) {
        	etUser.setText(topOne);
        	etUser.setSelection(topOne.length());
        }
        etUser.setCallBack(new CommonEditTextCallBack() {

            @Override
            public void afterTextChanged(Editable s) {
                checkButton();
            }
            @Override
            public void outOfLengthShow(Context context, int maxLength) {
                PublicUtil.showToast(main.getString(R.string.login_check_phone));
            }
        });
        etPassword.setCallBack(new CommonEditTextCallBack() {

            @Override
            public void outOfLengthShow(Context context, int maxLength) {
                PublicUtil.showToast(LoginActivity.this.getString(R.string.register_right_pwd));
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButton();
            }
        });

    }

    /**
     * The phone is trimmed before the emptiness test but the password is not, so a password of
     * only spaces enables the button while a phone of only spaces does not.
     */
    private void checkButton() {
        if (etUser.getText().toString().trim().length() > 0 && etPassword.getText().toString().length() > 0) {
            btnLogin.setBackgroundResource(R.drawable.btn_blue_shape);
            btnLogin.setClickable(true);
        } else {
            btnLogin.setBackgroundResource(R.drawable.btn_blue_shape_disable);
            btnLogin.setClickable(false);
        }
    }

    //界面控件点击事件
    View.OnClickListener onClicker = new View.OnClickListener() {
        // Taps for which PublicUtil.isFastDoubleClick returns true are ignored entirely.
        @Override
        public void onClick(View v) {
            if(!PublicUtil.isFastDoubleClick()) {
                if (v == btnLogin) {//登陆
                    loginMain(v);
                } else if (v == txtForget) {//忘记密码
                    toInputPhone(VailCodeType.modifyPwd);
                } else if (v == txtRegist) {//免费注册
                    toInputPhone(VailCodeType.register);
                } else if (v == imgUserRight) {//点击选择账号
                    LogUtils.v("Login", "user et click! mUserCount = " +mUserCount);
                    // The history popup opens only when restoreAccounts counted at least one
                    // stored account at creation time.
                    if (mUserCount > 0) {
                        showOptionPop(true);
                    }
                } else if (v == imgPswRight) {//点击gone或者显示密码
                    changePsw();
                }
            }
        }
    };

    /**
     * Loads the history into mUserNames, inflates the popup layout once and binds it to
     * OptionsAdapter; showOptionPop later wraps this same layoutOption in a new PopupWindow each
     * time it opens.
     */
    public void initUserData() {
        mUserCount = restoreAccounts();
        layoutOption = getLayoutInflater().inflate(R.layout.layout_options, null);
        ListView listView = (ListView) layoutOption.findViewById(R.id.layout_options_list);
        mOptionsAdapter = new OptionsAdapter(this, mUserNames);
        mOptionsAdapter.setOnClicked(new OptionsAdapter.OnClicked() {

            @Override
            public void onItemSelected(int index) {
                // Selecting a row copies that phone into the field, puts the cursor at the end and
                // closes the popup.
                etUser.setText(mUserNames.get(index));
                etUser.setSelection(mUserNames.get(index).length());
                showOptionPop(false);

            }

            @Override
            public void onItemDelete(int index) {

                // The account is removed from the database first, then from the in-memory list the
                // adapter shows, and the list is redrawn.
                if (mUserNames.size() > 0) {
                    removeAccount(mUserNames.get(index));
                    mUserNames.remove(index);
                    mOptionsAdapter.notifyDataSetChanged();
                }
                showOptionPop(false);
            }
        });
        listView.setAdapter(mOptionsAdapter);
    }

    /**
     * 改变密码显示状态
     */
    private void changePsw() {
        // mIsShow tracks whether the password is visible. From the hidden state, mIsShow is false,
        // so the else branch reveals the text and schedules a re-hide, and the flip at the end
        // sets mIsShow to true. A second tap within 3 seconds hides the text and sets mIsShow back
        // to false, and the pending runnable later re-applies the same hidden state.
        if (mIsShow) {
        	etPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            imgPswRight.setImageResource(R.drawable.ic_eye);
        } else {
        	etPassword
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            imgPswRight.setImageResource(R.drawable.ic_eye_open);

            // The Handler is created on the UI thread, so the delayed runnable runs there and may
            // touch the views.
            Handler handler = new Handler();
            // 3秒钟后执行
            handler.postDelayed(new Runnable(){
                public void run() {
                	etPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    mIsShow = false;
                    etPassword.setSelection(etPassword.getText().length());
                    imgPswRight.setImageResource(R.drawable.ic_eye);
                }
            }, 3000);
        }
        // Keeps the cursor at the end of the text after the transformation changes.
        etPassword.setSelection(etPassword.getText().length());
        mIsShow = !mIsShow;
    }

    /**
     * 删除一个帐号
     * @param username
     */
    public void removeAccount(String username){

    	// Each database operation is bracketed by open and close.
    	mOptionsDBHelper.open();
    	mOptionsDBHelper.deleteOne(username);
    	mOptionsDBHelper.close();
    	// After the delete, the phone field is refilled with the next history entry, or cleared
    	// when none is left.
    	if (mOptionsDBHelper.getTopOne() != null ) {
    		etUser.setText(mOptionsDBHelper.getTopOne());
    	} else {
    		etUser.setText("");
    	}
    }

    /**
     * 存放当前帐号
     */
    public void storeAccount(){
    	// Stores the untrimmed field text; within this class it is called only from the login
    	// success handler.
    	String userAccount = etUser.getText().toString();

    	mOptionsDBHelper.open();
    	mOptionsDBHelper.insert(userAccount);
    	mOptionsDBHelper.close();
    }

    /**
     * 获取历史帐号
     * @return 历史帐号数量
     */
    public int restoreAccounts(){

    	// The count comes from queryDataCount, and mUserNames is replaced with queryAllData only
    	// when that count is positive, so a count of zero leaves the list as it was. The returned
    	// count becomes mUserCount, which decides whether the popup may open.
    	int count = 0;
    	mOptionsDBHelper.open();
    	count = mOptionsDBHelper.queryDataCount();

		if (count > 0) {
			List<String> userAccounts = mOptionsDBHelper.queryAllData();
			mUserNames.clear();
            mUserNames.addAll(userAccounts);
		}
		mOptionsDBHelper.close();
		return count;
    }

    private void showOptionPop(boolean show) {
        if (show) {
            // Any earlier window is dismissed and dropped. A new full-size, focusable PopupWindow
            // is then built around the shared layoutOption and anchored below viewLine.
            if (selectPopupWindow != null) {
                if (selectPopupWindow.isShowing()) {
                    selectPopupWindow.dismiss();
                }
                selectPopupWindow = null;
            }
            selectPopupWindow = new PopupWindow(layoutOption, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT, true);
            selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            selectPopupWindow.showAsDropDown(viewLine, 0, 0);
            selectPopupWindow.setFocusable(true);
            selectPopupWindow.setOutsideTouchable(false);
            selectPopupWindow.update();
            // The arrow turns up when the window opens, and the dismiss listener turns it back
            // down however the window closes.
            selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    imgUserRight.setImageResource(R.drawable.ic_down);
                }
            });
            imgUserRight.setImageResource(R.drawable.ic_up);
        } else {
            // Hiding does nothing when no window has been created yet.
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                selectPopupWindow.setFocusable(false);
            }
        }
    }

    private View layoutOption;
    /**
     * mUserNames is created with the instance, before onCreate, so restoreAccounts can fill it.
     * The adapter holds this same list, which is why a row delete changes it in place.
     */
    private List<String> mUserNames = new ArrayList<String>();
    private int mUserCount = 0;

    /**
     * 登陆按钮
     * @param v
     */
    private void loginMain(View v) {
        // The keyboard is hidden first. userId is trimmed and must be exactly 11 characters: an
        // 11-digit number with a leading space passes after trimming, while a 10-digit entry shows
        // the phone-check toast. The password is sent untrimmed, and the request goes out only
        // when the device has network access.
        LibViewUtil.hideIM(v);
        userId = etUser.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (userId.length() == 11) {
            if (!PublicUtil.hasInternet(main)) {
                PublicUtil.showMessageNoInternet(main);
            } else {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            	// The channel id from ClientStateManager is sent along with the credentials; the
            	// reply arrives in loginHandler, which also dismisses the progress dialog.
            	HouseApi.ssoLogin(userId, password, ClientStateManager.getChannelId(this), loginHandler);
            }
        } else {
            PublicUtil.showToast(getString(R.string.login_check_phone));
        }

    }

    /**
     * 服务器请求登陆返回
     */
    AsyncHttpResponseHandler loginHandler = new TextHttpResponseHandler("UTF-8") {

        // A response code of 0 means success: the analytics profile is signed in, the token and
        // the phone held in userId are stored, the field text is added to the history and the
        // screen closes through back(). Any other code shows the server's error. A parse failure
        // or any other exception lands in the catch and shows the server-busy toast.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtils.d(TAG, "response received, statusCode = " + statusCode);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                ResultToken tokenResult = JSON.parseObject(responseString, ResultToken.class);
                if (tokenResult.getResponseCode() == 0) {
                    MobclickAgent.onProfileSignIn(etUser.getText().toString().trim());
                    ClientStateManager.setLoginToken(main, tokenResult.getToken());
                    ClientStateManager.setUserMobile(main, userId);
                    storeAccount();
                    back();
                    LogUtils.i(TAG, "new user is login");
                } else {
                    PublicUtil.showErrorMsg(main, tokenResult);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
                PublicUtil.showToastServerBusy();
            }
        }

        // A transport failure only closes the dialog and shows the timeout toast; nothing is
        // stored.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogUtils.e(TAG, throwable.getMessage());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            PublicUtil.showToastServerOvertime();
        }
    };

    // 设置返回键点击事件
    private void setBackAction() {
        ImageView backAction = (ImageView) this.findViewById(R.id.back_action);

        backAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * Leaves the screen. The to_market extra defaults to true, so unless the caller passed false,
     * the main view opens on the tab given by the tab extra, or tab 2 when that extra is absent.
     * With false the activity just finishes. The else branch runs only when getIntent returns
     * null.
     */
    private void back() {
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("to_market", true)) {
                PublicUtil.showMainView(main , getIntent().getIntExtra("tab", 2));
            }
        } else {
            PublicUtil.showMarketView(main);
        }
        finish();
    }

    /**
     * 进入输入电话界面（注册or忘记密码）
     * @param vailCodeType
     */
    private void toInputPhone(VailCodeType vailCodeType) {
        // The trimmed phone and the VailCodeType go to InputPhoneActivity with request code 0, so
        // its result comes back to onActivityResult.
        String strPhone = etUser.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("phone", strPhone);
        intent.putExtra("type", vailCodeType);
        intent.setClass(LoginActivity.this, InputPhoneActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first back-key event is handled here; auto-repeat events, whose repeat count is
        // above 0, fall through to the default handling.
        boolean flag;
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            back();
            flag = true;
        } else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 注册或修改密码成功后返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked: RESULT_OK from any started screen closes this one
        // through back(), and any other result keeps the login screen open.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                back();
                break;
            default:
                break;
        }
    }

    /**
     * umeng分析
     */
    @Override
    public void onResume() {
        // Starts the analytics page record under TAG; onPause ends it, so each start is paired
        // with an end.
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        // The progress dialog is closed when the screen pauses, so it does not stay up while the
        // screen is in the background.
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        MobclickAgent.onPageEnd(TAG);
    }
}
