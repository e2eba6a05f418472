/*
 * Robolectric UI tests that drive the job screens against the stub server set up by
 * StubServerTest, asserting on the text its seeded data fills in. Each test starts Home, clicks
 * views, waits for the next activity and reads its widgets. Covered are search and the Home
 * shortcuts, the guest view of a job, interview booking and its reminder alarm, favouriting, and
 * the company intro. Server replies arrive asynchronously, so checks on loaded content usually sit
 * behind waitUntil or the listed and loaded helpers. The private helpers at the end open a Home
 * row, book a slot and wait for pages to fill.
 */
package com.quaretra.kuguajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class JobTest extends StubServerTest {

    @Test
    public void searchAndHomesShortcutsListPositionsThatOpenJobDetail() throws Exception {
        Home home = startHome();
        view(home, R.id.imgbtn_navi_home_search).performClick();
        SearchPage search = waitForActivity(SearchPage.class);
        // shift and keyword stay 不限 / empty: only 鸿远精密's 品检 is in 宝安 with a salary up to 4000
        ((Spinner) view(search, R.id.spinner_searchpage_location_class1)).setSelection(2); // 宝安区
        ((Spinner) view(search, R.id.spinner_searchpage_salary)).setSelection(4); // 4000
        ((Spinner) view(search, R.id.spinner_searchpage_position)).setSelection(3); // 品检
        // Runs the selection callbacks the spinners posted, so the submit below searches with the
        // new filters rather than whatever was selected before.
        shadowOf(Looper.getMainLooper()).idle();
        view(search, R.id.btn_searchpage_submitsearch).performClick();
        // Waits for the result list to hold the single row the filter comment predicts.
        SearchResult result = listed(waitForActivity(SearchResult.class), 1);
        TextView row = (TextView) rowView(result, R.id.lv_searchresult, 0).findViewById(R.id.lvtv_home_displayname);
        assertEquals("鸿远精密", row.getText().toString());
        JobDetail detail = loaded(clickRow(result, R.id.lv_searchresult, 0, JobDetail.class));
        assertEquals("品检", text(detail, R.id.tv_jobdetail_contents_position));
        // The detail page shows the salary as a range in the form "¥min ~ ¥max".
        assertEquals("¥3000 ~ ¥4000", text(detail, R.id.tv_jobdetail_contents_salary));

        // The Home from the start of the test is still alive, so its shortcuts are clicked on it
        // directly; each click opens a new SearchResult, which waitForActivity picks up.
        view(home, R.id.ib_home_salary).performClick();
        SearchResult salary = listed(waitForActivity(SearchResult.class), 13);
        assertEquals("薪资高于3500", text(salary, R.id.tvbtn_ab_searchresult_title));
        view(home, R.id.ib_home_hot).performClick();
        SearchResult hot = listed(waitForActivity(SearchResult.class), 14);
        row = (TextView) rowView(hot, R.id.lv_searchresult, 0).findViewById(R.id.lvtv_home_displayname);
        assertEquals("富华电子", row.getText().toString());
    }

    @Test
    public void aSearchThatCannotReachTheServerClosesItsLoadingDialog() throws Exception {
        Home home = startHome();
        // The server goes down after Home has loaded, so only the shortcut's request fails.
        stopServer();
        view(home, R.id.ib_home_hot).performClick();
        waitForActivity(SearchResult.class);
        // The latest dialog is the loading dialog that the new SearchResult shows; the test passes
        // only if the failure path dismisses it.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the loading dialog to close", () -> !loading.isShowing());
    }

    @Test
    public void guestSeesTheJobWithTheContactMaskedAndIsSentToLogIn() throws Exception {
        JobDetail detail = openJob(startHome(), 0);
        assertEquals("新城塑胶", text(detail, R.id.tvbtn_ab_jobdetail_title));
        // A guest sees only the first digits of the contact number, with the rest masked and a
        // note to register and log in.
        assertEquals("134567****** (注册登入后显示)", text(detail, R.id.tv_jobdetail_contents_contactno));
        assertEquals("****** (注册登入后显示)", text(detail, R.id.tv_jobdetail_contents_contactwindow));
        view(detail, R.id.tvbtn_jobdetail_applyforjob).performClick();
        // The toast is read straight after the click, with no wait.
        assertEquals("请先注册登入", ShadowToast.getTextOfLatestToast());
        waitForActivity(LoginPage.class);
    }

    @Test
    public void bookingAnInterviewStoresItAndSetsTheReminderAlarm() throws Exception {
        Home home = startHome();
        // Robolectric records services that are started but does not run them, so the service Home
        // asked for is built and started by hand with that same intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(KuguaBackgroundService.class, service).create().startCommand(0, 1);
        home = logIn(home);
        JobDetail detail = openJob(home, 0); // 新城塑胶 普工: slot 18, day +3 14:00
        book(detail, 1, "预约面试成功");
        // LocalDate.toString gives ISO form, e.g. three days after 2024-01-30 is "2024-02-02", the
        // form the app is expected to store.
        String date = LocalDate.now().plusDays(3).toString();
        assertEquals(date, AppController.getInstance().getInterViewData("Date"));

        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        waitUntil("the reminder alarm", () -> alarms.peekNextScheduledAlarm() != null);
        // getNextScheduledAlarm removes the alarm from the shadow's list, so it is taken only
        // after the peek above has seen one.
        Intent reminder = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), reminder.getComponent().getClassName());
        // The default 0 would show the extra was never put into the intent.
        assertEquals(18, reminder.getIntExtra("interViewSchedule_ID", 0));
        assertEquals(date, reminder.getStringExtra("interviewDate"));
        assertEquals("新城塑胶", reminder.getStringExtra("interViewData"));

        // Opening the row again builds a fresh JobDetail that reloads the count, now including
        // this booking.
        assertEquals("已有1人申请面试", text(openJob(home, 0), R.id.tv_jobdetail_contents_no_of_interviewer));
    }

    @Test
    public void bookingIsRefusedWithoutADateAndByEachRequestStatus() throws Exception {
        Home home = logIn(startHome());
        JobDetail detail = openJob(home, 2); // 富华电子 普工, already booked (slot 3)
        view(detail, R.id.tvbtn_jobdetail_applyforjob).performClick();
        // With the slot spinner left untouched, applying gives the set-a-date toast.
        assertEquals("请先设定面试日期", ShadowToast.getTextOfLatestToast());
        // The same page is reused; slot 2 is the position already booked in the seed data.
        book(detail, 2, "您已经预约过本项工作");
        book(openJob(home, 1), 1, "您在该时段已预约面试"); // 鸿远精密 普工: slot 9 is day +3 09:00, as slot 3
        // The slot lies past the cut-off of 3 p.m. on the day before the interview, so the server
        // refuses it.
        book(openJob(home, 3), 1, "亲，很抱歉，面试前一日报名截止时间为下午三点钟（需预留作业时间），"
                + "麻烦亲报名下一梯次，谢谢配合！"); // 南星物业 保安: slot 22 is today
    }

    @Test
    public void favouritingAPositionTwiceAnswersItIsAlreadyThere() throws Exception {
        Home home = logIn(startHome());
        view(openJob(home, 0), R.id.tvbtn_ab_jobdetail_subtitle).performClick();
        // The favourite answer comes from the server, so the toast is polled for; the second tap
        // below opens a new detail page for the same row.
        waitUntil("added", () -> "加入您的收藏".equals(ShadowToast.getTextOfLatestToast()));
        view(openJob(home, 0), R.id.tvbtn_ab_jobdetail_subtitle).performClick();
        waitUntil("already there", () -> "已存在您的收藏".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void companyIntroShowsTheCompanyItsPositionsFavouriteAndMap() throws Exception {
        JobDetail detail = openJob(logIn(startHome()), 0);
        view(detail, R.id.tvbtn_ab_jobdetail_title).performClick();
        EnterpriseIntro intro = waitForActivity(EnterpriseIntro.class);
        listed(intro, R.id.lv_enterpriseintropositionlist, 2);
        assertEquals("深圳市新城塑胶制品有限公司", text(intro, R.id.tv_enterpriseintro_fullname_data));
        assertEquals("深圳市宝安区石岩街道塘头大道201号", text(intro, R.id.tv_jobdetail_contents_address));
        // The flipper holds one child per company photo, and the image URLs are built as
        // ServerImagePath plus the company id and the file name.
        assertEquals(4, ((ViewFlipper) view(intro, R.id.viewFlipper2)).getChildCount());
        assertEquals(AppConfig.ServerImagePath + "5/img01.jpg", intro.imageUrlString[0]);

        JobDetail second = loaded(clickRow(intro, R.id.lv_enterpriseintropositionlist, 1, JobDetail.class));
        assertEquals("品检", text(second, R.id.tv_jobdetail_contents_position));

        // Tapped twice on the same intro page: the first adds the company, the second is refused.
        view(intro, R.id.tvbtn_ab_enterpriseintro_subtitle).performClick();
        waitUntil("added", () -> "加入您的企业收藏".equals(ShadowToast.getTextOfLatestToast()));
        view(intro, R.id.tvbtn_ab_enterpriseintro_subtitle).performClick();
        waitUntil("already there", () -> "已存在您的企业收藏".equals(ShadowToast.getTextOfLatestToast()));

        view(intro, R.id.tv_erterpriseintro_contents_showonmap).performClick();
        Intent map = waitForActivity(MapSearch.class).getIntent();
        // The coordinates travel as strings with four decimals, the same point the map test checks
        // as doubles.
        assertEquals("22.6850", map.getStringExtra("latitude"));
        assertEquals("113.9360", map.getStringExtra("longitude"));
    }

    @Test
    public void companyIntroMadeAgainAfterLoggingOutSendsToLoginWithoutItsLoadingDialog() throws Exception {
        JobDetail detail = openJob(logIn(startHome()), 0);
        view(detail, R.id.tvbtn_ab_jobdetail_title).performClick();
        EnterpriseIntro intro = listed(waitForActivity(EnterpriseIntro.class), R.id.lv_enterpriseintropositionlist, 2);
        // For a signed-in user the settings button goes through LoginPage on to IsSignedIn, where
        // logout is done.
        view(intro, R.id.imgbtn_navi_home_settings).performClick();
        waitForActivity(LoginPage.class);
        view(waitForActivity(IsSignedIn.class), R.id.tvbtn_IsSignedIn_logout).performClick();
        // Android makes the page again from its intent, as after a rotation
        Robolectric.buildActivity(EnterpriseIntro.class, intro.getIntent()).setup();
        assertEquals("请先注册登入", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the one the rebuilt page created; it must not still be showing
        // after the page sends the user to log in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---------------------------------------------------------------- helpers

    private static JobDetail openJob(Home home, int row) throws Exception {
        // Opens a row of Home's latest-positions list and waits until the detail page has loaded.
        return loaded(clickRow(home, R.id.lv_home_latest_com, row, JobDetail.class));
    }

    /** Picks the slot at that spinner position, applies, and waits for the server's answer. */
    private static void book(JobDetail detail, int slot, String toast) throws Exception {
        Spinner slots = view(detail, R.id.spinner_jobdetail_interviewdatetime);
        // The slot list comes from the server, so the spinner has no adapter until the reply
        // lands.
        waitUntil("the slots", () -> slots.getAdapter() != null);
        slots.setSelection(slot);
        // Lets the posted selection callback run before apply, so the page sends the chosen slot.
        shadowOf(Looper.getMainLooper()).idle();
        view(detail, R.id.tvbtn_jobdetail_applyforjob).performClick();
        // The result is known only from the toast; a different toast leaves waitUntil to time out.
        waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Uses a non-empty position field as the sign that the job's data has arrived.
     */
    private static JobDetail loaded(JobDetail detail) throws Exception {
        TextView position = view(detail, R.id.tv_jobdetail_contents_position);
        waitUntil("the job detail", () -> position.getText().length() > 0);
        return detail;
    }

    private static SearchResult listed(SearchResult result, int rows) throws Exception {
        // Uses the search result list id for SearchResult pages.
        return listed(result, R.id.lv_searchresult, rows);
    }
}
