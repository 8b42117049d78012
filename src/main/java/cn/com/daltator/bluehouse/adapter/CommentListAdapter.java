/*
 * Shows each comment's date, nickname, star rating, text and avatar in list rows. A holder caches
 * the row's views, and every bind sets all five fields so that recycled rows show only the current
 * comment.
 */
package cn.com.daltator.bluehouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.model.Comment;
import cn.com.daltator.bluehouse.utils.DateUtil;
import cn.com.daltator.bluehouse.utils.KJFUtil;

import java.util.List;

import org.kymjs.kjframe.widget.RoundImageView;

public class CommentListAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	/**
	 * Used as given; getCount reads its size directly, so it must be non-null.
	 */
	private List<Comment> list;

	public CommentListAdapter(Context context, List<Comment> data) {
		mInflater = LayoutInflater.from(context);
		list = data;
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Comment; binding reads list.get(position) directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_comment, null);
			holder.dateText = (TextView) convertView.findViewById(R.id.coment_date);
			holder.userText = (TextView) convertView.findViewById(R.id.coment_user);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.comment_description);
			holder.imageView = (RoundImageView)convertView.findViewById(R.id.head_image);
			holder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingbar_comment);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The creation time is formatted with the pattern year-month-day followed by 24-hour
		// hours, minutes and seconds.
		holder.dateText.setText(DateUtil.getTime(list.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss"));

		String userName = list.get(position).getNickName();
		holder.userText.setText(userName);

		holder.ratingBar.setRating(list.get(position).getStar());

		holder.descriptionText.setText(list.get(position).getContent());
		// The avatar's inner border color is set from the text_set_hint color resource on every
		// bind.
		holder.imageView.setBorderInsideColor(convertView.getContext().getResources().getColor(R.color.text_set_hint)); 
		
		// The avatar is loaded only when the comment has an image object. Otherwise a recycled
		// row's picture is cleared.
		if (list.get(position).getImageVo() != null) {
			KJFUtil.getUtil().getKJB().display(holder.imageView, list.get(position).getImageVo().getPicUrl());
		} else {
			holder.imageView.setImageDrawable(null);
		}

		return convertView;
	}

	final class ViewHolder {
		public TextView dateText;
		public TextView userText;
		public TextView descriptionText;
		public RoundImageView imageView;
		public RatingBar ratingBar;
	}
	

}
