/*
 * Drives the account screens end to end under Robolectric against the stub server, which the
 * inherited stopServer and startServer control. Tests cover sign-up with SMS verification,
 * job-seeker and company login, the account page, personal info and both password-change paths.
 * Each test clicks real views and waits for the next activity or toast through the inherited
 * helpers. It then checks the session value and the user row in SQLiteHandler. The SMS code is
 * read from the newest log line under the SMSSDK tag, so the verify button must be clicked first.
 */
package com.quaretra.kuguajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.helper.SQLiteHandler;
import com.quaretra.kuguajob.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

public class AccountTest extends StubServerTest {

    @Test
    public void signUpVerifiesThePhoneRegistersLogsInAndOpensHome() throws Exception {
        LoginPage login = loginPage(startHome());
        view(login, R.id.tvbtn_loginpage_usersignup).performClick();
        UserSignUp signUp = waitForActivity(UserSignUp.class);
        setText(signUp, R.id.et_usersignup_mobilephone, "13912345678");
        view(signUp, R.id.tvbtn_usersignup_mobileverify).performClick();
        setText(signUp, R.id.et_usersignup_mobilephone, "13912345670"); // edited after the code was sent
        confirmCode(signUp);
        // Confirming puts the verified number back into the field, overriding the edit.
        assertEquals("13912345678", text(signUp, R.id.et_usersignup_mobilephone));
        fillSignUp(signUp, "李娜", "secret1", "secret1");
        View submit = view(signUp, R.id.tvbtn_usersignup_submit);
        // The server is stopped after the submit view is found, so this click fails at the
        // connection.
        stopServer();
        submit.performClick();
        waitForToast("连线发生错误..请重试");
        // After the failure the button is usable again and shows its original label.
        assertTrue(submit.isClickable());
        assertEquals("提交申请", text(signUp, R.id.tvbtn_usersignup_submit));

        startServer();
        submit.performClick();
        waitForActivity(Home.class);
        // Session values as these tests assert them: 1 for a job seeker, 2 for a company, 0 after
        // logout.
        assertEquals(1, session());
        HashMap<String, String> user = storedUser();
        assertEquals("13912345678", user.get("mobile"));
        assertEquals("李娜", user.get("name"));
        assertEquals("0", user.get("gender"));
        assertEquals("广东", user.get("birthplace"));
        // The stub's existing account has id "1" (see the login test), so the new one is "2";
        // gender "0" comes from the female radio and birthplace from province index 1.
        assertEquals("2", user.get("user_id"));
    }

    @Test
    public void signUpFormChecksShowTheirMessages() throws Exception {
        // The screen is built directly, and the checks follow the order in which it validates:
        // verification first, then phone format, wrong code, empty fields, password mismatch, and
        // last the server's duplicate check.
        UserSignUp signUp = Robolectric.buildActivity(UserSignUp.class).setup().get();
        View submit = view(signUp, R.id.tvbtn_usersignup_submit);
        submit.performClick();
        assertEquals("请先完成手机验证", ShadowToast.getTextOfLatestToast());

        // Ten digits fail the format check before any code is sent.
        setText(signUp, R.id.et_usersignup_mobilephone, "1380013800");
        view(signUp, R.id.tvbtn_usersignup_mobileverify).performClick();
        assertEquals("非正确手机号码格式，请重新输入", ShadowToast.getTextOfLatestToast());

        setText(signUp, R.id.et_usersignup_mobilephone, "13800138000");
        view(signUp, R.id.tvbtn_usersignup_mobileverify).performClick();
        // The "x" prefix makes the code wrong for sure.
        setText(signUp, R.id.et_usersignup_verifycode, "x" + smsCode());
        view(signUp, R.id.tvbtn_usersignup_confirmverifycode).performClick();
        waitForToast("错误验证码\n请确认您的验证码\n或重新获取验证码");

        confirmCode(signUp);
        submit.performClick();
        assertEquals("请确认所有栏位已输入", ShadowToast.getTextOfLatestToast());

        fillSignUp(signUp, "张伟", "123456", "654321");
        submit.performClick();
        assertEquals("请检查两次输入的密码是否相符", ShadowToast.getTextOfLatestToast());

        setText(signUp, R.id.et_usersignup_confirmpwd, "123456");
        submit.performClick();
        // 13800138000 is already registered on the stub server.
        waitForToast("手机号已经存在");
        assertTrue(submit.isClickable());
    }

