/*
 * A dialog built through a fluent Builder. Each setter only stores a value. show() inflates one
 * fixed layout, fills the title, message, custom view and two buttons, hides whatever was not set,
 * then shows the dialog and returns it. Buttons are wired in setButton: a click calls the listener
 * with BUTTON_POSITIVE or BUTTON_NEGATIVE, then dismisses unless a listener exists and dismissable
 * is false. The left/right divider is hidden when fewer than two buttons exist, and the whole
 * button row is hidden when there are none.
 */
package cn.com.daltator.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.daltator.lib.qrcode.R;

/**
 * 通用提示框，用 Builder 创建：标题、内容、自定义 View 和左右两个按钮，没有设置的部分不显示。
 * positive 按钮在左边，negative 按钮在右边（App 中习惯把“取消”放在 positive，“确定”放在 negative）。
 */
public class CommonAlertDialog extends Dialog {

	public CommonAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * 0 means no size was set, so the layout's own text size is kept.
		 */
		private int messageSize;
		/**
		 * -1 marks "not set", because 0 is itself a valid gravity value.
		 */
		private int txtGravity = -1;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private boolean cancelable = true;
		private boolean dismissable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 内容文字大小，单位 sp
		 */
		public Builder setMessageSize(int size) {
			this.messageSize = size;
			return this;
		}

		/**
		 * 内容文字的对齐方式，如 Gravity.CENTER
		 */
		public Builder setTxtGravity(int gravity) {
			this.txtGravity = gravity;
			return this;
		}

		/**
		 * 内容下方的自定义 View
		 */
		public Builder setView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * false 时点击按钮后不自动关闭，由监听器自己调用 dialog.dismiss()；
		 * 没有监听器的按钮总是关闭对话框。
		 */
		public Builder setDismissable(boolean dismissable) {
			this.dismissable = dismissable;
			return this;
		}

		/**
		 * 左边的按钮；listener 为 null 时点击只关闭对话框
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textId), listener);
		}

		/**
		 * 右边的按钮；listener 为 null 时点击只关闭对话框
		 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textId), listener);
		}

		/**
		 * 创建并显示对话框
		 */
		public CommonAlertDialog show() {
			// The dialog is new on every call, so one Builder can show several independent
			// dialogs.
			final CommonAlertDialog dialog = new CommonAlertDialog(context, R.style.Dialog);
			dialog.setContentView(R.layout.dialog_common);
			dialog.setCancelable(cancelable);

			TextView txtTitle = (TextView) dialog.findViewById(R.id.title);
			if (title != null) {
				txtTitle.setText(title);
			} else {
				txtTitle.setVisibility(View.GONE);
			}

			TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
			if (message != null) {
				txtMessage.setText(message);
				// The size is applied in sp and only when positive, so negative values are ignored
				// as well.
				if (messageSize > 0) {
					// Size and gravity are only read when a message exists; without one they have
					// no effect.
					txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
				}
				if (txtGravity != -1) {
					txtMessage.setGravity(txtGravity);
				}
			} else {
				txtMessage.setVisibility(View.GONE);
			}

			LinearLayout content = (LinearLayout) dialog.findViewById(R.id.content);
			if (contentView != null) {
				// The custom view fills the content area's width and wraps its own height.
				content.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				content.setVisibility(View.GONE);
			}

			// The positive button is looked up under the positiveButton id and the negative under
			// negativeButton, whichever side of the layout those ids sit on.
			setButton(dialog, (Button) dialog.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) dialog.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// 只有一个按钮时不要中间的分隔线，没有按钮时整行不显示
			if (positiveButtonText == null || negativeButtonText == null) {
				dialog.findViewById(R.id.line_btn).setVisibility(View.GONE);
			}
			if (positiveButtonText == null && negativeButtonText == null) {
				dialog.findViewById(R.id.lin_bottom).setVisibility(View.GONE);
			}

			dialog.show();
			return dialog;
		}

		private void setButton(final CommonAlertDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text hides the button, and no click handler is attached to it.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismissal, so it can still read the dialog's views.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Dismissing when there is no listener means a plain button always closes the
					// dialog, even with setDismissable(false).
					if (listener == null || dismissable) {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
