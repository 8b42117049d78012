/*
 * A dialog-styled Activity that lists the market categories held by ClientStateManager, with the
 * current category passed to the adapter. Picking a row returns that category's id and name to the
 * caller through the result code. Touching outside the list cancels the dialog.
 */
package cn.com.daltator.bluehouse.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.adapter.CategoryAdapter;
import cn.com.daltator.bluehouse.api.model.Category;
import cn.com.daltator.bluehouse.manager.ActivityManager;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 
 * 应用市场menu选了栏目
 * 
 */
public class MarketTopRightDialog extends Activity implements
		AdapterView.OnItemClickListener {

	CategoryAdapter adapter;
	private ListView listViewCategory; // 栏目列表
	List<Category> list;
	/**
	 * Read from the "selfBack" extra. It chooses result code 1 when true and 2 when false.
	 */
	private boolean backSelf = false;
	private LinearLayout layout;
	private String TAG = MarketTopRightDialog.class.getSimpleName();
	private String categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_category_option);
		// Fills the screen width but wraps the height, so the list sits at the top like a
		// dropdown.
		getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ActivityManager.getInstance().pushOneActivity(this);

		listViewCategory = (ListView) findViewById(R.id.listview_category);
		backSelf = getIntent().getBooleanExtra("selfBack", false);
		categoryId = getIntent().getStringExtra("categoryId");
		initView();
		listViewCategory.setOnItemClickListener(this);
	}

	private void initView() {
		// When no categories are stored, no adapter is set and the list stays empty.
		list = ClientStateManager.getCategorys();
		if (list != null) {
			adapter = new CategoryAdapter(this, list);
			listViewCategory.setAdapter(adapter);
			adapter.setCategoryId(categoryId);
		}
	}

	/**
	 * Receives only touches that no view consumed. It finishes with result 0 and no data, which
	 * the caller can read as a cancel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setResult(0);
		finish();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The id and name are read from the adapter's item at the clicked position, so they always
		// describe the same Category.
		intent.putExtra("categoryId", ((Category) ((Adapter) parent
				.getAdapter()).getItem(position)).getCid());
		intent.putExtra("categoryName", ((Category) ((Adapter) parent
				.getAdapter()).getItem(position)).getName());
		if (backSelf) {
			setResult(1, intent);
		} else {
			setResult(2, intent);
		}
		finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, using TAG as the page name for analytics.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
