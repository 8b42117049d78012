package cn.com.daltator.lib.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

import cn.com.daltator.lib.qrcode.R;
import cn.com.daltator.lib.qrcode.callback.IScanMenuListener;
import cn.com.daltator.lib.utils.LibPublicUtil;

/**
 * 扫描二维码界面：顶部栏（关闭 / 相册 / 闪光灯）通过 IScanMenuListener 回调。
 * 扫描结果以 extras "type"（zxing 的解析类型，如链接为 "URI"，文本为 "TEXT"）和 "result"（内容）返回给调用者。
 * 相机是设备，预览处只放一个说明的替身；相册选中的图片用 zxing 识别。
 */
public class CaptureActivity extends Activity implements IScanMenuListener {
	/** 相册选图的请求码 */
	private static final int REQUEST_PICK = 1;
	/** 相机预览的替身文字 */
	private static final String PREVIEW_STAND_IN = "相机预览（替身）";
	/** 闪光灯按钮旁的文字 */
	private static final String LIGHT_TXT = "闪光灯";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(createTopBar(this));

		TextView preview = new TextView(this);
		preview.setGravity(Gravity.CENTER);
		preview.setBackgroundColor(getResources().getColor(R.color.black));
		preview.setTextColor(getResources().getColor(R.color.white));
		preview.setText(PREVIEW_STAND_IN + "\n" + getString(R.string.qrcode_content_txt));
		root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	/**
	 * 顶部栏：左边关闭，中间标题，右边相册和闪光灯，点击都交给 listener
	 */
	private View createTopBar(final IScanMenuListener listener) {
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(getResources().getColor(R.color.scan_btn_blue));

		Button btnClose = new Button(this);
		btnClose.setText(R.string.btn_cancel);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.closeScan();
			}
		});
		bar.addView(btnClose);

		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setText(R.string.qrcode_title_txt);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		final ImageButton btnPick = new ImageButton(this);
		btnPick.setImageResource(R.drawable.pick_btn_bg);
		btnPick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.openPick(btnPick);
			}
		});
		bar.addView(btnPick);
		bar.addView(createLabel(getString(R.string.btn_pick_photo)));

		final ImageButton btnLight = new ImageButton(this);
		btnLight.setImageResource(R.drawable.light_btn_bg);
		btnLight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.openLight(btnLight);
			}
		});
		bar.addView(btnLight);
		bar.addView(createLabel(LIGHT_TXT));
		return bar;
	}

	private TextView createLabel(String text) {
		TextView label = new TextView(this);
		label.setTextColor(getResources().getColor(R.color.white));
		label.setText(text);
		return label;
	}

	@Override
	public void onClick(Button btn) {
		// 顶部栏没有其他文字按钮
	}

	@Override
	public void openPick(ImageButton btn) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	public void openLight(ImageButton btn) {
		// 没有真实相机，只切换按钮的开/关状态
		btn.setSelected(!btn.isSelected());
	}

	@Override
	public void closeScan() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap bitmap = decodeBitmap(data.getData());
		if (bitmap == null) {
			LibPublicUtil.showToast(this, getString(R.string.get_photo_fail));
			return;
		}
		Result result = decodeQRCode(bitmap);
		if (result == null) {
			LibPublicUtil.showToast(this, getString(R.string.get_qrcode_fail));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("type", ResultParser.parseResult(result).getType().toString());
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 读取选中的图片，失败返回 null
	 */
	private Bitmap decodeBitmap(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 识别图片中的二维码（条码），没有识别到返回 null
	 */
	private Result decodeQRCode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			return null;
		}
	}
}
