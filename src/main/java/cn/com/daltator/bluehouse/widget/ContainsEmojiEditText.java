/*
 * Rejects any typed or pasted insertion that contains a character StringUtil does not accept as
 * Chinese, numeric or a letter. Spaces, hyphens, underscores and "——" are removed before the
 * check. beforeTextChanged snapshots the text and cursor position. onTextChanged checks only the
 * inserted range and, on rejection, shows a toast and restores that snapshot. The resetText flag
 * couples the two callbacks so that the restoring setText neither overwrites the snapshot nor gets
 * checked itself.
 */
package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.utils.StringUtil;

public class ContainsEmojiEditText extends EditText {
	/**
	 * True only while the watcher is restoring text; onTextChanged clears it.
	 */
	private boolean		resetText;
	private int			cursorPos;
	private String		textBefore;
	private Context mContext;
	private ContainsEmojiEditText et;

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		et = this;
		initEditText();
	}

	private void initEditText() {
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!resetText){
					String str = "";
					// Changes that do not lengthen the text pass unchecked. For example, selecting
					// "ab" and pasting "x!" gives 2 - 2 = 0, so no check runs.
					if (s.toString().length() - textBefore.length() <= 0) {
						resetText = false;
						return;
					}
					// The inserted text is the count characters from start, which also covers a
					// paste over a selection. For example, "ab" becoming "abc!" checks "c!".
					str = s.toString().substring(start, start + count).replaceAll(" ", "");
					// Hyphens, underscores and "——" are stripped, so they are allowed in the
					// input.
					if (str.contains("-") || str.contains("_") || str.contains("——") || str.contains("-")) {
						str = str.replaceAll("-", "").replaceAll("_", "").replaceAll("——", "").replaceAll("-", "");
					}
					// Each remaining character is tested on its own, and the first one that fails
					// triggers the restore and ends the loop.
					for (int i = 0; i < str.length(); i++) {
						String ss = String.valueOf(str.charAt(i));
						if (!(StringUtil.isChinese(ss) || StringUtil.isNumeric(ss) || StringUtil.isLetter(ss))) {
							Toast.makeText(mContext, mContext.getString(R.string.address_not_suport_emoji), Toast.LENGTH_SHORT).show();
							// This makes the watcher skip the change caused by setText(textBefore)
							// below, then clear itself.
							resetText = true;
							et.setText(textBefore);
							et.setSelection(cursorPos);
							et.invalidate();
							break;
						}
					}
				}else{
					resetText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!resetText) {
					// Selection end is kept so the restore can put the cursor back where it was
					// before the rejected edit.
					cursorPos = et.getSelectionEnd();
					// 这里用s.toString()而不直接用s是因为如果用s，
					// 那么，textBefore和s在内存中指向的是同一个地址，s改变了，textBefore也就改变了，那么表情过滤就失败了
					textBefore = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public ContainsEmojiEditText(Context context) {
		super(context);
		mContext = context;
		et = this;
		initEditText();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		et = this;
		initEditText();
	}

}
