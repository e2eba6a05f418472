/*
 * Robolectric tests that drive the company side of the app screen by screen against the stub
 * server that StubServerTest provides: the join request, login and logout, the company intro, open
 * positions with their interview slots and applicants, past slots, and screens reached only by
 * starting them directly. Most tests begin from companyEntry, which goes from LogoPage through
 * Home and LoginPage to the company form. companyHome logs in on that form, and companyHistory
 * goes on from there to the first position's past slots. Tests that call stopServer cut the server
 * off partway through to check how a screen reacts to a lost connection.
 */
package com.quaretra.kuguajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.helper.SQLiteHandler_COM;
import com.quaretra.kuguajob.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CompanyTest extends StubServerTest {

    @Test
    public void applicationToJoinIsSentAndConfirmed() throws Exception {
        EnterpriseApply apply = companyEntry();
        // All four fields are filled and the email is well formed, so the form passes its checks
        // and sends the request to the server.
        fill(apply, "鹏达包装", "刘先生", "hr@pengda.example.cn", "0755-26668888");
        view(apply, R.id.tvbtn_enterpriseapply_submit).performClick();
        // The toast comes from the server's answer, so the test waits for it instead of reading it
        // right after the click.
        waitUntil("the confirmation", () -> "请求已送出".equals(ShadowToast.getTextOfLatestToast()));
        // Once the request is confirmed, the form closes itself.
        assertTrue(apply.isFinishing());
    }

    @Test
    public void companyLogsInToItsHomeAndLogsOut() throws Exception {
        EnterpriseHome home = companyHome();
        // The title bar shows the display name stored for the account that companyHome logs in
        // with.
        assertEquals("富华电子", ((TextView) view(home, R.id.tv_enterprisehome_ab_title)).getText().toString());
        SQLiteHandler_COM db = new SQLiteHandler_COM(RuntimeEnvironment.getApplication());
        // Login stores the company's details in the local company table, here with id "1".
        assertEquals("1", db.getComDetails().get("com_id"));
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // After a company login the session reports 2; the logout below brings it back to 0.
        assertEquals(2, session.isLoggedIn());

        view(home, R.id.tvbtn_enterprisehome_logout).performClick();
        waitForActivity(LoginPage.class);
        // Logout resets the session and empties the company table, so no company data stays behind
        // on the device.
        assertEquals(0, session.isLoggedIn());
        assertEquals(0, db.getRowCount());
    }

    @Test
    public void applyAndLoginFormsReportTheirMistakes() throws Exception {
        EnterpriseApply apply = companyEntry();
        // An empty company name trips the check that every field is filled, which shows its toast
        // at once without a server call.
        fill(apply, "", "刘先生", "hr@pengda.example.cn", "0755-26668888");
        view(apply, R.id.tvbtn_enterpriseapply_submit).performClick();
        assertEquals("请输入所有栏位信息", ShadowToast.getTextOfLatestToast());
        // "hr@pengda" has no domain suffix, so the email format check refuses it.
        fill(apply, "鹏达包装", "刘先生", "hr@pengda", "0755-26668888");
        view(apply, R.id.tvbtn_enterpriseapply_submit).performClick();
        assertEquals("请输入正确电子邮件格式", ShadowToast.getTextOfLatestToast());

        // Both login fields are still empty, so the login check fails before any request is sent.
        view(apply, R.id.tvbtn_enterpriseapply_login).performClick();
        assertEquals("请输入账号密码", ShadowToast.getTextOfLatestToast());
        ((EditText) view(apply, R.id.et_enterpriseapply_account)).setText("fuhua");
        ((EditText) view(apply, R.id.et_enterpriseapply_password)).setText("fuhua321");
        view(apply, R.id.tvbtn_enterpriseapply_login).performClick();
        // The password differs from the "fuhua123" that companyHome uses, so the server refuses it
        // and the session stays logged out.
        waitUntil("the refusal", () -> "输入的账号密码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void ownIntroShowsTheCompanyAndItsPositions() throws Exception {
        view(companyHome(), R.id.tvbtn_EnterpriseHome_EnterpriseIntro).performClick();
        EnterpriseIntro intro = waitForActivity(EnterpriseIntro.class);
        ListView positions = view(intro, R.id.lv_enterpriseintropositionlist);
        // The position list fills in only after the server answers, so the test waits for all
        // three rows before reading the full name.
        waitUntil("the intro", () -> positions.getAdapter().getCount() == 3);
        assertEquals("深圳市富华电子科技有限公司",
                ((TextView) view(intro, R.id.tv_enterpriseintro_fullname_data)).getText().toString());
        assertEquals(Arrays.asList("普工", "品检", "文员"), texts(positions, R.id.tv_enterpriserecuritlist_position));
    }

    @Test
    public void positionsOpenTheirSlotsAndSlotsTheirApplicants() throws Exception {
        view(companyHome(), R.id.tvbtn_enterprisehome_schedule).performClick();
        // listed waits until the position list shows three rows, and the screen is then opened.
        EnterprisePositionList positionList = listed(waitForActivity(EnterprisePositionList.class), R.id.lv_enterprisepositionlist, 3);
        ListView positions = view(positionList, R.id.lv_enterprisepositionlist);
        assertEquals(Arrays.asList("普工", "品检", "文员"), texts(positions, R.id.tv_enterprisepositionlist_position));

        // Tapping the first position, "普工", opens its upcoming interview slots, and the test waits
        // for both of them.
        EnterpriseInterviewScheduleListPage slotPage = listed(clickRow(positionList, R.id.lv_enterprisepositionlist, 0,
                EnterpriseInterviewScheduleListPage.class), R.id.lv_enterpriseinterviewschedule, 2);
        ListView slots = view(slotPage, R.id.lv_enterpriseinterviewschedule);
        // Slots are given as offsets from today, so the stub's dates follow the current day:
        // day(3) is the ISO date three days from now.
        assertEquals(Arrays.asList(day(3), day(5)), texts(slots, R.id.tv_enterpriseinterviewschedule_date));
        assertEquals(Arrays.asList("面试人数: 1", "面试人数: 0"),
                texts(slots, R.id.tv_enterpriseinterviewschedule_numberofinterviewer));

        // The first slot has one applicant. Tapping it opens the list whose title joins the
        // position and the slot date.
        InterviewersListPage page = clickRow(slotPage, R.id.lv_enterpriseinterviewschedule, 0, InterviewersListPage.class);
        assertEquals("普工 " + day(3), ((TextView) view(page, R.id.tv_interviewerslist_ab_title)).getText().toString());
        ListView applicants = view(listed(page, R.id.lv_interviewerslist, 1), R.id.lv_interviewerslist);
        // The age counts full years since the birth date, so it is one lower until this year's
        // birthday has passed.
        int age = Period.between(LocalDate.parse("1995-06-15"), LocalDate.now()).getYears();
        assertEquals(Arrays.asList("张伟"), texts(applicants, R.id.tv_interviewer_name));
        assertEquals(Arrays.asList(age + " 岁"), texts(applicants, R.id.tv_interviewer_birthday));
    }

    @Test
    public void historyListsThePastSlotsOfAPositionAndTheirApplicants() throws Exception {
        EnterpriseInterviewHistorySchedulePage history = companyHistory();
        ListView slots = view(history, R.id.lv_enterpriseinterviewhistoryschedule);
        // Past slots come newest first: two days ago, then seven days ago.
        assertEquals(Arrays.asList(day(-2), day(-7)), texts(slots, R.id.tv_enterpriseinterviewschedule_date));
        assertEquals(Arrays.asList("面试人数: 0", "面试人数: 1"),
                texts(slots, R.id.tv_enterpriseinterviewschedule_numberofinterviewer));

        // The slot two days ago has no applicants, so tapping it must not start the applicants
        // screen.
        slots.performItemClick(rowView(history, R.id.lv_enterpriseinterviewhistoryschedule, 0), 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        InterviewersListPage page = clickRow(history, R.id.lv_enterpriseinterviewhistoryschedule, 1, InterviewersListPage.class);
        assertEquals("普工 " + day(-7), text(page, R.id.tv_interviewerslist_ab_title));
        ListView applicants = view(listed(page, R.id.lv_interviewerslist, 1), R.id.lv_interviewerslist);
        ArrayList<String> shown = new ArrayList<>();
        // Every field of the single applicant is collected in display order, so a single assertion
        // checks both the values and their formatting.
        for (int id : new int[] {R.id.tv_interviewer_name, R.id.tv_interviewer_gender, R.id.tv_interviewer_birthday,
                R.id.tv_interviewer_birthplace, R.id.tv_interviewer_mobile, R.id.tv_interviewer_height}) {
            shown.addAll(texts(applicants, id));
        }
        int age = Period.between(LocalDate.parse("1995-06-15"), LocalDate.now()).getYears();
        assertEquals(Arrays.asList("张伟", "男", age + " 岁", "湖南", "13800138000", "172 厘米"), shown);
    }

    @Test
    public void lostConnectionOnTheApplicantsLeadsBackToTheSlots() throws Exception {
        EnterpriseInterviewHistorySchedulePage history = companyHistory();
        // The server is stopped after the slot list has loaded, so the failure happens only when
        // the applicants are fetched.
        stopServer();
        InterviewersListPage page = clickRow(history, R.id.lv_enterpriseinterviewhistoryschedule, 1, InterviewersListPage.class);
        waitForToast("连线发生错误..请重试");
        // A failed fetch closes the applicants screen and opens nothing else, so the slot list
        // underneath stays open.
        assertTrue(page.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(history.isFinishing());
    }

    @Test
    public void theThreeUnlinkedScreensOpenAndWork() throws Exception {
        // EnterpriseInfo is started directly because no other screen in these tests leads to it.
        EnterpriseInfo info = Robolectric.buildActivity(EnterpriseInfo.class).setup().get();
        ViewFlipper flipper = view(info, R.id.viewFlipper2);
        assertEquals(4, flipper.getChildCount());
        int[] at = new int[2];
        // The window position of the flipper is needed because touch events dispatched to the
        // activity use window coordinates.
        flipper.getLocationInWindow(at);
        int page = flipper.getDisplayedChild();
        long t = SystemClock.uptimeMillis();
        float y = at[1] + 80;
        // The finger moves 200 pixels leftward, 80 pixels below the flipper's top edge, within 100
        // ms.
        info.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 250, y, 0));
        info.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + 150, y, 0));
        info.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + 50, y, 0));
        assertEquals((page + 1) % 4, flipper.getDisplayedChild()); // swiped right to left: the next page

        EnterpriseSchedule schedule = Robolectric.buildActivity(EnterpriseSchedule.class).setup().get();
        CalendarView calendar = view(schedule, R.id.cv_enterpriseschedule_calendar);
        // The listener that the screen set on the calendar is read from the calendar's delegate
        // field, so a date pick can be fired without any touch input.
        CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // The month is zero-based, so 5 is June; the date field shows it as 2015/6/2.
        picked.onSelectedDayChange(calendar, 2015, 5, 2); // a Tuesday
        TextView date = view(schedule, R.id.tv_enterpriseschedule_contents_reportindate);
        TextView time = view(schedule, R.id.tv_enterpriseschedule_contents_reportintime);
        assertEquals("2015/6/2 10:00", date.getText() + " " + time.getText());
        picked.onSelectedDayChange(calendar, 2015, 5, 3); // a Wednesday: nothing that day
        // A day with no schedule leaves both fields empty, so joining them with a space gives a
        // single space.
        assertEquals(" ", date.getText() + " " + time.getText());

        EnterpriseNewSchedule create = Robolectric.buildActivity(EnterpriseNewSchedule.class).setup().get();
        ((EditText) view(create, R.id.et_position)).setText("仓管员");
        view(create, R.id.tvbtn_enterprisenewschedule_ab_subtitle).performClick();
        waitForToast("新增招聘已完成");
        // The stored list is read straight from the server, and its first entry must be the
        // position just created.
        waitUntil("the stored position", () -> "仓管员".equals(
                get("show_all_company.php").getJSONArray("company").getJSONObject(0).getString("position")));

        EnterpriseNewSchedule offline = Robolectric.buildActivity(EnterpriseNewSchedule.class).setup().get();
        ((EditText) view(offline, R.id.et_position)).setText("叉车工");
        stopServer();
        // The toast count is taken before the click, so any toast that this failed request causes
        // would show up as a difference.
        int toasts = ShadowToast.shownToastCount();
        view(offline, R.id.tvbtn_enterprisenewschedule_ab_subtitle).performClick();
        // A log entry under the "[JSONParser] " tag shows that the request has failed.
        waitUntil("the failed request", () -> !ShadowLog.getLogsForTag("[JSONParser] ").isEmpty());
        // The short sleep and the looper run let any late callback post and show its toast before
        // the count is compared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void getEnterpriselistReturnsTheStoredCompanies() throws Exception {
        // GetServerInfo is called directly with no screen involved, so this checks the server
        // parsing on its own.
        ArrayList<HashMap<String, Object>> list = new GetServerInfo().getEnterpriselist();
        assertEquals(14, list.size());
        HashMap<String, Object> newest = list.get(0);
        // The first map holds the newest company's name, position, salary and place under the keys
        // that the list rows read.
        assertEquals(Arrays.asList("新城塑胶", "普工", "4000-6000", "宝安石岩"), Arrays.asList(newest.get("displayname"),
                newest.get("position"), newest.get("salary"), newest.get("worklocation")));
    }

    /** LogoPage, Home, LoginPage, and LoginPage's company entry. */
    private static EnterpriseApply companyEntry() throws Exception {
        // LogoPage moves on to Home by itself, and Home's settings button opens LoginPage, as
        // HomeTest's button table also checks.
        Robolectric.buildActivity(LogoPage.class).setup();
        view(waitForActivity(Home.class), R.id.imgbtn_navi_home_settings).performClick();
        view(waitForActivity(LoginPage.class), R.id.tvbtn_loginpage_enterpriselogin).performClick();
        return waitForActivity(EnterpriseApply.class);
    }

    /** The company's interview history of its first position, listing its two past slots. */
    private static EnterpriseInterviewHistorySchedulePage companyHistory() throws Exception {
        // The three positions have to load before a row can be clicked.
        view(companyHome(), R.id.tvbtn_enterprisehome_schedule_history).performClick();
        EnterpriseInterviewHistoryPositionList positions = listed(waitForActivity(
                EnterpriseInterviewHistoryPositionList.class), R.id.lv_enterprisehistorypositionlist, 3);
        // The returned page has already loaded both of its past slots, so callers can read or
        // click rows at once.
        return listed(clickRow(positions, R.id.lv_enterprisehistorypositionlist, 0,
                EnterpriseInterviewHistorySchedulePage.class), R.id.lv_enterpriseinterviewhistoryschedule, 2);
    }

    /**
     * Logs in with the account the stub server accepts and returns the company home screen that
     * login opens.
     */
    private static EnterpriseHome companyHome() throws Exception {
        EnterpriseApply apply = companyEntry();
        ((EditText) view(apply, R.id.et_enterpriseapply_account)).setText("fuhua");
        ((EditText) view(apply, R.id.et_enterpriseapply_password)).setText("fuhua123");
        view(apply, R.id.tvbtn_enterpriseapply_login).performClick();
        return waitForActivity(EnterpriseHome.class);
    }

    /**
     * Each field is set even when the string is empty, so values from an earlier fill are
     * overwritten.
     */
    private static void fill(EnterpriseApply apply, String name, String contact, String email, String phone) {
        ((EditText) view(apply, R.id.et_enterpriseapply_name)).setText(name);
        ((EditText) view(apply, R.id.et_enterpriseapply_contactwindow)).setText(contact);
        ((EditText) view(apply, R.id.et_enterpriseapply_email)).setText(email);
        ((EditText) view(apply, R.id.et_enterpriseapply_contactno)).setText(phone);
    }

    private static String day(int offset) {
        // The result is an ISO date relative to today: -2 gives the date two days before today.
        return LocalDate.now().plusDays(offset).toString();
    }

    private static JSONObject get(String script) throws Exception {
        // The script name is appended directly to AppConfig.ipAddress, and the response body is
        // read whole and decoded as UTF-8.
        try (InputStream in = new URL(AppConfig.ipAddress + script).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
