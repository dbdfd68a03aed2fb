/*
 * Base for the app tests. Before each test it starts an AgencyServer, points the app at it through
 * the agency.server system property, and clears static singletons and login flags so nothing leaks
 * between tests in one JVM; after each test it stops the server. The helpers drive screens
 * synchronously: await() pumps the main looper until a condition holds, and next() turns the
 * latest started intent into a live activity. signIn() chains them into the form sign-in that most
 * tests begin with.
 */
package com.prinelia.agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prinelia.agency.activity.LoginActivity;
import com.prinelia.agency.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import agencyserver.AgencyServer;

/** Runs the app against the stand-in server started for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AgencyServer server;

    @Before
    public void startServer() throws Exception {
        // The port actually bound is read back with getPort() and put into the server URL below.
        server = AgencyServer.start(0, null);
        System.setProperty("agency.server", "http://127.0.0.1:" + server.getPort());
        // Singletons of the app and its libraries outlive a test in the same JVM.
        for (String[] f : new String[][]{
                {"com.prinelia.agency.utils.ResolveHelper", "instance"},
                {"com.prinelia.agency.utils.LoginManager", "instance"},
                {"com.prinelia.agency.utils.EKZClient", "cookie"},
                {"com.prinelia.agency.utils.ActivityManager", "instance"},
                {"io.rong.imkit.RongIM", "instance"},
                {"io.simi.graphics.ImageLoader", "instance"},
                {"com.umeng.message.PushAgent", "instance"}}) {
            // Reflection reaches the private static fields; nulling them means the next use cannot
            // see the previous test's instance or session cookie.
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // These logout flags are static as well; resetting them keeps one test's logout from
        // changing how LoginActivity behaves in the next.
        com.prinelia.agency.utils.EKZCore.isLoginOut = false;
        com.prinelia.agency.utils.LoginManager.isLogout = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while answers arrive from the server. */
    protected static void await(String what, BooleanSupplier condition) {
        // Gives up after 15 s. Each round first runs every task queued on the main looper. It then
        // sleeps 10 ms so server answers on other threads can arrive and post their callbacks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity that {@code from} starts and sets it up. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        await("start of " + expected.getSimpleName(), () -> {
            // Looks at the source activity first, then at the application, because a start made
            // through the application context is recorded there instead.
            started[0] = shadowOf(from).getNextStartedActivity();
            if (started[0] == null) {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return started[0] != null;
        });
        Intent intent = started[0];
        // An implicit intent has no component. It is resolved through the package manager so the
        // class check below works for both explicit and implicit starts.
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing handles " + intent, info);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building with the captured intent and calling setup() runs create, start and resume, so
        // the new screen sees the extras it was started with.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Finds a visible view showing exactly this text under root. */
    protected static View find(View root, String text) {
        // Depth-first search. A view that is not VISIBLE prunes its whole subtree, and the first
        // match in child order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs in through the form and returns the main screen once its counts have loaded. */
    protected MainActivity signIn(String phone, String password) {
        // The form path: a saved account would also sign in by itself and race the form.
        com.prinelia.agency.utils.EKZData.setUser("", "", RuntimeEnvironment.getApplication());
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.loginNumber, phone);
        type(login, R.id.loginPsd, password);
        click(login, R.id.loginButton);
        MainActivity main = next(login, MainActivity.class);
        // The main screen counts as ready once the store name, loaded from the server after
        // sign-in, is non-blank.
        await("store name", () -> text(main, R.id.loginHeadStore).trim().length() > 0);
        return main;
    }
}
