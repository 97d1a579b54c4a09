package com.torlatro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.stubs.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What the host does for the app beside Robolectric: runs started services, waits, reads and draws screens. */
public final class Host {

    private Host() {
    }

    /** Creates and starts each service the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Repeats until none is left, so a service started by another service's create or start
        // also runs.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The started component must name a Service class on the classpath.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Flags 0 and start id 1 are passed on each start.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Logs the stand-in's member with this mobile in, as LoginActivity does on success; returns the user. */
    public static UserEntity logIn(String mobile) {
        // The mobile must be in the members table; a missing member gives null and the next line
        // throws.
        JSONObject member = StubServer.data().find("members", "mobile", mobile);
        UserEntity user = new UserEntity();
        // Fields the member row lacks come out as 0 or "".
        user.setMember_id(member.optInt("member_id"));
        user.setMember_jszxId(member.optString("jszxId"));
        user.setMember_name(member.optString("member_name"));
        user.setMember_level(member.optInt("member_level"));
        user.setMember_avatar(member.optString("member_avatar"));
        user.setMember_mobile(mobile);
        user.setMember_passwd(member.optString("password"));
        ((AppContext) RuntimeEnvironment.getApplication()).saveUserInfo(user);
        return user;
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Measured on the wall clock, not the looper's clock, because answers come from real
        // threads.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs what other threads posted to the main looper, then tests. The condition is
            // always tested at least once and once more after the deadline passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Gives the background threads time between rounds.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, letting background work finish. */
    public static void settle(long millis) throws InterruptedException {
        // The condition never holds, so this always runs the full time.
        waitFor(() -> false, millis);
    }

    /** The texts a person sees on the screen, one per line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A gone or invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth first, a parent's text before its children's. Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePicture(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // An unlaid-out window has size 0, so 480 by 800 is used instead.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        // Measured and laid out at that exact size so the drawing fills the whole bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/start/ when missing; an existing folder is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
