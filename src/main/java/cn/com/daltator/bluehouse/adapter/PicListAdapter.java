/*
 * Shows a list of images, one ImageView per row sized to the display width, and loads each picture
 * through the KJF bitmap loader. Rows start square and are resized to the picture's aspect ratio
 * once the bitmap arrives.
 */
package cn.com.daltator.bluehouse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.daltator.bluehouse.AppContext;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.model.ImageUrl;
import cn.com.daltator.bluehouse.utils.KJFUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.kymjs.kjframe.bitmap.BitmapCallBack;

public class PicListAdapter extends BaseAdapter {

	private List<ImageUrl> list = new ArrayList<ImageUrl>();
	LayoutInflater mInflater;
	/**
	 * Display width read once in the constructor; both the square size and the final height derive
	 * from it.
	 */
	private final int width;

	public PicListAdapter(Context context, List<ImageUrl> data) {
		mInflater = LayoutInflater.from(context);
		list = data;
		width = AppContext.getInstance().getDisplayWidth();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row and holder are built on each call; the holder is final so the load callback
		// can reach its ImageView.
		final ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.pic_item, null);
		holder.productImg = (ImageView) convertView
				.findViewById(R.id.list_image);

		convertView.setTag(holder);
		// Square placeholder of width by width until the bitmap loads.
		ViewGroup.LayoutParams para = holder.productImg.getLayoutParams();
		para.width = width;
		para.height = width;
		holder.productImg.setLayoutParams(para);
		// Null entries or empty URLs load nothing and keep the square size.
		if (list.get(position) != null
				&& !StringUtils.isEmpty(list.get(position).getPicUrl())) {
			KJFUtil.getUtil()
					.getKJB()
					.display(holder.productImg, list.get(position).getPicUrl(),
							width, width, null, null, new BitmapCallBack() {

								@Override
								public void onSuccess(Bitmap bitmap) {
									super.onSuccess(bitmap);
									// 按图片宽高比调整高度
									ViewGroup.LayoutParams para = holder.productImg
											.getLayoutParams();
									para.width = width;
									// Keeps the bitmap's aspect ratio with integer division: width
									// 1080 and an 800x600 bitmap give 1080*600/800 = 810.
									para.height = width * bitmap.getHeight()
											/ bitmap.getWidth();
									holder.productImg.setLayoutParams(para);
								}
							});
		}

		return convertView;
	}

	final class ViewHolder {
		public ImageView productImg;
	}
}
