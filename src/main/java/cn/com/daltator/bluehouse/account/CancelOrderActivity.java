/*
 * Shows a static cancellation-notice screen. onCreate inflates the layout, wires the back arrow,
 * then init fills the paragraph views from string resources. It underlines one view as a link that
 * opens a web view at an address built from ApiHttpClient.API_URL, and it passes the button press
 * to PublicUtil.showMessageService. The back arrow and the hardware back key both finish the
 * activity.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.ApiHttpClient;
import cn.com.daltator.bluehouse.utils.PublicUtil;

public class CancelOrderActivity extends Activity {
	private String TAG = CancelOrderActivity.class.getSimpleName();
	/**
	 * Holds this activity so the anonymous listeners can pass it as the context argument.
	 */
	private CancelOrderActivity main;
	private TextView txtContent1;
	private TextView txtContent2;
	private TextView txtContent31;
	private TextView txtContent32;
	private Button btnContract;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_cancel_order);
		
		main = this;
		
		setBackAction();
		
		init();
	}

	private void init() {
		txtContent1 = (TextView) findViewById(R.id.txt_cancel_order_1);
		txtContent2 = (TextView) findViewById(R.id.txt_cancel_order_2);
		txtContent31 = (TextView) findViewById(R.id.txt_cancel_order_3_1);
		txtContent32 = (TextView) findViewById(R.id.txt_cancel_order_3_2);
		btnContract = (Button) findViewById(R.id.btn_contract);
		
		// Eight leading spaces indent the first line of each paragraph; txtContent32 keeps its
		// layout text and is styled as a link instead.
		txtContent1.setText("        " + getString(R.string.content_cancel_order_1));
		txtContent2.setText("        " + getString(R.string.content_cancel_order_2));
		txtContent31.setText("        " + getString(R.string.content_cancel_order_3_1));
		// setFlags replaces the paint's whole flag set with the underline flag rather than adding
		// it.
		txtContent32.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		txtContent32.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The path is substituted into API_URL through String.format, so API_URL must hold
				// exactly one string specifier for the link to resolve.
				PublicUtil.openWebView(main, 
						String.format(ApiHttpClient.API_URL, "App/mall/#/index"), "");
			}
		});
		
		btnContract.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublicUtil.showMessageService(main);
			}
		});
	}
	
	private void setBackAction() {
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The method returns false for every key and never calls super. The back key is closed
		// here directly instead of through the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

}
