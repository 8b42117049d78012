/*
 * Groups a text view, a delete image, a layout and a circular head icon for one row's view cache.
 */
package cn.com.daltator.bluehouse.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.daltator.bluehouse.widget.CircularImageView;

class ViewHolder
{

	TextView textView;
	ImageView delBtn;
	RelativeLayout relativeLayout;
	CircularImageView headIcon;
}
