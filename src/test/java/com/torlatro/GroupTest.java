/*
 * Tests the group-buy screens under Robolectric against the reset StubServer: the paged list
 * opened from the home tab, a group buy's detail, and its order form up to the pay screen. The
 * list is a NewsListView whose adapter is wrapped with a header and footer; count, name and click
 * translate between data rows and list positions, and loadMore and pullDown feed it touch gestures
 * to page or refresh. openDetail and openSubmit chain list, detail and order screens through the
 * intents each click queues. Tests change server rows (sales counts, limits, removed groups)
 * between screens to steer what the next request returns, then check toasts, view text and the
 * payments and groups tables.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torlatro.global.AppContext;
import com.torlatro.host.Host;
import com.torlatro.stubs.CartEndpoints;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.JifuActivity;
import com.torlatro.ui.JifuGroupListActivity;
import com.torlatro.ui.JifuGroupShopDetailActivity;
import com.torlatro.ui.JifuGroupSubmitActivity;
import com.torlatro.ui.LoginActivity;
import com.torlatro.ui.PayActivity;
import com.torlatro.ui.R;
import com.torlatro.view.NewsListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** Group buys: the list from the home screen, a group buy's detail, and ordering it. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Fresh server data per test, so sales counts changed by one test (such as buyNum 320 to 322)
     * don't carry over.
     */
    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
    }

    @Test
    public void homeOpensTheAreasGroupBuysAndLoadMoreAppends() throws Exception {
        JifuActivity jifu = Robolectric.buildActivity(JifuActivity.class).setup().get();
        Activity home = jifu.getLocalActivityManager().getActivity("home");
        home.findViewById(R.id.gotomiaosha).performClick();
        // Taken from the home child activity's shadow, since the home tab's click starts the list.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(JifuGroupListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(JifuGroupListActivity.class, intent).setup().get();
        NewsListView rows = (NewsListView) list.findViewById(R.id.grop_shop_lst);
        // The first page holds 10 group buys.
        assertTrue(Host.waitFor(() -> count(rows) == 10, 10000));
        // Most sold first; Nanjing's twelve, not Beijing's or Shanghai's.
        String text = Host.screenText(list.getWindow().getDecorView());
        // One row's text as screenText joins it: name, price, original price, pension, per-order
        // limit, sold count.
        assertTrue(text, text.contains("休闲零食大礼包 20袋装\n59.9元\n99.0元\n获赠养老金3.0元\n每单限购5件\n已售320件"));
        assertFalse(text.contains("北京烤鸭"));

        loadMore(rows);
        // The second page adds the remaining 2, giving 12, and the last data row (index 11) is the
        // oranges.
        assertTrue(Host.waitFor(() -> count(rows) == 12, 10000));
        assertEquals("赣南脐橙 10斤装", name(rows, 11));
        // Past the last page: nothing more, the footer back at rest.
        loadMore(rows);
        TextView footer = (TextView) rows.findViewById(R.id.txtLoadmore);
        // Right after the release the footer shows its loading text, then returns to rest once the
        // empty page comes back.
        assertEquals("正在加载...", footer.getText().toString());
        assertTrue(Host.waitFor(() -> "上拉加载更多".equals(footer.getText().toString()), 10000));
        assertEquals(12, count(rows));
        // Rows exist, so the no-goods layout stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.no_groupgoods_layout).getVisibility());
    }

    @Test
    public void aPageTheStandInFailsToSendPutsTheFooterBackAtRest() throws Exception {
        Activity list = Robolectric.buildActivity(JifuGroupListActivity.class).setup().get();
        NewsListView rows = (NewsListView) list.findViewById(R.id.grop_shop_lst);
        assertTrue(Host.waitFor(() -> count(rows) == 10, 10000));
        // A record the stand-in cannot read, on the next page, makes it fail (HTTP 500).
        StubServer.data().table("groups").add(new JSONObject().put("g_id", 99).put("city_id", 320100));
        loadMore(rows);
        assertTrue(Host.waitFor(() -> "访问异常~".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        // A failed page puts the footer back at rest and keeps the 10 rows already shown.
        assertEquals("上拉加载更多", ((TextView) rows.findViewById(R.id.txtLoadmore)).getText().toString());
        assertEquals(10, count(rows));
    }

    @Test
    public void pullDownShowsTheStandInsNewDataAndNothingShowsTheEmptyLayout() throws Exception {
        Activity list = Robolectric.buildActivity(JifuGroupListActivity.class).setup().get();
        NewsListView rows = (NewsListView) list.findViewById(R.id.grop_shop_lst);
        assertTrue(Host.waitFor(() -> count(rows) == 10, 10000));
        // Raises group 11's sold count above every other, so after a refresh it should sort first.
        StubServer.data().find("groups", "g_id", 11).put("buyNum", 999);
        pullDown(rows);
        assertTrue(Host.waitFor(() -> "速溶咖啡 100条".equals(name(rows, 0)), 10000));
        // A refresh replaces the rows instead of appending: still 10.
        assertEquals(10, count(rows));

        List<JSONObject> groups = StubServer.data().table("groups");
        // Removes every group with that city id from the live table, leaving the next list nothing
        // to show.
        groups.removeIf(g -> g.optInt("city_id") == 320100);
        // A new screen is built so its first load sees the emptied table.
        Activity empty = Robolectric.buildActivity(JifuGroupListActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> empty.findViewById(R.id.no_groupgoods_layout).getVisibility() == View.VISIBLE, 10000));
        assertTrue(Host.screenText(empty.getWindow().getDecorView()).contains("暂无团购商品"));
    }

    @Test
    public void detailShowsTheGroupBuyAndBuyingAsksForLogIn() throws Exception {
        Activity detail = openDetail(0);
        String text = Host.screenText(detail.getWindow().getDecorView());
        // Image counter, prices, pension, category, shop, address and the buy button with its
        // price.
        for (String s : new String[] {"1/1", "59.9元", "99.0元", "获赠养老金3.0元", "休闲零食", "鲜果园食品专营店", "地址：秦淮区夫子庙贡院街6号", "点击购买59.9"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
        detail.findViewById(R.id.group_shop_submitbtn).performClick();
        // Not logged in yet, so buying opens the member log-in screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.group_goods_call_phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the shop's number; it places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025-84002002", dial.getDataString());

        Host.logIn("13800000001");
        detail.findViewById(R.id.group_shop_submitbtn).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(JifuGroupSubmitActivity.class.getName(), next.getComponent().getClassName());
        // Logged out before the order screen opens: it asks for a log-in and closes.
        ((AppContext) detail.getApplication()).doLoginOut();
        Activity submit = Robolectric.buildActivity(JifuGroupSubmitActivity.class, next).setup().get();
        assertTrue(submit.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailOfAGroupBuyThatIsGoneShowsTheServersMessage() throws Exception {
        Activity list = Robolectric.buildActivity(JifuGroupListActivity.class).setup().get();
        NewsListView rows = (NewsListView) list.findViewById(R.id.grop_shop_lst);
        assertTrue(Host.waitFor(() -> count(rows) == 10, 10000));
        // Group 1 is data row 0; it is removed after the list showed it, so the detail request
        // finds nothing.
        StubServer.data().table("groups").remove(StubServer.data().find("groups", "g_id", 1));
        Activity detail = Robolectric.buildActivity(JifuGroupShopDetailActivity.class, click(list, rows, 0)).setup().get();
        assertTrue(Host.waitFor(() -> "团购商品不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        // The name stays empty since no detail was loaded.
        assertEquals("", ((TextView) detail.findViewById(R.id.group_goods_name)).getText().toString());
    }

    @Test
    public void orderCountsTotalsAndOpensPayForTheGroupOrder() throws Exception {
        Activity submit = openSubmit(0);
        EditText count = (EditText) submit.findViewById(R.id.group_submit_goodsaccount);
        TextView total = (TextView) submit.findViewById(R.id.group_shop_submit_totalprice);
        // The phone field is filled from the logged-in member.
        assertEquals("13800000001", ((TextView) submit.findViewById(R.id.group_submit_tel)).getText().toString());
        submit.findViewById(R.id.group_submit_goods_add).performClick();
        submit.findViewById(R.id.group_submit_goods_add).performClick();
        assertEquals("3", count.getText().toString());
        // The count starts at 1; two adds give 3, and 3 × 59.9 = 179.7.
        assertEquals("179.7元", total.getText().toString());
        count.setText("2");
        // Typing a count updates the total too: 2 × 59.9 = 119.8, and the subtotal matches.
        assertEquals("119.8元", total.getText().toString());
        assertEquals("119.8元", ((TextView) submit.findViewById(R.id.group_shop_submit_xiaoji)).getText().toString());

        submit.findViewById(R.id.group_shop_submit_btn).performClick();
        // A placed order closes the form and starts the pay screen.
        assertTrue(Host.waitFor(() -> submit.isFinishing(), 10000));
        Intent pay = shadowOf(submit).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("sourcetype", 0));
        assertEquals("119.8", pay.getStringExtra("price"));
        // The billing row is found by the pay number the intent carries.
        JSONObject payment = StubServer.data().find("payments", "paySn", pay.getStringExtra("paySn"));
        assertNotNull(payment);
        assertEquals("1", payment.getString("member_id"));
        assertEquals(119.8, payment.getDouble("amount"), 0.001);
        assertEquals("group", payment.getString("source"));
        assertFalse(payment.getBoolean("paid"));
        // The sold count rose from 320 by the 2 ordered.
        assertEquals(322, StubServer.data().find("groups", "g_id", 1).getInt("buyNum"));

        // Its pay number is the billing's: unpaid until the money arrives.
        Activity unpaid = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        unpaid.findViewById(R.id.alipay).performClick();
        // Asking about a pay number the server hasn't marked paid shows the unpaid state.
        assertTrue(Host.waitFor(() -> Host.screenText(unpaid.getWindow().getDecorView()).contains("未支付"), 10000));
        CartEndpoints.markPaid(payment.getString("paySn"));
        // A new pay screen with the same intent, after the payment is marked paid; success is
        // shown by the pay_paySn view appearing.
        Activity paid = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        paid.findViewById(R.id.alipay).performClick();
        assertTrue(Host.waitFor(() -> paid.findViewById(R.id.pay_paySn) != null, 10000));
    }

    @Test
    public void aCountPastTheOnceLimitDisablesSubmitButNoLimitNever() throws Exception {
        Activity submit = openSubmit(0);
        Button button = (Button) submit.findViewById(R.id.group_shop_submit_btn);
        EditText count = (EditText) submit.findViewById(R.id.group_submit_goodsaccount);
        submit.findViewById(R.id.group_submit_goods_reduce).performClick();
        assertEquals("1", count.getText().toString());
        // Reducing at 1 keeps 1, so the count never goes below one.
        assertEquals("59.9元", ((TextView) submit.findViewById(R.id.group_shop_submit_totalprice)).getText().toString());
        count.setText("6");
        assertFalse(button.isEnabled());
        // 6 is past the limit of 5 per order, so submit is disabled and its text says so.
        assertEquals("超出最大限额", button.getText().toString());
        submit.findViewById(R.id.group_submit_goods_reduce).performClick();
        // Back at 5, within the limit, submit works again.
        assertTrue(button.isEnabled());
        assertEquals("提交订单", button.getText().toString());

        // 补水保湿面膜 (oncemax 0): no limit. In a comma locale too; an emptied count counts as 1.
        Locale locale = Locale.getDefault();
        // German formats decimals with a comma, yet the total below must still read "98.0元".
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity unlimited = openSubmit(3);
            EditText many = (EditText) unlimited.findViewById(R.id.group_submit_goodsaccount);
            many.setText("");
            unlimited.findViewById(R.id.group_submit_goods_reduce).performClick();
            // An emptied count is taken as 1, so reducing leaves 1.
            assertEquals("1", many.getText().toString());
            many.setText("");
            unlimited.findViewById(R.id.group_submit_goods_add).performClick();
            // Adding to an empty count gives 2, again counting empty as 1.
            assertEquals("2", many.getText().toString());
            // 2 × 49.0 = 98.0.
            assertEquals("98.0元", ((TextView) unlimited.findViewById(R.id.group_shop_submit_totalprice)).getText().toString());
            many.setText("50");
            // With no limit even 50 keeps submit enabled.
            assertTrue(unlimited.findViewById(R.id.group_shop_submit_btn).isEnabled());
        } finally {
            // Restores the default so later tests in the same JVM keep their locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theServersRefusalsAreShownAndNothingIsOrdered() throws Exception {
        // 赣南脐橙: 2 left of 50, at most 10 an order.
        Activity stock = openSubmit(11);
        ((EditText) stock.findViewById(R.id.group_submit_goodsaccount)).setText("3");
        stock.findViewById(R.id.group_shop_submit_btn).performClick();
        // 3 is more than the 2 left.
        assertTrue(Host.waitFor(() -> "库存不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));

        // 休闲零食大礼包: the server's limit drops to 1 after the screen showed 5.
        Activity limit = openSubmit(0);
        // Changed after the form loaded, so the form still allows 2 and the request reaches the
        // server.
        StubServer.data().find("groups", "g_id", 1).put("oncemax", 1);
        ((EditText) limit.findViewById(R.id.group_submit_goodsaccount)).setText("2");
        limit.findViewById(R.id.group_shop_submit_btn).performClick();
        assertTrue(Host.waitFor(() -> "已超出最大购买量".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));

        // Refusals keep both forms open.
        assertFalse(stock.isFinishing() || limit.isFinishing());
        assertEquals(0, StubServer.data().findAll("payments", "source", "group").size());
        // No group payments and unchanged sold counts: a refused order reserves nothing.
        assertEquals(48, StubServer.data().find("groups", "g_id", 12).getInt("buyNum"));
        assertEquals(320, StubServer.data().find("groups", "g_id", 1).getInt("buyNum"));
    }

    /** The group list's data rows (without the list's header and footer). */
    private static int count(NewsListView rows) {
        // With a header or footer, the list wraps its adapter in a HeaderViewListAdapter; before
        // any adapter is set this returns 0.
        ListAdapter a = rows.getAdapter();
        return a instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) a).getWrappedAdapter() != null
                ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : 0;
    }

    private static String name(NewsListView rows, int index) {
        // Builds a fresh row view from the wrapped adapter, so index is a data index and the row
        // need not be on screen.
        View row = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(index, null, rows);
        return ((TextView) row.findViewById(R.id.group_shop_goods_title)).getText().toString();
    }

    /** Clicks the data row index, as a person taps it; returns the screen it starts. */
    private static Intent click(Activity list, NewsListView rows, int index) {
        // List positions count the header rows, so they are added to the data index.
        int position = index + rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // The row click starts the detail from the list screen, so its shadow holds the intent.
        return shadowOf(list).getNextStartedActivity();
    }

    /** The list (as the home screen starts it), then the detail of data row index, loaded. */
    private static Activity openDetail(int index) throws Exception {
        Activity list = Robolectric.buildActivity(JifuGroupListActivity.class).setup().get();
        NewsListView rows = (NewsListView) list.findViewById(R.id.grop_shop_lst);
        assertTrue(Host.waitFor(() -> count(rows) == 10, 10000));
        // Rows from index 10 on come with the second page.
        if (index >= 10) {
            loadMore(rows);
            assertTrue(Host.waitFor(() -> count(rows) > 10, 10000));
        }
        Activity detail = Robolectric.buildActivity(JifuGroupShopDetailActivity.class, click(list, rows, index)).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.group_goods_name);
        // A non-empty name means the detail has loaded.
        assertTrue(Host.waitFor(() -> name.getText().length() > 0, 10000));
        return detail;
    }

    /** Member 1 logged in, the order screen of data row index as the detail's buy button opens it. */
    private static Activity openSubmit(int index) throws Exception {
        // Logging in first makes the detail's buy button start the order form instead of the
        // log-in screen.
        Host.logIn("13800000001");
        Activity detail = openDetail(index);
        detail.findViewById(R.id.group_shop_submitbtn).performClick();
        return Robolectric.buildActivity(JifuGroupSubmitActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /** Drags the list up to its end and lets go there, which asks for the next page. */
    private static void loadMore(NewsListView rows) throws Exception {
        // Waits until rows are laid out, as the drags need real heights.
        assertTrue(Host.waitFor(() -> rows.getChildCount() > 1, 5000));
        // At most 10 upward drags, stopping once the last position (the footer) is visible.
        for (int i = 0; i < 10 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
            drag(rows, rows.getHeight() - 20, 20);
        }
        // Fails if 10 drags didn't reach the footer.
        assertEquals(rows.getCount() - 1, rows.getLastVisiblePosition());
    }

    /** One finger drag from y0 to y1 in small steps, slow enough not to fling. */
    private static void drag(NewsListView rows, int y0, int y1) {
        // Every event of one gesture shares this down time.
        long t = SystemClock.uptimeMillis();
        float x = rows.getWidth() / 2f;
        // Moves 20 pixels per step, up or down by the drag's direction.
        int step = y1 > y0 ? 20 : -20;
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        int y = y0;
        for (int k = 1; (step > 0 ? y < y1 : y > y1); k++) {
            y = step > 0 ? Math.min(y + step, y1) : Math.max(y + step, y1);
            // Steps are 100 ms apart, about 200 pixels per second, too slow to fling.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * k, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // A last move at the end point much later brings the measured speed near zero before
        // release.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100000, MotionEvent.ACTION_MOVE, x, y1, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100000, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** Pulls the list down from its top past the header's height and lets go. */
    private static void pullDown(NewsListView rows) {
        // 890 pixels down from near the top, in 45 steps.
        drag(rows, 10, 900);
    }
}
