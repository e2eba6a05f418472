/*
 * Robolectric tests of the signed-in user's area, MyFavorite, and the four lists it opens:
 * interview schedule, interview history, favourite positions and favourite companies. Each test
 * logs in with the seeded account, reaches the area from Home, waits for the server-loaded counts
 * or rows, then drives taps, long-press confirmations and alarms. Bookings made through book()
 * schedule reminder alarms, which the schedule tests cancel or fire, reading the shadow
 * AlarmManager and NotificationManager to check the outcome. The private helpers at the end log
 * in, open the area, book a slot, confirm a long-press delete, wait for a company intro and read a
 * notification's text.
 */
package com.quaretra.kuguajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.model.ComList;
import com.quaretra.kuguajob.model.InterviewHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

public class MyAreaTest extends StubServerTest {

    @Test
    public void myAreaSendsAGuestToLoginThenCountsAndOpensEachList() throws Exception {
        Home home = startHome();
        view(home, R.id.imgbtn_navi_home_myfavorite).performClick();
        MyFavorite guestArea = waitForActivity(MyFavorite.class);
        // A guest gets MyFavorite first, which hands over to LoginPage and finishes itself.
        LoginPage login = waitForActivity(LoginPage.class);
        assertTrue(guestArea.isFinishing());

        // logIn returns the Home that follows the login, and the area is opened from there.
        MyFavorite area = myArea(logIn(login));
        // The counts for schedule, history, favourite positions and favourite companies are boxed
        // into lists, so one assertion compares all four values against the seed data.
        assertEquals(Arrays.asList(1, 5, 1, 1), Arrays.asList(area.gSchedule_Count, area.gHistory_Count,
                area.gFavoirte_Count, area.gFavoirteCom_Count));
        int[] tiles = {R.id.tvbtn_myfavorite_interviewschedule, R.id.tvbtn_myfavorite_interviewhistory,
                R.id.tvbtn_myfavorite_userfavorite, R.id.tvbtn_myfavorite_userfavoriteCom};
        Class<?>[] lists = {UserSchedule.class, UserInterviewHistory.class, UserFavorite.class, UserFavoriteCom.class};
        for (int i = 0; i < tiles.length; i++) {
            view(area, tiles[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks the intent
            // started by that tile alone.
            assertEquals(lists[i].getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void scheduleRowOpensJobDetailAndLongPressCancelsTheBookingAndItsAlarm() throws Exception {
        Home home = logIn(startHome());
        // Adds a second booking to the single one seeded for the account.
        book(home, 0, 1); // 新城塑胶 普工, slot 18 (day +3 14:00)
        ShadowAlarmManager alarms = alarms();
        waitUntil("the reminder alarm", () -> alarms.getScheduledAlarms().size() == 1);

        view(myArea(home), R.id.tvbtn_myfavorite_interviewschedule).performClick();
        UserSchedule schedule = waitForActivity(UserSchedule.class);
        ListView list = view(schedule, R.id.lv_userschedule);
        waitUntil("the bookings", () -> list.getAdapter().getCount() == 2);
        // The seeded booking is listed first and the new one second, so row 1 is the booking made
        // above.
        assertEquals(Arrays.asList("富华电子", "新城塑胶"), texts(list, R.id.tv_intetview_history_displayneme));

        // getView(1, null, list) builds a fresh row view for the click, since rows may not be laid
        // out under Robolectric.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        JobDetail detail = waitForActivity(JobDetail.class);
        TextView fullname = view(detail, R.id.tv_jobdetail_contents_fullname);
        waitUntil("the job", () -> "深圳市新城塑胶制品有限公司".equals(fullname.getText().toString()));

        // The long-press listener is called directly so the row position and id are exact.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消新城塑胶的面试", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the booking to go", () -> list.getAdapter().getCount() == 1);
        // Cancelling the booking must also cancel the reminder alarm set when it was made.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Opening the schedule again reloads it from the server, showing that the cancel was
        // stored and not only taken out of the adapter.
        view(myArea(home), R.id.tvbtn_myfavorite_interviewschedule).performClick();
        ListView again = view(waitForActivity(UserSchedule.class), R.id.lv_userschedule);
        waitUntil("the stored bookings", () -> again.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("富华电子"), texts(again, R.id.tv_intetview_history_displayneme));
    }

    @Test
    public void aCancelThatCannotReachTheServerKeepsTheReminder() throws Exception {
        Home home = logIn(startHome());
        book(home, 0, 1); // 新城塑胶 普工, slot 18
        ShadowAlarmManager alarms = alarms();
        waitUntil("the reminder alarm", () -> alarms.getScheduledAlarms().size() == 1);
        view(myArea(home), R.id.tvbtn_myfavorite_interviewschedule).performClick();
        ListView list = view(waitForActivity(UserSchedule.class), R.id.lv_userschedule);
        waitUntil("the bookings", () -> list.getAdapter().getCount() == 2);
        // The server stops only after the list has loaded, so only the cancel request fails.
        stopServer();
        confirmLongPress(list, 1);
        waitForToast("连线发生错误..请重试");
        // A failed cancel must leave the reminder alarm in place.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void historyListsEveryApplicationWithItsStatusAndOpensTheCompany() throws Exception {
        view(myArea(logIn(startHome())), R.id.tvbtn_myfavorite_interviewhistory).performClick();
        UserInterviewHistory history = waitForActivity(UserInterviewHistory.class);
        ListView list = view(history, R.id.lv_user_interview_history);
        waitUntil("the history", () -> list.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("富华电子", "南星物业", "新城塑胶", "富华电子", "富华电子"),
                texts(list, R.id.tv_intetview_history_displayneme));
        assertEquals(Arrays.asList("NoData", "面试已取消", "您取消面试", "完成面试", "企业录取"),
                texts(list, R.id.tv_enterprisepositionlist_status));
        assertEquals("1", ((InterviewHistory) list.getAdapter().getItem(0)).getSchedule_id()); // 富华电子 普工, slot 3

        // A history row opens the company's intro rather than the job.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitForIntro("南星物业");
    }

    @Test
    public void favouritePositionOpensJobDetailAndDeleteRemovesIt() throws Exception {
        view(myArea(logIn(startHome())), R.id.tvbtn_myfavorite_userfavorite).performClick();
        UserFavorite favourites = waitForActivity(UserFavorite.class);
        ListView list = view(favourites, R.id.lv_userfavorite);
        waitUntil("the favourites", () -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("鸿远精密"), texts(list, R.id.lvtv_home_displayname));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TextView fullname = view(waitForActivity(JobDetail.class), R.id.tv_jobdetail_contents_fullname);
        waitUntil("the job", () -> "深圳市鸿远精密五金制品有限公司".equals(fullname.getText().toString()));

        confirmLongPress(list, 0);
        waitUntil("the favourite to go", () -> list.getAdapter().getCount() == 0);
        assertEquals("您尚未有任何崗位收藏", ShadowToast.getTextOfLatestToast());
        // After the last favourite goes, the next MyFavorite found reports 0 favourite positions
        // once its counts have loaded.
        assertEquals(0, loadedArea(waitForActivity(MyFavorite.class)).gFavoirte_Count);
    }

    @Test
    public void favouriteCompanyShowsItsPhotoOpensTheIntroAndDeleteRemovesIt() throws Exception {
        view(myArea(logIn(startHome())), R.id.tvbtn_myfavorite_userfavoriteCom).performClick();
        UserFavoriteCom companies = waitForActivity(UserFavoriteCom.class);
        ListView list = view(companies, R.id.lv_myfavorite_com);
        waitUntil("the companies", () -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("南星物业"), texts(list, R.id.lvtv_myfavorite_com_displayname));
        // The thumbnail URL is ServerImagePath plus the company id and "thumbnail.jpg".
        assertEquals(AppConfig.ServerImagePath + "3/thumbnail.jpg", ((ComList) list.getAdapter().getItem(0)).getThumbnailUrl());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForIntro("南星物业");

        confirmLongPress(list, 0);
        waitUntil("the company to go", () -> list.getAdapter().getCount() == 0);
        assertEquals("您尚未有任何企业收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, loadedArea(waitForActivity(MyFavorite.class)).gFavoirteCom_Count);
    }

    @Test
    public void aCompanyDeleteConfirmedAfterAnotherHasGoneDeletesTheCompanyItNamed() throws Exception {
        Home home = logIn(startHome());
        // A second company favourite is added first, so the list holds two rows.
        JobDetail detail = clickRow(home, R.id.lv_home_latest_com, 0, JobDetail.class); // 新城塑胶
        TextView fullname = view(detail, R.id.tv_jobdetail_contents_fullname);
        waitUntil("the job", () -> fullname.getText().length() > 0);
        view(detail, R.id.tvbtn_ab_jobdetail_title).performClick();
        view(waitForActivity(EnterpriseIntro.class), R.id.tvbtn_ab_enterpriseintro_subtitle).performClick();
        waitForToast("加入您的企业收藏");

        view(myArea(home), R.id.tvbtn_myfavorite_userfavoriteCom).performClick();
        ListView list = view(waitForActivity(UserFavoriteCom.class), R.id.lv_myfavorite_com);
        waitUntil("the companies", () -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("新城塑胶", "南星物业"), texts(list, R.id.lvtv_myfavorite_com_displayname));
        // The first delete is confirmed while the list still shows both companies.
        confirmLongPress(list, 0);
        // The dialog for row 1 is opened before the first delete's reply, so it names the second
        // company.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("刪除南星物业的企业收藏", shadowOf(second).getTitle().toString());
        // Once the first company is gone, the remaining company sits at row 0 and row 1 no longer
        // exists.
        waitUntil("the first company to go", () -> list.getAdapter().getCount() == 1);
        // Confirming the older dialog must delete the company named in its title; the empty-list
        // toast shows that this one went too.
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("您尚未有任何企业收藏");
    }

    @Test
    public void reminderChecksTheBookingItsOwnAlarmCarries() throws Exception {
        Home home = logIn(startHome());
        // The seeded booking at 南星物业 (slot 13, day +3), since deleted by the company: its reminder
        // was set when it was booked, the way JobDetail asks the service for one.
        AppController.getInstance().setInterviewData(LocalDate.now().plusDays(3).toString(), "13", "南星物业");
        // This broadcast makes the app schedule a reminder from the interview data just stored,
        // giving the first alarm.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("SEND_INTERVIEW_NOTIFICATION_SERVICE"));
        ShadowAlarmManager alarms = alarms();
        waitUntil("the first alarm", () -> alarms.getScheduledAlarms().size() == 1);
        // The booking stores newer interview data, so the first alarm has to carry its own booking
        // rather than read the latest stored one.
        book(home, 0, 1); // 新城塑胶, slot 18: now the last booking
        waitUntil("the second alarm", () -> alarms.getScheduledAlarms().size() == 2);

        // One at a time: Robolectric hands every broadcast to one AlarmReceiver instance.
        ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // The alarms are copied because firing one can change the shadow's list during the loop.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            // Each alarm's request code is the slot id, and the notification id is expected to
            // match it, e.g. 13 and 18.
            int id = shadowOf(alarm.operation).getRequestCode();
            alarms.fireAlarm(alarm);
            // The receiver works asynchronously, so each notice is awaited before the next alarm
            // fires.
            waitUntil("notice " + id, () -> notices.getNotification(id) != null);
        }
        // The company removed the slot 13 booking, so its reminder reports a cancellation, while
        // slot 18's reports an interview notice.
        assertEquals("南星物业 已取消您的面试", text(notices.getNotification(13)));
        assertEquals("您有新城塑胶面试通知", text(notices.getNotification(18)));
    }

    @Test
    public void cancellingTheLastBookingLeavesAnEmptyScheduleThatOnlyToasts() throws Exception {
        view(myArea(logIn(startHome())), R.id.tvbtn_myfavorite_interviewschedule).performClick();
        ListView list = view(waitForActivity(UserSchedule.class), R.id.lv_userschedule);
        // The seeded account has exactly one booking, so cancelling it leaves the schedule empty.
        waitUntil("the booking", () -> list.getAdapter().getCount() == 1);
        confirmLongPress(list, 0);
        waitUntil("the booking to go", () -> list.getAdapter().getCount() == 0);
        assertEquals("您尚未有任何工作申請", ShadowToast.getTextOfLatestToast());

        MyFavorite area = loadedArea(waitForActivity(MyFavorite.class));
        // Clears the earlier toast so the assertion below sees only the one the tile shows.
        ShadowToast.reset();
        view(area, R.id.tvbtn_myfavorite_interviewschedule).performClick();
        assertEquals("您尚未有任何工作申請", ShadowToast.getTextOfLatestToast());
        // With nothing booked, the schedule tile only toasts and starts no activity.
        assertNull(shadowOf(area).getNextStartedActivity());
    }

    /**
     * Fills in the seeded account's mobile number and password, logs in and returns the Home that
     * follows.
     */
    private static Home logIn(LoginPage login) throws Exception {
        ((EditText) view(login, R.id.et_loginpage_accmobile)).setText("13800138000");
        ((EditText) view(login, R.id.et_loginpage_pwd)).setText("123456");
        view(login, R.id.tvbtn_loginpage_login).performClick();
        return waitForActivity(Home.class);
    }

    private static MyFavorite myArea(Activity from) throws Exception {
        view(from, R.id.imgbtn_navi_home_myfavorite).performClick();
        // Waits for the area's counts to arrive from the server before handing it back.
        return loadedArea(waitForActivity(MyFavorite.class));
    }

    private static MyFavorite loadedArea(MyFavorite area) throws Exception {
        // The seeded account has five history entries, so a non-zero history count marks the
        // counts as loaded.
        waitUntil("the counts", () -> area.gHistory_Count > 0);
        return area;
    }

    /** Opens Home's row in JobDetail, picks the spinner's slot and applies. */
    private static void book(Home home, int row, int slot) throws Exception {
        ListView list = view(home, R.id.lv_home_latest_com);
        // Home's latest list holds 10 rows once loaded; clicking earlier would hit an empty or
        // missing adapter.
        waitUntil("Home's positions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        JobDetail detail = waitForActivity(JobDetail.class);
        Spinner slots = view(detail, R.id.spinner_jobdetail_interviewdatetime);
        waitUntil("the slots", () -> slots.getAdapter() != null);
        slots.setSelection(slot);
        // Lets the spinner's posted selection callback run before apply, so the chosen slot is the
        // one sent.
        shadowOf(Looper.getMainLooper()).idle();
        view(detail, R.id.tvbtn_jobdetail_applyforjob).performClick();
        // Only a successful booking ends the wait; any other answer leaves waitUntil to time out.
        waitUntil("the booking", () -> "预约面试成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Calls the long-press listener with a freshly built row view, then presses the positive
     * button of the confirmation it shows.
     */
    private static void confirmLongPress(ListView list, int row) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void waitForIntro(String displayname) throws Exception {
        TextView name = view(waitForActivity(EnterpriseIntro.class), R.id.tv_enterpriseintro_displayname_data);
        // Polls the intro's display name until it matches, since the company loads after the page
        // opens.
        waitUntil("the company's intro", () -> displayname.equals(name.getText().toString()));
    }

    private static ShadowAlarmManager alarms() {
        // The shadow gives access to scheduled alarms and lets tests fire them.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static String text(Notification notification) {
        // Returns the notification's body, stored in its extras under EXTRA_TEXT.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
