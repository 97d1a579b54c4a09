/*
 * Drives the order screens through Robolectric against StubServer: the order lists by state, order
 * details, paying, cancelling, confirming receipt, parcel tracking and reviews. Each test begins
 * from a reset server and logs a member in with Host. Screens are built either from the intent an
 * earlier screen started or from hand-made intents (orders, info, track), and asynchronous loads
 * are awaited with Host.waitFor. After each action the test checks both the widgets and the server
 * rows read through data(). The states the tests use are 10 awaiting payment, 20 paid, 30 shipped,
 * 40 received and 0 cancelled; a list opened with -1 shows every state.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torlatro.CartTest.confirm;
import static com.torlatro.CartTest.data;
import static com.torlatro.CartTest.loaded;
import static com.torlatro.CartTest.row;
import static com.torlatro.CartTest.rowsText;
import static com.torlatro.CartTest.started;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torlatro.host.Host;
import com.torlatro.stubs.CartEndpoints;
import com.torlatro.stubs.OrderEndpoints;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.LogisticsActivity;
import com.torlatro.ui.OrderAllActivity;
import com.torlatro.ui.OrderCommentActivity;
import com.torlatro.ui.OrderCommentSubmitActivity;
import com.torlatro.ui.OrderInfoActivity;
import com.torlatro.ui.PayActivity;
import com.torlatro.ui.PersonalActivity;
import com.torlatro.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Orders: order lists, cancel, details, receipt, parcel track and reviews, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /** The seed's pay numbers of member 1: awaiting payment (four stores), paid, shipped, received. */
    private static final String UNPAID = "800000000000000005", PAID = "800000000000000004", SHIPPED = "800000000000000003";

    /**
     * Runs before every test, so each test sees the seeded values its assertions name, whatever
     * earlier tests cancelled, paid or shipped.
     */
    @Before
    public void setUp() {
        // ensureStarted comes first because reset acts on the running server.
        StubServer.ensureStarted();
        StubServer.reset();
    }

    @Test
    public void listsShowThePayNumbersOfEachStateAndTheEmptyView() throws Exception {
        Host.logIn("13800000001");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The click only records an intent. The activity is then built from that intent, so the
        // list receives exactly the extras the personal centre chose.
        personal.findViewById(R.id.layout_btn_personal_payorder).performClick();
        OrderAllActivity unpaid = Robolectric.buildActivity(OrderAllActivity.class, started(personal, OrderAllActivity.class)).setup().get();
        ListView rows = loaded(unpaid, R.id.order_listview, 1);
        String shown = rowsText(rows);
        assertTrue(shown, shown.contains("支付码：" + UNPAID) && shown.contains("待付款") && shown.contains("454.90元"));
        // Each pay-number row carries a nested list, and the seed gives the awaiting row five
        // entries.
        assertEquals(5, ((AdapterView<?>) row(rows, 0).findViewById(R.id.order_list)).getAdapter().getCount());
        // Only a row still awaiting payment shows the pay button; the shipped row checked below
        // hides it.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.order_paybtn).getVisibility());

        // State -1 lists all five of the member's pay numbers, one for each state.
        loaded(orders(-1), R.id.order_listview, 5);
        assertTrue(rowsText(loaded(orders(20), R.id.order_listview, 1)).contains("支付码：" + PAID));
        ListView shipped = loaded(orders(30), R.id.order_listview, 1);
        assertTrue(rowsText(shipped).contains("支付码：" + SHIPPED));
        assertEquals(View.GONE, row(shipped, 0).findViewById(R.id.order_paybtn).getVisibility());

        // The second seeded member has no orders.
        Host.logIn("13900000002");
        OrderAllActivity none = orders(-1);
        ListView empty = (ListView) none.findViewById(R.id.order_listview);
        // With no rows expected, the test waits for the adapter to be set, which marks the end of
        // the load, rather than for a row count.
        assertTrue(Host.waitFor(() -> empty.getAdapter() != null, 10000));
        assertEquals(0, empty.getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_order_listview).getVisibility());
    }

    @Test
    public void aRowOpensPaysOrCancelsItsPayNumber() throws Exception {
        Host.logIn("13800000001");
        OrderAllActivity list = orders(10);
        ListView rows = loaded(list, R.id.order_listview, 1);
        row(rows, 0).findViewById(R.id.orderitem_shoperinfo).performClick();
        // The details screen receives the extra "paysn", while the pay screen below receives
        // "paySn" and "price". The keys differ in case, and each screen reads its own.
        assertEquals(UNPAID, started(list, OrderInfoActivity.class).getStringExtra("paysn"));
        row(rows, 0).findViewById(R.id.order_paybtn).performClick();
        Intent pay = started(list, PayActivity.class);
        assertEquals(UNPAID, pay.getStringExtra("paySn"));
        // The price extra is the list's "454.90元" without its unit.
        assertEquals("454.90", pay.getStringExtra("price"));
        PayActivity paying = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        CartTest.assertPayShows(paying, "未支付");

        // This list cancel goes through without the confirm() that the details screen needs before
        // it sends its request.
        row(rows, 0).findViewById(R.id.order_cancle_btn).performClick();
        assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 0, 10000));
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_order_listview).getVisibility());
        // Cancelling from the list cancels the whole pay number, so all four store orders (ids 1,
        // 2, 7 and 8) move to state 0.
        for (int id : new int[] { 1, 2, 7, 8 }) {
            assertEquals(0, order(id).getInt("order_state"));
        }
        // The cancel also touches stock: goods 105 must end at a storage of 71.
        assertEquals(71, data().find("goods", "goods_id", 105).getInt("goods_storage"));
        // The pay screen opened before is refused by the billing side now.
        CartTest.assertPayShows(Robolectric.buildActivity(PayActivity.class, pay).setup().get(), "订单已取消");
    }

    @Test
    public void detailsCancelAnOrderAwaitingPayment() throws Exception {
        Host.logIn("13800000001");
        OrderInfoActivity info = info(UNPAID, "10");
        ListView rows = loaded(info, R.id.orderinfo_list, 4);
        String shown = rowsText(rows);
        assertTrue(shown, shown.contains("女士针织开衫") && shown.contains("丽人美妆馆") && shown.contains("丝绒哑光口红"));
        View first = row(rows, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.orderinfo_cancle_btn).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.order_receipt_btn).getVisibility());
        first.findViewById(R.id.orderinfo_cancle_btn).performClick();
        // The cancel button opens a dialog, and no request is sent until it is confirmed.
        confirm();
        assertTrue(Host.waitFor(() -> "订单已取消!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, order(1).getInt("order_state"));
        // Order 2 belongs to the same pay number but stays at 10, so cancelling in the details
        // screen affects one store order only.
        assertEquals(10, order(2).getInt("order_state"));
        // The payment's amount shrinks instead of the payment being cancelled. It falls from
        // 454.90 to 207.00, so order 1 was worth 247.90.
        assertEquals(207.0, data().find("payments", "paySn", UNPAID).getDouble("amount"), 0.001);
        // Gives the list time to redraw after the reload before its rows are read.
        Host.settle(100);
        Button gone = (Button) row(rows, 0).findViewById(R.id.orderinfo_cancle_btn);
        assertEquals("失效订单", gone.getText().toString());
        assertFalse(gone.isEnabled());
        // The other three rows must keep the normal label, stay enabled and have no strike-through
        // flag, so the cancelled row's look does not carry over to rows drawn after it.
        for (int i = 1; i < 4; i++) {
            Button cancel = (Button) row(rows, i).findViewById(R.id.orderinfo_cancle_btn);
            assertEquals("取消订单", cancel.getText().toString());
            assertTrue(cancel.isEnabled());
            assertEquals(0, cancel.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Test
    public void aShippedOrderShowsItsTrackAndTakesTheReceipt() throws Exception {
        Host.logIn("13800000001");
        OrderInfoActivity info = info(SHIPPED, "30");
        ListView rows = loaded(info, R.id.orderinfo_list, 1);
        View row = row(rows, 0);
        // A shipped order can no longer be cancelled.
        assertEquals(View.GONE, row.findViewById(R.id.orderinfo_cancle_btn).getVisibility());
        row.findViewById(R.id.order_wuliu_btn).performClick();
        Intent track = started(info, LogisticsActivity.class);
        // The tracking screen gets the carrier code as "com" and the parcel number as "nu", both
        // taken from the order.
        assertEquals("shunfeng", track.getStringExtra("com"));
        assertEquals("SF1000000001", track.getStringExtra("nu"));
        LogisticsActivity parcel = Robolectric.buildActivity(LogisticsActivity.class, track).setup().get();
        // The track lists its newest step first; row 2 of the three holds the oldest step, the
        // pickup.
        assertEquals("[上海市] 快件已到达 上海浦东转运中心", firstStep(parcel, 3));
        assertTrue(Host.screenText(row((ListView) parcel.findViewById(R.id.logistics_list), 2)).contains("[广州市] 卖家已发货,顺丰速运已揽收"));

        row.findViewById(R.id.order_receipt_btn).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> "已确认收货!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Confirming receipt moves order 4 from 30 to 40.
        assertEquals(40, order(4).getInt("order_state"));
        Host.settle(100);
        // After receipt the button is gone, but tracking stays available.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.order_receipt_btn).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.order_wuliu_btn).getVisibility());
    }

    @Test
    public void onlyTheBillingAndTheShipperMoveAnOrderOnAndLateActionsAreRefused() throws Exception {
        Host.logIn("13800000001");
        OrderAllActivity awaiting = orders(10);
        ListView payNumbers = loaded(awaiting, R.id.order_listview, 1);
        OrderInfoActivity info = info(UNPAID, "10");
        ListView rows = loaded(info, R.id.orderinfo_list, 4);
        // Paid meanwhile: the pay screen succeeds, the awaiting list loses the row, the older screen's cancel is refused.
        CartEndpoints.markPaid(UNPAID);
        row(payNumbers, 0).findViewById(R.id.order_paybtn).performClick();
        Intent pay = started(awaiting, PayActivity.class);
        PayActivity paid = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // Paying an already-paid number still succeeds.
        paid.findViewById(R.id.alipay).performClick();
        assertTrue(Host.waitFor(() -> paid.findViewById(R.id.pay_paySn) != null, 10000));
        // The pay screen's result has to be handed to the list by hand. The list reacts by
        // reloading and drops the pay number that is no longer awaiting payment.
        shadowOf(awaiting).receiveResult(pay, shadowOf(paid).getResultCode(), null);
        assertTrue(Host.waitFor(() -> payNumbers.getAdapter().getCount() == 0, 10000));
        assertEquals(View.VISIBLE, awaiting.findViewById(R.id.empty_order_listview).getVisibility());
        row(rows, 0).findViewById(R.id.orderinfo_cancle_btn).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> "取消订单失败,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The refused cancel leaves order 1 at 20, the state the billing side set.
        assertEquals(20, order(1).getInt("order_state"));
        // One store of the pay number ships: only its row offers the receipt, also on recycled rows.
        OrderEndpoints.ship(1, "yunda", "YD5000000002");
        // Opened as paid (20), the details show all four rows, yet each row's receipt button
        // follows its own order's state.
        ListView mixed = loaded(info(UNPAID, "20"), R.id.orderinfo_list, 4);
        assertEquals(View.VISIBLE, row(mixed, 0).findViewById(R.id.order_receipt_btn).getVisibility());
        for (int i = 1; i < 4; i++) {
            assertEquals(View.GONE, row(mixed, i).findViewById(R.id.order_receipt_btn).getVisibility());
        }

        // Paid: nothing to do until the store ships; then the receipt and the new track.
        View before = row(loaded(info(PAID, "20"), R.id.orderinfo_list, 1), 0);
        assertEquals(View.GONE, before.findViewById(R.id.order_receipt_btn).getVisibility());
        assertEquals(View.GONE, before.findViewById(R.id.order_wuliu_btn).getVisibility());
        // Shipping order 3 and adding a track step let the same paid pay number reopen as shipped
        // (30).
        OrderEndpoints.ship(3, "yunda", "YD5000000001");
        OrderEndpoints.trackParcel("yunda", "YD5000000001", "[杭州市] 快件已发出");
        View shipped = row(loaded(info(PAID, "30"), R.id.orderinfo_list, 1), 0);
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.order_receipt_btn).getVisibility());
        // Two rows are expected once the new step is added, and the newest one comes first.
        assertEquals("[杭州市] 快件已发出", firstStep(track("yunda", "YD5000000001"), 2));

        // An unknown parcel has no track.
        track("yunda", "NO");
        assertTrue(Host.waitFor(() -> "没有查到该运单的物流信息".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void reviewsTakeStarsAndWordsPerGoodsAndTheOrderLeavesTheList() throws Exception {
        Host.logIn("13800000001");
        // The list of received orders (40) that can still be reviewed.
        ActivityController<OrderCommentActivity> controller = Robolectric.buildActivity(OrderCommentActivity.class,
                new Intent().putExtra("orderstate", 40)).setup();
        ListView received = loaded(controller.get(), R.id.ordercomment_listview, 1);
        assertTrue(rowsText(received).contains("丽人美妆馆"));
        row(received, 0).findViewById(R.id.order_comment_btn).performClick();
        Intent open = started(controller.get(), OrderCommentSubmitActivity.class);
        // The list is paused and stopped as if the review screen covered it. Restarting it below
        // makes it reload.
        controller.pause().stop();
        OrderCommentSubmitActivity review = Robolectric.buildActivity(OrderCommentSubmitActivity.class, open).setup().get();
        ListView goods = loaded(review, R.id.ordercomment_submit_listview, 2);

        // Submitting before any stars or words are given stores nothing on order 5.
        review.findViewById(R.id.ordercomment_submit_btn).performClick();
        confirm();
        assertNull(order(5).opt("geval_content"));

        ((RatingBar) row(goods, 0).findViewById(R.id.ratingbar_goodsstar)).setRating(5);
        ((RatingBar) row(goods, 1).findViewById(R.id.ratingbar_goodsstar)).setRating(3);
        Host.settle(100);
        ((EditText) row(goods, 1).findViewById(R.id.order_goods_comment_edit)).setText("洗得干净");
        Host.settle(100);
        ((EditText) row(goods, 0).findViewById(R.id.order_goods_comment_edit)).setText("很滋润");
        Host.settle(100);
        review.findViewById(R.id.ordercomment_submit_btn).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> "商品评价成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(review.isFinishing());
        JSONArray lines = order(5).getJSONArray("goodsitems");
        // After the review, evaluation_state is set to 1 on order 5.
        assertEquals(1, order(5).getInt("evaluation_state"));
        assertEquals("很滋润", lines.getJSONObject(0).getString("geval_content"));
        assertEquals(5, lines.getJSONObject(0).getInt("geval_scores"));
        assertEquals("洗得干净", lines.getJSONObject(1).getString("geval_content"));
        assertEquals(3, lines.getJSONObject(1).getInt("geval_scores"));

        // Coming back to the list reloads it, and the reviewed order is no longer offered.
        controller.restart().start().resume();
        assertTrue(Host.waitFor(() -> received.getAdapter().getCount() == 0, 10000));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_order_listview).getVisibility());
    }

    /**
     * Builds the order list for one state; the state goes in as an int extra.
     */
    private static OrderAllActivity orders(int state) {
        return Robolectric.buildActivity(OrderAllActivity.class, new Intent().putExtra("orderstate", state)).setup().get();
    }

    /**
     * Opens the tracking screen directly for a carrier code and parcel number.
     */
    private static LogisticsActivity track(String com, String nu) {
        return Robolectric.buildActivity(LogisticsActivity.class, new Intent().putExtra("com", com).putExtra("nu", nu)).setup().get();
    }

    /** The newest step of the track once it shows steps steps. */
    private static String firstStep(LogisticsActivity parcel, int steps) throws Exception {
        // Waits until the track shows the given number of steps, then reads the text of row 0.
        View first = row(loaded(parcel, R.id.logistics_list, steps), 0);
        return ((TextView) first.findViewById(R.id.logisics_context)).getText().toString();
    }

    /**
     * Passes paystate as a String, unlike orders(), which passes orderstate as an int.
     */
    private static OrderInfoActivity info(String paySn, String state) {
        return Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("paysn", paySn).putExtra("paystate", state)).setup().get();
    }

    /**
     * Reads the server's current row, so a test can see changes made after the screens acted.
     */
    private static JSONObject order(int id) {
        return data().find("orders", "order_id", id);
    }
}
