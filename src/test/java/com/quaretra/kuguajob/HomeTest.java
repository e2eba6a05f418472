/*
 * Robolectric tests for Home and the LogoPage that leads to it, run against the stub server from
 * StubServerTest. They cover the paged position list with its pull-up and pull-down gestures, the
 * photo banner, the update offer and download, the buttons that open other screens, and the
 * no-network and failed-connection paths. The tests fake touch input through pull, swipe and
 * touch, which build DOWN, MOVE, MOVE and UP sequences. They judge when the list has finished
 * loading from the "[PullToRefreshLayout] " log tag.
 */
package com.quaretra.kuguajob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.pullreflash.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Predicate;

public class HomeTest extends StubServerTest {

    @Test
    public void pullingUpAddsTheNextPositionsThenReportsNoMore() throws Exception {
        Home home = startHome();
        ListView list = view(home, R.id.lv_home_latest_com);
        // The first request fills ten rows.
        waitUntil("Home's first page", () -> list.getAdapter().getCount() == 10);
        settle();

        // A pull up from the bottom asks for the next page; the stub has four more positions, so
        // the list grows to 14.
        pull(home, -400);
        waitUntil("the next page", () -> list.getAdapter().getCount() == 14);
        // Row 10 is the first row of the second page.
        assertEquals("文员", text(list, 10, R.id.lvtv_home_workposition));
        waitUntil("the pull-up to end", () -> finished("loadmoreFinish 0"));

        pull(home, -400);
        // A second pull up finds nothing new: the layout logs status 2, which the test takes to
        // mean no more data, and the count stays at 14.
        waitUntil("no more data", () -> finished("loadmoreFinish 2"));
        assertEquals(14, list.getAdapter().getCount());
    }

    @Test
    public void homeReloadsFromPageOneWhenTheServersPositionsChange() throws Exception {
        Home home = startHome();
        ListView list = view(home, R.id.lv_home_latest_com);
        waitUntil("Home's first page", () -> list.getAdapter().getCount() == 10);
        pull(home, 400);
        waitUntil("the pull-down to end", () -> finished("refreshFinish 0"));

        // Adding a position on the server changes the total, and that change makes Home reload
        // from page one when it resumes.
        post("create_schedule.php", "position=仓管员");
        reopen(home);
        waitUntil("the new position on top", () -> list.getAdapter().getCount() == 10
                && "仓管员".equals(text(list, 0, R.id.lvtv_home_workposition)));
        // The count of latest positions goes from 14 to 15. The new position takes row 0, and the
        // former top row moves to row 1.
        assertEquals("15", ((TextView) view(home, R.id.tv_home_news_content_latestnoright)).getText().toString());
        assertEquals("普工", text(list, 1, R.id.lvtv_home_workposition));
    }

