/*
 * A full-screen popup offering camera, gallery or cancel. Choosing one closes the popup and, for
 * camera or gallery, starts the matching system activity with the request code given at
 * construction. The camera path remembers the target file in mTakeFile. The calling Activity's
 * onActivityResult then reads the image back through the getTake… or getPick… methods, which share
 * one decoder: it optionally downsamples by a power of two and then scales the image so its
 * longest side is at most maxSize.
 */
package cn.com.daltator.lib.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.io.File;
import java.io.InputStream;

import cn.com.daltator.lib.qrcode.R;
import cn.com.daltator.lib.utils.LibPublicUtil;

/**
 * 选择图片的弹出框：拍照 / 从相册选择 / 取消。
 * 拍照和相册分别用构造时传入的请求码 startActivityForResult，结果在 Activity 的 onActivityResult 中
 * 通过 getTakeImageXxx / getPickImageXxx 取得。
 */
public class TakePhotoPopView extends PopupWindow implements View.OnClickListener {
	/**
	 * Used both to start the camera and gallery activities and to open picked images through its
	 * content resolver.
	 */
	private Activity mActivity;
	private int mTakeRequestCode;
	private int mPickRequestCode;
	/** 拍照保存的文件 */
	private File mTakeFile;

	public TakePhotoPopView(Activity activity, int takeRequestCode, int pickRequestCode) {
		super(LayoutInflater.from(activity).inflate(R.layout.item_popupwindows, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mActivity = activity;
		mTakeRequestCode = takeRequestCode;
		mPickRequestCode = pickRequestCode;
		// A background drawable is set so that outside touches and Back are handled by the popup.
		// Colour 0 makes it fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
		View view = getContentView();
		// 点击按钮以外的地方关闭
		view.findViewById(R.id.parent).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
	}

	/**
	 * 在屏幕底部显示弹出框
	 */
	public void getPic(View anchor) {
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Any tap closes the popup first. Cancel and the area around the buttons need nothing
		// more.
		dismiss();
		if (v.getId() == R.id.item_popupwindows_camera) {
			takePhoto();
		} else if (v.getId() == R.id.item_popupwindows_Photo) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, mPickRequestCode);
		}
	}

	private void takePhoto() {
		// Falls back to internal storage when external storage is unavailable and
		// getExternalFilesDir returns null.
		File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = mActivity.getFilesDir();
		}
		dir.mkdirs();
		// A new file is named on every camera launch. Only the latest one is remembered, so a
		// result from an earlier launch cannot be read back.
		mTakeFile = new File(dir, LibPublicUtil.getPhotoName(".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size image to this file rather than returning it in the
		// result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakeFile));
		mActivity.startActivityForResult(intent, mTakeRequestCode);
	}

	/**
	 * 拍照得到的图片；没有拍照或文件不存在时返回 null
	 */
	public Uri getTakeImageUri() {
		// The exists() check covers a cancelled capture, where the camera wrote nothing.
		if (mTakeFile == null || !mTakeFile.exists()) {
			return null;
		}
		return Uri.fromFile(mTakeFile);
	}

	public Bitmap getTakeImageBitmap() {
		return getTakeImageBitmap(0);
	}

	/**
	 * @param maxSize 图片最长边不超过的像素数，0 表示原图
	 */
	public Bitmap getTakeImageBitmap(int maxSize) {
		return decodeBitmap(getTakeImageUri(), maxSize);
	}

	/**
	 * 相册选中的图片；没有选中时返回 null
	 */
	public Uri getPickImageUri(Intent data) {
		return data == null ? null : data.getData();
	}

	public Bitmap getPickImageBitmap(Intent data) {
		return getPickImageBitmap(data, 0);
	}

	/**
	 * @param maxSize 图片最长边不超过的像素数，0 表示原图
	 */
	public Bitmap getPickImageBitmap(Intent data, int maxSize) {
		return decodeBitmap(getPickImageUri(data), maxSize);
	}

	/**
	 * 读取图片，maxSize 大于 0 时先按 2 的幂采样再缩放到最长边为 maxSize；读取失败返回 null
	 */
	private Bitmap decodeBitmap(Uri uri, int maxSize) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (maxSize > 0) {
				// The first pass reads only the dimensions, without allocating pixels, so the
				// stream is opened a second time for the real decode.
				options.inJustDecodeBounds = true;
				decodeStream(uri, options);
				int longest = Math.max(options.outWidth, options.outHeight);
				int sample = 1;
				// The sample size doubles while the next halving would still be at least maxSize.
				// For a 4000px side and maxSize 800: 4000/2 = 2000, 4000/4 = 1000, 4000/8 = 500 <
				// 800, so sample = 4 and the image decodes at about 1000px.
				while (longest / (sample * 2) >= maxSize) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
			}
			Bitmap bitmap = decodeStream(uri, options);
			if (bitmap == null || maxSize <= 0) {
				return bitmap;
			}
			int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (longest <= maxSize) {
				return bitmap;
			}
			// The rest is exact scaling. For 1000×750 and maxSize 800, scale is 0.8, giving
			// 800×600; Math.max keeps each side at least 1px.
			float scale = (float) maxSize / longest;
			return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws Exception {
		// Opens a new stream on every call, and the finally block closes it even if decoding
		// throws.
		InputStream in = mActivity.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
