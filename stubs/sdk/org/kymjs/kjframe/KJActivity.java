// Stand-in for KJFrame's KJActivity, doing its work: onCreate runs setRootView(), binds the
// @BindView fields, then initData() and initWidget(); clicks on click=true views go to widgetClick.
package org.kymjs.kjframe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

import org.kymjs.kjframe.ui.BindView;

public abstract class KJActivity extends Activity implements View.OnClickListener {

	protected Activity aty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty = this;
		setRootView();
		bindViews();
		initData();
		initWidget();
	}

	/** Sets the content view. */
	public abstract void setRootView();

	public void initData() {
	}

	public void initWidget() {
	}

	public void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	/** Fills every @BindView field of this class and its superclasses by findViewById. */
	private void bindViews() {
		for (Class<?> c = getClass(); c != KJActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				View view = findViewById(bind.id());
				field.setAccessible(true);
				try {
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (bind.click()) {
					view.setOnClickListener(this);
				}
			}
		}
	}
}
