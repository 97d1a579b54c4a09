/*
 * Shows two order lists in one container and switches between them by hiding and showing
 * fragments. The starting tab comes from the "currentTable" intent extra. Each tab is created on
 * its first selection and added under a tag, and later selections only show it again. Clicking a
 * tab clears both underline views and then selects that tab. The order button closes the screen.
 */
package com.torlatro.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torlatro.common.HttpRequestAsync;

import org.json.JSONObject;

public class LianmengOrderActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * These stay null until a fragment is added or found again by tag, and setSelect uses that
     * null to choose between adding and showing.
     */
    private Fragment mTab1Fragment, mTab2Fragment;
    private Button lianmeng_order_btn;
    private LinearLayout lianmeng_shop_layout, lianmeng_taobao_layout;
    private View lianmeng_shop_line, lianmeng_taobao_line;
    private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
    private Bundle bundler;
    /**
     * Tab index: 0 is the first tab and 1 the second. Any other value makes setSelect commit a
     * transaction that only hides fragments.
     */
    private int currentTable = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lianmeng_layout);
        bundler = this.getIntent().getExtras();
        if (bundler != null) {
            // Bundle.getInt returns 0 when the key is absent, so the first tab is the default.
            currentTable = bundler.getInt("currentTable");
        }
        initView();
        initEvent();
        // After a recreation the fragment manager has put the tabs' fragments back already.
        mTab1Fragment = getSupportFragmentManager().findFragmentByTag("shop");
        mTab2Fragment = getSupportFragmentManager().findFragmentByTag("taobao");
        // This has to run after the tag lookups, so that recovered fragments are shown or hidden
        // instead of having a second copy added into the same container.
        setSelect(currentTable);
    }

    public void initView() {
        lianmeng_order_btn = (Button) this.findViewById(R.id.lianmeng_order_btn);
        lianmeng_shop_layout = (LinearLayout) this.findViewById(R.id.lianmeng_shop_layout);
        lianmeng_taobao_layout = (LinearLayout) this.findViewById(R.id.lianmeng_taobao_layout);
        lianmeng_shop_line = this.findViewById(R.id.lianmeng_shop_line);
        lianmeng_taobao_line = this.findViewById(R.id.lianmeng_taobao_line);
    }

    public void initEvent() {
        lianmeng_order_btn.setOnClickListener(this);
        lianmeng_shop_layout.setOnClickListener(this);
        lianmeng_taobao_layout.setOnClickListener(this);
    }

    /**
     * Hiding and showing happen in one transaction, so only the chosen fragment is visible once it
     * commits. For example, with the first tab shown, a first setSelect(1) hides that fragment and
     * adds a new second one tagged "taobao". Only the chosen underline is set visible here, and
     * clearing the other is left to resetLines.
     */
    public void setSelect(int i) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);
        switch (i) {
            case 0:
                if (mTab1Fragment == null) {
                    mTab1Fragment = new LianmengOrderShopFragment();
                    // The tag is what onCreate looks up to recover this fragment after the
                    // activity is recreated.
                    transaction.add(R.id.lianmeng_fragment, mTab1Fragment, "shop");
                } else {
                    transaction.show(mTab1Fragment);
                }
                lianmeng_shop_line.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (mTab2Fragment == null) {
                    mTab2Fragment = new LianmengOrderTabaoFragment();
                    transaction.add(R.id.lianmeng_fragment, mTab2Fragment, "taobao");
                } else {
                    transaction.show(mTab2Fragment);
                }
                lianmeng_taobao_line.setVisibility(View.VISIBLE);
                break;
        }
        // commit only schedules the transaction, and the fragment manager carries it out on the
        // main thread afterwards.
        transaction.commit();
    }

    private void resetLines() {
        lianmeng_taobao_line.setVisibility(View.GONE);
        lianmeng_shop_line.setVisibility(View.GONE);
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (mTab1Fragment != null) {
            transaction.hide(mTab1Fragment);
        }
        if (mTab2Fragment != null) {
            transaction.hide(mTab2Fragment);
        }
    }

    public Boolean parseJsonResult(String sResponse) {
        Boolean b = false;
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            int errCode = jsonObject.getInt("errcode");
            if (errCode != 0) {
                b = false;
            } else {
                b = true;
            }
        } catch (Exception e) {

        }
        return b;
    }

    @Override
    public void onClick(View v) {
        // Both tab clicks call resetLines before setSelect, because setSelect turns on one
        // underline but never turns the other off.
        switch (v.getId()) {
            case R.id.lianmeng_order_btn:
                finish();
                break;

            case R.id.lianmeng_shop_layout:
                resetLines();
                setSelect(0);
                break;

            case R.id.lianmeng_taobao_layout:
                resetLines();
                setSelect(1);
                break;

            default:
                break;
        }
    }
}
