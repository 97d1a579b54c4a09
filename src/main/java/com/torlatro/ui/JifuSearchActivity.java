/*
 * Runs the search entry screen. Past search terms are kept in SharedPreferences "history_strs"
 * under "history" as one comma-joined string. Pressing ENTER saves the typed term to that history
 * and then opens JifuGoodsActivity with the term as "searchData"; the search button opens it
 * without saving. Either way, this screen finishes itself after starting the goods list. When
 * opened with source 2, ENTER first finishes the goods screen held in JifuGoodsActivity.instance.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torlatro.adapter.HistoryAdapter;

public class JifuSearchActivity extends Activity implements View.OnKeyListener,View.OnClickListener{
	private EditText search_edit;
	private Button search_btn;
	private ImageButton search_cancel_btn;
	private Button clearhistory_btn;
	private ListView search_list;
	/**
	 * Comes from the "source" extra, is 0 when that extra is absent, and only the value 2 changes
	 * ENTER's behaviour.
	 */
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initView();
        initEvent();
        initLoad();
	}
	public void initView(){
		try {
			// getExtras returns null when the intent has no extras; the resulting
			// NullPointerException is caught and type falls back to 0.
			type = this.getIntent().getExtras().getInt("source");
		} catch (Exception e) {
			type = 0;
		}
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_btn = (Button) findViewById(R.id.search_btn);
		search_cancel_btn = (ImageButton) findViewById(R.id.search_cancel_btn);
		clearhistory_btn = (Button) findViewById(R.id.clearhistory_btn);
		search_list = (ListView)findViewById(R.id.search_list);
		
		
	}
	public void initEvent(){
		search_cancel_btn.setOnClickListener(this);
		clearhistory_btn.setOnClickListener(this);
		search_edit.setOnKeyListener(this);
		search_btn.setOnClickListener(this);
	}
	/**
	 * Builds a new adapter from the stored string on each call; clearing history calls it again to
	 * redraw the empty list.
	 */
	public void initLoad(){
		SharedPreferences prefs = getSharedPreferences("history_strs", MODE_PRIVATE);
		String history = prefs.getString("history", "");
		// History is one comma-joined string; an empty value is no entry at all (split would make
		// it one empty entry, a blank row).
		String[] hisArrays=history.length() == 0 ? new String[0] : history.split(","); 
		
		HistoryAdapter historyAdapter = new HistoryAdapter(this,hisArrays);
		search_list.setAdapter(historyAdapter);
	}
	
	 /**
	  * Returns without writing if the term equals an existing entry; otherwise it appends the term
	  * plus a trailing comma. For example, stored "shoes," plus "bag" gives "shoes,bag,", and
	  * split drops the trailing empty piece, so two entries remain.
	  */
	 public void saveHistory(){
		 String edit = search_edit.getText().toString();
	        SharedPreferences sp = getSharedPreferences("history_strs", MODE_PRIVATE);  
	        String save_Str = sp.getString("history", "");  
	        String[] hisArrays = save_Str.split(",");
	        for (int i = 0; i < hisArrays.length; i++) {  
	            if (hisArrays[i].equals(edit)) {  
	                return;  
	            }  
	        }         
	        StringBuilder sb = new StringBuilder(save_Str);  
	        sb.append(edit + ",");  
	        // commit writes synchronously, so the history is stored before this screen finishes.
	        sp.edit().putString("history", sb.toString()).commit();  	        
	    }
	@Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {      
        	 InputMethodManager manager = (InputMethodManager) getSystemService(
        			   Context.INPUT_METHOD_SERVICE);
        	manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        	saveHistory();
        	// With source 2, the earlier goods screen is closed before a new one is started with
        	// the new term.
        	if(type == 2){
        		JifuGoodsActivity.instance.finish();
        	}
        	goToGoodsActivity();
        }//if end
        // Returning false lets ENTER also reach the EditText. onKey fires for both key down and
        // key up; only the key down searches.
        return false;
    }
	private void goToGoodsActivity() {
		Intent intent = new Intent(JifuSearchActivity.this,JifuGoodsActivity.class);
		Bundle b = new Bundle();  
		b.putString("searchData", search_edit.getText().toString());  
		intent.putExtras(b);  
		startActivity(intent);
		// Finishing removes the search screen from the back stack, so Back from the goods list
		// does not return here.
		JifuSearchActivity.this.finish();		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// The button path skips saveHistory, so only ENTER adds to the history.
			goToGoodsActivity();
			break;
		case R.id.search_cancel_btn:
			this.finish();
			break;
		case R.id.clearhistory_btn:
			SharedPreferences sp = getSharedPreferences("history_strs", MODE_PRIVATE);  
	        // Stores an empty string, which initLoad's length check turns into an empty list
	        // rather than one blank row.
	        sp.edit().putString("history", "").commit();
	        initLoad();
			break;
		default:
			break;
		}
	}
}
