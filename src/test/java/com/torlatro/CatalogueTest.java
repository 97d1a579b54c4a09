/*
 * Drives the catalogue screens under Robolectric against the stub server. Covered are the home tab
 * inside JifuActivity, the category tab and its SQLite cache, goods lists with sorting,
 * pull-to-refresh and paging, search with its saved history, and goods detail. Each test starts
 * from the stub's seeded data, and the static category database and goods-list instance are
 * cleared first. Screen starts are read from the application's queue of started intents through
 * next(). Server answers are polled with Host.waitFor. Timed work, such as the banner turning, is
 * run by moving the main looper's clock forward with pass().
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torlatro.entity.GoodsEntity;
import com.torlatro.host.Host;
import com.torlatro.sqldataprovider.CategoryDivideDB;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.GoodsDetailActivity;
import com.torlatro.ui.JifuActivity;
import com.torlatro.ui.JifuBuyCartActivity;
import com.torlatro.ui.JifuCategoryActivity;
import com.torlatro.ui.JifuGoodsActivity;
import com.torlatro.ui.JifuGroupListActivity;
import com.torlatro.ui.JifuSearchActivity;
import com.torlatro.ui.OrderSubmitActivity;
import com.torlatro.ui.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The catalogue: home, categories, goods lists, search and goods detail, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
        // Both statics outlive a test. Clearing them makes the next screen open a fresh category
        // database and goods list instead of reusing earlier ones.
        CategoryDivideDB.categoryDivideDB = null;
        JifuGoodsActivity.instance = null;
    }

    @Test
    public void homeBannerShortcutsAndGoodsOpenTheirScreens() throws Exception {
        JifuActivity jifu = Robolectric.buildActivity(JifuActivity.class).setup().get();
        // The tabs are child activities of the host's LocalActivityManager and are looked up by
        // their tags.
        Activity home = jifu.getLocalActivityManager().getActivity("home");
        GridView goods = (GridView) home.findViewById(R.id.jifu_maingoods_gridview);
        assertTrue(Host.waitFor(() -> goods.getAdapter() != null, 15000));

        // The banner turns every 2 s; a tap on the picture shown opens its category (third picture: 男装).
        ViewPager banner = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals(1, banner.getCurrentItem());
        pass(2000);
        pass(2000);
        // Starting from item 1, each 2000 ms pass turns one page, so two passes land on item 3.
        assertEquals(3, banner.getCurrentItem());
        // Taps the page that is actually laid out in view, not a neighbour kept off the screen.
        shownPage(banner).performClick();
        assertEquals("1060", next(JifuGoodsActivity.class).getStringExtra("cid"));

        int[] shortcuts = {R.id.home_b1, R.id.home_b2, R.id.home_b3, R.id.home_b4, R.id.home_b5, R.id.home_b7,
                R.id.home_b9, R.id.home_b10, R.id.home_b11};
        // Every shortcut must start the goods list with a cid that exists in the stub's category
        // table.
        for (int id : shortcuts) {
            home.findViewById(id).performClick();
            String cid = next(JifuGoodsActivity.class).getStringExtra("cid");
            assertTrue(cid, StubServer.data().find("categories", "gc_id", cid) != null);
        }
        home.findViewById(R.id.gotomiaosha).performClick();
        next(JifuGroupListActivity.class);
        home.findViewById(R.id.home_search_edit).performClick();
        next(JifuSearchActivity.class);
        home.findViewById(R.id.jifenth_layout).performClick();
        // This tile opens a coming-soon dialog instead of a screen. Its text is read from the
        // dialog's decor view, and the dialog is then dismissed.
        assertTrue(Host.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("功能即将开放，敬请期待!"));
        ShadowDialog.getLatestDialog().dismiss();

        GoodsEntity first = (GoodsEntity) goods.getAdapter().getItem(0);
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        // The started detail must carry the tapped goods' id as its goodsid extra.
        assertEquals(first.getGoods_id(), next(GoodsDetailActivity.class).getExtras().getInt("goodsid"));

        home.findViewById(R.id.gotocategory).performClick();
        // gotocategory switches the host's tab rather than starting a screen, so the current child
        // activity is checked after settling.
        Host.settle(100);
        assertTrue(jifu.getLocalActivityManager().getCurrentActivity() instanceof JifuCategoryActivity);
    }

    @Test
    public void categoriesDownloadOnceThenComeFromSqlite() throws Exception {
        JifuActivity jifu = Robolectric.buildActivity(JifuActivity.class).setup().get();
        jifu.findViewById(R.id.radio_category).performClick();
        Activity category = jifu.getLocalActivityManager().getActivity("category");
        LinearLayout left = (LinearLayout) category.findViewById(R.id.tools);
        assertTrue(Host.waitFor(() -> left.getChildCount() > 0, 15000));
        // The left column lists the top-level categories (gc_parent_id 0) in the stub's order, one
        // name per line.
        assertEquals(names(StubServer.data().findAll("categories", "gc_parent_id", "0")), Host.screenText(left));
        // The whole category table, not only the top level, is stored in SQLite after the first
        // download.
        assertEquals(StubServer.data().table("categories").size(),
                CategoryDivideDB.getInstance(category).queryCategory(null, null).size());

        left.getChildAt(1).performClick(); // 食品
        Host.settle(100);
        GridView children = (GridView) category.findViewById(R.id.gv_category);
        // The grid now shows the children of 1085, again in the stub's order.
        assertEquals(names(StubServer.data().findAll("categories", "gc_parent_id", "1085")), Host.screenText(children));
        children.performItemClick(children.getChildAt(2), 2, 2);
        // The third child (index 2) opens the goods list with cid 1501.
        assertEquals("1501", next(JifuGoodsActivity.class).getStringExtra("cid"));
        category.findViewById(R.id.category_search_edit).performClick();
        next(JifuSearchActivity.class);

        // A later visit reads SQLite: the stand-in no longer has to answer.
        StubServer.data().table("categories").clear();
        // Kept so the check below can tell whether building the screen again showed a new dialog.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        Activity again = Robolectric.buildActivity(JifuCategoryActivity.class).setup().get();
        LinearLayout againLeft = (LinearLayout) again.findViewById(R.id.tools);
        // Read right after setup, with no wait and with the stub's table empty, so these names can
        // only come from the local database.
        assertEquals("服装\n食品\n美妆饰品\n", Host.screenText(againLeft));
        assertSame("no loading dialog", shownBefore, ShadowDialog.getLatestDialog());

        // Recreated by the system (a turn of the screen), its category page comes back.
        ActivityController<JifuCategoryActivity> turned = Robolectric.buildActivity(JifuCategoryActivity.class).setup();
        turned.recreate();
        // After recreation the right-hand grid is filled again without any tap.
        assertTrue(((GridView) turned.get().findViewById(R.id.gv_category)).getAdapter().getCount() > 0);
    }

    @Test
    public void unreadableCategoriesAnswerSaysSoAndClosesTheDialog() throws Exception {
        // A record holding an HTML page is put first in the category table, so the category answer
        // cannot be read by the app.
        StubServer.data().table("categories").add(0, new JSONObject().put("page", "<html>Service Unavailable</html>"));
        Robolectric.buildActivity(JifuCategoryActivity.class).setup();
        assertTrue(Host.waitFor(() -> "程序出现点小问题了.快联系我们吧!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The loading dialog must be closed even though the answer failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void goodsListSortsRefreshesPagesAndSwitchesView() throws Exception {
        JifuActivity jifu = Robolectric.buildActivity(JifuActivity.class).setup().get();
        jifu.getLocalActivityManager().getActivity("home").findViewById(R.id.home_b10).performClick(); // 服装城
        // Built from the intent that the home shortcut started, so it carries that shortcut's cid.
        JifuGoodsActivity list = Robolectric.buildActivity(JifuGoodsActivity.class, next(JifuGoodsActivity.class)).setup().get();
        PullToRefreshGridView pull = (PullToRefreshGridView) list.findViewById(R.id.jifu_goods_gridview);
        GridView grid = pull.getRefreshableView();
        assertTrue(Host.waitFor(() -> grid.getAdapter() != null, 15000));
        // The first page holds 10 goods.
        assertEquals(10, grid.getAdapter().getCount());

        // Sales and hot sort in descending order. The price button sorts ascending on its first
        // tap and descending on its second.
        assertSorted(tap(list, R.id.jifu_goods_xiaoliang, grid), "goods_salenum", false);
        assertSorted(tap(list, R.id.jifu_goods_hot, grid), "goods_click", false);
        assertSorted(tap(list, R.id.jifu_goods_price, grid), "goods_price", true);
        assertSorted(tap(list, R.id.jifu_goods_price, grid), "goods_price", false);

        // Pull down: the page is asked again and shows the stand-in's new price.
        GoodsEntity top = (GoodsEntity) grid.getAdapter().getItem(0);
        // Changes the stub's record for the top goods, then drags downward from y 20 to 360 to
        // trigger a refresh.
        StubServer.data().find("goods", "goods_id", top.getGoods_id()).put("goods_price", 9999.0);
        drag(pull, 20, 360);
        assertTrue(Host.waitFor(() -> ((GoodsEntity) grid.getAdapter().getItem(0)).getGoods_price() == 9999.0, 10000));

        // Pull up at the end: the next page (baseid 10) is appended.
        List<Integer> before = ids(grid.getAdapter());
        // Scrolls to the last of the 10 rows, so the upward drag is made at the list's end.
        grid.setSelection(9);
        pass(50);
        drag(pull, 360, 20);
        assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 12, 10000));
        // The first 10 goods stay in place, the category's 2 further goods follow, and the whole
        // list keeps the last price-descending order.
        assertEquals(before, ids(grid.getAdapter()).subList(0, 10));
        assertSorted(ids(grid.getAdapter()), "goods_price", false);

        // Switches from the grid to the list view, which uses the same goods.
        list.findViewById(R.id.goods_display).performClick();
        ListView rows = (ListView) list.findViewById(R.id.jifu_goods_list);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(12, rows.getAdapter().getCount() - 2); // header and footer rows
        // Position 1 is the first goods, because position 0 is the header row.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(before.get(0).intValue(), next(GoodsDetailActivity.class).getExtras().getInt("goodsid"));
    }

    @Test
    public void searchSavesOnEnterButtonDoesNotAndClearEmpties() throws Exception {
        // History is one comma-terminated string under the key "history". The seeded two entries
        // show as two lines.
        SharedPreferences history = RuntimeEnvironment.getApplication().getSharedPreferences("history_strs", 0);
        history.edit().putString("history", "口红,牛肉干,").commit();
        JifuActivity jifu = Robolectric.buildActivity(JifuActivity.class).setup().get();
        jifu.getLocalActivityManager().getActivity("home").findViewById(R.id.home_search_edit).performClick();
        JifuSearchActivity search = Robolectric.buildActivity(JifuSearchActivity.class, next(JifuSearchActivity.class)).setup().get();
        assertEquals("口红\n牛肉干\n", Host.screenText(search.findViewById(R.id.search_list)));

        TextView edit = (TextView) search.findViewById(R.id.search_edit);
        edit.requestFocus();
        shadowOf(search).setCurrentFocus(edit); // the host does not track the window's focus by itself
        edit.setText("T恤 白色");
        // Enter is sent as a key down followed by a key up.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Enter appends the search text, with its trailing comma, to the end of the stored
        // history.
        assertEquals("口红,牛肉干,T恤 白色,", history.getString("history", null));
        assertTrue(search.isFinishing());
        Intent found = next(JifuGoodsActivity.class);
        // The down and up events together start only one goods screen.
        assertNull("one goods screen only", next());
        JifuGoodsActivity list = Robolectric.buildActivity(JifuGoodsActivity.class, found).setup().get();
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.jifu_goods_gridview)).getRefreshableView();
        assertTrue(Host.waitFor(() -> grid.getAdapter() != null, 10000));
        // The list shows exactly the two matching goods, in the order the server returned them.
        assertEquals("[123, 101]", ids(grid.getAdapter()).toString());

        JifuSearchActivity again = Robolectric.buildActivity(JifuSearchActivity.class).setup().get();
        ((TextView) again.findViewById(R.id.search_edit)).setText("口红");
        again.findViewById(R.id.search_btn).performClick();
        assertEquals("口红", next(JifuGoodsActivity.class).getStringExtra("searchData"));
        // A search made with the button leaves the stored history unchanged.
        assertEquals("口红,牛肉干,T恤 白色,", history.getString("history", null));

        JifuSearchActivity third = Robolectric.buildActivity(JifuSearchActivity.class).setup().get();
        third.findViewById(R.id.clearhistory_btn).performClick();
        // Clearing stores an empty string, not a missing key, and empties the list on screen.
        assertEquals("", history.getString("history", null));
        assertEquals("", Host.screenText(third.findViewById(R.id.search_list)));
        third.findViewById(R.id.search_cancel_btn).performClick();
        assertTrue(third.isFinishing());
        // Cancel finishes the screen without starting another.
        assertNull(next());
    }

    @Test
    public void goodsDetailShowsPicturesPricesChoicesAndCount() throws Exception {
        JifuActivity jifu = Robolectric.buildActivity(JifuActivity.class).setup().get();
        GridView goods = (GridView) jifu.getLocalActivityManager().getActivity("home").findViewById(R.id.jifu_maingoods_gridview);
        assertTrue(Host.waitFor(() -> goods.getAdapter() != null, 15000));
        // The item click needs the child view of goods 101, so the grid is scrolled to its
        // position first. The child index is that position minus the first visible position.
        int position = ids(goods.getAdapter()).indexOf(101);
        goods.setSelection(position);
        pass(50);
        goods.performItemClick(goods.getChildAt(position - goods.getFirstVisiblePosition()), position, position);
        GoodsDetailActivity detail = openDetail(next(GoodsDetailActivity.class));

        TextView pictures = (TextView) detail.findViewById(R.id.goods_detail_showImgCount);
        // The counter reads current picture over total, counting from 1, so item 2 shows 3/3.
        assertEquals("1/3", pictures.getText().toString());
        ((ViewPager) detail.findViewById(R.id.goodsImgViewpager)).setCurrentItem(2);
        assertEquals("3/3", pictures.getText().toString());
        String shown = Host.screenText(detail.findViewById(android.R.id.content));
        // The screen text is every shown text in layout order, one per line: name, price, original
        // price, pension bonus and free shipping.
        assertTrue(shown, shown.contains("男士纯棉短袖T恤 白色 M\n价格：\n59.0元\n原价：\n99.0元\n获赠养老金2.95元\n商家包邮\n"));
        assertTrue(shown, shown.contains("颜色\n白色\n黑色\n尺码\nM\nL\n"));

        // Count: not below 1, not above the stock.
        TextView count = (TextView) detail.findViewById(R.id.goods_choose_edit_account);
        detail.findViewById(R.id.goods_choose_product_reduce).performClick();
        assertEquals("最少有一件商品!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", count.getText().toString());
        // Typing 119 and tapping add gives 120. A second add is refused with the stock toast, so
        // 120 is this goods' limit.
        count.setText("119");
        detail.findViewById(R.id.goods_choose_product_add).performClick();
        assertEquals("120", count.getText().toString());
        detail.findViewById(R.id.goods_choose_product_add).performClick();
        assertEquals("已超出商品最大库存!", ShadowToast.getTextOfLatestToast());
        assertEquals("120", count.getText().toString());
        count.setText("2");

        // 黑色 + L is the variant 124.
        check(detail, R.id.sscb_color, "黑色");
        check(detail, R.id.sscb_size, "L");
        // Buy now is tried only after logging in.
        Host.logIn("13800000001");
        detail.findViewById(R.id.goods_buynow).performClick();
        Intent order = next(OrderSubmitActivity.class);
        // The chosen variant travels to order submit as a serialized GoodsEntity under the extra
        // "goods".
        GoodsEntity chosen = (GoodsEntity) order.getExtras().getSerializable("goods");
        assertEquals(124, chosen.getGoods_id());
        assertEquals(2, chosen.getGoods_count());

        detail.findViewById(R.id.togomycart_btn).performClick();
        Host.settle(100);
        // Going to the cart switches the host's tab to the cart and closes the detail screen.
        assertTrue(jifu.getLocalActivityManager().getCurrentActivity() instanceof JifuBuyCartActivity);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void goodsWithFreightAndNoVariantsShowsNoChoices() throws Exception {
        GoodsDetailActivity detail = openDetail(detailIntent(110));
        String shown = Host.screenText(detail.findViewById(android.R.id.content));
        // For goods with freight, a freight line appears where goods 101 shows free shipping, and
        // the quantity row follows it directly.
        assertTrue(shown, shown.contains("手撕牛肉干 200g\n价格：\n39.9元\n原价：\n59.0元\n获赠养老金2.0元\n运费：6.0元\n数量\n"));
        assertEquals(View.GONE, detail.findViewById(R.id.goods_colorlayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.goods_sizelayout).getVisibility());
        // A single picture gives 1/1.
        assertEquals("1/1", ((TextView) detail.findViewById(R.id.goods_detail_showImgCount)).getText().toString());
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyLayout() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JifuGoodsActivity.class).putExtra("searchData", "火星特产");
        JifuGoodsActivity list = Robolectric.buildActivity(JifuGoodsActivity.class, intent).setup().get();
        View empty = list.findViewById(R.id.no_goods_layout);
        assertTrue(Host.waitFor(() -> empty.getVisibility() == View.VISIBLE, 10000));
        PullToRefreshGridView pull = (PullToRefreshGridView) list.findViewById(R.id.jifu_goods_gridview);
        // With no match, no adapter is set at all, not even an empty one.
        assertNull(pull.getRefreshableView().getAdapter());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Such goods come in; a pull up shows them.
        JSONObject added = new JSONObject(StubServer.data().find("goods", "goods_id", 110).toString());
        StubServer.data().table("goods").add(added.put("goods_id", 990).put("goods_name", "火星特产 陨石糖"));
        // Pulling up on the empty screen asks for results again, and only the new goods 990
        // matches.
        drag(pull, 360, 20);
        assertTrue(Host.waitFor(() -> pull.getRefreshableView().getAdapter() != null, 10000));
        assertEquals("[990]", ids(pull.getRefreshableView().getAdapter()).toString());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void goodsGoneFromTheServerShowsItsMessage() throws Exception {
        StubServer.data().table("goods").remove(StubServer.data().find("goods", "goods_id", 110));
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, detailIntent(110)).setup().get();
        assertTrue(Host.waitFor(() -> "商品不存在或已下架".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The goods name stays empty, because no detail was bound.
        assertEquals("", ((TextView) detail.findViewById(R.id.goods_name)).getText().toString());

        // Without the detail, buy and add to cart do nothing.
        Host.logIn("13800000001");
        detail.findViewById(R.id.goods_buynow).performClick();
        detail.findViewById(R.id.goods_putcart).performClick();
        // Neither button starts a screen when the detail is missing.
        assertNull(next());
    }

    @Test
    public void failedRequestSaysTheConnectionIsPoor() throws Exception {
        // A record the stand-in cannot read makes it fail (HTTP 500, no JSON), as a dropped connection would.
        StubServer.data().table("goods").add(new JSONObject().put("goods_id", 999));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JifuGoodsActivity.class).putExtra("cid", "1085");
        JifuGoodsActivity list = Robolectric.buildActivity(JifuGoodsActivity.class, intent).setup().get();
        assertTrue(Host.waitFor(() -> "网络连接不畅~".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, list.findViewById(R.id.no_goods_layout).getVisibility());

        // A pull down that fails too stops its indicator.
        PullToRefreshGridView pull = (PullToRefreshGridView) list.findViewById(R.id.jifu_goods_gridview);
        // The toast count is taken before the pull, so the wait can spot the new toast from the
        // failing refresh.
        int toasts = ShadowToast.shownToastCount();
        drag(pull, 20, 360);
        // The indicator turns on at once and must turn off again once the failure has been
        // reported.
        assertTrue(pull.isRefreshing());
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000));
        assertFalse(pull.isRefreshing());
    }

    // ---- helpers ----

    private static Intent next() {
        // Read from the application, so starts from the tab child activities are seen too. Returns
        // null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent next(Class<?> screen) {
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the host's clock run (the main looper's delayed work comes due). */
    private static void pass(long millis) {
        // idleFor moves the looper's clock forward and runs the delayed messages that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger put down at fromY, moved to toY and lifted. */
    private static void drag(View view, float fromY, float toY) {
        // Ten moves follow, 50 ms apart and evenly spaced. From 20 to 360, each step is 34 px, and
        // the finger lifts at 600 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, each one pager width wide, so the current page's left edge
            // is its index times the width. For item 3 on a 480-wide pager, that is 1440.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static List<Integer> tap(Activity activity, int id, GridView grid) throws InterruptedException {
        // Each sort sets a new adapter, so the wait looks for a different adapter object.
        Adapter old = grid.getAdapter();
        activity.findViewById(id).performClick();
        assertTrue(Host.waitFor(() -> grid.getAdapter() != old, 10000));
        return ids(grid.getAdapter());
    }

    private static List<Integer> ids(Adapter adapter) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((GoodsEntity) adapter.getItem(i)).getGoods_id());
        }
        return ids;
    }

    /** The goods (by id) are in order of the stand-in's field. */
    private static void assertSorted(List<Integer> ids, String field, boolean ascending) {
        // Compares each adjacent pair by the stub's value of the field, so equal values in either
        // direction pass.
        for (int i = 1; i < ids.size(); i++) {
            double a = StubServer.data().find("goods", "goods_id", ids.get(i - 1)).optDouble(field);
            double b = StubServer.data().find("goods", "goods_id", ids.get(i)).optDouble(field);
            assertTrue(field + " " + ids, ascending ? a <= b : a >= b);
        }
    }

    private static String names(List<JSONObject> categories) {
        StringBuilder out = new StringBuilder();
        for (JSONObject c : categories) {
            // A newline after each name matches the format of Host.screenText, as in the three
            // names checked in the category test.
            out.append(c.optString("gc_name")).append('\n');
        }
        return out.toString();
    }

    private static Intent detailIntent(int goodsId) {
        return new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goodsid", goodsId);
    }

    private static GoodsDetailActivity openDetail(Intent intent) throws InterruptedException {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.goods_name);
        // A non-empty goods name shows that the detail answer has been bound.
        assertTrue(Host.waitFor(() -> name.getText().length() > 0, 10000));
        return detail;
    }

    private static void check(Activity activity, int boxes, String text) {
        ViewGroup group = (ViewGroup) activity.findViewById(boxes);
        ArrayList<View> views = new ArrayList<View>();
        // findViewsWithText matches ignoring case and accepts text that merely contains the
        // search. Requiring exactly one hit makes sure the intended box is the one clicked.
        group.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());
        views.get(0).performClick();
    }
}
