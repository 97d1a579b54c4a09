/*
 * Robolectric tests that drive the area chooser, the address screens and the invoice screens
 * against StubServer, whose tables ("areas", "area_downloads", "addresses", "invoices") the tests
 * seed, empty, mutate and read back. Each test first resets the server and the cached area
 * database, then opens screens either directly or through the intent a previous screen started,
 * waits with Host.waitFor for the asynchronous server answers, and checks list rows, toasts,
 * result codes and stored rows. The private helpers at the end build rows through the list
 * adapter, tap them and join their texts, so the assertions compare whole lists as one
 * space-separated string.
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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatro.entity.InvoiceEntity;
import com.torlatro.entity.MyAddressEntity;
import com.torlatro.host.Host;
import com.torlatro.service.AreaDivideServeice;
import com.torlatro.sqldataprovider.AreaDivideDB;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.AddressChooseActivity;
import com.torlatro.ui.MyAccountActivity;
import com.torlatro.ui.MyAddressAddActivity;
import com.torlatro.ui.MyAddressManagerActivity;
import com.torlatro.ui.MyInvoiceActivity;
import com.torlatro.ui.MyinvoiceSubmitActivity;
import com.torlatro.ui.PersonalActivity;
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

import java.util.ArrayList;
import java.util.List;

/** Areas (download once, choose by level), a member's delivery addresses and invoices. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        // The server is started once and reset before every test, so rows added or deleted by one
        // test do not show up in the next.
        StubServer.ensureStarted();
        StubServer.reset();
        // Drops the static AreaDivideDB instance so an instance created in an earlier test is not
        // carried into this one.
        AreaDivideDB.instance = null;
    }

    @Test
    public void areasDownloadOnlyWhileNoneAreStored() throws Exception {
        // A copy of the area rows is kept before the table is emptied, so the same rows can be put
        // back for the second download.
        List<JSONObject> areas = StubServer.data().table("areas");
        List<JSONObject> seed = new ArrayList<JSONObject>(areas);
        areas.clear();
        Host.runStartedServices(); // the start: the stand-in has no areas yet
        // Each download leaves one row in "area_downloads", so waiting for a count of 1 means the
        // start-up download has reached the server.
        assertTrue(Host.waitFor(() -> downloads() == 1, 30000));
        Host.settle(200);
        AreaDivideDB db = AreaDivideDB.getInstance(RuntimeEnvironment.getApplication());
        // A null result from queryAddress(null, null) is what these tests treat as "no areas
        // stored", since the server answered with an empty table.
        assertNull(db.queryAddress(null, null));

        areas.addAll(seed);
        startAreaService(); // nothing stored: downloads again
        // Waits for the second download to be stored, then checks that the count went from 1 to 2
        // and that every seeded row was stored.
        assertTrue(Host.waitFor(() -> db.queryAddress(null, null) != null, 30000));
        assertEquals(2, downloads());
        assertEquals(seed.size(), db.queryAddress(null, null).size());

        startAreaService(); // rows stored: no download
        // Waits a fixed time instead of a condition, because the expected outcome is that nothing
        // happens; the count must stay at 2.
        Host.settle(500);
        assertEquals(2, downloads());
    }

    @Test
    public void chooserWalksProvinceCityDistrictAndReturnsCodes() throws Exception {
        storeAreas();
        ActivityController<AddressChooseActivity> c = Robolectric.buildActivity(AddressChooseActivity.class).setup();
        AddressChooseActivity choose = c.get();
        ListView list = (ListView) choose.findViewById(R.id.my_set_addresschoose_listview);
        // The first level lists the provinces in the order stored; tapping index 2 below opens the
        // third province's cities.
        assertEquals("北京市 上海市 广东省", rows(list, R.id.my_set_adresschoose_textview));

        tap(list, 2);
        assertEquals("广州市 深圳市", rows(list, R.id.my_set_adresschoose_textview));
        // Index 1 here is the second city, so the list now shows that city's districts and both
        // header labels are filled.
        tap(list, 1);
        assertEquals("福田区 南山区", rows(list, R.id.my_set_adresschoose_textview));
        TextView province = (TextView) choose.findViewById(R.id.my_set_adresschoose_sheng);
        TextView city = (TextView) choose.findViewById(R.id.my_set_adresschoose_shi);
        assertEquals("广东省", province.getText().toString());
        assertEquals("深圳市", city.getText().toString());
        assertEquals(View.VISIBLE, city.getVisibility());

        // Clicking the province label goes back one level: the city list is shown again and the
        // city label is hidden.
        province.performClick(); // back to the cities of the province
        assertEquals("广州市 深圳市", rows(list, R.id.my_set_adresschoose_textview));
        assertEquals(View.GONE, city.getVisibility());
        // This walk picks the first city and then its second district; that last tap finishes the
        // chooser with result code 121 and the three codes plus the joined area names.
        tap(list, 0);
        tap(list, 1);

        assertTrue(choose.isFinishing());
        assertEquals(121, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals(440000, result.getIntExtra("provinceid", 0));
        assertEquals(440100, result.getIntExtra("cityid", 0));
        assertEquals(440106, result.getIntExtra("areaid", 0));
        assertEquals("广东省 广州市 天河区", result.getStringExtra("areainfo"));
    }

    @Test
    public void addressesListedAddedAndDeleted() throws Exception {
        storeAreas();
        // The logged-in member is the one whose id is 1, as the stored member_id checked below
        // shows.
        Host.logIn("13800000001");
        Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.layout_btn_personal_address_manager).performClick();
        // Building the manager from the intent the account screen started keeps whatever extras
        // that screen put in it.
        Intent open = shadowOf(account).getNextStartedActivity();
        ActivityController<MyAddressManagerActivity> mc = Robolectric.buildActivity(MyAddressManagerActivity.class, open).setup();
        MyAddressManagerActivity manager = mc.get();
        ListView list = (ListView) manager.findViewById(R.id.my_set_address_listview);
        // The list is filled from the server's answer, so the test polls until both of the
        // member's addresses are shown.
        assertTrue(Host.waitFor(() -> count(list) == 2, 30000));
        assertEquals("北京市 北京市 朝阳区 建国路88号 广东省 广州市 天河区 天河路1号", rows(list, R.id.myset_address_item_areainfo));

        manager.findViewById(R.id.my_set_addaddress_layout).performClick();
        MyAddressAddActivity add = Robolectric.buildActivity(MyAddressAddActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        type(add, R.id.my_set_addaddress_turename, "王五");
        type(add, R.id.my_set_addaddress_mobilephone, "15800000005");
        type(add, R.id.my_set_addaddress_addressinfo, "长安街1号");
        // Picking position 0 at each of the three levels gives the first province, its first city
        // and that city's first district.
        chooseArea(add, 0, 0, 0);
        assertEquals("北京市 北京市 东城区", ((TextView) add.findViewById(R.id.my_set_addaddress_areainfo)).getText().toString());
        add.findViewById(R.id.addaddress_submit).performClick();
        assertTrue(Host.waitFor(add::isFinishing, 30000));
        assertEquals("地址添加成功!", ShadowToast.getTextOfLatestToast());
        JSONObject stored = StubServer.data().find("addresses", "true_name", "王五");
        assertEquals(1, stored.getInt("member_id"));
        assertEquals(110101, stored.getInt("area_id"));
        assertEquals(110100, stored.getInt("city_id"));
        assertEquals("15800000005", stored.getString("mob_phone"));

        // Pausing and resuming the manager makes it load the list again, which is how the new
        // address appears without rebuilding the screen.
        mc.pause().resume(); // back on the list
        assertTrue(Host.waitFor(() -> count(list) == 3, 30000));
        // Checks the whole text of the new third row: name, phone, then the area names followed by
        // the street detail.
        assertTrue(Host.screenText(row(list, 2)).contains("王五\n15800000005\n北京市 北京市 东城区 长安街1号"));

        // The row's own button deletes that address; row 0 is address_id 1, which must be gone
        // from the server afterwards.
        row(list, 0).findViewById(R.id.my_set_address_btn).performClick();
        assertTrue(Host.waitFor(() -> count(list) == 2, 30000));
        assertNull(StubServer.data().find("addresses", "address_id", 1));
        assertEquals("张小三 王五", rows(list, R.id.myset_address_item_name));
    }

    @Test
    public void invoicesListedAddedAndDeleted() throws Exception {
        Host.logIn("13800000001");
        Activity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.layout_btn_invoice).performClick();
        ActivityController<MyInvoiceActivity> ic = Robolectric.buildActivity(MyInvoiceActivity.class,
                shadowOf(personal).getNextStartedActivity()).setup();
        MyInvoiceActivity invoices = ic.get();
        ListView list = (ListView) invoices.findViewById(R.id.my_invoice_listview);
        assertTrue(Host.waitFor(() -> count(list) == 2, 30000));
        assertEquals("发票抬头：个人 发票抬头：某某科技有限公司", rows(list, R.id.myset_invoicetitle));

        invoices.findViewById(R.id.my_addinvoice_footer_layout).performClick();
        MyinvoiceSubmitActivity submit = Robolectric.buildActivity(MyinvoiceSubmitActivity.class,
                shadowOf(invoices).getNextStartedActivity()).setup().get();
        type(submit, R.id.invoice_title, "示例公司");
        // Choosing this content option is what makes the stored inv_content the one asserted
        // below.
        submit.findViewById(R.id.layout_chose_invoicework).performClick();
        submit.findViewById(R.id.invoice_submit_btn).performClick();
        assertTrue(Host.waitFor(submit::isFinishing, 30000));
        assertEquals("发票添加成功!", ShadowToast.getTextOfLatestToast());
        JSONObject stored = StubServer.data().find("invoices", "inv_title", "示例公司");
        assertEquals("办公用品", stored.getString("inv_content"));
        assertEquals(1, stored.getInt("member_id"));

        ic.pause().resume();
        assertTrue(Host.waitFor(() -> count(list) == 3, 30000));
        // Three rows after reloading: the two seeded ones plus the one just added.
        assertEquals("发票内容：明细 发票内容：办公用品 发票内容：办公用品", rows(list, R.id.myset_invoicecontent));

        // Deleting row 0 removes inv_id 1 and leaves the second seeded invoice and the new one, in
        // that order.
        row(list, 0).findViewById(R.id.my_set_invoice_btn).performClick();
        assertTrue(Host.waitFor(() -> count(list) == 2, 30000));
        assertNull(StubServer.data().find("invoices", "inv_id", 1));
        assertEquals("发票抬头：某某科技有限公司 发票抬头：示例公司", rows(list, R.id.myset_invoicetitle));
    }

    /** OrderSubmitActivity starts both screens without extras (request codes 123 and 124) and reads the result. */
    @Test
    public void tappingOneFromOrderSubmitHandsItBack() throws Exception {
        Host.logIn("13800000001");
        MyAddressManagerActivity manager = Robolectric.buildActivity(MyAddressManagerActivity.class, new Intent()).setup().get();
        ListView addresses = (ListView) manager.findViewById(R.id.my_set_address_listview);
        assertTrue(Host.waitFor(() -> count(addresses) == 2, 30000));
        // Index 1 is the second address, so the screen must finish and hand back address_id 2
        // under result code 123.
        tap(addresses, 1);
        assertTrue(manager.isFinishing());
        assertEquals(123, shadowOf(manager).getResultCode());
        MyAddressEntity address = (MyAddressEntity) shadowOf(manager).getResultIntent().getSerializableExtra("addressObject");
        assertEquals(2, address.getAddress_id());
        assertEquals("广东省 广州市 天河区", address.getArea_info());

        MyInvoiceActivity invoices = Robolectric.buildActivity(MyInvoiceActivity.class, new Intent()).setup().get();
        ListView list = (ListView) invoices.findViewById(R.id.my_invoice_listview);
        assertTrue(Host.waitFor(() -> count(list) == 2, 30000));
        // As with addresses, tapping the second invoice finishes the screen with code 124 and the
        // invoice whose inv_id is 2.
        tap(list, 1);
        assertTrue(invoices.isFinishing());
        assertEquals(124, shadowOf(invoices).getResultCode());
        InvoiceEntity invoice = (InvoiceEntity) shadowOf(invoices).getResultIntent().getSerializableExtra("invoiceObject");
        assertEquals(2, invoice.getInv_id());
        assertEquals("某某科技有限公司", invoice.getInv_title());
    }

    @Test
    public void memberWithoutAnyGetsEmptyLists() throws Exception {
        // This member's rows are removed from both tables after login, so both screens get an
        // empty answer from the server.
        Host.logIn("13900000002");
        StubServer.data().table("addresses").removeAll(StubServer.data().findAll("addresses", "member_id", 2));
        StubServer.data().table("invoices").removeAll(StubServer.data().findAll("invoices", "member_id", 2));
        Class<?>[] screens = {MyAddressManagerActivity.class, MyInvoiceActivity.class};
        int[] lists = {R.id.my_set_address_listview, R.id.my_invoice_listview};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), new Intent()).setup().get();
            // The latest dialog is taken right after setup; its closing is the only sign that the
            // empty answer has arrived, since the list stays empty either way.
            Dialog loading = ShadowDialog.getLatestDialog(); // shown until the answer arrives
            assertTrue(Host.waitFor(() -> !loading.isShowing(), 30000));
            // count returns 0 both for an empty adapter and for no adapter at all, so either
            // outcome passes.
            assertEquals(0, count((ListView) screen.findViewById(lists[i])));
        }
    }

    @Test
    public void addressChecksRefuseBeforeSending() throws Exception {
        storeAreas();
        MyAddressAddActivity add = Robolectric.buildActivity(MyAddressAddActivity.class,
                new Intent().putExtra("memberid", 1)).setup().get();
        // Each refusal below names the first field still wrong, so filling one field at a time
        // reveals the checks in their order: name, phone, area, detail, phone format.
        submitSays(add, "请输入收件人姓名!");
        type(add, R.id.my_set_addaddress_turename, "王五");
        submitSays(add, "请输入手机号!");
        type(add, R.id.my_set_addaddress_mobilephone, "15800000005");
        submitSays(add, "请选择所在地区!");
        chooseArea(add, 1, 0, 1);
        submitSays(add, "请输入详细地址!");
        type(add, R.id.my_set_addaddress_addressinfo, "长安街1号");
        // With every field filled, the phone format is still refused for a number starting with 12
        // and for one with only ten digits.
        type(add, R.id.my_set_addaddress_mobilephone, "12800000005");
        submitSays(add, "请输入正确的手机号!");
        type(add, R.id.my_set_addaddress_mobilephone, "1580000000");
        submitSays(add, "请输入正确的手机号!");
        Host.settle(300);
        assertFalse(add.isFinishing());
        // The row count is unchanged, so no refused submit reached the server.
        assertEquals(3, StubServer.data().table("addresses").size());
    }

    @Test
    public void invoiceNeedsTitleAndKeepsChosenContent() throws Exception {
        MyinvoiceSubmitActivity submit = Robolectric.buildActivity(MyinvoiceSubmitActivity.class,
                new Intent().putExtra("memberid", 2)).setup().get();
        View tick = submit.findViewById(R.id.layout_chose_invoicediannao_checkedimg);
        // The first content option is ticked by default; choosing another moves the single tick.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.layout_chose_invoiceacount_checkedimg).getVisibility());
        submit.findViewById(R.id.layout_chose_invoicediannao).performClick();
        assertEquals(View.VISIBLE, tick.getVisibility());
        assertEquals(View.GONE, submit.findViewById(R.id.layout_chose_invoiceacount_checkedimg).getVisibility());

        // A title of spaces only is refused like an empty one, and the chosen content stays ticked
        // after the refusal.
        type(submit, R.id.invoice_title, "  ");
        submit.findViewById(R.id.invoice_submit_btn).performClick();
        assertEquals("请输入发票抬头!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tick.getVisibility());
        assertEquals(3, StubServer.data().table("invoices").size());

        type(submit, R.id.invoice_title, "李四工作室");
        submit.findViewById(R.id.invoice_submit_btn).performClick();
        assertTrue(Host.waitFor(submit::isFinishing, 30000));
        // The stored content is the option chosen before the refused submit, so the choice
        // survives a failed attempt.
        assertEquals("电脑配件", StubServer.data().find("invoices", "inv_title", "李四工作室").getString("inv_content"));
    }

    private static int downloads() {
        // Counts the download requests the server has recorded so far.
        return StubServer.data().table("area_downloads").size();
    }

    private static void startAreaService() {
        // Creates the service and delivers one start command to it, the same path the tests use to
        // trigger a download on demand.
        Robolectric.buildService(AreaDivideServeice.class, new Intent()).create().startCommand(0, 1);
    }

    /** Lets the start's download store the areas. */
    private static void storeAreas() throws Exception {
        // Runs the services queued at start-up; their download fills the area database, and the
        // wait ends once queryAddress returns rows.
        Host.runStartedServices();
        AreaDivideDB db = AreaDivideDB.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(Host.waitFor(() -> db.queryAddress(null, null) != null, 30000));
    }

    /** Taps the area row on the add screen and walks the chooser it opens; hands its result back. */
    private static void chooseArea(MyAddressAddActivity add, int... positions) throws Exception {
        add.findViewById(R.id.my_set_addaddress_areainfolayout).performClick();
        // The area row must open the chooser for a result with request code 121; the test then
        // builds that chooser from the same intent.
        IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(121, started.requestCode);
        Intent open = started.intent;
        AddressChooseActivity choose = Robolectric.buildActivity(AddressChooseActivity.class, open).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.my_set_addresschoose_listview);
        for (int p : positions) {
            tap(list, p);
        }
        // Feeds the chooser's result code and intent back to the add screen as if the chooser had
        // returned, which fills its area label and ids.
        shadowOf(add).receiveResult(open, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    private static void submitSays(MyAddressAddActivity add, String toast) {
        // Clicks submit and compares the newest toast, so a refusal that shows no toast would
        // leave the previous toast and fail the check.
        add.findViewById(R.id.addaddress_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the text directly, without key events, which is enough for screens that read the field
     * when submit is clicked.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static int count(ListView list) {
        // A list whose adapter is not set yet counts as empty, so polling can start before the
        // first answer arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no recycled view, so rows can be read even
        // when they are not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // Passes the position as both the position and the id, so a listener that reads either one
        // gets the same value.
        list.performItemClick(row(list, position), position, position);
    }

    /** The text of view id in each row, joined by spaces. */
    private static String rows(ListView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count(list); i++) {
            // Row 0 gets no leading space, so three rows "A", "B", "C" give "A B C".
            out.append(i == 0 ? "" : " ").append(((TextView) row(list, i).findViewById(id)).getText());
        }
        return out.toString();
    }
}