    @Test
    public void bannerShowsTheReleasesPhotosAndFlings() throws Exception {
        // UrlImageViewHelper's static list of downloads under way may still hold an earlier
        // test's, whose answers went to that test's looper: the same URLs would wait on them
        for (String pending : new String[] {"mPendingDownloads", "mPendingViews"}) {
            // The two maps are static, so field.get(null) reads them without an instance.
            Field field = UrlImageViewHelper.class.getDeclaredField(pending);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        Home home = startHome();
        ViewFlipper flipper = view(home, R.id.viewFlipper);
        // Each of the three children has to show the exact bitmap that the download cache holds
        // for its URL.
        waitUntil("the banner's photos", () -> flipper.getChildCount() == 3
                && showsPhoto(flipper, 0) && showsPhoto(flipper, 1) && showsPhoto(flipper, 2));
        int shown = flipper.getDisplayedChild();
        // A swipe from right to left moves forward, wrapping modulo 3: if child 2 is showing,
        // child 0 comes next.
        swipe(home, -300);
        assertEquals((shown + 1) % 3, flipper.getDisplayedChild());
        swipe(home, 300);
        assertEquals(shown, flipper.getDisplayedChild());
    }

    @Test
    public void newerReleaseOffersTheUpdateAndDownloadsItForTheInstaller() throws Exception {
        // With external storage mounted, the update goes to the external storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Environment.getExternalStorageDirectory(), "UpdatekuguajobRelease.apk");
        assertEquals(apk.getPath(), downloadUpdate());
    }

    @Test
    public void withoutExternalStorageTheUpdateIsSavedInTheAppsFiles() throws Exception {
        // With storage unmounted, the same file name goes into the app's private files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "UpdatekuguajobRelease.apk");
        assertEquals(apk.getPath(), downloadUpdate());
    }

    /** From LogoPage with version 0.9 installed: takes the update, returns the file the installer gets. */
    private static String downloadUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed version to 0.9 makes the server's 1.0 count as newer, so LogoPage
        // offers the update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Robolectric.buildActivity(LogoPage.class).setup();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("本機版本：V0.9", ((TextView) update.findViewById(R.id.tx_message2)).getText().toString());
        assertEquals("最新版本：V1.0", ((TextView) update.findViewById(R.id.tx_message3)).getText().toString());

        update.findViewById(R.id.dialogButtonOK).performClick();
        Intent[] install = new Intent[1];
        // A one-element array holds the intent, because the lambda can only assign to an
        // effectively final local.
        waitUntil("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        String apk = install[0].getData().getPath();
        // The stub server sends placeholder.png as the package, so the saved file must match it
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/placeholder.png")), Files.readAllBytes(Paths.get(apk)));
        return apk;
    }

    @Test
    public void homesButtonsStartTheirScreens() throws Exception {
        Home home = startHome();
        // Each row pairs a button id with the screen that clicking it should start.
        Object[][] buttons = {
                {R.id.ib_home_hot, SearchResult.class}, {R.id.ib_home_salary, SearchResult.class},
                {R.id.imgbtn_ab_home_search, MapSearch.class}, {R.id.ib_home_location, MapSearch.class},
                {R.id.ib_home_latestnews, LatestNews.class}, {R.id.imgbtn_navi_home_search, SearchPage.class},
                {R.id.imgbtn_navi_home_myfavorite, MyFavorite.class}, {R.id.imgbtn_navi_home_settings, LoginPage.class}};
        Intent[] started = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            view(home, (Integer) buttons[i][0]).performClick();
            // Each click is checked right after it, so each started intent is paired with its own
            // button.
            started[i] = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) buttons[i][1]).getName(), started[i].getComponent().getClassName());
        }
        assertEquals("hot_position", started[0].getStringExtra("flag"));
        assertEquals("salary", started[1].getStringExtra("flag"));
        assertEquals("3500", started[1].getStringExtra("salary"));
        // The salary search sends an empty location string and a salary floor of "3500".
        assertEquals("", started[1].getStringExtra("location"));
    }

    @Test
    public void offlineLogoPageAndHomeOfferReloadWhichTriesAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is saved before it is cleared, so it can be put back when Reload is
        // pressed.
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildActivity(LogoPage.class).setup();
        reloadOnlineFromNoNetworkDialog(cm, online);
        // Reload on LogoPage starts LogoPage again, now online.
        waitForActivity(LogoPage.class);
        // The network is cut again before Home opens, so Home shows its own no-network dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        waitForActivity(Home.class);
        reloadOnlineFromNoNetworkDialog(cm, online);
        Home home = waitForActivity(Home.class);
        ListView list = view(home, R.id.lv_home_latest_com);
        // The adapter is checked for null, because Home may not have set one before its first
        // answer arrives.
        waitUntil("Home's first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
    }

    @Test
    public void offlineHomeWhoseUpdateCheckFailsReportsTheConnectionError() throws Exception {
        stopServer(); // LogoPage's update check fails, so Home checks again
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Robolectric.buildActivity(LogoPage.class).setup();
        // The network is cut only after LogoPage is set up, so the offline check falls on Home.
        shadowOf(cm).setActiveNetworkInfo(null);
        Home home = waitForActivity(Home.class);
        waitForToast("连线发生错误..请重新登入");
        // Home closes after the connection error toast.
        assertTrue(home.isFinishing());
    }

    private static void reloadOnlineFromNoNetworkDialog(ConnectivityManager cm, NetworkInfo online) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有网路", shadowOf(dialog).getTitle().toString());
        // The positive button is the close button; the negative button is the reload button.
        assertEquals("關閉", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The network comes back before Reload is clicked, so the retry finds a connection.
        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Home paused and resumed, as when the user comes back to it. */
    private static void reopen(Home home) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause then resume matches a user leaving Home and coming back to it, which makes Home
        // check the server again.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
    }

    /** Runs the looper for about a second, as a user looks before pulling: Home's prefetch comes back. */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        // The condition depends only on wall-clock time.
        waitUntil("a second", () -> System.currentTimeMillis() > end);
    }

    private static boolean finished(String message) {
        // The tag includes a trailing space, and the message must match exactly, for example
        // "loadmoreFinish 0".
        return ShadowLog.getLogsForTag("[PullToRefreshLayout] ").stream().anyMatch(l -> l.msg.equals(message));
    }

    /** The banner's child i shows the image at ServerImagePath's home_ad/img0(i+1).jpg. */
    private static boolean showsPhoto(ViewFlipper flipper, int i) {
        // For i = 0 the URL ends in home_ad/img01.jpg.
        Bitmap photo = UrlImageViewHelper.getCachedBitmap(AppConfig.ServerImagePath + "home_ad/img0" + (i + 1) + ".jpg");
        // The check uses identity (==), so the child must show the very bitmap held in the cache,
        // not a copy.
        return photo != null && ((BitmapDrawable) ((ImageView) flipper.getChildAt(i)).getDrawable()).getBitmap() == photo;
    }

    private static String text(ListView list, int position, int id) {
        // getView is given no recycled view, so it builds the row fresh, even for rows such as row
        // 10 that are off screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void post(String script, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.ipAddress + script).openConnection();
        // Turning on output makes HttpURLConnection send a POST with the form body.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The response is read in full, so the server has handled the change before the test moves
        // on.
        try (InputStream in = c.getInputStream()) {
            assertNotNull(in.readAllBytes());
        }
    }

    /** A finger drag on Home's list by dy pixels: up (negative) from its bottom, down from its top. */
    private static void pull(Home home, int dy) {
        PullToRefreshLayout layout = view(home, R.id.refresh_view);
        ScrollView scroll = (ScrollView) layout.getChildAt(0);
        // A pull up starts with the scroll view at its bottom and a pull down at its top, which
        // are the two positions where the layout takes over the drag.
        scroll.scrollTo(0, dy < 0 ? scroll.getChildAt(0).getHeight() : 0);
        // For dy = -400 the finger goes from y = 500 to y = 100; for dy = 400 it goes from y = 50
        // to y = 450.
        touch(layout::dispatchTouchEvent, 100, dy < 0 ? 500 : 50, 0, dy);
    }

    /** A horizontal fling across Home's banner, by dx pixels. */
    private static void swipe(Home home, int dx) {
        // The fling is centred on x = 160: dx = -300 runs from 310 to 10, and dx = 300 runs from
        // 10 to 310.
        touch(home::dispatchTouchEvent, 160 - dx / 2f, 120, dx, 0);
    }

    private static void touch(Predicate<MotionEvent> target, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The first move covers a quarter of the distance and the second reaches the end, where
        // the finger lifts. The events are 30 ms apart.
        float[] steps = {0, 0.25f, 1, 1};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 30, actions[i], x + dx * steps[i], y + dy * steps[i], 0);
            target.test(e);
            // Each event is recycled once it has been dispatched, returning it to MotionEvent's
            // pool.
            e.recycle();
        }
    }
}
