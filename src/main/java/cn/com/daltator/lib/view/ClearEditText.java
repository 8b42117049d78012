/*
 * An EditText that shows a clear icon on the right while it holds text, and empties itself when a
 * touch is released over that icon. A text watcher added at construction refreshes the icon after
 * every edit and forwards the change to an optional callback. setMaxLength installs a length
 * filter that also tells the callback when input was cut short. The right-hand slot holds either
 * the clear icon, nothing, or a transparent placeholder, depending on mChangeRightPlace, and the
 * left, top and bottom compound drawables are kept as they are.
 */
package cn.com.daltator.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.com.daltator.lib.callback.CommonEditTextCallBack;
import cn.com.daltator.lib.qrcode.R;

/**
 * 带清除按钮的输入框：有文字时右边显示清除图标，点击图标清空文字。
 * 文字改变和超出最大长度时通知 CommonEditTextCallBack。
 */
public class ClearEditText extends EditText {
	/**
	 * Bounds are set once in init(); setCompoundDrawables needs them, and onTouchEvent reads their
	 * width to find the tap area.
	 */
	private Drawable mClearDrawable;
	private Drawable mNullDrawable;
	/**
	 * May stay null. Every use checks it first, so text changes and length overflow are then only
	 * reflected in the icon.
	 */
	private CommonEditTextCallBack mCallBack;
	/** true：没有文字时右边不留位置；false：用透明图占住清除图标的位置，文字区宽度不变 */
	private boolean mChangeRightPlace = true;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mClearDrawable = getResources().getDrawable(R.drawable.login_delete_normal);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		mNullDrawable = getResources().getDrawable(R.drawable.login_delete_null);
		mNullDrawable.setBounds(0, 0, mNullDrawable.getIntrinsicWidth(), mNullDrawable.getIntrinsicHeight());
		// Called once here so a view inflated with text already in it shows the icon before any
		// edit.
		updateClearIcon();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
				if (mCallBack != null) {
					mCallBack.afterTextChanged(s);
				}
			}
		});
	}

	public void setCallBack(CommonEditTextCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * 限制最大输入长度，输入超出时调用回调的 outOfLengthShow
	 */
	public void setMaxLength(final int maxLength) {
		// Replaces every existing input filter with this one filter.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// LengthFilter returns null when the whole input fits. It returns a shortened or
				// empty sequence when it cuts the input, for example pasting 5 characters into a
				// field with 2 free places keeps 2.
				CharSequence result = super.filter(source, start, end, dest, dstart, dend);
				// 返回 null 表示原样接受；其余情况都截掉了部分输入
				if (result != null && mCallBack != null) {
					mCallBack.outOfLengthShow(getContext(), maxLength);
				}
				return result;
			}
		} });
	}

	/**
	 * 没有文字时右边是否让出清除图标的位置（默认 true）。false 时用透明图占位，输入区宽度不随图标显隐变化。
	 */
	public void isChangeRightPlace(boolean changeRightPlace) {
		mChangeRightPlace = changeRightPlace;
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable right;
		if (length() > 0) {
			right = mClearDrawable;
		} else {
			// With no text, true frees the slot entirely. False keeps a transparent drawable
			// there, so the text area stays the same width whether or not the icon shows.
			right = mChangeRightPlace ? null : mNullDrawable;
		}
		Drawable[] drawables = getCompoundDrawables();
		// Reuses the current left, top and bottom drawables, so only the right one changes.
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在清除图标上时清空文字
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0) {
			// The icon's horizontal range is taken as the last bounds-width pixels inside the
			// right padding. Only the x coordinate is tested, so a release anywhere in that column
			// counts.
			int iconRight = getWidth() - getPaddingRight();
			int iconLeft = iconRight - mClearDrawable.getBounds().width();
			if (event.getX() >= iconLeft && event.getX() <= iconRight) {
				setText("");
				// Consuming the release here keeps the base class from also treating it as a
				// normal tap.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
