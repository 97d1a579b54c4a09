/*
 * Builds JifuActivity and checks that its "home" tab is JifuHomeActivity, with a goods grid
 * showing exactly as many items as the server's goods table holds. It then clicks the other three
 * tab buttons in order and checks that each one makes the expected activity current.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.torlatro.host.Host;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.JifuActivity;
import com.torlatro.ui.JifuBuyCartActivity;
import com.torlatro.ui.JifuCategoryActivity;
import com.torlatro.ui.JifuHomeActivity;
import com.torlatro.ui.PersonalActivity;
import com.torlatro.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher opens its four tabs, and the home tab shows the stand-in's goods. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTabsAndHomeGoods() throws Exception {
        StubServer.ensureStarted();
        JifuActivity jifu = Robolectric.buildActivity(JifuActivity.class).setup().get();
        Activity home = jifu.getLocalActivityManager().getActivity("home");
        assertTrue(home instanceof JifuHomeActivity);
        GridView goods = (GridView) home.findViewById(R.id.jifu_maingoods_gridview);
        // Waits up to 15 s because the goods arrive from the server on another thread.
        assertTrue(Host.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0, 15000));
        assertEquals(StubServer.data().table("goods").size(), goods.getAdapter().getCount());

        // These arrays run in parallel: buttons[i] should make screens[i] the current activity.
        int[] buttons = {R.id.radio_category, R.id.radio_cart, R.id.radio_persional};
        Class<?>[] screens = {JifuCategoryActivity.class, JifuBuyCartActivity.class, PersonalActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            jifu.findViewById(buttons[i]).performClick();
            // Lets the main looper carry out the tab switch before the current activity is read.
            Host.settle(200);
            assertEquals(screens[i], jifu.getLocalActivityManager().getCurrentActivity().getClass());
        }
    }
}
