/*
 * Drives the account screens under Robolectric against a stub backend. Helpers type into
 * EditTexts, click, and idle the main looper until a screen starts or a toast appears. setPassword
 * walks the verification-code screen into SettingPassWordActivity, reads the code the stub server
 * recorded for the phone, and enters it either right or deliberately wrong. logIn fills in
 * LoginActivity. The tests chain these to check registration, login errors, password reset, logout
 * from the settings popup, the no-network path and the 60 s code countdown, each test with a phone
 * number of its own.
 */
package com.garvelix.qzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvelix.qzm.server.BGMService;
import com.garvelix.qzm.ui.HomePageActivity;
import com.garvelix.qzm.ui.LoginActivity;
import com.garvelix.qzm.ui.SettingPassWordActivity;
import com.garvelix.qzm.ui.VerificationCodeActivity;
import com.garvelix.qzm.utils.SharedPreferencesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccountsTest {

    /**
     * The application that screens and preferences share; Robolectric gives each test a fresh one,
     * so no login carries over between tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.media();
    }

    /**
     * setText triggers any TextWatcher on the field, so the screen reacts as it would to typing,
     * and the isEnabled asserts rely on that.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The screen that the activity opened once an answer came, or null if it opened none. */
    private static Intent waitForScreenOrToast(Activity screen) throws InterruptedException {
        // Peek leaves the started intent in place for the next line to take. A toast alone also
        // ends the wait, and then the result is null.
        Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // getNextStartedActivity consumes the intent, so a later call sees only a newer one, or
        // null.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares class names, since the intent's component holds the target only by name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Phone screen, then code and password screen; ends with 确定 pressed. */
    private SettingPassWordActivity setPassword(boolean register, String phone, String password, boolean rightCode)
            throws Exception {
        StubServer server = Host.server();
        // The code on record before this request, or null, so the wait below can tell a fresh code
        // from an old one for the same phone.
        String before = server.lastCode(phone);
        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class,
                new Intent().putExtra("is_register", register)).setup().get();
        ImageView obtain = verify.findViewById(R.id.iv_verification_code);
        // The phone without its first digit is ten digits, for example 3900000001, which must keep
        // the obtain button disabled; the full eleven digits then enable it.
        type(verify, R.id.edt_phone, phone.substring(1));
        assertFalse(obtain.isEnabled());
        type(verify, R.id.edt_phone, phone);
        obtain.performClick();
        // The obtain click started SettingPassWordActivity, and that intent builds the next screen
        // with whatever extras the code screen put into it.
        SettingPassWordActivity set = Robolectric.buildActivity(SettingPassWordActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        // The code request runs asynchronously, so this waits until the server holds a code for
        // this phone that differs from the earlier one.
        Host.idleUntil(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(before));
        String code = server.lastCode(phone);
        // The wrong code is the right one plus one, kept to four digits: 4821 gives 4822 % 10000 +
        // 10000 = 14822, and substring(1) gives 4822; 9999 wraps to 10000, giving 0000.
        type(set, R.id.edt_verification_code, rightCode ? code : String.valueOf((Integer.parseInt(code) + 1) % 10000 + 10000).substring(1));
        // Five characters, for example secre, must keep confirm disabled; the full password then
        // enables it.
        type(set, R.id.edt_password, password.substring(0, 5));
        assertFalse(set.findViewById(R.id.iv_confirm).isEnabled());
        type(set, R.id.edt_password, password);
        set.findViewById(R.id.iv_confirm).performClick();
        return set;
    }

    private LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edt_phone, phone);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.iv_login).performClick();
        return login;
    }

    private static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
        // Reset so a later assertToast can't match this toast again.
        ShadowToast.reset();
    }

    @Test
    public void registerCountsDownShowsTheTermsAndOpensHome() throws Exception {
        SettingPassWordActivity set = setPassword(true, "13900000001", "secret1", true);
        // Right after confirm, the resend button shows the first step of the 60 s countdown.
        assertEquals("60S", ((TextView) set.findViewById(R.id.bt_obtain_validate)).getText().toString());
        set.findViewById(R.id.iv_protocol).performClick();
        View web = set.findViewById(R.id.rl_web_parent);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://www.app-terms.example/userInform/inform.html",
                shadowOf((WebView) set.findViewById(R.id.protocol_web)).getLastLoadedUrl());
        set.findViewById(R.id.iv_web_close).performClick();
        assertEquals(View.GONE, web.getVisibility());
        // A successful registration opens HomePageActivity and saves the login with the phone.
        assertOpens(HomePageActivity.class, waitForScreenOrToast(set));
        SharedPreferencesManage prefs = SharedPreferencesManage.getInstance(app);
        assertTrue(prefs.isLogin());
        assertEquals("13900000001", prefs.getUserPhone());
    }

    @Test
    public void registerRefusesAWrongCodeAndARegisteredPhone() throws Exception {
        // A wrong code gives a toast and no screen. The same phone then registers with the right
        // code, and a third try is refused as already registered.
        assertNull(waitForScreenOrToast(setPassword(true, "13900000002", "secret1", false)));
        assertToast(R.string.user_valid_code);
        assertOpens(HomePageActivity.class, waitForScreenOrToast(setPassword(true, "13900000002", "secret1", true)));
        assertNull(waitForScreenOrToast(setPassword(true, "13900000002", "secret2", true)));
        assertToast(R.string.user_has_regist);
    }

    @Test
    public void logInOpensHomeAndSavesTheUser() throws Exception {
        waitForScreenOrToast(setPassword(true, "13900000003", "secret1", true));
        // Exit clears the login that registration saved, so the isLogin check later shows that the
        // login itself saved it.
        SharedPreferencesManage.getInstance(app).Exit();
        LoginActivity login = logIn("13900000003", "secret1");
        // The progress dialog is up while the login request is in flight.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertOpens(HomePageActivity.class, waitForScreenOrToast(login));
        assertTrue(SharedPreferencesManage.getInstance(app).isLogin());
        assertEquals("13900000003", SharedPreferencesManage.getInstance(app).getUserPhone());
    }

    @Test
    public void logInErrorsAreShownAndBadInputIsNotSent() throws Exception {
        waitForScreenOrToast(setPassword(true, "13900000004", "secret1", true));
        SharedPreferencesManage.getInstance(app).Exit();
        // This phone was never registered, so the server answers that the user doesn't exist.
        assertNull(waitForScreenOrToast(logIn("13900000099", "secret1")));
        assertToast(R.string.user_unexist);
        LoginActivity login = logIn("13900000004", "secret2");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNull(waitForScreenOrToast(login));
        assertToast(R.string.user_password_error);
        // The progress dialog is dismissed once the error answer arrives.
        assertFalse(progress.isShowing());

        // From here on the input checks fail before any request is sent: with the dialogs reset,
        // getLatestDialog staying null shows that no progress dialog, and so no request, was
        // started.
        ShadowDialog.reset();
        // The phone starts with 2, so it is refused as not a mobile number.
        logIn("23900000004", "secret1");
        assertToast(R.string.phone_error);
        logIn("13900000004", "short");
        assertToast(R.string.password_error);
        // Five and eleven characters are both refused, while the seven-character secret1 above is
        // accepted.
        logIn("13900000004", "muchtoolong");
        assertToast(R.string.password_error);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(SharedPreferencesManage.getInstance(app).isLogin());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        waitForScreenOrToast(setPassword(true, "13900000005", "oldpass", true));
        SettingPassWordActivity reset = setPassword(false, "13900000005", "newpass", true);
        // The reset flow hides the terms link that registration shows.
        assertEquals(View.GONE, reset.findViewById(R.id.iv_protocol).getVisibility());
        assertOpens(HomePageActivity.class, waitForScreenOrToast(reset));
        SharedPreferencesManage.getInstance(app).Exit();
        // After the reset the old password is refused and only the new one opens home.
        assertNull(waitForScreenOrToast(logIn("13900000005", "oldpass")));
        assertToast(R.string.user_password_error);
        assertOpens(HomePageActivity.class, waitForScreenOrToast(logIn("13900000005", "newpass")));
    }

    @Test
    public void loginAndLogOutInTheSettingsOpenLoginAndStopTheMusic() {
        SharedPreferencesManage prefs = SharedPreferencesManage.getInstance(app);
        // An id and a token are all isLogin needs, so home is built with a user counted as logged
        // in.
        prefs.setUserId("1");
        prefs.setLoginToken("t");
        HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
        home.findViewById(R.id.iv_bar_setting).performClick();
        // The settings button shows a popup window, and its content view holds the login and exit
        // buttons.
        View settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        settings.findViewById(R.id.iv_user_login).performClick();
        assertOpens(LoginActivity.class, shadowOf(home).getNextStartedActivity());
        // Logging out clears the login, opens LoginActivity, finishes home and stops BGMService,
        // as the asserts below check in turn.
        settings.findViewById(R.id.iv_user_exit).performClick();
        assertFalse(prefs.isLogin());
        assertOpens(LoginActivity.class, shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
        assertEquals(BGMService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void noAnswerFromTheServerChecksTheNetwork() throws Exception {
        // With no active network, Util.isNetAvailable shows the net_error toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The login runs inside Host.serverDown, and with no answer from the server and no
        // network, no screen opens.
        Host.serverDown(() -> assertNull(waitForScreenOrToast(logIn("13900000006", "secret1"))));
        assertToast(R.string.net_error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCodeCanBeAskedForAgainAfterSixtySeconds() throws Exception {
        // A wrong code leaves the flow on this screen, where the resend control stays disabled
        // during the countdown.
        SettingPassWordActivity set = setPassword(true, "13900000007", "secret1", false);
        View obtain = set.findViewById(R.id.rl_obtain_validate);
        assertFalse(obtain.isEnabled());
        // Advancing the looper by 61 s takes it past the 60 s countdown, which enables the control
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(obtain.isEnabled());
    }
}
