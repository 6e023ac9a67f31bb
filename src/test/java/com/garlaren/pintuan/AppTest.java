/*
 * Base class for the app's Robolectric tests. Each test gets a freshly started server and a
 * cleared user id. Helpers start activities, run the main looper, poll until asynchronous answers
 * arrive, and read or drive views by id. Tests act, then waitFor a toast, a started intent or a
 * screen state.
 */
package com.garlaren.pintuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garlaren.pintuan.activity.MainActivity;
import com.garlaren.pintuan.gloable.Constant;
import com.garlaren.pintuan.gloable.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ptservice.PtService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: a fresh PtService stand-in per test, reached through the JVM proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "123456";

    protected PtService server;

    @Before
    public void startServer() {
        server = PtService.start();
        // Pooled connections to the previous test's server are dropped, so no request reuses them.
        MyApplication.client.connectionPool().evictAll();
        // Clears any user id left by an earlier test's loggedIn.
        Constant.USER_ID = "";
    }

    @After
    public void stopServer() {
        server.stop();
        // Resets the payment answer to false for the next test.
        PayTask.answerPaidForTest(false);
    }

    /** Acts as the seeded user after LoginActivity's success: its id is set. */
    protected void loggedIn() {
        // Reads the seeded user's id from the server, so it matches whatever this test's server
        // assigned.
        Constant.USER_ID = server.user(MOBILE).getString("userId");
    }

    /** The seeded user's MainActivity. */
    protected MainActivity main() {
        loggedIn();
        return start(MainActivity.class);
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The component is set on the given intent, which is changed in place; setup takes the
        // activity through create, start and resume, and idle runs what it posted.
        intent.setClassName("com.garlaren.pintuan", cls.getName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper, while server answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds, sleeping 20 ms between rounds. Each round runs the main
        // looper so callbacks posted by network threads get executed. Running out of time fails
        // the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent; the one-element array carries it out of the
        // lambda.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns false when no click listener is set, so clicking a view without one
        // fails the test.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Visits depth-first, a parent before its children; buttons and edit fields count because
        // they extend TextView, while hidden and empty views are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
