package com.quaretra.kuguajob;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the tests: a fresh stub server (stubs/server) on AppConfig's port for each test, and
 * helpers that run the main looper until the app has done what a test waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    private Process server;

    @Before
    public void startServer() throws Exception {
        int port = new URL(AppConfig.ipAddress).getPort();
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.contains("listening")) {
            fail("stub server did not start: " + line);
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception ignored) { }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start an activity of that class, and starts it as Android would. */
    protected static <T extends Activity> T waitForActivity(Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName() + " to be started", () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** LogoPage as launched, with the background service it starts, until Home lists its first page. */
    protected static Home startHome() throws Exception {
        Robolectric.buildActivity(LogoPage.class).setup();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(KuguaBackgroundService.class, service).create().startCommand(0, 1);
        return listed(waitForActivity(Home.class), R.id.lv_home_latest_com, 10);
    }

    /** Logs the seeded job seeker in through the settings button and LoginPage, back to Home. */
    protected static Home logIn(Activity from) throws Exception {
        view(from, R.id.imgbtn_navi_home_settings).performClick();
        LoginPage login = waitForActivity(LoginPage.class);
        ((EditText) view(login, R.id.et_loginpage_accmobile)).setText("13800138000");
        ((EditText) view(login, R.id.et_loginpage_pwd)).setText("123456");
        view(login, R.id.tvbtn_loginpage_login).performClick();
        return listed(waitForActivity(Home.class), R.id.lv_home_latest_com, 10);
    }

    protected static <T extends Activity> T listed(T activity, int listId, int rows) throws Exception {
        ListView list = view(activity, listId);
        waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return activity;
    }

    protected static View rowView(Activity activity, int listId, int row) {
        ListView list = view(activity, listId);
        return list.getAdapter().getView(row, null, list);
    }

    /** Taps that row of the list, and starts the screen it opens. */
    protected static <T extends Activity> T clickRow(Activity from, int listId, int row, Class<T> next) throws Exception {
        ((ListView) view(from, listId)).performItemClick(rowView(from, listId, row), row, row);
        return waitForActivity(next);
    }

    /** The text of that view in every row of the list. */
    protected static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static void waitForToast(String text) throws Exception {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, int id) {
        V v = (V) activity.findViewById(id);
        assertNotNull(v);
        return v;
    }
}
