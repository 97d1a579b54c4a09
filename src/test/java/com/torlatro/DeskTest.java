/*
 * Drives the store-facing screens under Robolectric against the in-process StubServer: the
 * merchant cooperation form reached from the home tab, the store log-in, member trades, the
 * consumption log and log-out. Each test clicks a view, takes the intent that click queued with
 * start(), builds the next screen from it, then types into fields and clicks again. Results are
 * awaited with Host.waitFor, either on the latest toast or on rows in the server's tables, which
 * the tests also edit directly to set up refusals. The "storeLoginInfo" preferences are shared:
 * the log-in screen writes them, storeLogIn fills them without the UI, and the desk, trade and log
 * screens need them to stay open.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatro.host.Host;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.JifuActivity;
import com.torlatro.ui.MerchantActivity;
import com.torlatro.ui.MerchantDetailActivity;
import com.torlatro.ui.PersonalActivity;
import com.torlatro.ui.R;
import com.torlatro.ui.StoreLoginActivity;
import com.torlatro.ui.StoreOperatStationActivity;
import com.torlatro.ui.VipConsumeLogActivity;
import com.torlatro.ui.VipTradeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Merchant cooperation (home) and the store's desk (personal centre): log-in, member trades, consumption log, log-out. */
@RunWith(RobolectricTestRunner.class)
public class DeskTest {

