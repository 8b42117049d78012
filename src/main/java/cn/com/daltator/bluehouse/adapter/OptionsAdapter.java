/*
 * Binds a caller-owned list of account strings to rows that each show a name and a delete icon.
 * Each bind attaches new click listeners that report the row's position to the single OnClicked
 * receiver, which must be set before any tap. The caller changes the list itself and then
 * refreshes the adapter.
 */
package cn.com.daltator.bluehouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;

import java.util.List;

/**
 * 登录页历史帐号下拉列表：点击行选中帐号，点击删除图标删除帐号
 */
public class OptionsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> list;
	private OnClicked mOnClicked;

	/**
	 * list是调用方持有的同一个列表，调用方修改后调用notifyDataSetChanged刷新
	 */
	public OptionsAdapter(Context context, List<String> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setOnClicked(OnClicked onClicked) {
		mOnClicked = onClicked;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows store their views in a ViewHolder tag; recycled rows reuse that tag instead of
		// looking the views up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.option_item, null);
			holder.layout = convertView.findViewById(R.id.option_item_layout);
			holder.txtName = (TextView) convertView.findViewById(R.id.option_item_text);
			holder.imgDelete = (ImageView) convertView.findViewById(R.id.option_item_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtName.setText(list.get(position));
		// Listeners are replaced on each bind because a recycled row may now show a different
		// position.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnClicked.onItemSelected(position);
			}
		});
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnClicked.onItemDelete(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		View layout;
		TextView txtName;
		ImageView imgDelete;
	}

	public interface OnClicked {
		void onItemSelected(int index);

		void onItemDelete(int index);
	}
}
