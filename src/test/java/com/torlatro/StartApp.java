/*
 * Runs as a test, but does no checking: it starts StubServer and the queued services, builds
 * JifuActivity, and waits up to 15 s for the home goods. It then clicks each tab in turn, waits 3
 * s, prints the screen's text and saves a PNG. NATIVE graphics mode is there so that drawing
 * produces real pixels.
 */
package com.torlatro;

import android.app.Activity;
import android.widget.GridView;

import com.torlatro.host.Host;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.JifuActivity;
import com.torlatro.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the stand-in server, launches JifuActivity through the host,
 * prints what each tab shows and saves a picture of each under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Each pair is a printed name and the name of an R.id field, which is looked up by reflection.
     */
    private static final String[][] TABS = {
            {"home", "radio_home"}, {"category", "radio_category"}, {"cart", "radio_cart"}, {"persional", "radio_persional"}};

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        // Services queued so far are created and started before the launcher activity is built.
        Host.runStartedServices();
        JifuActivity jifu = Robolectric.buildActivity(JifuActivity.class).setup().get();
        Activity home = jifu.getLocalActivityManager().getActivity("home");
        GridView goods = (GridView) home.findViewById(R.id.jifu_maingoods_gridview);
        // The result is ignored, so the tabs are still printed if the goods are slow to arrive.
        Host.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0, 15000);
        for (String[] tab : TABS) {
            int id = R.id.class.getField(tab[1]).getInt(null);
            jifu.findViewById(id).performClick();
            Host.settle(3000);
            System.out.println("===== tab " + tab[0] + " =====");
            System.out.print(Host.screenText(jifu.getWindow().getDecorView()));
            // The path is relative to the working directory; savePicture creates the folder.
            File picture = new File("target/start/" + tab[0] + ".png");
            Host.savePicture(jifu, picture);
            System.out.println("(picture: " + picture.getAbsolutePath() + ")");
        }
        System.out.println("home goods shown: " + goods.getAdapter().getCount());
    }
}