    /**
     * Runs before every test, so each test starts from the server's reset data: counts such as
     * four seeded trades hold regardless of test order.
     */
    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
    }

    @Test
    public void merchantApplicationFromHomeIsSignedAndKept() throws Exception {
        // The home page is a child activity of JifuActivity kept under the key "home", so its
        // buttons are reached through the LocalActivityManager, not through jifu itself.
        JifuActivity jifu = Robolectric.buildActivity(JifuActivity.class).setup().get();
        jifu.getLocalActivityManager().getActivity("home").findViewById(R.id.gotomerchant).performClick();
        MerchantActivity merchant = start(MerchantActivity.class);
        merchant.findViewById(R.id.merchant_item3).performClick();
        MerchantDetailActivity form = start(MerchantDetailActivity.class);
        assertEquals("异业联盟", text(form, R.id.merchant_title));
        // Compares against the string resource behind the third item, so the detail screen must
        // show the content that item passed to it.
        assertEquals(merchant.getString(R.string.merchant_content_item3), text(form, R.id.merchant_content));

        // The values go in fill's field order: shop title, contact name, phone, area, staff
        // number, address.
        fill(form, "老街茶馆", "王五", "13712345678", "120000", "12", "人民路8号");
        form.findViewById(R.id.merchant_submit).performClick();
        List<JSONObject> kept = StubServer.data().table("cooperations");
        // Success is both one kept row and an emptied name field; waiting on the row alone could
        // pass before the form resets.
        assertTrue(Host.waitFor(() -> kept.size() == 1 && text(form, R.id.merchant_name).isEmpty(), 10000));
        JSONObject row = kept.get(0);
        // The five fields are joined with "|" so one assert shows them all; types "3" comes from
        // the third item that was tapped.
        assertEquals("老街茶馆|13712345678|120000|12|3", row.getString("shop_title") + "|" + row.getString("contact_number")
                + "|" + row.getString("shop_area") + "|" + row.getString("staff_number") + "|" + row.getString("types"));
        // Concatenating two fields and expecting "" proves both were cleared.
        assertEquals("", text(form, R.id.merchant_shop_title) + text(form, R.id.merchant_address));
    }

    @Test
    public void merchantFormChecksFieldsAndShowsRefusal() throws Exception {
        // The form is built directly with extras; category 2 matters below, where the duplicate
        // row uses the same kind.
        MerchantDetailActivity form = Robolectric.buildActivity(MerchantDetailActivity.class, new Intent()
                .putExtra("title", "门店加盟").putExtra("content", "").putExtra("id", 2).putExtra("category", 2)).setup().get();
        // Each case breaks one field, in the order the form checks them, and its last entry is the
        // expected toast.
        String[][] cases = {
                { "", "王五", "13712345678", "80", "5", "x", "请输入商家名称" },
                { "店", "王五", "", "80", "5", "x", "请输入联系电话" },
                { "店", "王五", "23712345678", "80", "5", "x", "请输入正确的手机号!" },
                { "店", "王五", "13712345678", "80", "abc", "x", "不可输入特殊字符,请输入数字!" },
                { "店", "王五", "13712345678", "八十", "5", "x", "不可输入特殊字符,请输入数字!" } };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3], c[4], c[5]);
            form.findViewById(R.id.merchant_submit).performClick();
            // The toast is read right after the click with no wait, so each check runs on the
            // device before any request.
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
        }
        // The pause gives a request that went out anyway time to reach the server before the table
        // is checked.
        Host.settle(300);
        assertTrue(StubServer.data().table("cooperations").isEmpty());

        // The same phone has already applied for this kind: the server refuses, the form stays.
        StubServer.data().table("cooperations").add(new JSONObject().put("id", 1).put("contact_number", "13712345678").put("types", "2"));
        fill(form, "店", "王五", "13712345678", "80", "5", "x");
        form.findViewById(R.id.merchant_submit).performClick();
        assertTrue(Host.waitFor(() -> "该手机号已提交过此类合作申请,请等待我们联系".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // On a refusal the typed values stay, unlike the success path, which clears the form.
        assertEquals("王五", text(form, R.id.merchant_name));
        // Still only the row the test put in; the refused application added nothing.
        assertEquals(1, StubServer.data().table("cooperations").size());
    }

    @Test
    public void storeLogsInFromPersonalCentre() throws Exception {
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.layout_btn_personal_vipinfo).performClick();
        // With no stored ids the desk finishes itself at once and queues the log-in screen, which
        // the next line takes.
        StoreOperatStationActivity desk = start(StoreOperatStationActivity.class);
        assertTrue(desk.isFinishing());
        StoreLoginActivity login = start(StoreLoginActivity.class);

        logIn(login, "store01", "123456");
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        // The four preference values the log-in wrote, joined to compare in one assert; they come
        // from the server's row for store01.
        assertEquals("101|10|1|优品生活人民路店", stored("user_id") + "|" + stored("parent_user_id") + "|"
                + stored("branch_id") + "|" + stored("user_title"));
        desk = start(StoreOperatStationActivity.class);
        assertFalse(desk.isFinishing());
        // Once logged in, the desk stays open and redirects nowhere.
        assertNull(shadowOf(desk).getNextStartedActivity());
    }

    @Test
    public void storeLogInChecksFieldsAndRefusesWrongPassword() throws Exception {
        StoreLoginActivity login = Robolectric.buildActivity(StoreLoginActivity.class).setup().get();
        String[][] cases = { { "", "123456", "请输入登录账号!" }, { "store01", "", "请输入密码!" },
                { "store01", "12#45$", "不可输入特殊字符,请输入6-15位数字、字母密码!" } };
        for (String[] c : cases) {
            logIn(login, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The latest dialog can be null if none was ever shown, so both null and hidden count
            // as no loading dialog.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue("no loading dialog after a failed check", dialog == null || !dialog.isShowing());
        }
        // A valid-looking password that the server rejects, so this one reaches the server, unlike
        // the cases above.
        logIn(login, "store01", "654321");
        assertTrue(Host.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(login.isFinishing());
        // Nothing is stored after a refusal; stored returns "" for a missing key.
        assertEquals("", stored("user_id"));
    }

    @Test
    public void memberTradeIsRecordedForTheStore() throws Exception {
        // openDesk writes the ids directly, skipping the log-in screen.
        StoreOperatStationActivity desk = openDesk("store01");
        desk.findViewById(R.id.storestation_viptrade).performClick();
        VipTradeActivity trade = start(VipTradeActivity.class);
        ((TextView) trade.findViewById(R.id.viptrade_mobile)).setText("13900000002");
        ((TextView) trade.findViewById(R.id.viptrade_price)).setText("99.5");
        // Picks the fourth entry (index 3) of the pay-type list; the trade row below records it as
        // pay_type "4".
        choose(trade, R.id.viptrade_choosepaytype_layout, 3);
        assertEquals("微信", text(trade, R.id.viptrade_choosepaytype_desc));
        trade.findViewById(R.id.viptrade_btn_pay).performClick();

        List<JSONObject> trades = StubServer.data().table("trades");
        assertTrue(Host.waitFor(() -> "交易成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The new trade is the last row, as the table appends.
        JSONObject t = trades.get(trades.size() - 1);
        // Five is the four rows the refusal test still counts plus this one.
        assertEquals(5, trades.size());
        // The typed 99.5 is kept as "99.50", and user_id "101" is the store's id from the
        // preferences.
        assertEquals("101|13900000002|99.50|4", t.getString("user_id") + "|" + t.getString("mobile") + "|"
                + t.getString("money") + "|" + t.getString("pay_type"));
        // A successful trade clears both fields for the next one.
        assertEquals("", text(trade, R.id.viptrade_mobile) + text(trade, R.id.viptrade_price));
        // The purchase earns the member pension at the store's rate.
        assertEquals("4.98", StubServer.data().find("pensions", "mobile", "13900000002").getString("jszx_benifit_amout"));
    }

    @Test
    public void memberTradeChecksAndRefusals() throws Exception {
        VipTradeActivity trade = Robolectric.buildActivity(VipTradeActivity.class).setup().get();
        // Without stored ids the trade screen closes and asks for the store log-in.
        assertTrue(trade.isFinishing());
        assertEquals(StoreLoginActivity.class.getName(), shadowOf(trade).getNextStartedActivity().getComponent().getClassName());

        storeLogIn("store01");
        trade = Robolectric.buildActivity(VipTradeActivity.class).setup().get();
        // In order: empty phone, too short a phone, empty amount, zero, and more than two decimals
        // ("1.234").
        String[][] cases = { { "", "10", "请输入会员手机号!" }, { "12345", "10", "请输入正确的手机号!" },
                { "13800000001", "", "请输入消费金额!" }, { "13800000001", "0", "请输入正确的消费金额!" },
                { "13800000001", "1.234", "请输入正确的消费金额!" } };
        for (String[] c : cases) {
            ((TextView) trade.findViewById(R.id.viptrade_mobile)).setText(c[0]);
            ((TextView) trade.findViewById(R.id.viptrade_price)).setText(c[1]);
            trade.findViewById(R.id.viptrade_btn_pay).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ((TextView) trade.findViewById(R.id.viptrade_mobile)).setText("13700000000");
        ((TextView) trade.findViewById(R.id.viptrade_price)).setText("10");
        trade.findViewById(R.id.viptrade_btn_pay).performClick();
        // A well-formed phone that no member has reaches the server and is refused there.
        assertTrue(Host.waitFor(() -> "该手机号不是会员".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The phone stays in the field after the refusal.
        assertEquals("13700000000", text(trade, R.id.viptrade_mobile));

        // Ids stored by a store account that no longer matches: the server refuses them.
        prefs().edit().putString("branch_id", "9").commit();
        trade = Robolectric.buildActivity(VipTradeActivity.class).setup().get();
        ((TextView) trade.findViewById(R.id.viptrade_mobile)).setText("13800000001");
        ((TextView) trade.findViewById(R.id.viptrade_price)).setText("10");
        trade.findViewById(R.id.viptrade_btn_pay).performClick();
        assertTrue(Host.waitFor(() -> "门店账号无效,请重新登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Still four: neither refusal added a trade.
        assertEquals(4, StubServer.data().table("trades").size());
    }

    @Test
    public void consumeLogListsTheStoresRecordsNarrowed() throws Exception {
        StoreOperatStationActivity desk = openDesk("store01");
        desk.findViewById(R.id.storestation_viplog).performClick();
        VipConsumeLogActivity log = start(VipConsumeLogActivity.class);
        ListView list = (ListView) log.findViewById(R.id.viptrade_log_list);
        // Three rows are store01's whole log before any narrowing.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
        // Lets the list lay out its children so getChildAt(0) returns a row.
        Host.settle(100);
        String first = Host.screenText(list.getChildAt(0));
        // The row's text is the failure message, to show what was listed instead.
        assertTrue(first, first.contains("13800000001") && first.contains("300.00"));

        ((TextView) log.findViewById(R.id.viptrade_log_mobile)).setText("13800000001");
        // Narrowing by phone alone leaves 2 rows; adding the pay type at index 1 leaves 1
        // (128.00); index 2 leaves none.
        search(log, list, 2);
        choose(log, R.id.viptrade_log_choosepaytype_layout, 1);
        assertEquals("现金", text(log, R.id.viptrade_log_choosepaytype_desc));
        search(log, list, 1);
        assertTrue(Host.screenText(list.getChildAt(0)).contains("128.00"));
        choose(log, R.id.viptrade_log_choosepaytype_layout, 2);
        search(log, list, 0);
        assertEquals("暂无消费记录!", ShadowToast.getTextOfLatestToast());
        // An empty result gives both a toast and the empty-list layout.
        assertTrue(log.findViewById(R.id.empty_order_listview).isShown());
    }

    @Test
    public void logOutAfterConfirmAsksForLogInAgain() throws Exception {
        StoreOperatStationActivity desk = openDesk("store01");
        desk.findViewById(R.id.storestation_btn_loginout).performClick();
        // The log-out button opens a confirmation dialog rather than logging out at once.
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The ids are still stored while the dialog is open, so nothing is cleared before
        // confirming.
        assertEquals("101", stored("user_id"));
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(desk.isFinishing());
        // All four keys read as "" afterwards, so each was removed or emptied.
        assertEquals("", stored("user_id") + stored("parent_user_id") + stored("branch_id") + stored("user_title"));

        // A fresh desk after log-out redirects to the log-in screen again.
        desk = Robolectric.buildActivity(StoreOperatStationActivity.class).setup().get();
        assertTrue(desk.isFinishing());
        assertEquals(StoreLoginActivity.class.getName(), shadowOf(desk).getNextStartedActivity().getComponent().getClassName());
    }

    /** Builds the screen the app asked to start last, from that intent. */
    private static <T extends Activity> T start(Class<T> type) {
        // Consumes a started intent from the application's record, so a later call does not see it
        // again.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Asserting the class catches a redirect to some other screen, such as the log-in.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the intent passes its extras on to the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void fill(Activity form, String... values) {
        // Values map to these ids by position, so callers pass exactly six strings.
        int[] ids = { R.id.merchant_shop_title, R.id.merchant_name, R.id.merchant_contact_number, R.id.merchant_shop_area,
                R.id.merchant_staff_number, R.id.merchant_address };
        for (int i = 0; i < ids.length; i++) {
            ((TextView) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static void logIn(StoreLoginActivity login, String account, String password) {
        ((TextView) login.findViewById(R.id.edit_store_loginaccount)).setText(account);
        ((TextView) login.findViewById(R.id.edit_store_loginpassword)).setText(password);
        login.findViewById(R.id.btn_store_login).performClick();
    }

    /** Clicks the row that opens the pay-type list and picks one entry. */
    private static void choose(Activity a, int row, int which) {
        a.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the list entry at this zero-based index in the pay-type dialog.
        shadowOf(dialog).clickOnItem(which);
    }

    private static void search(VipConsumeLogActivity log, ListView list, int rows) throws Exception {
        // Kept to tell when the search has replaced the adapter.
        android.widget.ListAdapter before = list.getAdapter();
        log.findViewById(R.id.viptrade_btn_seachlog).performClick();
        // Compares by identity: the wait ends only when the screen sets a different adapter after
        // the search.
        assertTrue(Host.waitFor(() -> list.getAdapter() != before, 10000));
        assertEquals(rows, list.getAdapter().getCount());
        // Lets the new rows lay out before callers read them.
        Host.settle(100);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name must match the one the store screens read and
        // write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("storeLoginInfo", 0);
    }

    private static String stored(String key) {
        // Missing keys read as "", which the concatenated asserts rely on.
        return prefs().getString(key, "");
    }

    /** Stores the store's ids as StoreLoginActivity does after its log-in. */
    private static void storeLogIn(String username) throws Exception {
        // Looks up the store account's row in the server's traders table by user name.
        JSONObject t = StubServer.data().find("traders", "username", username);
        // commit writes synchronously, so a screen built right afterwards already sees these ids.
        prefs().edit().putString("parent_user_id", t.getString("parent_user_id")).putString("branch_id", t.getString("branch_id"))
                .putString("user_id", t.getString("user_id")).putString("user_title", t.getString("user_title")).commit();
    }

    private static StoreOperatStationActivity openDesk(String username) throws Exception {
        // The ids go in first, so the desk built next stays open instead of redirecting.
        storeLogIn(username);
        return Robolectric.buildActivity(StoreOperatStationActivity.class).setup().get();
    }
}
