/*
 * Tests the pension screen, opened the way a member reaches it from PersonalActivity, against data
 * served by StubServer. Each test logs a member in with Host.logIn, which saves the user through
 * AppContext, and then opens the screen. Server answers arrive on other threads, so every check
 * polls with Host.waitFor, which idles the main looper between tries. The helpers rows, loadMore
 * and frames count data rows, imitate a scroll that comes to rest on the last row, and let queued
 * layout run.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torlatro.host.Host;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.MyPensionActivity;
import com.torlatro.ui.PersonalActivity;
import com.torlatro.ui.R;
import com.torlatro.view.NewsListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** My pension (personal centre): the sums, the records page by page, pull-down refresh. */
@RunWith(RobolectricTestRunner.class)
public class PensionTest {

    @Before
    public void setUp() {
        // The server must be running before its data is reset, and this runs before every test
        // because the refresh test adds a row to the pensions table.
        StubServer.ensureStarted();
        StubServer.reset();
    }

    @Test
    public void pensionShowsSumsAndPagesRecords() throws Exception {
        Host.logIn("13800000001");
        MyPensionActivity pension = open();
        NewsListView list = (NewsListView) pension.findViewById(R.id.my_pension_list);
        // Until the adapter is set, rows returns -1, so this keeps polling instead of stopping
        // early on an empty count.
        assertTrue(Host.waitFor(() -> rows(list) == 20, 10000));
        assertEquals("184.00", text(pension, R.id.mypension_sum));
        assertEquals("36.80", text(pension, R.id.mypension_insurancesum));
        // Lets the newly added rows be laid out before a child view is read.
        Host.settle(100);
        // Child index getHeaderViewsCount() skips the header views and lands on the first data
        // row, which should hold the newest record.
        String newest = Host.screenText(list.getChildAt(list.getHeaderViewsCount()));
        assertTrue(newest, newest.contains("270.00") && newest.contains("13.50"));

        // Load more: the list stops scrolling at its end; the next page is appended, then nothing more comes.
        loadMore(list);
        // The second page adds 3 rows, taking the count from 20 to 23.
        assertTrue(Host.waitFor(() -> rows(list) == 23, 10000));
        loadMore(list);
        // Waits long enough for a further page to arrive, so the unchanged count of 23 shows that
        // none was appended.
        Host.settle(500);
        assertEquals(23, rows(list));
        assertTrue(Host.screenText(list).contains("50.00"));
    }

    @Test
    public void pullDownRefreshStartsAgainFromTheNewest() throws Exception {
        Host.logIn("13800000001");
        MyPensionActivity pension = open();
        NewsListView list = (NewsListView) pension.findViewById(R.id.my_pension_list);
        assertTrue(Host.waitFor(() -> rows(list) == 20, 10000));
        loadMore(list);
        assertTrue(Host.waitFor(() -> rows(list) == 23, 10000));
        // The time is written in Unix seconds (milliseconds / 1000) and is later than any existing
        // record, so this row should be the first one after a refresh.
        StubServer.data().table("pensions").add(new JSONObject().put("mobile", "13800000001").put("shop_title", "新开茶馆")
                .put("money", "999.00").put("jszx_benifit_amout", "49.95").put("insurance", "9.99")
                .put("time", String.valueOf(System.currentTimeMillis() / 1000)));

        // Moves the list back to its first row so that the pull starts from the top.
        list.setSelection(0);
        frames();
        long t = SystemClock.uptimeMillis();
        // A downward drag: DOWN at y=10, eleven MOVEs at y=40, 100, ... 640 (event time t+y), then
        // UP at y=640 with time t+700, which is a pull of 630 px.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
        // A refresh reloads only the first page, so the count falls back from 23 to 20 and the new
        // shop appears.
        assertTrue(Host.waitFor(() -> rows(list) == 20 && Host.screenText(list).contains("新开茶馆"), 10000));
        assertEquals("新开茶馆", ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.pensional_title)).getText());
    }

    @Test
    public void memberWithoutRecordsSeesSumsAndEmptyList() throws Exception {
        Host.logIn("13900000002");
        MyPensionActivity pension = open();
        NewsListView list = (NewsListView) pension.findViewById(R.id.my_pension_list);
        // The wait also checks the sum text, because an adapter can already exist before the sums
        // have arrived.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && "0.00".equals(text(pension, R.id.mypension_sum)), 10000));
        assertEquals("0.00", text(pension, R.id.mypension_insurancesum));
        assertEquals(0, rows(list));
    }

    /** Opens the screen from the personal centre's row. */
    private static MyPensionActivity open() {
        // The click does not start the activity here; the test reads the queued Intent from the
        // shadow application and builds MyPensionActivity with that same Intent, so any extras
        // carry over.
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.layout_btn_personal_pensionsearch).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyPensionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyPensionActivity.class, intent).setup().get();
    }

    private static int rows(NewsListView list) {
        // Counts data rows only. For example, an adapter count of 22 with 1 header and 1 footer
        // gives 20.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the last row and lets the scroll come to rest there. */
    private static void loadMore(NewsListView list) throws Exception {
        // Selects the last data row. For example, a count of 22 with 1 footer selects position 20.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        frames();
        // Calls the list's own scroll listener with IDLE, the signal a real scroll sends when it
        // comes to rest at that position.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Lets the screen draw its next frames (a new selection is laid out then). */
    private static void frames() {
        // Advances the paused main looper's clock by 100 ms, which runs the layout that was posted
        // for the new selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(MyPensionActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
