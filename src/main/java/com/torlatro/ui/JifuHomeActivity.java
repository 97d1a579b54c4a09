/*
 * Runs the points-mall home screen: a looping banner carousel built from fixed image URLs and
 * category IDs, a grid of goods loaded from the goodsPage service, and shortcut tiles that open
 * other screens. onCreate binds the views and then calls initialize for the carousel and initLoad
 * for the goods. initLoad and refresh send an async GET through the shared httpRequestAsync. Its
 * reply reaches mHandler, which calls loadOperate for what 10039. loadOperate reads the response
 * from that same object and either replaces or appends to glst, depending on nOperation. glst is
 * shared with the grid click listener, which maps a clicked position back to a goods entry.
 */
package com.torlatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torlatro.adapter.JifuGoodsAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.GoodsEntity;
import com.torlatro.entity.PicEntity;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.GoodsHelper;
import com.torlatro.util.ViewFactory;
import com.torlatro.view.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

public class JifuHomeActivity extends FragmentActivity implements View.OnClickListener{

	private EditText home_search_edit;/*搜索框编辑框*/
	private LinearLayout gotocategory,gotomerchant,gotomiaosha;
	private LinearLayout jifenth_layout;/*积分体验馆/免费兑换入口*/
	// 圈子搜索区 
	private RelativeLayout home_b1;
	private ImageView home_b2,home_b3,home_b4,home_b5,home_b7,home_b9,home_b10,home_b11;
	// 轮播
	private CycleViewPager cycleViewPager;
	/**
	 * One PicEntity per banner, in imageUrls order, each carrying the category parsed from cateID
	 * at the same index; banner clicks look categories up here.
	 */
	private List<PicEntity> infos = new ArrayList<PicEntity>();
	private Intent mIntent = null;
	/**
	 * Holds infos.size() + 2 image views: a copy of the last banner first and a copy of the first
	 * banner last, so the 5 URLs give 7 views.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * Parallel to cateID: initialize reads cateID[i] for every i of imageUrls, so cateID must be
     * at least as long or it throws ArrayIndexOutOfBoundsException.
     */
    private String[] imageUrls = {
    		"http://adv.mall.example/upload/images/shipin.jpg",
    		"http://adv.mall.example/upload/images/meizhuang.jpg",
    		"http://adv.mall.example/upload/images/nanzhuang.jpg",
    		"http://adv.mall.example/upload/images/nvzhuang.jpg",
    		"http://adv.mall.example/upload/images/shiping.jpg"
    		};
    private String[] cateID ={"1085","1115","1060","1058","1505"};
	// 分类商品信息  single
    private JifuGoodsAdapter jifuGoodsAdapter;
	private GridView jifu_goods_gridview;
	private String sUrl = "";
	private String sSearch = "";
	/**
	 * These fields fill the goodsPage query string; nCurrentPage is not part of it.
	 */
	private int orderOrient = 1;
	private int orderType = 0;
	private int memberID = 0;
	private int nPageSize = 40;
	private int ntype = 2;
	private int nCurrentPage = 0;
	private int gcID = 0;
	private int baseid = 0;
	/**
	 * Selects how loadOperate merges a reply: 10110 and 10111 replace the grid contents, and 10112
	 * appends to them.
	 */
	private int nOperation = 10110;
	private List<GoodsEntity> glst = new ArrayList<GoodsEntity>();
	/**
	 * One request object serves every load; loadOperate reads the last response from it, and free
	 * is called on it after each reply.
	 */
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifu_home_layout);
		// 绑定事件
		home_search_edit = (EditText) findViewById(R.id.home_search_edit);
		gotocategory = (LinearLayout) findViewById(R.id.gotocategory);
		gotomerchant = (LinearLayout) findViewById(R.id.gotomerchant);
		gotomiaosha = (LinearLayout) findViewById(R.id.gotomiaosha);
		jifenth_layout = (LinearLayout) findViewById(R.id.jifenth_layout);
		home_b1 = (RelativeLayout) findViewById(R.id.home_b1);
		home_b2 = (ImageView) findViewById(R.id.home_b2);
		home_b3 = (ImageView) findViewById(R.id.home_b3);
		home_b4 = (ImageView) findViewById(R.id.home_b4);
		home_b5 = (ImageView) findViewById(R.id.home_b5);
		home_b7 = (ImageView) findViewById(R.id.home_b7);
		home_b9 = (ImageView) findViewById(R.id.home_b9);
		home_b10 = (ImageView) findViewById(R.id.home_b10);
		home_b11 = (ImageView) findViewById(R.id.home_b11);
		jifu_goods_gridview = (GridView) findViewById(R.id.jifu_maingoods_gridview);
		// gridClickListener and mAdCycleViewListener are field initializers, so they are already
		// set when onCreate runs even though they appear later in the class.
		jifu_goods_gridview.setOnItemClickListener(gridClickListener);
		home_search_edit.setOnClickListener(this);
		gotocategory.setOnClickListener(this);
		gotomiaosha.setOnClickListener(this);
		gotomerchant.setOnClickListener(this);
		jifenth_layout.setOnClickListener(this);
		home_b1.setOnClickListener(this);
		home_b2.setOnClickListener(this);
		home_b3.setOnClickListener(this);
		home_b4.setOnClickListener(this);
		home_b5.setOnClickListener(this);
		home_b7.setOnClickListener(this);
		home_b9.setOnClickListener(this);
		home_b10.setOnClickListener(this);
		home_b11.setOnClickListener(this);
		initialize();// 轮播
		initLoad();// 商品
	}

	/**
	 * Forces replace mode before sending. With the defaults the query ends in
	 * gcID=0&goodsName=&pageSize=40&orderOrient=1&orderType=0&baseid=0, and the reply comes back
	 * to mHandler tagged 10039.
	 */
	public void initLoad(){
		nOperation = 10110;
		sUrl = String.format("http://appdev.mall.example/MobileService.ashx?cmd=goodsPage&gcID=%d&goodsName=%s&pageSize=%d&orderOrient=%d&orderType=%d&baseid=%d",gcID,sSearch,nPageSize,orderOrient,orderType,baseid);
		httpRequestAsync.openGet(sUrl, 0, mHandler, 10039);
	}
	/**
	 * Same request as initLoad, but nOperation is left as it is, so the reply is merged in
	 * whatever mode was last set.
	 */
	public void refresh(){
		sUrl = String.format("http://appdev.mall.example/MobileService.ashx?cmd=goodsPage&gcID=%d&goodsName=%s&pageSize=%d&orderOrient=%d&orderType=%d&baseid=%d",gcID,sSearch,nPageSize,orderOrient,orderType,baseid);
		httpRequestAsync.openGet(sUrl, 0, mHandler, 10039);
	}
	/**
	 * A null response or an unparsable error block frees the request and returns, leaving the grid
	 * as it was. Errcode 1 means success; any other code shows its message.
	 */
	public void loadOperate(){
		String sResponse = httpRequestAsync.getResponseText();
		if(sResponse == null){
			httpRequestAsync.free();
			return;
		}
		ErrorEntity err = ErrCodeParse.parseError(sResponse);
		if(err == null){
			httpRequestAsync.free();
			return;
		}
		if(err.getErrcode() == 1){
			List<GoodsEntity> list = GoodsHelper.parseGoodsArray(sResponse);
			if(nOperation == 10110){
				if(list != null){
					// Empties the old list (which the old adapter still references) before glst is
					// pointed at the new list and a fresh adapter is attached.
					glst.clear();
					glst = list;
					jifuGoodsAdapter = new JifuGoodsAdapter(this,glst,2);
					jifu_goods_gridview.setAdapter(jifuGoodsAdapter);
				}
			}
			else if(nOperation == 10111){
				if(list != null){
					glst.clear();
					glst = list;
					jifuGoodsAdapter = new JifuGoodsAdapter(this,glst,2);
					jifu_goods_gridview.setAdapter(jifuGoodsAdapter);
				}
			}
			else if(nOperation == 10112){
				// Append mode adds to glst in place and notifies the existing adapter, so it
				// relies on an earlier replace load having created jifuGoodsAdapter.
				if(list != null){
					for(GoodsEntity ge : list){
						glst.add(ge);
					}
					jifuGoodsAdapter.notifyDataSetChanged();
				}
				else {
					// A null page in append mode is treated as no data, so the page counter steps
					// back to the last page that loaded.
					nCurrentPage--;
				}
			}
		}else {
			Toast.makeText(this, err.getErrmsg(), Toast.LENGTH_SHORT).show();
		}
		httpRequestAsync.free();
	}
	
    /**
     * Gets the CycleViewPager fragment declared in the layout, builds infos from the two arrays,
     * then builds the padded views list. For example, five URLs produce views [5,1,2,3,4,5,1] by
     * banner number.
     */
    private void initialize() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.jifu_home_fragment_cycle_viewpager_content);
        cycleViewPager = (CycleViewPager) fragment;
        for(int i = 0; i < imageUrls.length; i ++){	       
            PicEntity info = new PicEntity();
            info.setImgPath(imageUrls[i]);
            // Integer.parseInt throws NumberFormatException for any non-numeric entry in cateID.
            info.setCategoey(Integer.parseInt(cateID[i]));   
            infos.add(info);
        }
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getImgPath()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(this, infos.get(i).getImgPath()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(this, infos.get(0).getImgPath()));
        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);
        // setData receives the padded views together with the unpadded infos, which is why click
        // positions are offset by one against infos.
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        cycleViewPager.setWheel(true);
        cycleViewPager.setTime(2000);
        cycleViewPager.setIndicatorCenter();
           
        
    }
	@Override
	public void onClick(View v) {
		// Each case either opens an activity, switches JifuActivity to tab 2, shows a placeholder
		// dialog, or opens a category's goods list. Both home_b1 and home_b3 open category 1368.
		switch (v.getId()) {
		case R.id.home_search_edit:
			mIntent = new Intent(this,JifuSearchActivity.class);
			startActivity(mIntent);
			break;
		case R.id.gotocategory:
			JifuActivity.goToCurrentTab(2);
			break;
		case R.id.gotomerchant:
			mIntent = new Intent(this,MerchantActivity.class);
			startActivity(mIntent);
			break;
		case R.id.gotomiaosha:
			mIntent = new Intent(this,JifuGroupListActivity.class);
			startActivity(mIntent);
			break;
		case R.id.jifenth_layout:
			showDialog("功能即将开放，敬请期待!");
			break;
		case R.id.home_b1:
			toGoodsActivity("1368");
			break;
		case R.id.home_b2:
			toGoodsActivity("1058");
			break;
		case R.id.home_b11:
			toGoodsActivity("1116");
			break;
		case R.id.home_b3:
			toGoodsActivity("1368");
			break;
		case R.id.home_b4:
			toGoodsActivity("1247");
			break;
		case R.id.home_b5:
			toGoodsActivity("1286");
			break;
		case R.id.home_b7:
			toGoodsActivity("1501");
			break;
		case R.id.home_b9:
			toGoodsActivity("1497");
			break;
		case R.id.home_b10:
			toGoodsActivity("1088");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the goods list for one category, passing the id as the string extra "cid".
	 */
	private void toGoodsActivity(String cid) {
		Intent intent = new Intent(this,JifuGoodsActivity.class);
		Bundle bundle = new Bundle();  
		bundle.putString("cid", cid);
		intent.putExtras(bundle);  
		startActivity(intent);
	}
	
	/**
	 * 商品区点击事件
	 * **/
	private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			GoodsEntity goodsEntity = null;
			try {
				// If the position is outside glst (for example, after a reload replaced the list),
				// get throws and the click is ignored.
				goodsEntity = glst.get(arg2);
			} catch (Exception e) {
				return;
			}
			Intent detailIntent = new Intent(JifuHomeActivity.this,GoodsDetailActivity.class);
			Bundle myBundle = new Bundle();
			// The detail screen receives the goods id as the int extra "goodsid".
			myBundle.putInt("goodsid",goodsEntity.getGoods_id());
			detailIntent.putExtras(myBundle);
			startActivity(detailIntent);
		}		
	};
    /**
     * 轮播图事件
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(PicEntity info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
            	// position indexes the padded views, so position 1 maps to infos[0] and position 5
            	// maps to infos[4] (category 1505). The int category is turned back into the
            	// string form that toGoodsActivity expects.
            	toGoodsActivity(String.valueOf(infos.get(position - 1).getCategoey()));
            	return;
            }
        }
    };
	/**
	 * event handler
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a 1001 reply tagged with the 10039 request code reaches loadOperate; a 1003
			// reply shows a poor-connection toast, and every message then frees the request.
			if (msg.arg1 == 1001) {
				if (msg.what == 10039) {
					loadOperate();
				}
			} else if (msg.arg1 == 1003) {
				Toast.makeText(JifuHomeActivity.this, "网络连接不畅~", Toast.LENGTH_SHORT).show();
			}
			httpRequestAsync.free();
		}
	};
	/**
	 * Shows a notice with one confirm button, which only dismisses it.
	 */
	public void showDialog(final String msg){
		new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
		.setTitleText("操作提示!")	        
		.setContentText(msg)
		.setConfirmText("确认")
		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
			}
		})
		.show();
	}
}
