/*
 * Lists categories by name and marks the one whose cid equals the stored categoryId by selecting
 * its name and showing a check icon. A new setCategoryId value appears only when rows are next
 * bound, so the caller must refresh the list.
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
import cn.com.daltator.bluehouse.api.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	/**
	 * The empty list set here is replaced by the constructor argument, so getCount uses whatever
	 * list was passed in.
	 */
	private List<Category> list = new ArrayList<>();
	LayoutInflater mInflater;
	/**
	 * While this is null, no row is marked.
	 */
	private String categoryId;

	public CategoryAdapter(Context context, List<Category> data) {
		mInflater = LayoutInflater.from(context);
		list = data;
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
		return position;
	}
	
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_category, null);
			holder.txtCategoryName = (TextView) convertView
					.findViewById(R.id.txt_category);
			holder.imgCategoryCheck = (ImageView) convertView
					.findViewById(R.id.img_category_item_check);
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		// 选中状态须对复用的行同样更新
		if (categoryId != null && categoryId.equals(list.get(position).getCid())) {
			holder.txtCategoryName.setSelected(true);
			holder.imgCategoryCheck.setVisibility(View.VISIBLE);
		} else {
			holder.txtCategoryName.setSelected(false);
			// INVISIBLE keeps the check icon's space, so a row's layout does not shift between its
			// marked and unmarked states.
			holder.imgCategoryCheck.setVisibility(View.INVISIBLE);
		}
		holder.txtCategoryName.setText(list.get(position).getName());

		return convertView;
	}

	final class ViewHolder {
		public TextView txtCategoryName;
		public ImageView imgCategoryCheck;
	}
	
}