    @Test
    public void loginStoresTheUserAndLoginPageThenLeadsToTheAccountPage() throws Exception {
        LoginPage login = loginPage(startHome());
        view(login, R.id.tvbtn_loginpage_login).performClick();
        // Empty fields are rejected locally, without a request.
        assertEquals("请输入账号密码", ShadowToast.getTextOfLatestToast());
        logInWith(login, "13800138000", "wrong");
        waitForToast("输入的账号密码有误");

        Home home = logIn(login, "13800138000", "123456");
        assertEquals(1, session());
        assertEquals("张伟", storedUser().get("name"));
        assertEquals("1", storedUser().get("user_id"));

        // Once logged in, LoginPage still opens from settings but moves on to IsSignedIn.
        loginPage(home);
        waitForActivity(IsSignedIn.class);
    }

    @Test
    public void loginPageOpensEnterpriseHomeForALoggedInCompany() throws Exception {
        LoginPage login = loginPage(startHome());
        view(login, R.id.tvbtn_loginpage_enterpriselogin).performClick();
        EnterpriseApply apply = waitForActivity(EnterpriseApply.class);
        setText(apply, R.id.et_enterpriseapply_account, "fuhua");
        setText(apply, R.id.et_enterpriseapply_password, "fuhua123");
        view(apply, R.id.tvbtn_enterpriseapply_login).performClick();
        EnterpriseHome company = waitForActivity(EnterpriseHome.class);
        assertEquals(2, session());

        // For a company session, LoginPage moves on to EnterpriseHome instead.
        loginPage(company);
        waitForActivity(EnterpriseHome.class);
    }

    @Test
    public void accountPageShowsTheNameCopiesTheServiceNumberAndLogsOut() throws Exception {
        IsSignedIn account = accountPage();
        assertEquals("张伟", ((TextView) view(account, R.id.tv_IsSignedIn_title)).getText().toString());

        // A long press copies the service number from string resources to the clipboard.
        view(account, R.id.iv_kugua_qq_contain).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) account.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(account.getString(R.string.customer_service_number),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view(account, R.id.tvbtn_IsSignedIn_logout).performClick();
        waitForActivity(LoginPage.class);
        assertEquals(0, session());
        // Logout resets the session to 0 and empties the stored user row.
        assertTrue(storedUser().isEmpty());
    }

    @Test
    public void personalInfoShowsAndSavesTheDetails() throws Exception {
        view(accountPage(), R.id.tvbtn_IsSignedIn_modifypersonalinfo).performClick();
        PersonalInfo info = waitForActivity(PersonalInfo.class);
        assertEquals("13800138000", text(info, R.id.tv_personalinfo_content_mobile));
        assertEquals("张伟", text(info, R.id.et_personalinfo_content_name));
        assertEquals("172", text(info, R.id.et_personalinfo_content_height));
        // The spinners select the stored gender and birthplace.
        assertEquals("男", ((Spinner) view(info, R.id.spinner_personalinfo_content_gender)).getSelectedItem());
        assertEquals("湖南", ((Spinner) view(info, R.id.spinner_personalinfo_content_birthplace)).getSelectedItem());

        view(info, R.id.txbtn_ab_personalinfo_subtitle).performClick();
        setText(info, R.id.et_personalinfo_content_name, "张小伟");
        setText(info, R.id.et_personalinfo_content_height, "175");
        view(info, R.id.btn_personalinfo_submit).performClick();
        IsSignedIn account = waitForActivity(IsSignedIn.class);
        assertEquals("张小伟", ((TextView) view(account, R.id.tv_IsSignedIn_title)).getText().toString());

        view(account, R.id.tvbtn_IsSignedIn_logout).performClick();
        logIn(waitForActivity(LoginPage.class), "13800138000", "123456"); // the server's copy
        // These values came from the login reply, which shows the save reached the server.
        assertEquals("张小伟", storedUser().get("name"));
        assertEquals("175", storedUser().get("height"));
    }

