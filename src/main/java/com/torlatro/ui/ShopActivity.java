/*
 * Shows the shop station layout with a single back button that closes the screen; no other view is
 * wired up.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class ShopActivity extends Activity implements View.OnClickListener {
    private ImageButton shop_btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopstation_layout);
        shop_btn_back = (ImageButton) findViewById(R.id.shop_btn_back);
        shop_btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_btn_back:
                finish();
            break;
        }

    }
}
