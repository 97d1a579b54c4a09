/*
 * Shows top-level goods categories in a left-hand column and the selected category's children in a
 * fragment on the right. initData reads the top-level categories (gc_parent_id "0") from the local
 * CategoryDivideDB. When none are stored, initLoad fetches them from the server, mHandler stores
 * the reply through insertCategory, and then initData and initLoad run again to build the column.
 * Each column entry's view id is its index in clst; the click listener uses that index to
 * highlight the entry, replace the fragment and scroll the entry toward the middle of the
 * ScrollView.
 */
package com.torlatro.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.CategoryEntity;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.CategoryHelper;
import com.torlatro.sqldataprovider.CategoryDivideDB;

import java.util.ArrayList;
import java.util.List;

public class JifuCategoryActivity extends FragmentActivity implements View.OnClickListener, DialogUtil.OnDialogDismissListener{
	private TextView[] toolsTextViews;
	private EditText category_search_edit;
	private DialogUtil dialogUtil;
	private LayoutInflater inflater;
	private ScrollView scrollView;
	private View[] views;

	private String sUrl = "";

	// 滚动列表高度以及对应的中间位置,当前显示Fragment的position
	private int scrollViewHeight = 0, scrollViewMiddle = 0, currentItem = 0;

	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;

	/**
	 * Top-level categories in display order; index i matches views[i], toolsTextViews[i] and the
	 * id of the i-th column view.
	 */
	private List<CategoryEntity> clst = new ArrayList<CategoryEntity>();
	private CategoryDivideDB categoryDivideDB;
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private RelativeLayout search_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifu_category_layout);

		this.initView();
		this.initData();
		this.initEvent();
		this.initLoad();
	}

	public void initView() {
		inflater = LayoutInflater.from(this);
		this.category_search_edit = (EditText) this.findViewById(R.id.category_search_edit);
		scrollView = (ScrollView) this.findViewById(R.id.tools_scrlllview);

		this.dialogUtil = new DialogUtil(JifuCategoryActivity.this);
	}

	public void initEvent() {
		this.category_search_edit.setOnClickListener(this);
		this.dialogUtil.setIsCancelable(true);
		this.dialogUtil.setIsCanceledOnTouchOutside(true);
		this.dialogUtil.setOnDialogDismissListener(this);
	}

	public void initData() {
		sUrl = "http://api.mall.example/MobileService.ashx?cmd=getGoodsClass";

		categoryDivideDB = CategoryDivideDB.getInstance(getBaseContext());
		clst = categoryDivideDB.queryCategory("gc_parent_id=?", new String[] { "0" });
	}

	public void initLoad() {
		// A null or an empty local result both lead to a network fetch under the loading dialog.
		if (clst == null) {
			dialogUtil.createLoadingDialog();
			this.httpRequestAsync.openGet(sUrl, 0, mHandler, 10036);
		} else {
			if (clst.size() > 0) {
				LinearLayout toolsLayout = (LinearLayout) this.findViewById(R.id.tools);
				toolsTextViews = new TextView[clst.size()];
				views = new View[clst.size()];
				for (int i = 0; i < views.length; i++) {
					View view = inflater.inflate(R.layout.jifu_categoryleft_item, null);
					// The index becomes the view id, so toolsItemListener can map a click back to
					// its entry in clst.
					view.setId(i);
					view.setOnClickListener(toolsItemListener);
					TextView textView = (TextView) view.findViewById(R.id.text);
					textView.setText(clst.get(i).getGc_name());
					toolsLayout.addView(view);
					toolsTextViews[i] = textView;
					views[i] = view;
				}
				// The first category is highlighted, and currentItem starts at 0, so the first
				// fragment matches it.
				changeTextColor(0);
				setFragmentPager();
			} else {
				dialogUtil.createLoadingDialog();
				this.httpRequestAsync.openGet(sUrl, 0, mHandler, 10036);
			}
		}
	}

	private void setFragmentPager() {

		fragmentManager = getSupportFragmentManager();
		// The fragment receives only the category id and loads the children itself.
		JifuCategoryFragment jifuCategoryFragment = new JifuCategoryFragment(clst.get(currentItem)
				.getGc_id());
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.category_pager, jifuCategoryFragment);
		fragmentTransaction.commit();
		changeTextLocation(currentItem);
	}

	private void changeTextColor(int id) {
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != id) {
				toolsTextViews[i].setBackgroundResource(R.color.category_bg);
				toolsTextViews[i].setTextColor(Color.BLACK);
			}
		}
		toolsTextViews[id].setBackgroundResource(R.color.white);
		toolsTextViews[id].setTextColor(0xFFFF5D5E);
	}

	private void changeTextLocation(int clickPosition) {
		// The scroll target puts the entry's centre at the scroll view's centre. For example, a
		// top of 400, a scroll view height of 600 (middle 300) and an entry height of 80 give 400
		// - 300 + 40 = 140.
		int x = views[clickPosition].getTop() - getScrollViewMiddle()
				+ getViewheight(views[clickPosition]) / 2;
		scrollView.smoothScrollTo(0, x);
	}

	// 获取整个列表的中间位置
	private int getScrollViewMiddle() {
		// Zero means not yet measured, so the value is recomputed until layout gives a non-zero
		// height.
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}

	private int getScrollViewheight() {
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}

	private int getViewheight(View view) {
		return view.getBottom() - view.getTop();
	}

	private View.OnClickListener toolsItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			currentItem = v.getId();
			changeTextColor(currentItem);
			setFragmentPager();
		}
	};

	/**
	 * arg1 1001 with what 10036 carries the category reply, and arg1 1003 shows the network toast.
	 * Whatever the outcome, the dialog is dismissed and the request freed at the end.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1001) {
				if (msg.what == 10036) {
					String sResponse;
					sResponse = httpRequestAsync.getResponseText();
					if (sResponse == null) {
						Toast.makeText(JifuCategoryActivity.this, "程序出现点小问题了.快联系我们吧!", Toast.LENGTH_SHORT).show();
						httpRequestAsync.free();
						dialogUtil.dismissDialog();
						return;
					}

					ErrorEntity err = ErrCodeParse.parseError(sResponse);

					if (err == null) {
						Toast.makeText(JifuCategoryActivity.this, "程序出现点小问题了.快联系我们吧!", Toast.LENGTH_SHORT).show();
					} else if (err.getErrcode() == 1) {
						// Saves the parsed list, then reads it back from the database, so the
						// column is built from the stored rows.
						insertCategory(CategoryHelper.parseCategoryResponse(sResponse));
						initData();
						initLoad();
						dialogUtil.dismissDialog();
					} else {
						Toast.makeText(JifuCategoryActivity.this, err.getErrmsg(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.arg1 == 1003) {
				Toast.makeText(JifuCategoryActivity.this, "网络连接不畅~", Toast.LENGTH_SHORT).show();
			}
			dialogUtil.dismissDialog();
			httpRequestAsync.free();
		}
	};

	/**
	 * Returns false for a null list. Otherwise it inserts in order and returns false at the first
	 * exception; rows inserted before that point are not removed here.
	 */
	public Boolean insertCategory(List<CategoryEntity> list) {
		if (list == null) return false;

		try {

			for (int i = 0; i < list.size(); i++) {
				CategoryEntity category = list.get(i);
				categoryDivideDB.insertCategory(category);
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		Intent mIntent;

		switch (v.getId()) {
		case R.id.category_search_edit:
			mIntent = new Intent(JifuCategoryActivity.this, JifuSearchActivity.class);
			startActivity(mIntent);
			break;
		}
	}

	@Override
	public void DialogDismissListener() {
		this.httpRequestAsync.free();
	}
}
