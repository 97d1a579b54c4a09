/*
 * Collects a search term and opens TaobaoActivity with it in the "searchData" extra. The search
 * starts from either the search button or the Enter key. A back button closes the screen.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * 淘宝搜索
 */
public class TaobaoSearchActivity extends Activity implements View.OnClickListener,View.OnKeyListener{

    private Button search_index_taobao_btn;
    private ImageButton staobao_btn_back;
    EditText search_index_taobao_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_taobao_index_layout);
        search_index_taobao_edit = (EditText) findViewById(R.id.search_index_taobao_edit);
        search_index_taobao_edit.setOnKeyListener(this);
        staobao_btn_back = (ImageButton) findViewById(R.id.staobao_btn_back);
        search_index_taobao_btn = (Button) findViewById(R.id.search_index_taobao_btn);

        search_index_taobao_btn.setOnClickListener(this);
        staobao_btn_back.setOnClickListener(this);
    }

    /**
     * 启动搜索
     */
    private void goToTaobaoActivity(){
        // Empty text starts nothing. After starting, the field is cleared, so returning here shows
        // an empty box.
        if (!search_index_taobao_edit.getText().toString().equals("")) {
            Intent intent = new Intent(TaobaoSearchActivity.this, TaobaoActivity.class);
            Bundle b = new Bundle();
            b.putString("searchData", search_index_taobao_edit.getText().toString());
            intent.putExtras(b);
            startActivity(intent);
            search_index_taobao_edit.setText("");
        }
    }
    @Override
    public void onClick(View view) {
        int viwId = view.getId();
        switch (viwId){
            case R.id.staobao_btn_back:
                finish();
                break;
            case R.id.search_index_taobao_btn:
                goToTaobaoActivity();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // 回车键：收起键盘并启动搜索
        if ((keyCode == KeyEvent.KEYCODE_ENTER)) {

            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            goToTaobaoActivity();
        }
        // Returning false leaves the key event unconsumed, so the EditText still receives it.
        return false;
    }
}
