/*
 * Exercises the partner features reached from PersonalActivity: the two-tab partner malls grid,
 * paged partner order lists with two tabs, claiming an order number, and the search and web
 * screens. Most screens are opened by clicking a personal-centre row and building the activity
 * from the intent that click started (open, startedBy). Paging and refreshing are driven by
 * synthetic finger drags over the list (drag, scrollToEnd), and row counts leave out the list's
 * header and footer (rows). Server failures are caused by adding a null record to a table, and
 * refusals by editing or removing the member's row.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatro.host.Host;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.GetOrderActivity;
import com.torlatro.ui.LianmengActivity;
import com.torlatro.ui.LianmengOrderActivity;
import com.torlatro.ui.LianmengWebDetailActivity;
import com.torlatro.ui.LoginActivity;
import com.torlatro.ui.PersonalActivity;
import com.torlatro.ui.R;
import com.torlatro.ui.TaobaoActivity;
import com.torlatro.ui.TaobaoDetailActivity;
import com.torlatro.ui.TaobaoSearchActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Partner malls, partner orders, claiming a Taobao order and the Taobao pages, from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

    /**
     * Resets the server before each test so the seeded malls, orders and members are back. This
     * matters because tests add records, reassign claims and delete a member.
     */
    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
    }

    @Test
    public void partnerMallsListBothTabsAndOpenAMallsPage() throws Exception {
        Host.logIn("13800000001");
        LianmengActivity malls = (LianmengActivity) open(R.id.layout_btn_personal_merchant);
        GridView grid = (GridView) malls.findViewById(R.id.shopstation_grid);
        // The first tab shows three malls, and its underline is visible.
        assertTrue(Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 10000));
        assertEquals(View.VISIBLE, malls.findViewById(R.id.shop_station_line).getVisibility());

        malls.findViewById(R.id.travel_station).performClick();
        // The second tab replaces the grid's contents with two entries and moves the underline.
        assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 2, 10000));
        assertEquals(View.VISIBLE, malls.findViewById(R.id.travel_station_line).getVisibility());
        assertEquals(View.GONE, malls.findViewById(R.id.shop_station_line).getVisibility());
        // Lets the grid lay out its children so that getChildAt(1) is not null.
        Host.settle(100);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));

        Intent next = shadowOf(malls).getNextStartedActivity();
        assertEquals(LianmengWebDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(LianmengWebDetailActivity.class, next).setup().get();
        // The web screen takes its title and URL from the chosen mall, the second entry of the
        // second tab.
        assertEquals("去哪儿网", ((TextView) page.findViewById(R.id.lianmengweb_title)).getText().toString());
        assertEquals("http://p.yiqifa.example/n?m=qunar&u=88001",
                shadowOf((WebView) page.findViewById(R.id.lianmeng_webview)).getLastLoadedUrl());
    }

    @Test
    public void loggedOutOrUnknownMembersAreRefused() throws Exception {
        // The personal centre sends a logged-out user to log in instead of the member screens.
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // Each of these three rows opens LoginActivity when no one is logged in.
        for (int row : new int[] {R.id.layout_btn_personal_merchant, R.id.layout_btn_personal_stationorder, R.id.orderLayout}) {
            personal.findViewById(row).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        }
        // Reached otherwise, the malls screen says so in its dialog and the claim screen closes.
        Robolectric.buildActivity(LianmengActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.screenText(dialog.getWindow().getDecorView()).contains("您还没有登录!"));
        GetOrderActivity claim = Robolectric.buildActivity(GetOrderActivity.class).setup().get();
        assertEquals("请先登录后操作!", ShadowToast.getTextOfLatestToast());
        assertTrue(claim.isFinishing());

        // A member the partner server does not know gets its message.
        Host.logIn("13900000002");
        // Gives the logged-in member a partner id the partner data does not hold, so the malls
        // request is refused.
        StubServer.data().find("members", "mobile", "13900000002").put("jszxId", "99999");
        Activity malls = Robolectric.buildActivity(LianmengActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the refusal the grid never receives an adapter.
        assertNull(((GridView) malls.findViewById(R.id.shopstation_grid)).getAdapter());
    }

    @Test
    public void partnerOrdersPageRefreshAndSwitchTabs() throws Exception {
        Host.logIn("13800000001");
        LianmengOrderActivity orders = (LianmengOrderActivity) open(R.id.layout_btn_personal_stationorder);
        ListView list = (ListView) orders.findViewById(R.id.lianmeng_shop_list);
        // The first page holds ten orders.
        assertTrue(Host.waitFor(() -> rows(list) == 10, 10000));
        Host.settle(100);
        String screen = Host.screenText(list);
        assertTrue(screen, screen.contains("当当网\n无效订单\n订单号：\nDD20160012\n订单金额：\n169.00\n"));

        // One more page adds two, for twelve in all.
        scrollToEnd(list);                           // the next page
        assertTrue(Host.waitFor(() -> rows(list) == 12, 10000));
        // A further load past the end adds nothing and shows the no-more-orders toast; the count
        // stays at 12.
        scrollToEnd(list);                           // past the end: nothing more
        assertTrue(Host.waitFor(() -> "没有订单了噢~".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(12, rows(list));
        assertEquals(View.GONE, orders.findViewById(R.id.lianmeng_order_empty).getVisibility());

        // The record is copied through its JSON text so that changing the code and time does not
        // alter the seeded record. The copy is placed so that it falls within the first page.
        JSONObject fresh = new JSONObject(StubServer.data().find("partner_shop_orders", "order_code", "JD20160001").toString());
        StubServer.data().table("partner_shop_orders").add(fresh.put("order_code", "JD20160100").put("order_time", "1463000000"));
        // Drags downward until row 0 is visible; the extra drag after the loop is the pull that
        // refreshes.
        do {
            drag(list, 20, list.getHeight() - 20);   // back to the top, then pull down: page 1 again
        } while (list.getFirstVisiblePosition() > 0);
        drag(list, 20, list.getHeight() - 20);
        // The refresh replaces the twelve rows with a fresh first page of ten that includes the
        // new order.
        assertTrue(Host.waitFor(() -> rows(list) == 10 && Host.screenText(list).contains("JD20160100"), 10000));

        // The second tab has its own list, which loads on demand, and the underlines swap.
        orders.findViewById(R.id.lianmeng_taobao_layout).performClick();
        Host.settle(100);
        ListView taobao = (ListView) orders.findViewById(R.id.lianmeng_taobao_list);
        assertTrue(Host.waitFor(() -> rows(taobao) == 2, 10000));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.lianmeng_taobao_line).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.lianmeng_shop_line).getVisibility());
        Host.settle(100);
        assertTrue(Host.screenText(taobao).contains("膳魔师旗舰店\n订单付款\n"));
    }

    @Test
    public void partnerOrdersFailedLoadsEndAndKeepTheirPage() throws Exception {
        Host.logIn("13800000001");
        LianmengOrderActivity orders = (LianmengOrderActivity) open(R.id.layout_btn_personal_stationorder);
        ListView list = (ListView) orders.findViewById(R.id.lianmeng_shop_list);
        assertTrue(Host.waitFor(() -> rows(list) == 10, 10000));
        Host.settle(100);
        // A record the stand-in cannot read makes it fail (HTTP 500), as a dropped connection would.
        List<JSONObject> shop = StubServer.data().table("partner_shop_orders");
        // A null record makes the server answer with an error, which the screen reports with its
        // timeout toast.
        shop.add(null);
        scrollToEnd(list);
        assertTrue(Host.waitFor(() -> "请求超时...".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The footer returns to its idle label after the failure, so the user can pull again.
        assertEquals("上拉加载更多", ((TextView) list.findViewById(R.id.txtLoadmore)).getText().toString());
        shop.remove(null);
        // With the table readable again, the same scroll reaches twelve rows, so the page that
        // failed is fetched again rather than skipped.
        scrollToEnd(list);                           // the page that failed, not the one after it
        assertTrue(Host.waitFor(() -> rows(list) == 12, 10000));

        orders.findViewById(R.id.lianmeng_taobao_layout).performClick();
        Host.settle(100);
        ListView taobao = (ListView) orders.findViewById(R.id.lianmeng_taobao_list);
        assertTrue(Host.waitFor(() -> rows(taobao) == 2, 10000));
        // Cleared so the wait below needs a new timeout toast; the earlier one has the same text
        // and would otherwise pass at once.
        ShadowToast.reset();
        StubServer.data().table("partner_taobao_orders").add(null);
        drag(taobao, 20, taobao.getHeight() - 20);   // pull down: the refresh fails
        assertTrue(Host.waitFor(() -> "请求超时...".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The header returns to its idle label after the failed refresh.
        assertEquals("下拉刷新", ((TextView) taobao.findViewById(R.id.txtRefresh)).getText().toString());
    }

    @Test
    public void partnerOrdersTurnedWhileLoadingKeepOneFragment() throws Exception {
        Host.logIn("13800000001");
        ActivityController<LianmengOrderActivity> screen = Robolectric.buildActivity(LianmengOrderActivity.class,
                startedBy(R.id.layout_btn_personal_stationorder)).setup();
        // Recreating the activity mimics a rotation while the first page is still loading.
        LianmengOrderActivity orders = screen.recreate().get();   // the screen turns while the orders load
        ListView list = (ListView) orders.findViewById(R.id.lianmeng_shop_list);
        assertTrue(Host.waitFor(() -> rows(list) == 10, 10000));
        // The recreated screen ends up with one fragment in its container, not one per creation.
        assertEquals(1, ((ViewGroup) orders.findViewById(R.id.lianmeng_fragment)).getChildCount());
    }

    @Test
    public void memberWithoutOrdersSeesTheEmptyText() throws Exception {
        // The second member has no partner orders.
        Host.logIn("13900000002");
        LianmengOrderActivity orders = (LianmengOrderActivity) open(R.id.layout_btn_personal_stationorder);
        View shopTab = (View) orders.findViewById(R.id.lianmeng_shop_list).getParent();
        assertTrue(Host.waitFor(() -> Host.screenText(shopTab).contains("暂无订单"), 10000));
        // The empty first page shows the same toast as loading past the end.
        assertEquals("没有订单了噢~", ShadowToast.getTextOfLatestToast());
        orders.findViewById(R.id.lianmeng_taobao_layout).performClick();
        Host.settle(100);
        View taobaoTab = (View) orders.findViewById(R.id.lianmeng_taobao_list).getParent();
        assertTrue(Host.waitFor(() -> Host.screenText(taobaoTab).contains("暂无订单"), 10000));
    }

    @Test
    public void claimAnOrderOpensTheTaobaoOrders() throws Exception {
        // Claims an order number for the logged-in member and follows the screen it then opens.
        Host.logIn("13900000002");
        GetOrderActivity claim = (GetOrderActivity) open(R.id.orderLayout);
        ((EditText) claim.findViewById(R.id.getOrder_ordersn)).setText(" 1288000000003 ");
        claim.findViewById(R.id.getOrder_btn_submit).performClick();
        assertTrue(Host.waitFor(() -> "订单认领成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A successful claim writes the member's partner id (88002) into the order's jszxid.
        assertEquals("88002", StubServer.data().find("partner_taobao_orders", "trade_id_former", "1288000000003").getString("jszxid"));

        Intent next = shadowOf(claim).getNextStartedActivity();
        assertEquals(LianmengOrderActivity.class.getName(), next.getComponent().getClassName());
        Activity orders = Robolectric.buildActivity(LianmengOrderActivity.class, next).setup().get();
        // After a claim the orders screen opens on its second tab, where the claimed order is the
        // member's only row.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.lianmeng_taobao_line).getVisibility());
        ListView taobao = (ListView) orders.findViewById(R.id.lianmeng_taobao_list);
        assertTrue(Host.waitFor(() -> rows(taobao) == 1, 10000));
        Host.settle(100);
        assertTrue(Host.screenText(taobao).contains("1288000000003"));
    }

    @Test
    public void claimRefusesTakenUnknownOrEmptyNumbersAndUnknownMembers() throws Exception {
        Host.logIn("13900000002");
        GetOrderActivity claim = (GetOrderActivity) open(R.id.orderLayout);
        EditText number = (EditText) claim.findViewById(R.id.getOrder_ordersn);
        // One number is already claimed by another member and the other does not exist; both get
        // the same refusal toast.
        for (String taken : new String[] {"1288000000001", "1288999999999"}) {
            number.setText(taken);
            claim.findViewById(R.id.getOrder_btn_submit).performClick();
            assertTrue(Host.waitFor(() -> "订单不存在或已被认领!".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Cleared so the second pass waits for its own toast.
            ShadowToast.reset();
        }
        // The refused claim leaves the first owner in place.
        assertEquals("88001", StubServer.data().find("partner_taobao_orders", "trade_id_former", "1288000000001").getString("jszxid"));

        // Clears the dialog record so the null check below tests this submit only.
        ShadowDialog.reset();
        number.setText("  ");
        claim.findViewById(R.id.getOrder_btn_submit).performClick();
        // A blank number produces neither a dialog nor a toast within 300 ms.
        Host.settle(300);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the member's row gone, the claim is refused, no screen is started, and the order
        // keeps its unclaimed jszxid.
        StubServer.data().table("members").remove(StubServer.data().find("members", "mobile", "13900000002"));
        number.setText("1288000000004");
        claim.findViewById(R.id.getOrder_btn_submit).performClick();
        assertTrue(Host.waitFor(() -> "用户不存在!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(claim).getNextStartedActivity());
        assertEquals("", StubServer.data().find("partner_taobao_orders", "trade_id_former", "1288000000004").getString("jszxid"));
    }

    @Test
    public void taobaoSearchLoadsTheTermAndBackStepsThroughTheHistory() throws Exception {
        TaobaoSearchActivity search = (TaobaoSearchActivity) open(R.id.layout_staobao);
        // An empty search term starts nothing.
        search.findViewById(R.id.search_index_taobao_btn).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        EditText term = (EditText) search.findViewById(R.id.search_index_taobao_edit);
        term.setText("连衣裙");
        search.findViewById(R.id.search_index_taobao_btn).performClick();
        // A search clears the box after starting the results screen.
        assertEquals("", term.getText().toString());

        Intent next = shadowOf(search).getNextStartedActivity();
        TaobaoActivity taobao = Robolectric.buildActivity(TaobaoActivity.class, next).setup().get();
        WebView web = (WebView) taobao.findViewById(R.id.webview_taobao);
        ShadowWebView page = shadowOf(web);
        String results = page.getLastLoadedUrl();
        // The results URL carries the term URL-encoded as its key parameter.
        assertTrue(results, results.startsWith("http://ai.taobao.com/search/index.htm?") && results.contains("&key=%E8%BF%9E%E8%A1%A3%E8%A3%99&"));

        // The page and a link the user follows in it go into the WebView's history (the host keeps none itself).
        page.pushEntryToHistory(results);
        String item = "http://ai.taobao.com/item.htm?id=1";
        // The client returns false for the link, so the WebView loads it in place.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, item));
        page.pushEntryToHistory(item);
        // The first back press goes back one entry in the history; the second, with no earlier
        // entry left, finishes the screen.
        taobao.findViewById(R.id.taobao_btn_back).performClick();
        assertEquals(results, web.getUrl());
        assertFalse(taobao.isFinishing());
        taobao.findViewById(R.id.taobao_btn_back).performClick();
        assertTrue(taobao.isFinishing());

        // The detail screen opened from another personal-centre row loads a fixed page.
        Activity detail = Robolectric.buildActivity(TaobaoDetailActivity.class, startedBy(R.id.taobaoLayout)).setup().get();
        assertEquals("http://ai.m.taobao.com/index.html?pid=YOUR_PID",
                shadowOf((WebView) detail.findViewById(R.id.webview_taobaodetail)).getLastLoadedUrl());
    }

    /** Clicks a row of the personal centre and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    private Activity open(int row) throws Exception {
        // The target class is read from the intent's component, hence the unchecked cast to an
        // Activity type.
        Intent next = startedBy(row);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private Intent startedBy(int row) {
        // A new personal centre is built for each call, so getNextStartedActivity sees only this
        // click's intent.
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(row).performClick();
        return shadowOf(personal).getNextStartedActivity();
    }

    private static int rows(ListView list) {
        // The adapter's count includes the list's header and footer views, so they are subtracted.
        // With no adapter yet, the count is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The finger drags the list up until its last row shows. */
    private static void scrollToEnd(ListView list) throws Exception {
        // One drag may not bring the last row into view, so dragging repeats until it does. Each
        // pass drags from 20 px above the bottom to 20 px from the top.
        do {
            drag(list, list.getHeight() - 20, 20);
        } while (list.getLastVisiblePosition() < list.getCount() - 1);
    }

    /** A finger drags slowly over the list from one height to another and lets go. */
    private static void drag(ListView list, int fromY, int toY) throws Exception {
        // All events share one down time and step their event times 100 ms apart, so the gesture
        // lasts about a second.
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Each of the ten moves covers a tenth of the distance. From 780 to 20, for example,
            // the y values go 704, 628 and so on down to 20.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // The finger lifts at toY 2 s after the down; the settle then lets the release's effects
        // run.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
        Host.settle(50);
    }
}
