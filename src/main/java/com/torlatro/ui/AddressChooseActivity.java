/*
 * Lets the user pick an address one level at a time from the local area table. The first list
 * shows rows whose superior is "1". Tapping a row, or one of three path labels, sends its
 * AreaEntity tag to loadAreaView. That method records the name and code for the row's level (type
 * 1, 2 or 3), updates the labels and loads the rows under it. When nothing lies below, resultPage
 * returns the three codes and the joined text, then finishes.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatro.adapter.AreaAdapter;
import com.torlatro.entity.AreaEntity;
import com.torlatro.sqldataprovider.AreaDivideDB;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 地址选择地区。
 */
public class AddressChooseActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private Button my_set_addresschoose_btn;		 //地区选择返回按钮
	private TextView my_set_adresschoose_textview;	//地区选择显示文本内容，非省市按钮
	private TextView my_set_adresschoose_sheng,my_set_adresschoose_shi,my_set_adresschoose_qu;
	private ListView mListView;		//地区contentview。
	
	/**
	 * Replaced each time a level loads; the adapter is rebuilt around the new list.
	 */
	private List<AreaEntity> areaList=new ArrayList<AreaEntity>();
	private AreaAdapter areaAdapter;
	private AreaDivideDB areaDivideDB;
	
	/**
	 * Names and codes chosen at each level; a level not reached keeps "" and 0, and those are the
	 * values returned for it.
	 */
	private String sProvince="",sCity="",sArea="";
	private int nProvince=0,nCity=0,nArea=0;
	
	/**
	 * Passed to setResult, so the calling activity sees 121 as its result code.
	 */
	public final int RESULT_CODE = 121;	//区域选择的code。
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_set_addresschoose);
		
		initView();
		initEvent();
		// Hides the text and all three labels, then shows only the text; each label appears once
		// its level is chosen.
		resetAreaLayout();
		my_set_adresschoose_textview.setVisibility(View.VISIBLE);
		
		areaDivideDB=AreaDivideDB.getInstance(getBaseContext());
		List<AreaEntity> areaList=null;
		// The rows with superior "1" make up the first list.
		areaList=areaDivideDB.queryAddress("superior=?", new String[]{"1"});

		// With an empty table the list is left without an adapter, so nothing can be tapped.
		if(areaList!=null){	
			this.areaList=areaList;
			areaAdapter=new AreaAdapter(AddressChooseActivity.this, this.areaList);
			mListView.setAdapter(areaAdapter);
		}
	}
	
	public void initView(){
		mListView=(ListView)findViewById(R.id.my_set_addresschoose_listview); //查找view

		my_set_addresschoose_btn=(Button)findViewById(R.id.my_set_addresschoose_btn); 					//返回按钮。
		my_set_adresschoose_textview=(TextView)findViewById(R.id.my_set_adresschoose_textview);			//地区选择显示文本内容，非省市按钮
		my_set_adresschoose_sheng=(TextView)findViewById(R.id.my_set_adresschoose_sheng);
		my_set_adresschoose_shi=(TextView)findViewById(R.id.my_set_adresschoose_shi);
		my_set_adresschoose_qu=(TextView)findViewById(R.id.my_set_adresschoose_qu);
	}
	
	public void initEvent(){//事件绑定
		mListView.setOnItemClickListener(this);
		my_set_addresschoose_btn.setOnClickListener(this);
		my_set_adresschoose_sheng.setOnClickListener(this);
		my_set_adresschoose_shi.setOnClickListener(this);
		my_set_adresschoose_qu.setOnClickListener(this);
		
	}
	
	
	private void resetAreaLayout(){
		my_set_adresschoose_textview.setVisibility(View.GONE);
		my_set_adresschoose_sheng.setVisibility(View.GONE);
		my_set_adresschoose_shi.setVisibility(View.GONE);
		my_set_adresschoose_qu.setVisibility(View.GONE);
	}
	
	/**
	 * @describe 当省市按钮切换的时候需要加载的view
	 * @param v
	 */
	private void loadAreaView(View v){
		// A list row carries its AreaEntity on a child with this id. A path label has no such
		// child, so the search returns null and the label's own tag is used.
		View tagView=v.findViewById(R.id.my_set_adresschoose_textview);
		if(tagView==null){	//省市区按钮自身带有地区tag。
			tagView=v;
		}
		AreaEntity areaEntity=(AreaEntity) tagView.getTag();
		// The parsed value is not kept; this only throws when superior is not a number.
		Integer.parseInt(areaEntity.getSuperior());
		int type=areaEntity.getType();
		String code=String.valueOf(areaEntity.getCode());
		// Hides every label so that the switch below shows just the labels for the tapped level
		// and those above it.
		resetAreaLayout();
		
		List<AreaEntity> areaList=null;
		areaList=areaDivideDB.queryAddress("superior=?", new String[]{code});
		
		// Type 1 shows the province label, type 2 adds the city label and type 3 adds the district
		// label. Each stores the entity as that label's tag so a later click can reload it.
		switch(type){
		case 1:
			sProvince=areaEntity.getName();
			nProvince=areaEntity.getCode();
			my_set_adresschoose_sheng.setVisibility(View.VISIBLE);
			my_set_adresschoose_sheng.setText(sProvince);
			my_set_adresschoose_sheng.setTag(areaEntity);
			break;
		case 2:
			sCity=areaEntity.getName();
			nCity=areaEntity.getCode();
			my_set_adresschoose_sheng.setVisibility(View.VISIBLE);
			my_set_adresschoose_shi.setVisibility(View.VISIBLE);
			my_set_adresschoose_shi.setText(areaEntity.getName());
			my_set_adresschoose_shi.setTag(areaEntity);
			break;
		case 3:
			sArea=areaEntity.getName();
			nArea=areaEntity.getCode();
			my_set_adresschoose_sheng.setVisibility(View.VISIBLE);
			my_set_adresschoose_shi.setVisibility(View.VISIBLE);
			my_set_adresschoose_qu.setVisibility(View.VISIBLE);
			my_set_adresschoose_qu.setText(areaEntity.getName());
			my_set_adresschoose_qu.setTag(areaEntity);
			break;
		}
		
		// With province "A" and city "B" chosen and no district, this reads "A B ", with a
		// trailing space.
		my_set_adresschoose_textview.setText(sProvince+" "+sCity+" "+sArea);
		
		// Rows with no children end the choice, whether the query returns null or an empty list.
		if(areaList==null){
			resultPage();
		}else{
			if(areaList.size()>0){
				// The old list is emptied before the reference moves to the new one.
				this.areaList.clear();
				this.areaList=areaList;
				areaAdapter=new AreaAdapter(AddressChooseActivity.this, this.areaList);
				mListView.setAdapter(areaAdapter);
			}else{
				resultPage();
			}
		}


	}

	
	/**
	 * @describe 选择完成后返回到添加地址。
	 * 地址的code只是存SQL用的，而不是真正地址，还要返回一个地址字符串。
	 */
	private void resultPage(){
		// Returns the three codes and the displayed text, since the codes alone do not give the
		// readable address.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("provinceid", nProvince);
		bundle.putInt("cityid", nCity);
		bundle.putInt("areaid", nArea);
		bundle.putString("areainfo", my_set_adresschoose_textview.getText().toString());
		intent.putExtras(bundle);
		this.setResult(RESULT_CODE, intent);
		this.finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		
		loadAreaView(v);
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.my_set_addresschoose_btn:
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();
			break;
		case R.id.my_set_adresschoose_sheng:
			loadAreaView(v);
			break;
		case R.id.my_set_adresschoose_shi:
			loadAreaView(v);
			break;
		case R.id.my_set_adresschoose_qu:
			loadAreaView(v);
			break;
		}
		
	}
	
	
}
