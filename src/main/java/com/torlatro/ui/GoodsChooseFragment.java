/*
 * Fragment for choosing a product's options. When its view is created it inflates the goods-choose
 * layout and keeps the arguments bundle. onActivityCreated only calls the superclass, so no
 * widgets are looked up and no data is loaded at that step.
 */
package com.torlatro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.GoodsDtailEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.view.BaseFragment;
import com.torlatro.view.SingleSelectCheckBoxs;

import java.util.HashMap;
import java.util.Map;

public class GoodsChooseFragment extends BaseFragment{

	private Bundle bundle;
	
	private TextView goods_choose_name;				 //商品名称。
	private TextView goods_choose_storage;		 //商品库存。
	private TextView goods_choose_putcart;			//商品加入购物车。
	private TextView goods_choose_buynow;			//立即购买。
	private ImageView goods_choose_img;				//商品展示图片。
	private Button goods_choose_product_add;		//商品购买数量加。
	private EditText goods_choose_edit_account;		    //商品购买数量。
	private Button goods_choose_product_reduce;			//商品购买数量减。
	private LinearLayout goods_choose_colorlayout;	//商品颜色。
	private LinearLayout goods_choose_sizelayout;	//商品尺码。
	
	private int goodsID,memberID,storeID; 	//商品ID、会员ID和店铺ID。
	
	private GoodsDtailEntity goodsDetailEntity;
	
	private DialogUtil dialogUtil;
	private String[] aColor,aSize;
	private View view;
	private Map<Integer, String> mColorData=new HashMap<Integer, String>();
	private SingleSelectCheckBoxs sscb_color;
	
	private Map<Integer, String> mSizeData=new HashMap<Integer, String>();
	private SingleSelectCheckBoxs sscb_size;
	
	private String sUrl="";
	private HttpRequestAsync httpRequestAsync=new HttpRequestAsync();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout's own root layout_ attributes are not applied against the
		// container.
		view=inflater.inflate(R.layout.jifu_goods_choose_layout, null);
		// getArguments gives null when the fragment was added without arguments, so bundle may be
		// null.
		bundle=this.getArguments();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Adds nothing after the superclass call; no widget lookups or requests start here.
		super.onActivityCreated(savedInstanceState);
		
	}

}
