/*
 * Shows one product's detail screen. It reads a goods id from the launching intent, requests the
 * detail over HTTP, and fills the image pager, prices, freight, web view and the colour and size
 * pickers from the parsed reply. Replies arrive on mHandler, which tells the detail load and the
 * add-to-cart call apart by their tag and hands detail replies to loadOperate. The pickers record
 * the chosen strings, and setGoodsID turns them into a variant id when the user buys or adds to
 * the cart. Buying passes a built GoodsEntity to the order screen; adding to the cart sends a
 * second request.
 */
package com.torlatro.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.GoodsCommon;
import com.torlatro.entity.GoodsDtailEntity;
import com.torlatro.entity.GoodsEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.GoodsHelper;
import com.torlatro.view.ImageViewPager;
import com.torlatro.view.SingleSelectCheckBoxs;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every button it wires, and as the pager callback that keeps the
 * image counter in step with the shown page.
 */
public class GoodsDetailActivity extends FragmentActivity implements
        View.OnClickListener, ImageViewPager.OnSelectPageItem {

    /**
     * Holds the intent extras. Only its "goodsid" int is read, and a missing bundle closes the
     * activity in onCreate.
     */
    private Bundle bundle; // 传过来的商品参数
    private TextView goods_name, goods_old_price, goods_price, goods_detail_showImgCount,
            goods_buynow, goods_pension, goods_feight, goods_putcart, goods_choose_storage;
    private ImageButton togomycart_btn, goodsdetail_btn_back;
    /**
     * goodsID starts as the id from the intent. setGoodsID overwrites it with the chosen variant's
     * id, or with 0 when no variant matches.
     */
    private int goodsID, storeID;
    private WebView goods_body;
    private LinearLayout goods_colorlayout, goods_sizelayout, goods_choose_colorlayout,
            goods_choose_sizelayout;
    private ImageViewPager goodsImgViewpager;

    /**
     * This pattern rounds to two decimals and keeps a leading zero; it is applied to the order
     * total, e.g. 45.5 formats as "45.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00"); // 保留两位小数
    /**
     * The detail load and the add-to-cart call share one request object; the handler reads its
     * response text and frees it after each reply.
     */
    private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
    private SharedPreferences preferences;
    /**
     * Stays null until a detail reply with errcode 1 parses; the buy and cart paths return early
     * while it is null.
     */
    private GoodsDtailEntity gGoodsDetailEntity;
    private String sUrl;
    private EditText goods_choose_edit_account;
    private Button goods_choose_product_reduce, goods_choose_product_add;
    /**
     * Comma-split colour and size lists from the detail. An empty source string splits to a single
     * empty element, which is why every check looks at element 0.
     */
    private String[] aColor, aSize;// 颜色 ， 尺寸
    private AppContext appContext;
    private UserEntity userModel;
    private DialogUtil dialogUtil;
    private SingleSelectCheckBoxs sscb_color, sscb_size;
    /**
     * Picker data is keyed by position in the split list, e.g. "red,blue" gives {0:"red",
     * 1:"blue"}.
     */
    private Map<Integer, String> mColorData = new HashMap<Integer, String>();
    private Map<Integer, String> mSizeData = new HashMap<Integer, String>();
    /**
     * Holds the last picked size and colour text. An unpicked option is compared as an empty
     * string when the variant is resolved.
     */
    private String sCurrentSize = "";
    private String sCurrentColor = "";
    private GoodsChooseFragment righFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        // Without extras there is no goods id to load, so the screen closes before any layout is
        // set.
        if (bundle == null) {
            finish();
        } else {
            setContentView(R.layout.good_detail_layout);
            appContext = (AppContext) getApplication();
            // The order matters: views are found before listeners attach, initChildViews creates
            // dialogUtil before initChildEvent configures it, and initData sets goodsID before
            // initLoad puts it in the request.
            initView(); // 1
            initChildViews();// 2
            initData();// 3
            initEvent();// 4
            initChildEvent();// 5
            initLoad();// 6
        }
    }

    /* 初始化控件 */
    public void initView() {
        goodsdetail_btn_back = (ImageButton) findViewById(R.id.goodsdetail_btn_back);
        togomycart_btn = (ImageButton) findViewById(R.id.togomycart_btn);
        goods_name = (TextView) findViewById(R.id.goods_name);
        goods_detail_showImgCount = (TextView) findViewById(R.id.goods_detail_showImgCount);
        goods_price = (TextView) findViewById(R.id.goods_price);
        goods_old_price = (TextView) findViewById(R.id.goods_old_price);
        goods_pension = (TextView) findViewById(R.id.goods_pension);
        goods_feight = (TextView) findViewById(R.id.goods_feight);
        goods_body = (WebView) findViewById(R.id.goods_body);
        goods_colorlayout = (LinearLayout) findViewById(R.id.goods_colorlayout);
        goods_sizelayout = (LinearLayout) findViewById(R.id.goods_sizelayout);
        goodsImgViewpager = (ImageViewPager) findViewById(R.id.goodsImgViewpager);
    }

    /**
     * Finds the purchase panel's controls: the quantity box with its minus and plus buttons, the
     * buy and cart buttons, the stock label and the two single-select pickers.
     */
    private void initChildViews() {
        goods_choose_edit_account = (EditText) findViewById(R.id.goods_choose_edit_account);
        goods_choose_product_reduce = (Button) findViewById(R.id.goods_choose_product_reduce);
        goods_choose_product_add = (Button) findViewById(R.id.goods_choose_product_add);
        goods_buynow = (TextView) findViewById(R.id.goods_buynow);
        goods_putcart = (TextView) findViewById(R.id.goods_putcart);
        goods_choose_storage = (TextView) findViewById(R.id.goods_choose_storage);

        sscb_color = (SingleSelectCheckBoxs) findViewById(R.id.sscb_color);
        sscb_size = (SingleSelectCheckBoxs) findViewById(R.id.sscb_size);

        goods_choose_colorlayout = (LinearLayout) findViewById(R.id.goods_choose_colorlayout);
        goods_choose_sizelayout = (LinearLayout) findViewById(R.id.goods_choose_sizelayout);
        dialogUtil = new DialogUtil(this);
    }

    // 初始化数据
    public void initData() {
        // A missing key yields 0 from Bundle.getInt, and that 0 is then sent as the requested id.
        goodsID = bundle.getInt("goodsid");
    }

    /** 判断是否已经登录 */
    public Boolean checkUser() {
        // Also caches the current user in userModel, which the add-to-cart request reads for the
        // member id, so this must run before that request is built.
        userModel = appContext.getUserEntity();
        if (userModel == null) {
            return false;
        } else {
            return true;
        }
    }

    // 初始化事件
    public void initEvent() {
        goodsdetail_btn_back.setOnClickListener(this);
        togomycart_btn.setOnClickListener(this);
        // Lets the pager report page changes to onCurrentViewPagerItem.
        goodsImgViewpager.setOnSelectPageItem(this);
    }

    /* 初始化子空间事件 */
    public void initChildEvent() {
        // 设置Dialog 是否能被取消为true
        dialogUtil.setIsCancelable(true);
        // 设置点击Dialog外部任意区域关闭Dialog为true
        dialogUtil.setIsCanceledOnTouchOutside(true);
        // 减少数量
        goods_choose_product_reduce.setOnClickListener(this);
        // 增加数量
        goods_choose_product_add.setOnClickListener(this);
        // 立即购买
        goods_buynow.setOnClickListener(this);
        // 加入购物车
        goods_putcart.setOnClickListener(this);

        // These listeners only record the selected text; the variant is resolved later, on buy or
        // add-to-cart.
        sscb_color.setOnSelectListener(new OnColorClickEvent());
        sscb_size.setOnSelectListener(new OnSizeClickEvent());
    }

    public void initLoad() {
        // The request is tagged 10033, which mHandler compares with msg.what to route the reply to
        // loadOperate; the goods id is inserted with %d.
        sUrl = String
                .format("http://appdev.shop.example/MobileService.ashx?cmd=getGoodsDetailByGoodsID&goodsID=%d",
                        goodsID);
        httpRequestAsync.openGet(sUrl, 0, mHandler, 10033);
    }

    /**
     * 获取异步加载数据
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 of 1001 is the only case that reads the response; any other value is treated as
            // a network failure and shows a toast.
            switch (msg.arg1) {
                case 1001:
                    ErrorEntity err = ErrCodeParse.parseError(httpRequestAsync
                            .getResponseText());
                    // An unparseable reply ends handling quietly after the dialog is closed and
                    // the request freed.
                    if (err == null) {
                        dialogUtil.dismissDialog();
                        httpRequestAsync.free();
                        return;
                    } else {
                        // msg.what carries the tag given to openGet: 10040 is the add-to-cart
                        // reply, judged successful only on errcode 1, and 10033 is the detail
                        // load.
                        if (msg.what == 10040) {
                            if (err.getErrcode() == 1) {
                                Toast.makeText(GoodsDetailActivity.this, "商品已添加至购物车", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GoodsDetailActivity.this,
                                        "未能成功添加至购物车!", Toast.LENGTH_SHORT).show();
                            }
                        } else if (msg.what == 10033) {
                            loadOperate();
                        }
                    }
                    break;
                // 响应网络连接异常
                default:
                    Toast.makeText(GoodsDetailActivity.this, "网络连接不畅～",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            /* 销毁DIALOG */
            dialogUtil.dismissDialog();
            httpRequestAsync.free();
        }

        ;
    };

    /**
     * Picks a match mode from which option lists are non-empty and stores the found variant id in
     * goodsID. For example, colours "red,blue" with sizes "" give mode 2, so only the colour must
     * match; with neither list, mode 4 takes the first variant.
     */
    public void setGoodsID(String color,String size) {

        if (aColor != null && aColor.length > 0 && !aColor[0].equals("")
                && aSize != null && aSize.length > 0 && !aSize[0].equals("")) {
            goodsID = equalsColorSize(1,color,size);

        } else if (aColor != null && aColor.length > 0 && !aColor[0].equals("")) {
            goodsID = equalsColorSize(2,color,size);

        } else if (aSize != null && aSize.length > 0 && !aSize[0].equals("")) {
            goodsID = equalsColorSize(3,color,size);

        } else {
            goodsID = equalsColorSize(4,color,size);
        }
    }

    /**
     * Guards the quantity stepper. Type 1 (minus) refuses at 1 or below, type 2 (plus) refuses
     * once the count reaches the stock, and type 3 applies both, stopping at the first failure.
     * E.g. count 5 with stock 5 blocks plus, and count 1 blocks minus.
     */
    private Boolean valdtorEditor(int type, int editCount, int storege) {
        Boolean b = true;

        if (type == 1 || type == 3) {
            if (editCount <= 1) {
                b = false;
                Toast.makeText(this, "最少有一件商品!", Toast.LENGTH_SHORT).show();
                return b;
            }
        }

        if (type == 2 || type == 3) {
            if (editCount == storege || editCount > storege) {
                b = false;
                Toast.makeText(this, "已超出商品最大库存!", Toast.LENGTH_SHORT).show();
            }
        }

        return b;
    }

    /**
     * Scans the variants in list order and returns the goods id of the first match: type 1 needs
     * both colour and size, 2 only colour, 3 only size, and any other type takes the first item.
     * Returns 0 when nothing matches or the list is empty, which callers treat as no selection.
     */
    public int equalsColorSize(int type, String color, String size) {
        List<GoodsCommon> gclst = gGoodsDetailEntity.getGoodsitems();
        for (int i = 0; i < gclst.size(); i++) {
            GoodsCommon goodsCommEntity = gclst.get(i);

            if (type == 1) {
                if (goodsCommEntity.getColor().equals(color)
                        && goodsCommEntity.getSize().equals(size)) {
                    return goodsCommEntity.getGoods_id();
                }
            } else if (type == 2) {
                if (goodsCommEntity.getColor().equals(color)) {
                    return goodsCommEntity.getGoods_id();
                }
            } else if (type == 3) {
                if (goodsCommEntity.getSize().equals(size)) {
                    return goodsCommEntity.getGoods_id();
                }
            } else {
                return goodsCommEntity.getGoods_id();
            }

        }
        return 0;
    }

    /**
     * Fills the screen from the detail reply. A null or unparseable response only frees the
     * request; errcode 1 parses the detail, while any other code shows the server's errmsg.
     */
    public void loadOperate() {
        String sResponse = httpRequestAsync.getResponseText();
        if (sResponse == null) {
            httpRequestAsync.free();
            return;
        } else {
            ErrorEntity err = ErrCodeParse.parseError(sResponse);
            if (err == null) {
                httpRequestAsync.free();
                return;
            } else {
                if (err.getErrcode() == 1) {
                    GoodsDtailEntity goodsDetailEntity = GoodsHelper
                            .parseGoods(sResponse);

                    if (goodsDetailEntity != null) {
                        // 将商品详情保存到全局变量中
                        gGoodsDetailEntity = goodsDetailEntity;

                        aColor = goodsDetailEntity.getsColor().split(",");
                        aSize = goodsDetailEntity.getsSize().split(",");

                        // Without a gallery the main image becomes a one-element gallery, so the
                        // pager and the counter have an array to work with.
                        if (gGoodsDetailEntity.getImages() == null) {
                            String[] strs = new String[1];
                            strs[0] = gGoodsDetailEntity.getGoods_image();
                            gGoodsDetailEntity.setImages(strs);
                        }
                        goodsImgViewpager.setData(this,
                                gGoodsDetailEntity.getImages());
                        // The counter starts on the first page, e.g. "1/4" for four images; later
                        // pages update it through onCurrentViewPagerItem.
                        goods_detail_showImgCount.setText("1/"+
                                gGoodsDetailEntity.getImages().length);
                        goodsImgViewpager.loadcylcImg();

                        /** 默认取第一个商品规格 **/
                        GoodsCommon goodsCommonEntity = goodsDetailEntity.getGoodsitems().get(0);
                        // Shows the first variant's stock; onClick parses this label as the upper
                        // bound for the plus button.
                        goods_choose_storage.setText(String.valueOf(goodsCommonEntity.getGoods_storage()));

                        if (gGoodsDetailEntity != null) {
                            aColor = goodsDetailEntity.getsColor().split(",");
                            aSize = goodsDetailEntity.getsSize().split(",");
                            // Both picker rows are hidden first and shown only for a non-empty
                            // list, so a product without sizes shows no size row.
                            goods_choose_colorlayout.setVisibility(View.GONE);
                            goods_choose_sizelayout.setVisibility(View.GONE);
                            if (aColor != null && aColor.length > 0
                                    && !aColor[0].equals("")) {
                                goods_choose_colorlayout.setVisibility(View.VISIBLE);
                            }
                            if (aSize != null && aSize.length > 0
                                    && !aSize[0].equals("")) {
                                goods_choose_sizelayout.setVisibility(View.VISIBLE);
                            }

                            // The maps are filled in split order and handed to the pickers; a list
                            // split from an empty string yields one empty entry.
                            for (int i = 0; i < aColor.length; i++) {
                                mColorData.put(i, aColor[i]);
                            }

                            sscb_color.setData(mColorData);


                            for (int i = 0; i < aSize.length; i++) {
                                mSizeData.put(i, aSize[i]);
                            }

                            sscb_size.setData(mSizeData);
                        }

                        // The name and prices shown come from the first variant.
                        goods_name.setText(goodsCommonEntity.getGoods_name());
                        goods_price.setText(String.valueOf(goodsCommonEntity
                                .getGoods_price() + "元"));
                        goods_old_price.setText(goodsCommonEntity
                                .getGoods_marketprice() + "元");
                        // OR-ing the flag keeps the existing paint flags and adds a strike-through
                        // to the market price.
                        goods_old_price.setPaintFlags(goods_old_price.getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                        goods_pension.setText("获赠养老金"
                                + String.valueOf(goodsCommonEntity
                                .getOldAgePensionfrom() + "元"));

                        // Zero freight shows a free-shipping label; otherwise the amount is shown
                        // in yuan.
                        if (goodsDetailEntity.getGoods_freight() == 0) {
                            goods_feight.setText("商家包邮");
                        } else {
                            goods_feight.setText("运费："
                                    + String.valueOf(goodsDetailEntity
                                    .getGoods_freight() + "元"));
                        }

                        // Applies the same visibility rule as the picker rows, this time to the
                        // option rows on the main layout.
                        goods_sizelayout.setVisibility(View.GONE);
                        goods_colorlayout.setVisibility(View.GONE);
                        if (aColor != null && aColor.length > 0
                                && !aColor[0].equals("")) {
                            goods_colorlayout.setVisibility(View.VISIBLE);
                        }
                        if (aSize != null && aSize.length > 0
                                && !aSize[0].equals("")) {
                            goods_sizelayout.setVisibility(View.VISIBLE);
                        }
                        goods_body
                                .setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

                        // The body field goes to loadUrl, so the web view loads it as an address.
                        goods_body.loadUrl(goodsDetailEntity.getGoods_body());

                    }
                } else {
                    Toast.makeText(GoodsDetailActivity.this, err.getErrmsg(),
                            Toast.LENGTH_SHORT).show();
                }
                // Freed after both the success path and the error-code path.
                httpRequestAsync.free();
            }

        }
    }

    @Override
    public void onClick(View arg0) {

        // The quantity falls back to 0 when the box is empty or not a number, and the buy and cart
        // paths then reject it.
        int editCount;
        try {
            editCount = Integer.parseInt(goods_choose_edit_account.getText().toString());
        } catch (NumberFormatException e) {
            // 数量为空或非法时按 0 处理
            editCount = 0;
        }
        // Reads the stock from the label that loadOperate fills.
        int storege = Integer.parseInt(goods_choose_storage.getText().toString());

        switch (arg0.getId()) {
            case R.id.goodsdetail_btn_back:
                finish();
                break;
            case R.id.togomycart_btn:
                // Switches the tab host to the cart tab, then closes this screen so that tab
                // shows.
                JifuActivity.goToCurrentTab(3);
                finish();
                break;
            case R.id.goods_choose_product_reduce: {
                // Steps down only when the guard allows, so stepping never goes below 1.
                if (valdtorEditor(1, editCount, storege)) {
                    editCount--;
                    goods_choose_edit_account.setText(String.valueOf(editCount));
                }
            }
            break;
            case R.id.goods_choose_product_add: {
                // Steps up only while the count is below the shown stock.
                if (valdtorEditor(2, editCount, storege)) {
                    editCount++;
                    goods_choose_edit_account.setText(String.valueOf(editCount));
                }
            }
            break;
            case R.id.goods_buynow:
                // When no user is logged in, opens the login screen with request code 129 and
                // stops; the user must tap again after logging in.
                if (!checkUser()) {
                    Toast.makeText(this, "您还没有登录!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 129);
                    return;
                }

                // Nothing to buy until the detail has arrived.
                if (gGoodsDetailEntity == null) {
                    return;
                }
                // Resolves the picked colour and size to a variant id; 0 means no variant matched.
                setGoodsID(sCurrentColor,sCurrentSize);
                if (goodsID == 0) {
                    Toast.makeText(this, "请选择相应的颜色或尺码!", Toast.LENGTH_LONG).show();
                    return;
                }

                if (editCount <= 0) {
                    Toast.makeText(this, "请输入合法的数量!", Toast.LENGTH_LONG).show();
                    return;
                }

                GoodsEntity goods = new GoodsEntity();
                GoodsCommon goodsCommon = new GoodsCommon();
                // Looks up the chosen variant for its name and price; the id came from this same
                // list, so a match is found.
                for (int i = 0; i < gGoodsDetailEntity.getGoodsitems().size(); i++) {
                    if (gGoodsDetailEntity.getGoodsitems().get(i).getGoods_id() == goodsID) {
                        goodsCommon = gGoodsDetailEntity.getGoodsitems().get(i);
                        break;
                    }
                }
                // Store, freight and category come from the detail, while count, id, name and
                // price describe the chosen variant.
                goods.setStore_id(gGoodsDetailEntity.getStore_id());
                goods.setStore_name(gGoodsDetailEntity.getStore_name());
                goods.setGoods_freight(gGoodsDetailEntity.getGoods_freight());
                goods.setGc_id(gGoodsDetailEntity.getGc_id());

                goods.setGoods_count(editCount);
                goods.setGoods_id(goodsID);
                goods.setGoods_image(gGoodsDetailEntity.getGoods_image());
                goods.setGoods_name(goodsCommon.getGoods_name());
                goods.setGoods_price(goodsCommon.getGoods_price());

                // The total is price × count + freight, rounded through df. E.g. 12.5 × 3 + 8 =
                // 45.5, formatted as "45.50" and parsed back to 45.5.
                Intent intent1 = new Intent(this, OrderSubmitActivity.class);
                // A new local Bundle shadows the field holding the intent extras; only the order
                // screen receives it.
                Bundle bundle = new Bundle();
                // 订单来自商品购买
                bundle.putInt("orderSource", 0);
                // 订单总价
                bundle.putDouble(
                        "orderAmount",
                        Double.parseDouble(df.format(goodsCommon
                                .getGoods_price()
                                * editCount
                                + gGoodsDetailEntity.getGoods_freight())));
                bundle.putDouble("freight",
                        gGoodsDetailEntity.getGoods_freight());

                // 订单中的商品信息
                bundle.putString("cartIDList", "");

                // The GoodsEntity travels as a Serializable extra; cartIDList is empty because the
                // order comes from a single product, not cart rows.
                bundle.putSerializable("goods", goods);
                intent1.putExtras(bundle);
                startActivity(intent1);

                break;
            case R.id.goods_putcart:

                if (!checkUser()) {
                    Toast.makeText(this, "您还没有登录!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 129);
                    return;
                }

                if (gGoodsDetailEntity == null) {
                    return;
                }
                // Same variant resolution as the buy path.
                setGoodsID(sCurrentColor, sCurrentSize);
                if (goodsID == 0) {
                    Toast.makeText(this, "请选择相应的颜色或尺码!", Toast.LENGTH_LONG).show();
                    return;
                }

                if (editCount <= 0) {
                    Toast.makeText(this, "请输入合法的数量!", Toast.LENGTH_LONG).show();
                    return;
                }

                // The member id comes from userModel, set by checkUser above; the request is
                // tagged 10040 so the handler reports the cart result.
                sUrl = String
                        .format("http://appdev.shop.example/MobileService.ashx?cmd=addShopCart&memberID=%s&goodsID=%s&storeID=%s&goodsNum=%s",
                                userModel.getMember_id(), goodsID,
                                gGoodsDetailEntity.getStore_id(), editCount);

                httpRequestAsync.openGet(sUrl, 0, mHandler, 10040);

                // The loading dialog stays open until mHandler dismisses it when the reply or a
                // failure arrives.
                dialogUtil.createLoadingDialog();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCurrentViewPagerItem(int currtentItem) {
        // Pager positions start at 0, so the third image of five reads "3/5".
        goods_detail_showImgCount.setText((currtentItem + 1)+"/"+gGoodsDetailEntity.getImages().length);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 129 refreshes the cached user through checkUser.
        switch (resultCode) {
            case 129:
                checkUser();
                break;
        }
    }

    private class OnColorClickEvent implements SingleSelectCheckBoxs.OnSelectListener {
        @Override
        public void onSelect(int position, String result) {
            // Only the text is kept and the position is ignored; equalsColorSize compares this
            // text with each variant's colour.
            sCurrentColor = result;
        }
    }

    /* 尺码点击事件 */
    private class OnSizeClickEvent implements SingleSelectCheckBoxs.OnSelectListener {
        @Override
        public void onSelect(int position, String result) {
            // Stores the size text that equalsColorSize compares with each variant's size.
            sCurrentSize = result;
        }
    }

}
