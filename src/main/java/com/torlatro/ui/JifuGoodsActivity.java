/*
 * Shows a page of goods for a category and an optional search term, fetched from the goodsPage
 * service, in either a pull-to-refresh grid or a NewsListView. initLoad and refresh build the
 * request URL from shared fields (gcID, sSearch, ordering, baseid, page size), and the reply
 * reaches mHandler, which calls loadOperate. The nOperation value set before each request tells
 * loadOperate whether to replace the goods (first load, refresh) or append them (load more). Both
 * views read the same glst, and the sort tabs reset paging and reload.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torlatro.adapter.JifuGoodsAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.GoodsEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.GoodsHelper;
import com.torlatro.view.NewsListView;

import java.util.ArrayList;
import java.util.List;

public class JifuGoodsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, NewsListView.OnRefreshListener,
		NewsListView.OnLoadListener, DialogUtil.OnDialogDismissListener {
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance of this screen.
	 */
	public static JifuGoodsActivity instance = null;

	private PullToRefreshGridView mPullRefreshGridView;
	private RelativeLayout search_layout;
	private Bundle bundle;
	private LinearLayout jifu_goods_price, no_goods_layout, jifu_goods_hot,
			jifu_goods_xiaoliang;
	private ImageView goods_display, goods_price_img;
	/**
	 * Price-sort toggle: false means the next price tap sorts ascending (orderOrient 0) with the
	 * up arrow, and true means it sorts descending.
	 */
	private Boolean priceflag = false;
	private NewsListView jifu_goods_list;
	private JifuGoodsAdapter jifuGoodsAdapter;
	private String sUrl = "";
	private String sSearch = "";

	private GridView jifu_goods_gridview;
	private View jifu_goods_price_line, jifu_goods_hot_line,
			jifu_goods_xiaoliang_line;
	private Button jifu_goods_backbtn;
	// orderOrient排序方向0升1降排序，orderType 1销售量2热卖品3价格排序
	// nOperation：10110首次加载，10111刷新，10112加载更多

	private int orderOrient = 1, orderType = 1, memberID = 0, ntype = 2,
			nPageSize = 10, nCurrentPage = 0, nOperation = 10110, baseid = 0,
			gcID = 0;
	/**
	 * True while the list is shown and false while the grid is; kept in step with ntype, where 1
	 * is list and 2 is grid.
	 */
	private Boolean displayGridOrList = false;
	private DialogUtil dialogUtil;
	/**
	 * Goods behind the current adapter: replaced by the parsed page on a first load or refresh,
	 * and appended to on load more. Its size is the baseid of the next page.
	 */
	private List<GoodsEntity> glst = new ArrayList<GoodsEntity>();
	/**
	 * One request object serves every load; it is freed after each reply and when the loading
	 * dialog is dismissed.
	 */
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	/**
	 * arg1 1001 means a response arrived and 1003 a network failure. Only what 10039, the goods
	 * page request, is parsed. The dialog is dismissed, the request freed and both widgets told the
	 * load finished (whichever one is showing, so neither keeps its progress indicator) in every case.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 == 1001) {
				if (msg.what == 10039) {
					loadOperate();
				}
			} else if (msg.arg1 == 1003) {
				Toast.makeText(JifuGoodsActivity.this, "网络连接不畅~",
						Toast.LENGTH_SHORT).show();
			}
			dialogUtil.dismissDialog();
			httpRequestAsync.free();
			mPullRefreshGridView.onRefreshComplete();
			jifu_goods_list.OnComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifu_goods_layout);
		instance = this;
		bundle = getIntent().getExtras();
		// Without extras none of the init steps run, so no listener is bound and no request is
		// sent. The order matters: initEvent needs the views and dialogUtil from initView, and
		// initLoad needs gcID and sSearch from initData.
		if (bundle != null) {
			initView();
			initEvent();
			initData();
			initLoad();
		}
	}

	public void initView() {
		jifu_goods_backbtn = (Button) findViewById(R.id.jifu_goods_backbtn);
		goods_display = (ImageView) findViewById(R.id.goods_display);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		jifu_goods_price = (LinearLayout) findViewById(R.id.jifu_goods_price);
		no_goods_layout = (LinearLayout) findViewById(R.id.no_goods_layout);
		jifu_goods_hot = (LinearLayout) findViewById(R.id.jifu_goods_hot);
		goods_price_img = (ImageView) findViewById(R.id.goods_price_img);
		jifu_goods_xiaoliang = (LinearLayout) findViewById(R.id.jifu_goods_xiaoliang);
		jifu_goods_list = (NewsListView) findViewById(R.id.jifu_goods_list);
		jifu_goods_price_line = findViewById(R.id.jifu_goods_price_line);
		jifu_goods_hot_line = findViewById(R.id.jifu_goods_hot_line);
		jifu_goods_xiaoliang_line = findViewById(R.id.jifu_goods_xiaoliang_line);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.jifu_goods_gridview);
		mPullRefreshGridView.setOrientation(LinearLayout.VERTICAL);
		// The PullToRefreshGridView wraps the GridView that actually holds the adapter and
		// receives item clicks.
		jifu_goods_gridview = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setPressed(true);

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					// 下拉刷新
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull down starts over at offset 0 and marks a refresh, so loadOperate
						// replaces glst with the reply.
						baseid = 0;
						nOperation = 10111;
						nCurrentPage = 1;
						refresh();
					}

					// 上拉加载更多
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull up asks for the goods after those already held: with 10 goods
						// loaded, baseid becomes 10 and loadOperate appends the reply.
						nOperation = 10112;
						nCurrentPage++;
						if (glst != null) {
							baseid = glst.size();
						}
						refresh();
					}
				});
		jifu_goods_gridview.setVisibility(View.VISIBLE);
		dialogUtil = new DialogUtil(this);

	}

	public void initEvent() {
		jifu_goods_backbtn.setOnClickListener(this);
		goods_display.setOnClickListener(this);
		jifu_goods_hot.setOnClickListener(this);
		jifu_goods_xiaoliang.setOnClickListener(this);
		jifu_goods_price.setOnClickListener(this);
		search_layout.setOnClickListener(this);
		jifu_goods_list.setOnItemClickListener(this);
		jifu_goods_list.setOnLoadListener(this);
		jifu_goods_list.setOnRefreshListener(this);
		// With the header shown, onItemClick takes one off the list position, while the grid's
		// listener uses the position as is.
		jifu_goods_list.setIsVisibleHeader(true);
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
		jifu_goods_gridview.setOnItemClickListener(gridClickListener);
	}

	public void initData() {
		// A present "cid" must be numeric, since Integer.parseInt throws otherwise; without it
		// gcID stays 0.
		if (bundle.getString("cid") != null) {
			gcID = Integer.parseInt(bundle.getString("cid"));
		}
		// A missing search term is sent as an empty goodsName rather than the text "null"; the
		// term is URL-encoded, as it goes into the query.
		sSearch = bundle.getString("searchData");
		if (sSearch == null) {
			sSearch = "";
		}
		sSearch = Uri.encode(sSearch);
		baseid = 0;
		nPageSize = 10;
		orderOrient = 1;
		// The first load is sent with orderType 0, which none of the sort tabs uses; the tabs set
		// 1 to 3.
		orderType = 0;
	}

	public void initLoad() {
		nOperation = 10110;
		dialogUtil.createLoadingDialog();
		// The search text was URL-encoded in initData.
		sUrl = String
				.format("http://api.mall.example/MobileService.ashx?cmd=goodsPage&gcID=%d&goodsName=%s&pageSize=%d&orderOrient=%d&orderType=%d&baseid=%d",
						gcID, sSearch, nPageSize, orderOrient, orderType,
						baseid);
		httpRequestAsync.openGet(sUrl, 0, mHandler, 10039);
	}

	/**
	 * Builds the same URL as initLoad but keeps the nOperation set by the caller (10111 refresh or
	 * 10112 load more). nCurrentPage is not sent; the server offset is baseid.
	 */
	public void refresh() {
		dialogUtil.createLoadingDialog();
		sUrl = String
				.format("http://api.mall.example/MobileService.ashx?cmd=goodsPage&gcID=%d&goodsName=%s&pageSize=%d&orderOrient=%d&orderType=%d&baseid=%d",
						gcID, sSearch, nPageSize, orderOrient, orderType,
						baseid);
		httpRequestAsync.openGet(sUrl, 0, mHandler, 10039);
	}

	public void resetLine() {
		goods_price_img.setBackgroundResource(0);
		jifu_goods_price_line.setBackgroundColor(getResources().getColor(
				R.color.jifu_goods_line_none));
		jifu_goods_hot_line.setBackgroundColor(getResources().getColor(
				R.color.jifu_goods_line_none));
		jifu_goods_xiaoliang_line.setBackgroundColor(getResources().getColor(
				R.color.jifu_goods_line_none));
	}

	public void selectTab(int i) {
		resetLine();
		nCurrentPage = 1;
		baseid = 0;
		nPageSize = 10;
		switch (i) {
		case 1:
			orderType = 1;
			orderOrient = 1;
			jifu_goods_xiaoliang_line.setBackgroundColor(getResources()
					.getColor(R.color.jifu_goods_line_select));
			break;
		case 2: // 热卖
			orderType = 2;
			orderOrient = 1;
			jifu_goods_hot_line.setBackgroundColor(getResources().getColor(
					R.color.jifu_goods_line_select));
			break;
		case 3: // 价格
			orderType = 3;
			// Tapping price twice: the first tap sends orderOrient 0 with the up arrow and the
			// second sends 1 with the down arrow. The other tabs do not reset priceflag, so the
			// alternation carries on across them.
			if (priceflag == false) {
				orderOrient = 0;
				goods_price_img
						.setBackgroundResource(R.drawable.sort_button_price_up);
				priceflag = true;
			} else {
				orderOrient = 1;
				goods_price_img
						.setBackgroundResource(R.drawable.sort_button_price_down);
				priceflag = false;
			}
			jifu_goods_price_line.setBackgroundColor(getResources().getColor(
					R.color.jifu_goods_line_select));
			break;

		default:
			break;
		}
		// Goes through the first-load path, so the newly ordered page replaces glst instead of
		// being appended.
		initLoad();
	}

	public void loadOperate() {
		// A missing response, or one whose error part cannot be parsed, changes nothing on screen.
		// Only errcode 1 leads to parsing the goods; any other code shows its message in a toast.
		String sResponse = httpRequestAsync.getResponseText();
		if (null == sResponse) {
			httpRequestAsync.free();
		} else {
			ErrorEntity err = ErrCodeParse.parseError(sResponse);
			if (null == err) {
				httpRequestAsync.free();
			} else {
				if (err.getErrcode() == 1) {
					List<GoodsEntity> list = GoodsHelper
							.parseGoodsArray(sResponse);
					// On the first load a null list shows the empty layout and leaves the adapter
					// unset; a later refresh or load-more that brings goods hides that layout.
					if (nOperation == 10110) {
						if (list == null) {
							no_goods_layout.setVisibility(View.VISIBLE);
						} else {
							glst.clear();
							glst = list;
							// glst now points at the new page, and the adapter is rebuilt with
							// ntype and set on whichever view is shown, so the page lands in the
							// visible widget.
							jifuGoodsAdapter = new JifuGoodsAdapter(this, glst,
									ntype);
							if (ntype == 1) {
								jifu_goods_list.setAdapter(jifuGoodsAdapter);
							} else if (ntype == 2) {
								jifu_goods_gridview
										.setAdapter(jifuGoodsAdapter);
							}

						}
					} else if (nOperation == 10111) {
						if (list != null) {
							no_goods_layout.setVisibility(View.GONE);
							glst.clear();
							glst = list;
							jifuGoodsAdapter = new JifuGoodsAdapter(this, glst,
									ntype);
							if (ntype == 1) {
								jifu_goods_list.setAdapter(jifuGoodsAdapter);
							} else if (ntype == 2) {
								jifu_goods_gridview
										.setAdapter(jifuGoodsAdapter);
							}
						}
					} else if (nOperation == 10112) {
						if (list != null) {
							for (GoodsEntity li : list) {
								glst.add(li);
							}
							// No adapter yet after an empty first page; switching the view always
							// sets one, so it is the grid's.
							if (jifuGoodsAdapter == null) {
								no_goods_layout.setVisibility(View.GONE);
								jifuGoodsAdapter = new JifuGoodsAdapter(this, glst, ntype);
								jifu_goods_gridview.setAdapter(jifuGoodsAdapter);
							}
							jifuGoodsAdapter.notifyDataSetChanged();
						} else {
							// Undoes the page increment from OnLoad or pull up. baseid stays at
							// glst.size(), so the next attempt asks for the same offset.
							nCurrentPage--;
						}
					}
				} else {
					Toast.makeText(this, err.getErrmsg(), Toast.LENGTH_SHORT)
							.show();
				}
				httpRequestAsync.free();
			}
		}
	}

	public void resetDisplay() {
		no_goods_layout.setVisibility(View.GONE);
		jifu_goods_gridview.setVisibility(View.GONE);
		jifu_goods_list.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.jifu_goods_backbtn: // 返回
			finish();
			break;
		case R.id.goods_display: // 变更视图
			resetDisplay();
			// Switching view rebuilds the adapter over the same glst with the new ntype, so the
			// goods move to the other widget without a new request.
			if (displayGridOrList == true) {
				displayGridOrList = false;
				jifu_goods_gridview.setVisibility(View.VISIBLE);
				goods_display
						.setBackgroundResource(R.drawable.jifu_view_mode_grid);
				ntype = 2;
				jifuGoodsAdapter = new JifuGoodsAdapter(this, glst, ntype);
				jifu_goods_gridview.setAdapter(jifuGoodsAdapter);
			} else {
				displayGridOrList = true;
				jifu_goods_list.setVisibility(View.VISIBLE);
				goods_display
						.setBackgroundResource(R.drawable.jifu_view_mode_list);
				ntype = 1;
				jifuGoodsAdapter = new JifuGoodsAdapter(this, glst, ntype);
				jifu_goods_list.setAdapter(jifuGoodsAdapter);
			}
			break;
		case R.id.search_layout: // 搜索
			Intent mIntent = new Intent(this, JifuSearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("source", 2);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			break;
		case R.id.jifu_goods_xiaoliang: // 销量
			selectTab(1);
			break;
		case R.id.jifu_goods_hot: // 热卖品
			selectTab(2);
			break;
		case R.id.jifu_goods_price: // 价格
			selectTab(3);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// List positions count the header, so position 1 maps to glst index 0.
		GoodsEntity goodsEntity = glst.get(arg2 - 1);
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("goodsid", goodsEntity.getGoods_id());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void OnLoad() {
		// Same as pulling up the grid: with 20 goods held, the next request asks from baseid 20
		// and the reply is appended.
		nOperation = 10112;
		nCurrentPage++;
		if (glst != null) {
			baseid = glst.size();
		}
		refresh();

	}

	@Override
	public void onRefresh() {
		baseid = 0;
		nOperation = 10111;
		nCurrentPage = 1;
		refresh();
	}

	@Override
	public void DialogDismissListener() {
		// The dialog is cancelable, also by touching outside it, so closing it frees the pending
		// request.
		httpRequestAsync.free();
	}

	private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Grid positions have no header and map straight to glst; any exception from the
			// lookup, such as an out-of-range index, drops the tap.
			GoodsEntity goodsEntity = null;
			try {
				goodsEntity = glst.get(arg2);
			} catch (Exception e) {
				return;
			}
			Intent intent = new Intent(JifuGoodsActivity.this,
					GoodsDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("goodsid", goodsEntity.getGoods_id());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
}
