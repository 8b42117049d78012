/*
 * Lets the user rate a purchased product with stars and text, then sends the rating with the login
 * token and order code through HouseApi.addItemComment. A live counter under the text box follows
 * every edit. submit checks the text and builds a SimpleComment, and commentHandler closes the
 * progress dialog, then either finishes with a result or shows the error. The activity registers
 * itself with ActivityManager when created.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.api.model.SimpleComment;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 商品评价：打分和评价内容。extras：orderCode（订单号）、productId（商品ID）、url（商品图片）。
 * 提交成功后以RESULT_OK返回，订单列表据此刷新。
 */
public class OrderCommentActivity extends Activity {

	private String TAG = "OrderCommentActivity";
	/** 评价内容最多字数，与布局中的maxLength一致 */
	private static final int MAX_LENGTH = 200;

	private OrderCommentActivity main;
	private RatingBar ratingBar;
	private EditText edContent;
	private TextView txtLimit;
	private CommonProgressDialog progressDialog;
	private String orderCode;
	private String productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_order_comment);
		main = this;
		ActivityManager.getInstance().pushOneActivity(this);
		orderCode = getIntent().getStringExtra("orderCode");
		productId = getIntent().getStringExtra("productId");

		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView imgProduct = (ImageView) findViewById(R.id.img_product);
		// The image URL comes straight from the url extra; only orderCode and productId are kept
		// in fields.
		KJFUtil.getUtil().getKJB().display(imgProduct, getIntent().getStringExtra("url"));

		ratingBar = (RatingBar) findViewById(R.id.ratingbar_comment);
		edContent = (EditText) findViewById(R.id.ed_comment_content);
		txtLimit = (TextView) findViewById(R.id.txt_limit);
		// The counter starts at 0/200 because the watcher only fires on the first edit.
		txtLimit.setText("0/" + MAX_LENGTH);
		edContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts raw characters, spaces included, so typing 15 letters shows 15/200 even
				// though submit later trims the text.
				txtLimit.setText(s.length() + "/" + MAX_LENGTH);
			}
		});

		progressDialog = new CommonProgressDialog(main);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 内容不能为空；分数为星星数（1到5）
	 */
	private void submit() {
		// Trimming first means input of only whitespace counts as empty and blocks submission.
		String content = edContent.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			PublicUtil.showToast(getString(R.string.order_comment_not_empty));
			return;
		}
		SimpleComment comment = new SimpleComment();
		comment.setItemId(productId);
		comment.setContent(content);
		// The cast drops any fraction of the rating, so 3.5 stars are sent as 3.
		comment.setStar((int) ratingBar.getRating());
		// The dialog is shown before the async call and dismissed by whichever handler callback
		// runs.
		progressDialog.show();
		HouseApi.addItemComment(ClientStateManager.getLoginToken(main), orderCode, comment, commentHandler);
	}

	/**
	 * Created as a field, so one handler serves every submit on this screen; response bytes are
	 * decoded as UTF-8.
	 */
	AsyncHttpResponseHandler commentHandler = new TextHttpResponseHandler("UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG, "addItemComment result = " + responseString);
			progressDialog.dismiss();
			try {
				ResultBase result = JSON.parseObject(responseString, ResultBase.class);
				// A response code of 0 means success; any other code goes to the shared error
				// display.
				if (result.getResponseCode() == 0) {
					PublicUtil.showToast(getString(R.string.order_comment_thanks));
					setResult(RESULT_OK);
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
			// Transport failures such as timeouts or non-2xx statuses end here and show the
			// overtime toast.
			PublicUtil.showToastServerOvertime();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Also dismissed here, so a dialog still showing is not left over when the screen is left
		// in the middle of a request.
		progressDialog.dismiss();
		MobclickAgent.onPageEnd(TAG);
	}
}
