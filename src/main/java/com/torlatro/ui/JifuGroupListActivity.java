/*
 * Lists group goods from the groupPage service in a NewsListView with pull-to-refresh and
 * load-more. initContentView sets the layout and calls init, which runs loadView, initData,
 * bindEvent and initLoad in that order, since binding needs the views and the URL needs areaID.
 * initLoad and refresh build the URL from shared filter and paging fields and send it tagged
 * 10057. mHandler passes replies to loadOperate, which replaces glst on a first load or refresh
 * and appends to it on load more. Tapping an entry opens JifuGroupShopDetailActivity with its id
 * and the entry itself.
 */
package com.torlatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.adapter.GroupGoodsAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.GroupGoodsEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.GroupGoodsHelper;
import com.torlatro.view.BaseActivity;
import com.torlatro.view.NewsListView;

import java.util.ArrayList;
import java.util.List;

public class JifuGroupListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, NewsListView.OnRefreshListener,
		NewsListView.OnLoadListener, DialogUtil.OnDialogDismissListener {

	private ImageButton group_back_btn;
	private TextView group_title;
	private NewsListView grop_shop_lst;
	private LinearLayout no_groupgoods_layout;
	private GroupGoodsAdapter groupGoodsAdapter;
	private DialogUtil dialogUtil;
	private Bundle bundle;
	private String sUrl = "";
	/**
	 * Never assigned in this class, so both requests send groupName empty.
	 */
	private String sSearch = "";

	// nOperation：10110首次加载，10111刷新，10112加载更多
	private int orderOrient = 1, orderType = 1, ntype = 2, nPageSize = 10,
			nCurrentPage = 0, nOperation = 10110, baseid = 0, gcID = -1,
			areaID = 0, areaType = 0;
	/**
	 * Goods behind groupGoodsAdapter; its size is the baseid of the next page.
	 */
	private List<GroupGoodsEntity> glst = new ArrayList<GroupGoodsEntity>();
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	/**
	 * Only what 10057, the group page request, is parsed. The dialog is dismissed, the list's
	 * refresh or load indicator put back to rest and the request freed after every message.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 == 1001) {
				if (msg.what == 10057) {
					loadOperate();
				}
			} else if (msg.arg1 == 1003) {
				Toast.makeText(JifuGroupListActivity.this, "访问异常~",
						Toast.LENGTH_SHORT).show();
			}
			dialogUtil.dismissDialog();
			grop_shop_lst.OnComplete();
			httpRequestAsync.free();
		}
	};

	@Override
	public void initContentView() {
		setContentView(R.layout.jifu_group_shop_list_layout);
		init();
	}

	@Override
	public void init() {

		loadView();
		initData();
		bindEvent();
		initLoad();
	}

	@Override
	public void loadView() {
		group_back_btn = (ImageButton) findViewById(R.id.group_back_btn);
		group_title = (TextView) findViewById(R.id.group_title);
		grop_shop_lst = (NewsListView) findViewById(R.id.grop_shop_lst);
		no_groupgoods_layout = (LinearLayout) findViewById(R.id.no_groupgoods_layout);
		dialogUtil = new DialogUtil(this);
	}

	@Override
	public void initData() {
		// areaID is fixed here and goes into every request, while gcID stays -1 and areaType stays
		// 0.
		areaID = 320100;
	}

	@Override
	public void bindEvent() {
		group_back_btn.setOnClickListener(this);
		grop_shop_lst.setOnItemClickListener(this);
		grop_shop_lst.setOnLoadListener(this);
		grop_shop_lst.setOnRefreshListener(this);
		grop_shop_lst.setIsVisibleHeader(true);
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
	}

	public void initLoad() {
		// Marks a first load, so loadOperate replaces glst or, when no list comes back, shows the
		// empty layout.
		nOperation = 10110;
		dialogUtil.createLoadingDialog();
		sUrl = String
				.format("http://api.mall.example/MobileService.ashx?cmd=groupPage&gcID=%d&groupName=%s&baseid=%d&pageSize=%d&orderOrient=%d&orderType=%d&areaType=%d&areaID=%d",
						gcID, sSearch, baseid, nPageSize, orderOrient,
						orderType, areaType, areaID);
		httpRequestAsync.openGet(sUrl, 0, mHandler, 10057);
	}

	/**
	 * Unlike initLoad, it shows no loading dialog and keeps the nOperation set by OnLoad or
	 * onRefresh. nCurrentPage is not sent; paging goes by baseid.
	 */
	public void refresh() {
		sUrl = String
				.format("http://api.mall.example/MobileService.ashx?cmd=groupPage&gcID=%d&groupName=%s&baseid=%d&pageSize=%d&orderOrient=%d&orderType=%d&areaType=%d&areaID=%d",
						gcID, sSearch, baseid, nPageSize, orderOrient,
						orderType, areaType, areaID);
		httpRequestAsync.openGet(sUrl, 0, mHandler, 10057);
	}

	public void loadOperate() {
		String sResponse = httpRequestAsync.getResponseText();
		// A missing response or an unparseable error part changes nothing. Only errcode 1 leads to
		// parsing, and other codes show their message.
		if (null == sResponse) {
			httpRequestAsync.free();
		} else {
			ErrorEntity err = ErrCodeParse.parseError(sResponse);
			if (null == err) {
				httpRequestAsync.free();
			} else {
				if (err.getErrcode() == 1) {
					List<GroupGoodsEntity> list = GroupGoodsHelper
							.parseGroupGoodsArray(sResponse);
					// A null first page shows the empty layout and leaves groupGoodsAdapter unset,
					// so goods that come later, by refresh or load-more, hide it and set the adapter.
					if (nOperation == 10110) {
						if (list == null) {
							no_groupgoods_layout.setVisibility(View.VISIBLE);
						} else {
							glst.clear();
							glst = list;
							groupGoodsAdapter = new GroupGoodsAdapter(this,
									glst);
							grop_shop_lst.setAdapter(groupGoodsAdapter);
						}
					} else if (nOperation == 10111) {
						// A refresh that returns no list keeps the entries already shown.
						if (list != null) {
							no_groupgoods_layout.setVisibility(View.GONE);
							glst.clear();
							glst = list;
							groupGoodsAdapter = new GroupGoodsAdapter(this,
									glst);
							grop_shop_lst.setAdapter(groupGoodsAdapter);
						}
					} else if (nOperation == 10112) {
						if (list != null) {
							for (GroupGoodsEntity li : list) {
								glst.add(li);
							}
							if (groupGoodsAdapter == null) {
								no_groupgoods_layout.setVisibility(View.GONE);
								groupGoodsAdapter = new GroupGoodsAdapter(this,
										glst);
								grop_shop_lst.setAdapter(groupGoodsAdapter);
							}
							groupGoodsAdapter.notifyDataSetChanged();
						} else {
							// Undoes the increment from OnLoad; baseid is still glst.size(), so
							// the next load-more asks for the same offset.
							nCurrentPage--;
						}
					}
					grop_shop_lst.OnComplete();
				} else {
					Toast.makeText(this, err.getErrmsg(), Toast.LENGTH_SHORT)
							.show();
				}
				httpRequestAsync.free();
			}
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.group_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count the header, so position 1 is glst index 0. The whole entry is also
		// passed as a Serializable extra under "groupGoodInfo".
		GroupGoodsEntity goodsEntity = glst.get(position - 1);
		Intent intent = new Intent(this, JifuGroupShopDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("groupID", goodsEntity.getG_id());
		bundle.putSerializable("groupGoodInfo", goodsEntity);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void OnLoad() {
		// With 10 entries held, baseid becomes 10 and the reply is appended.
		nOperation = 10112;
		nCurrentPage++;
		if (glst != null) {
			baseid = glst.size();
		}
		refresh();
	}

	@Override
	public void onRefresh() {
		// Starts over at offset 0, so loadOperate replaces glst.
		baseid = 0;
		nOperation = 10111;
		nCurrentPage = 1;
		refresh();
	}

	@Override
	public void DialogDismissListener() {
		// The loading dialog can be cancelled, also by touching outside it, and closing it frees
		// the pending request.
		httpRequestAsync.free();
	}

}
