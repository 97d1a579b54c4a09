/*
 * Lets the user pick a sex and returns it to the caller with result code 122, which
 * RegisterStep2Activity checks for. The result carries a label under sexinfo and a number under
 * sex.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SexChooseActivity extends Activity implements View.OnClickListener {
    private Button my_set_sex_btn;
    private TextView my_set_sex_man;
    private TextView my_set_sex_woman;
    private TextView my_set_sex_nosex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_sex_layout);
        initView();
        initEvent();
    }

    public void initView() {
        my_set_sex_btn = (Button) findViewById(R.id.my_set_sex_btn);
        my_set_sex_man = (TextView) findViewById(R.id.my_set_sex_man);
        my_set_sex_woman = (TextView) findViewById(R.id.my_set_sex_woman);
        my_set_sex_nosex = (TextView) findViewById(R.id.my_set_sex_nosex);
    }

    public void initEvent() {
        my_set_sex_btn.setOnClickListener(this);
        my_set_sex_man.setOnClickListener(this);
        my_set_sex_woman.setOnClickListener(this);
        my_set_sex_nosex.setOnClickListener(this);
    }

    /**
     * Sends the choice back and closes; the result code is 122 whatever is chosen.
     */
    public void resultPage(int sex, String sSex) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("sexinfo", sSex);
        bundle.putInt("sex", sex);
        intent.putExtras(bundle);
        setResult(122, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Man maps to 1, woman to 2 and the private choice to -1. The back button finishes without
        // setResult, so the caller sees no 122 and keeps its previous value.
        switch (v.getId()) {
            case R.id.my_set_sex_btn:
                finish();
            break;
            case R.id.my_set_sex_man:
                resultPage(1, "男");
            break;
            case R.id.my_set_sex_woman:
                resultPage(2, "女");
            break;
            case R.id.my_set_sex_nosex:
                resultPage(-1, "隐私");
            break;

        }

    }
}
