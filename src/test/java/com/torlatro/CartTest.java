/*
 * Drives the cart flow through real activities under Robolectric against the stub server. Goods
 * detail adds a chosen variant to the cart, the cart tab ticks rows and recomputes totals,
 * settling opens order submit, and submitting starts the pay screen. Each test resets the stub's
 * tables and the cart's static list, logs in through Host, and then asserts on both sides: what
 * the screen shows (toasts, texts, started intents) and what the stub's tables now hold. Server
 * answers arrive asynchronously, so most checks poll with Host.waitFor rather than reading at
 * once.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatro.global.AppContext;
import com.torlatro.host.Host;
import com.torlatro.stubs.CartEndpoints;
import com.torlatro.stubs.StubData;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.GoodsDetailActivity;
import com.torlatro.ui.JifuBuyCartActivity;
import com.torlatro.ui.LoginActivity;
import com.torlatro.ui.OrderSubmitActivity;
import com.torlatro.ui.PayActivity;
import com.torlatro.ui.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart: add to cart, the cart tab, order submit and pay, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Runs before every test. reset brings back the seeded tables that earlier tests changed. clst
     * is a static list on the cart activity and outlives each test, so it is emptied here as well.
     */
    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
        JifuBuyCartActivity.clst.clear();
    }

    /**
     * The first tap comes while logged out, so the test expects the login toast and a started
     * LoginActivity. After logging in, black plus L selects variant 124 and a count of 2 is typed
     * in. The stub's cart row for goods 124 must then hold goods_num 2.
     */
    @Test
    public void addToCartAsksForLogInThenPutsTheChosenVariantIn() throws Exception {
        GoodsDetailActivity detail = detail(101);
        detail.findViewById(R.id.goods_putcart).performClick();
        assertEquals("您还没有登录!", ShadowToast.getTextOfLatestToast());
        started(detail, LoginActivity.class);

        // The same detail activity is used after logging in, so the second tap runs with the
        // member logged in.
        Host.logIn("13800000001");
        find(detail.findViewById(R.id.sscb_color), "黑色").performClick();
        find(detail.findViewById(R.id.sscb_size), "L").performClick();
        ((EditText) detail.findViewById(R.id.goods_choose_edit_account)).setText("2");
        detail.findViewById(R.id.goods_putcart).performClick();
        // The add goes to the server asynchronously, so the success toast is polled for rather
        // than read at once.
        assertTrue(Host.waitFor(() -> "商品已添加至购物车".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(2, cartRow(124).getInt("goods_num"));
    }

    /**
     * Totals follow the ticks. One jerky row gives 85.80 for 1 item. Ticking the clothing store
     * adds its row, for 254.80 and 2 items. Check-all adds the apples' 59.90, for 314.70 and 3
     * items.
     */
    @Test
    public void cartTotalsFollowTheTicksAndDeleteRemovesTheTicked() throws Exception {
        JifuBuyCartActivity loggedOut = Robolectric.buildActivity(JifuBuyCartActivity.class).setup().get();
        loggedOut.findViewById(R.id.login_forcart).performClick();
        started(loggedOut, LoginActivity.class);

        Host.logIn("13800000001");
        JifuBuyCartActivity cart = openCart();
        ListView stores = (ListView) cart.findViewById(R.id.cart_listview);
        click(stores, "手撕牛肉干 200g", R.id.cart_goods_check);
        assertTotals(cart, "合计85.80元", "共1件");
        click(stores, "潮流服饰城", R.id.cart_store_check);
        assertTotals(cart, "合计254.80元", "共2件");
        cart.findViewById(R.id.cart_checkall).performClick();
        assertTotals(cart, "合计314.70元", "共3件");

        // Tapping check-all a second time clears every tick, so only the apple row is ticked when
        // delete is pressed.
        cart.findViewById(R.id.cart_checkall).performClick();
        click(stores, "新疆阿克苏苹果 5kg", R.id.cart_goods_check);
        assertTotals(cart, "合计59.90元", "共1件");
        assertTrue(cart.findViewById(R.id.cart_deletebtn).isEnabled());
        // The adapter shown before the delete is kept, so the wait can tell the reloaded list
        // apart from the old one.
        Object shown = stores.getAdapter();
        // Delete opens a SweetAlert dialog, and confirm() presses its confirm button.
        cart.findViewById(R.id.cart_deletebtn).performClick();
        confirm();
        // The count is taken over store rows. The fruit store still holds the jerky after the
        // apples go, so 2 rows remain.
        assertTrue(Host.waitFor(() -> stores.getAdapter() != shown && stores.getAdapter().getCount() == 2, 10000));
        assertNull(data().find("carts", "cart_id", 3));
        assertFalse(rowsText(stores).contains("新疆阿克苏苹果 5kg"));
    }

    /**
     * Ticks everything, then sends the activity through a full pause, stop, restart and resume
     * cycle. When the list reloads on return, nothing may be ticked. Submit must then refuse with
     * the choose-at-least-one toast and start no screen.
     */
    @Test
    public void aCartLeftAndOpenedAgainHasNothingTickedToSettle() throws Exception {
        Host.logIn("13800000001");
        ActivityController<JifuBuyCartActivity> controller = Robolectric.buildActivity(JifuBuyCartActivity.class).setup();
        JifuBuyCartActivity cart = controller.get();
        ListView stores = loaded(cart, R.id.cart_listview, 2);
        cart.findViewById(R.id.cart_checkall).performClick();
        assertTotals(cart, "合计314.70元", "共3件");
        Object shown = stores.getAdapter();
        // This is the lifecycle a user causes by leaving the cart and coming back to it.
        controller.pause().stop().restart().start().resume();
        assertTrue(Host.waitFor(() -> stores.getAdapter() != shown, 10000));
        assertFalse(((CheckBox) cart.findViewById(R.id.cart_checkall)).isChecked());
        cart.findViewById(R.id.cart_submitbtn).performClick();
        assertEquals("请选择至少一件商品!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    /**
     * Settling the fruit store starts OrderSubmitActivity. The member is logged out before that
     * screen is built, so its submit asks for login through a result request. After logging in
     * again, the test hands back a result by hand, and the screen must then load the address and
     * the settled goods.
     */
    @Test
    public void submitAsksALoggedOutUserToLogInThenLoadsTheOrder() throws Exception {
        Host.logIn("13800000001");
        JifuBuyCartActivity cart = openCart();
        click((ListView) cart.findViewById(R.id.cart_listview), "鲜果园食品专营店", R.id.cart_store_check);
        cart.findViewById(R.id.cart_submitbtn).performClick();
        Intent open = started(cart, OrderSubmitActivity.class);
        ((AppContext) RuntimeEnvironment.getApplication()).doLoginOut();
        OrderSubmitActivity submit = Robolectric.buildActivity(OrderSubmitActivity.class, open).setup().get();
        submit.findViewById(R.id.order_submitbtn).performClick();
        assertEquals("您还没有登录!", ShadowToast.getTextOfLatestToast());
        IntentForResult login = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Host.logIn("13800000001");
        // Robolectric does not route results between activities, so the answer from the login
        // screen is delivered directly to the caller.
        shadowOf(submit).receiveResult(login.intent, 127, null);
        assertTrue(Host.waitFor(() -> "张三".equals(text(submit, R.id.address_name)), 10000));
        assertTrue(listText(submit).contains("手撕牛肉干 200g"));
    }

    /**
     * Settles the fruit store, changes the address and the invoice through their chooser screens,
     * and submits. The pay intent, the stored order, the payment, the stock and the cart must all
     * agree with the settled goods.
     */
    @Test
    public void settleShowsTheTickedGoodsTakesTheChosenAddressAndInvoiceAndSubmits() throws Exception {
        Host.logIn("13800000001");
        OrderSubmitActivity submit = settleStore2();
        assertTrue(Host.waitFor(() -> "张三".equals(text(submit, R.id.address_name)) && "普通发票/个人".equals(text(submit, R.id.myinvoicedesc)), 10000));
        // 145.7 is the fruit store's two rows as the cart totals them: 85.80 for the jerky plus
        // 59.90 for the apples.
        assertEquals("合计(含运费)：145.7元", text(submit, R.id.order_total_price));
        String shown = listText(submit);
        // The clothing store's dress must be missing, because only the fruit store was ticked.
        assertTrue(shown, shown.contains("鲜果园食品专营店") && shown.contains("手撕牛肉干 200g") && shown.contains("x2")
                && shown.contains("新疆阿克苏苹果 5kg") && !shown.contains("女士雪纺连衣裙"));

        submit.findViewById(R.id.orderUserInfo).performClick();
        // Picking row 1 in each chooser gives address 2 and invoice 2 in the stored order below.
        choose(submit, R.id.my_set_address_listview, 1);
        assertEquals("张小三", text(submit, R.id.address_name));
        submit.findViewById(R.id.layout_btn_invoice).performClick();
        choose(submit, R.id.my_invoice_listview, 1);
        assertEquals("普通发票/某某科技有限公司", text(submit, R.id.myinvoicedesc));
        // Ticks the invoice box. Because an invoice is chosen, the order must record its id.
        submit.findViewById(R.id.invoice_check).performClick();
        submit.findViewById(R.id.order_submitbtn).performClick();

        Intent pay = waitForStart(submit, PayActivity.class);
        assertEquals("145.7", pay.getStringExtra("price"));
        String paySn = pay.getStringExtra("paySn");
        JSONObject order = data().find("orders", "pay_sn", paySn);
        assertEquals(2, order.getInt("address_id"));
        assertEquals(2, order.getInt("invoice_id"));
        assertEquals(145.7, data().find("payments", "paySn", paySn).getDouble("amount"), 0.001);
        // Goods 110 was settled with a count of 2, and the stored stock must read 498 afterwards.
        assertEquals(498, data().find("goods", "goods_id", 110).getInt("goods_storage"));
        // The two settled rows leave the member's cart. Only row 104 from the unticked clothing
        // store stays.
        assertEquals(1, data().findAll("carts", "member_id", "1").size());
        assertNotNull(cartRow(104));
    }

    /**
     * Three refusals in turn. First, with no address, a toast asks for one. Next, a ticked invoice
     * box with no invoice gets its own toast. Last, goods short of stock are named in a toast.
     * After all three, no pay screen has started, no order was written, no stock changed and the
     * cart still has all 3 rows.
     */
    @Test
    public void submitRefusesNoAddressATickedBoxWithoutInvoiceAndGoodsShortOfStock() throws Exception {
        Host.logIn("13800000001");
        // The address record is kept so it can be put back later, after the screen has already
        // loaded with none.
        JSONObject address = data().find("addresses", "address_id", 1);
        data().table("addresses").removeIf(a -> a.optInt("member_id") == 1);
        data().table("invoices").removeIf(i -> i.optInt("member_id") == 1);
        int orders = data().table("orders").size();
        OrderSubmitActivity submit = settleStore2();
        assertTrue(Host.waitFor(() -> submit.findViewById(R.id.address_empty).getVisibility() == View.VISIBLE
                && "还没有发票，点击添加或选择发票!".equals(text(submit, R.id.myinvoicedesc)), 10000));
        submit.findViewById(R.id.order_submitbtn).performClick();
        assertEquals("需要收货地址噢,没有就快去添加一个吧!", ShadowToast.getTextOfLatestToast());

        // Puts the address back into the stub before the add-address chooser opens, so the
        // chooser's list has a row to pick.
        data().table("addresses").add(address);
        submit.findViewById(R.id.ordersubmit_addaddress_button).performClick();
        choose(submit, R.id.my_set_address_listview, 0);
        assertEquals(View.VISIBLE, submit.findViewById(R.id.address_havedata).getVisibility());
        assertEquals(View.GONE, submit.findViewById(R.id.address_empty).getVisibility());
        // Ticks the invoice box while the member has no invoice, which the next submit must
        // refuse.
        submit.findViewById(R.id.invoice_check).performClick();
        submit.findViewById(R.id.order_submitbtn).performClick();
        assertEquals("还没有添加发票信息哦,没有就快去添加一个吧!", ShadowToast.getTextOfLatestToast());

        // The second tap unticks the box, so the invoice rule no longer blocks the submit.
        submit.findViewById(R.id.invoice_check).performClick();
        // The settled jerky has a count of 2, so a stock of 1 falls short.
        data().find("goods", "goods_id", 110).put("goods_storage", 1);
        submit.findViewById(R.id.order_submitbtn).performClick();
        assertTrue(Host.waitFor(() -> "库存不足手撕牛肉干 200g".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(submit).getNextStartedActivity());
        assertEquals(orders, data().table("orders").size());
        // Goods 115 keeps its stock of 150, because the refused order changed no goods.
        assertEquals(150, data().find("goods", "goods_id", 115).getInt("goods_storage"));
        assertEquals(3, data().findAll("carts", "member_id", "1").size());
    }

    /**
     * Buy now goes straight from the detail screen to order submit, skipping the cart. The order
     * uses the count shown on the detail screen, and the cart is left alone.
     */
    @Test
    public void buyNowOrdersTheShownGoodsAndLeavesTheCart() throws Exception {
        Host.logIn("13800000001");
        GoodsDetailActivity detail = detail(103);
        // One tap on add raises the count from its starting 1 to 2.
        detail.findViewById(R.id.goods_choose_product_add).performClick();
        detail.findViewById(R.id.goods_buynow).performClick();

        OrderSubmitActivity submit = Robolectric.buildActivity(OrderSubmitActivity.class, started(detail, OrderSubmitActivity.class)).setup().get();
        assertTrue(Host.waitFor(() -> "张三".equals(text(submit, R.id.address_name)), 10000));
        // The total includes freight. The stored order below splits it out as order_amount 288.0
        // with shipping_fee 10.0 inside.
        assertEquals("合计(含运费)：288.0元", text(submit, R.id.order_total_price));
        assertTrue(listText(submit).contains("男士修身牛仔裤"));
        submit.findViewById(R.id.order_submitbtn).performClick();

        JSONObject order = data().find("orders", "pay_sn", waitForStart(submit, PayActivity.class).getStringExtra("paySn"));
        assertEquals(288.0, order.getDouble("order_amount"), 0.001);
        assertEquals(10.0, order.getDouble("shipping_fee"), 0.001);
        assertEquals(58, data().find("goods", "goods_id", 103).getInt("goods_storage"));
        assertEquals(3, data().findAll("carts", "member_id", "1").size());
    }

    /**
     * A pay number counts as unpaid until the stub's billing marks it paid. Before markPaid,
     * paying shows the unpaid message and order 1 stays in state 10. After markPaid, a new pay
     * screen shows the pay number and order 2 is in state 20. A group pay number, opened with
     * sourcetype 1, gets the same unpaid answer.
     */
    @Test
    public void payingIsUnpaidUntilTheBillingSideHasTheMoney() throws Exception {
        Host.logIn("13800000001");
        String paySn = "800000000000000005";
        Intent open = new Intent().putExtra("paySn", paySn).putExtra("price", "454.9").putExtra("sourcetype", 0);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, open).setup().get();
        // The price extra "454.9" is shown with two decimals and a currency sign.
        assertEquals("￥454.90", text(pay, R.id.pay_price));
        assertPayShows(pay, "未支付");
        assertEquals(10, data().find("orders", "order_id", 1).getInt("order_state"));

        CartEndpoints.markPaid(paySn);
        // Built as a new activity from the same intent, so it reads the paid state afresh.
        PayActivity again = Robolectric.buildActivity(PayActivity.class, open).setup().get();
        again.findViewById(R.id.wxpay_btn).performClick();
        // The pay-number view exists only once the result screen is shown, so the wait tests for
        // its presence.
        assertTrue(Host.waitFor(() -> again.findViewById(R.id.pay_paySn) != null, 10000));
        assertEquals(paySn, text(again, R.id.pay_paySn));
        assertEquals(20, data().find("orders", "order_id", 2).getInt("order_state"));

        // A group buy's pay number, as groupOrder records it, is billed the same way.
        data().table("payments").add(new JSONObject().put("paySn", "G1").put("member_id", "1")
                .put("amount", 20.0).put("source", "group").put("paid", false));
        Intent group = new Intent().putExtra("paySn", "G1").putExtra("price", "20").putExtra("sourcetype", 1);
        assertPayShows(Robolectric.buildActivity(PayActivity.class, group).setup().get(), "未支付");
    }

    /** Pays and waits for the failure screen's message. */
    static void assertPayShows(PayActivity pay, String message) throws Exception {
        // The null check is needed because pay_info exists only after the payment answer has
        // arrived and been shown.
        pay.findViewById(R.id.alipay).performClick();
        assertTrue(Host.waitFor(() -> pay.findViewById(R.id.pay_info) != null && message.equals(text(pay, R.id.pay_info)), 10000));
    }

    static StubData data() {
        // A shorthand for the stub's shared, mutable tables.
        return StubServer.data();
    }

    /** The list of the screen once it holds rows rows. */
    static ListView loaded(Activity a, int listId, int rows) throws Exception {
        ListView list = (ListView) a.findViewById(listId);
        // getChildCount must also be above 0, because an adapter can be set before the ListView
        // has laid out any rows, and later helpers read its child views.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() > 0, 10000));
        return list;
    }

    /** The row at position, scrolled into view. */
    static View row(ListView list, int position) throws Exception {
        // ListView reuses a few child views, so the position is scrolled into view and allowed to
        // settle first. Its child index is then the position minus the first visible position;
        // position 5 with first visible 3 is child 2.
        list.setSelection(position);
        Host.settle(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String rowsText(ListView list) throws Exception {
        StringBuilder out = new StringBuilder();
        // Scrolls to every adapter position in turn, so rows off the screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(Host.screenText(row(list, i)));
        }
        return out.toString();
    }

    /** Confirms the SweetAlert dialog showing. */
    static void confirm() throws Exception {
        // The confirm button's id comes from the SweetAlert library's own R class, not the app's.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.settle(50);
    }

    private static GoodsDetailActivity detail(int goodsId) throws Exception {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsid", goodsId)).setup().get();
        // A non-empty goods name serves as the sign that the detail answer has been loaded and
        // bound.
        assertTrue(Host.waitFor(() -> text(detail, R.id.goods_name).length() > 0, 10000));
        return detail;
    }

    /** Ticks the fruit store in the cart and settles. */
    private static OrderSubmitActivity settleStore2() throws Exception {
        // Clicking the fruit store's store checkbox ticks both of its rows, the jerky and the
        // apples.
        JifuBuyCartActivity cart = openCart();
        click((ListView) cart.findViewById(R.id.cart_listview), "鲜果园食品专营店", R.id.cart_store_check);
        cart.findViewById(R.id.cart_submitbtn).performClick();
        return Robolectric.buildActivity(OrderSubmitActivity.class, started(cart, OrderSubmitActivity.class)).setup().get();
    }

    private static String listText(Activity submit) throws Exception {
        // Lets the order list finish its layout before its text is read.
        Host.settle(100);
        return Host.screenText(submit.findViewById(R.id.ordersubmit_listview));
    }

    private static void assertTotals(Activity cart, String total, String count) throws Exception {
        // Lets the totals update after the last click before they are compared.
        Host.settle(50);
        assertEquals(total, text(cart, R.id.cart_total_price));
        assertEquals(count, text(cart, R.id.cart_goodsnum));
    }

    /** Opens what the caller started for a result, taps row position there, hands the answer back. */
    private static void choose(Activity caller, int listId, int position) throws Exception {
        // A start made for a result also sits in the plain started-activity queue. Popping it
        // there as well keeps later started() and waitForStart calls from seeing this chooser.
        IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(asked.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(type, asked.intent).setup().get();
        ListView list = (ListView) chooser.findViewById(listId);
        // Needs more children than position, because performItemClick below is given the child
        // view at that index.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > position, 10000));
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Picking a row must finish the chooser, since that is the only way its result is set.
        assertTrue(chooser.isFinishing());
        // Passes the chooser's own result code and data back to the caller, as the system would on
        // finish.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    static Intent started(Activity from, Class<?> type) {
        // Pops the next start from the queue, so each start is checked only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent waitForStart(Activity from, Class<?> type) throws Exception {
        // peek leaves the intent in the queue, so started() can then pop it and check its class.
        assertTrue(Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
        return started(from, type);
    }

    private static JifuBuyCartActivity openCart() throws Exception {
        JifuBuyCartActivity cart = Robolectric.buildActivity(JifuBuyCartActivity.class).setup().get();
        // The seeded cart shows 2 store rows: the clothing store and the fruit store.
        loaded(cart, R.id.cart_listview, 2);
        return cart;
    }

    private static JSONObject cartRow(int goodsId) {
        // Returns null when the member has no row for that goods, which the delete and settle
        // assertions rely on.
        return data().findAll("carts", "member_id", "1").stream().filter(c -> c.optInt("goods_id") == goodsId).findFirst().orElse(null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks view id of the list row showing text, scrolling to it. */
    private static void click(ListView list, String text, int id) throws Exception {
        // Searches each row for a view showing the text, then climbs its parents until one
        // contains the wanted id. From a store name, the climb stops at the view that holds the
        // store checkbox, and that box is the one clicked.
        for (int i = 0; i < list.getCount(); i++) {
            View hit = find(row(list, i), text);
            while (hit != null && hit.findViewById(id) == null) {
                hit = (View) hit.getParent();
            }
            if (hit != null) {
                hit.findViewById(id).performClick();
                Host.settle(50);
                return;
            }
        }
        // Reached only when no row shows the text; the test then fails, naming the text.
        fail("no row shows " + text);
    }

    private static View find(View v, String text) {
        // Hidden subtrees are skipped, so text in a view that is not visible is never matched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the exact text, not a part of it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }
}