    @Test
    public void changePasswordWhileLoggedInReplacesThePassword() throws Exception {
        ChangePassword_LoggedIn change = changePasswordPage(accountPage());
        setText(change, R.id.et_changepassword_loggedin_pwd, "newpass");
        // The mismatch is caught locally before any request.
        setText(change, R.id.et_changepassword_loggedin_confirmpwd, "newpas");
        view(change, R.id.tvbtn_changepassword_loggedin_submit).performClick();
        assertEquals("两次输入的密码不相符", ShadowToast.getTextOfLatestToast());

        setText(change, R.id.et_changepassword_loggedin_confirmpwd, "newpass");
        stopServer();
        view(change, R.id.tvbtn_changepassword_loggedin_submit).performClick();
        waitForToast("连线发生错误..请重试");

        startServer();
        view(change, R.id.tvbtn_changepassword_loggedin_submit).performClick();
        waitForToast("密码已更新");
        // After success LoginPage opens and, with the session still set, moves on to IsSignedIn.
        waitForActivity(LoginPage.class);
        view(waitForActivity(IsSignedIn.class), R.id.tvbtn_IsSignedIn_logout).performClick();
        assertNewPasswordOnly(waitForActivity(LoginPage.class), "13800138000", "newpass");
    }

    @Test
    public void changePasswordWhileLoggedInSaysWhenTheServerRejectsIt() throws Exception {
        LoginPage login = loginPage(startHome());
        view(login, R.id.tvbtn_loginpage_usersignup).performClick();
        UserSignUp signUp = waitForActivity(UserSignUp.class);
        // The account is created on the first server instance.
        verifyPhone(signUp, "13912345678");
        fillSignUp(signUp, "李娜", "secret1", "secret1");
        view(signUp, R.id.tvbtn_usersignup_submit).performClick();
        loginPage(waitForActivity(Home.class));
        ChangePassword_LoggedIn change = changePasswordPage(waitForActivity(IsSignedIn.class));
        setText(change, R.id.et_changepassword_loggedin_pwd, "newpass");
        setText(change, R.id.et_changepassword_loggedin_confirmpwd, "newpass");
        stopServer();
        startServer(); // a fresh server, which no longer knows the new account
        view(change, R.id.tvbtn_changepassword_loggedin_submit).performClick();
        // The server's rejection shows the same toast as a connection failure.
        waitForToast("连线发生错误..请重试");
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheSmsCode() throws Exception {
        // The login page's subtitle button opens the forgotten-password screen.
        view(loginPage(startHome()), R.id.tvbtn_ab_loginpage_subtitle).performClick();
        ChangePassword change = waitForActivity(ChangePassword.class);
        setText(change, R.id.et_changepassword_mobilephone, "13800138000");
        setText(change, R.id.et_changepassword_pwd, "newpass");
        setText(change, R.id.et_changepassword_confirmpwd, "newpass");
        view(change, R.id.tvbtn_changepassword_submit).performClick();
        // Submitting is refused until the phone is verified.
        assertEquals("请先完成手机验证", ShadowToast.getTextOfLatestToast());

        view(change, R.id.tvbtn_changepassword_mobileverify).performClick();
        setText(change, R.id.et_changepassword_verifycode, smsCode());
        view(change, R.id.tvbtn_changepassword_confirmverifycode).performClick();
        TextView confirm = view(change, R.id.tvbtn_changepassword_confirmverifycode);
        // Success is seen as the confirm button's label changing.
        waitUntil("the phone to be verified", () -> "验证成功".contentEquals(confirm.getText()));
        setText(change, R.id.et_changepassword_mobilephone, "13912345678"); // edited after verification
        setText(change, R.id.et_changepassword_confirmpwd, "newpas");
        view(change, R.id.tvbtn_changepassword_submit).performClick();
        assertEquals("两次输入的密码不相符", ShadowToast.getTextOfLatestToast());

        setText(change, R.id.et_changepassword_confirmpwd, "newpass");
        // The password changes for the verified number 13800138000, not the edited one, as the
        // check below proves.
        view(change, R.id.tvbtn_changepassword_submit).performClick();
        waitForToast("密码已更新,请用新密码登入");
        assertNewPasswordOnly(waitForActivity(LoginPage.class), "13800138000", "newpass");
    }

    /**
     * The old password "123456" must be refused and the new one must reach Home with a job-seeker
     * session.
     */
    private void assertNewPasswordOnly(LoginPage login, String mobile, String pwd) throws Exception {
        logInWith(login, mobile, "123456");
        waitForToast("输入的账号密码有误");
        logIn(login, mobile, pwd);
        assertEquals(1, session());
    }

    /**
     * Clicks the settings button of the given screen and waits for LoginPage; callers then wait
     * for wherever it forwards.
     */
    private static LoginPage loginPage(Activity from) throws Exception {
        view(from, R.id.imgbtn_navi_home_settings).performClick();
        return waitForActivity(LoginPage.class);
    }

    /**
     * The password screen opens by switching PersonalInfo to its edit state and clicking the
     * password field.
     */
    private static ChangePassword_LoggedIn changePasswordPage(IsSignedIn account) throws Exception {
        view(account, R.id.tvbtn_IsSignedIn_modifypersonalinfo).performClick();
        PersonalInfo info = waitForActivity(PersonalInfo.class);
        view(info, R.id.txbtn_ab_personalinfo_subtitle).performClick();
        view(info, R.id.et_personalinfo_content_password).performClick();
        return waitForActivity(ChangePassword_LoggedIn.class);
    }

    /**
     * Logs the stub user in, then reopens settings, which leads through LoginPage to IsSignedIn.
     */
    private static IsSignedIn accountPage() throws Exception {
        loginPage(logIn(loginPage(startHome()), "13800138000", "123456"));
        return waitForActivity(IsSignedIn.class);
    }

    /**
     * Submits without waiting, so callers can check a toast instead of a new screen.
     */
    private static void logInWith(LoginPage login, String mobile, String pwd) {
        setText(login, R.id.et_loginpage_accmobile, mobile);
        setText(login, R.id.et_loginpage_pwd, pwd);
        view(login, R.id.tvbtn_loginpage_login).performClick();
    }

    private static Home logIn(LoginPage login, String mobile, String pwd) throws Exception {
        logInWith(login, mobile, pwd);
        return waitForActivity(Home.class);
    }

    private static void verifyPhone(UserSignUp signUp, String phone) throws Exception {
        setText(signUp, R.id.et_usersignup_mobilephone, phone);
        view(signUp, R.id.tvbtn_usersignup_mobileverify).performClick();
        confirmCode(signUp);
    }

    private static void confirmCode(UserSignUp signUp) throws Exception {
        setText(signUp, R.id.et_usersignup_verifycode, smsCode());
        view(signUp, R.id.tvbtn_usersignup_confirmverifycode).performClick();
        View codeRow = view(signUp, R.id.ll_usersignup_verifycode);
        // A hidden code row is the sign that verification succeeded.
        waitUntil("the phone to be verified", () -> codeRow.getVisibility() == View.GONE);
    }

    private static void fillSignUp(UserSignUp signUp, String name, String pwd, String confirm) throws Exception {
        setText(signUp, R.id.et_usersignup_name, name);
        setText(signUp, R.id.et_usersignup_pwd, pwd);
        setText(signUp, R.id.et_usersignup_confirmpwd, confirm);
        // Fixed birthday and height, the female radio and province index 1, whose values the
        // sign-up test checks.
        setText(signUp, R.id.et_usersignup_birthday, "1998-03-08");
        setText(signUp, R.id.et_usersignup_height, "160");
        view(signUp, R.id.rb_usersignup_female).performClick();
        Spinner province = view(signUp, R.id.spinner_usersignup_province_birthplace);
        province.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the spinner reports it on layout
    }

    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // The code is the last four characters of the newest SMSSDK message; with no such log this
        // throws IndexOutOfBoundsException.
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 4);
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    private static int session() {
        return new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn();
    }

    /**
     * Empty after logout, as the account-page test asserts.
     */
    private static HashMap<String, String> storedUser() {
        return new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails();
    }
}
