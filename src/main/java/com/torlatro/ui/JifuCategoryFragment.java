/*
 * Shows the child categories of one category as a grid and opens JifuGoodsActivity for a tapped
 * child. The parent id travels in the fragment arguments. initData reads it and queries
 * CategoryDivideDB for rows whose gc_parent_id equals it, and initLoad binds that list to a
 * CategoryAdapter.
 */
package com.torlatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torlatro.adapter.CategoryAdapter;
import com.torlatro.entity.CategoryEntity;
import com.torlatro.sqldataprovider.CategoryDivideDB;

import java.util.ArrayList;
import java.util.List;

public class JifuCategoryFragment extends Fragment implements AdapterView.OnItemClickListener{
	private CategoryAdapter categoryAdapter;
	private CategoryDivideDB categoryDivideDB;
	private GridView gv_category;
	private View view;
	
	private List<CategoryEntity> clst = new ArrayList<CategoryEntity>();
	private String cid;

	// The system recreates a fragment through this constructor; cid then comes back from the arguments.
	public JifuCategoryFragment() {
	}

	/**
	 * Keeping cid in the arguments rather than in a field preserves it when the system recreates
	 * the fragment through the empty constructor.
	 */
	public JifuCategoryFragment(String cid) {
		Bundle arguments = new Bundle();
		arguments.putString("cid", cid);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.jifu_category_child_layout, container, false);
		
		this.initView();
		this.initData();
		this.initEvent();
		this.initLoad();
		return view;
	}

	public void initView() {
		gv_category = (GridView) view.findViewById(R.id.gv_category);
	}

	public void initData() {
		// getArguments() is read without a null check, so every instance needs arguments carrying
		// "cid".
		cid = getArguments().getString("cid");
		categoryDivideDB = CategoryDivideDB.getInstance(getActivity().getBaseContext());
		List<CategoryEntity> lst = categoryDivideDB.queryCategory("gc_parent_id=?",
				new String[] { "" + cid });
		
		// A null query result keeps the initial empty list, so the grid still gets an adapter.
		if (lst != null) {
			clst = lst;
		}
	}

	public void initEvent() {
		gv_category.setOnItemClickListener(this);
	}

	public void initLoad() {
		if (clst != null) {
			categoryAdapter = new CategoryAdapter(getActivity(), clst);
			gv_category.setAdapter(categoryAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The entity comes from the tag on the item's gc_name view, not from the list by position,
		// so each item view must carry a CategoryEntity tag there.
		CategoryEntity entity = (CategoryEntity) view.findViewById(R.id.gc_name).getTag();
		Intent intent = new Intent(getActivity(), JifuGoodsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cid", entity.getGc_id());
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
