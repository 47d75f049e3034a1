/*
 * Drives the real account screens through the AppHarness helpers against the SERVER fake. Each
 * test types into fields, clicks views and then checks toasts, the next activity started, values
 * saved in SharePreferencesUtil and MyApplication's userInfo. Codes are read back with
 * SERVER.codeSentTo, keyed by the country prefix joined to the number. Some answers arrive later,
 * so the tests wait with waitFor or settle before asserting.
 */
package com.zh.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zh.sdx.activity.BindEmailActivity;
import com.zh.sdx.activity.BindPhoneActivity;
import com.zh.sdx.activity.BindPhoneChangeActivity;
import com.zh.sdx.activity.BindingActivity;
import com.zh.sdx.activity.FindPasswordActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.activity.PhoneLoginActivity;
import com.zh.sdx.activity.PwdSetActivity;
import com.zh.sdx.activity.RegisterActivity;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J8-J16: register, log in, social logins, find and set the password, link and unlink. */
public class AccountTest extends AppHarness {

    /**
     * Reads back a value the screens stored, such as the token, phone or display name.
     */
    private static String saved(String key) {
        return SharePreferencesUtil.getStringData(key);
    }

    /**
     * Gives the class name of the next activity the given one started, used to check where a
     * screen sends the user.
     */
    private static String startedClass(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    /**
     * Picking Cambodia sets the prefix +855, so the code goes to "855" + "12345678" =
     * "85512345678".
     */
    @Test
    public void registerWithAPhoneNumberThenLogIn() {
        RegisterActivity register = start(RegisterActivity.class, intent(RegisterActivity.class));
        pickCountry(register, R.id.ll_country, "Cambodia");
        assertEquals("+855", text(register, R.id.tv_country));
        type(register, R.id.edt_phonenum, "12345678");
        click(register, R.id.btn_getsms);
        // A null code would mean no code request reached the server for that full number.
        String code = SERVER.codeSentTo("85512345678");
        assertNotNull(code);
        type(register, R.id.edt_sms_register, code);
        type(register, R.id.edt_new_pwd, "secret1");
        type(register, R.id.edt_new_pwd_again, "secret1");
        click(register, R.id.btn_register);
        // Registration does not log in; it points the user to the login screen instead.
        assertEquals("Registered, please log in", toast());
        assertEquals(PhoneLoginActivity.class.getName(), startedClass(register));

        PhoneLoginActivity login = start(PhoneLoginActivity.class, intent(PhoneLoginActivity.class));
        pickCountry(login, R.id.ll_country, "Cambodia");
        type(login, R.id.edt_phonenum, "12345678");
        type(login, R.id.edt_password, "secret1");
        click(login, R.id.btn_login);
        assertTrue(login.isFinishing());
        // A phone login saves the number both as the phone and as the display name.
        assertEquals("12345678", saved(SharePreferencesUtil.TAG_PHONE));
        assertEquals("12345678", saved(SharePreferencesUtil.TAG_NAME));
        String token = saved(SharePreferencesUtil.TAG_TOKEN);
        // The push token is uploaded after the login screen closes, so the check polls until the
        // server has it.
        waitFor(() -> SERVER.deviceTokenOf(token) != null); // the push token is uploaded
    }

    @Test
    public void registerWithAnEmailThenLogIn() {
        RegisterActivity register = start(RegisterActivity.class, intent(RegisterActivity.class));
        // The e-mail switch makes the same number field accept an e-mail address.
        click(register, R.id.btn_login_email);
        type(register, R.id.edt_phonenum, "sokha@example.com");
        click(register, R.id.btn_getsms);
        type(register, R.id.edt_sms_register, SERVER.codeSentTo("sokha@example.com"));
        type(register, R.id.edt_new_pwd, "secret1");
        type(register, R.id.edt_new_pwd_again, "secret1");
        click(register, R.id.btn_register);
        assertEquals(PhoneLoginActivity.class.getName(), startedClass(register));

        PhoneLoginActivity login = start(PhoneLoginActivity.class, intent(PhoneLoginActivity.class));
        click(login, R.id.btn_login_email);
        type(login, R.id.edt_phonenum, "sokha@example.com");
        type(login, R.id.edt_password, "secret1");
        click(login, R.id.btn_login);
        assertTrue(login.isFinishing());
        // An e-mail login stores the address itself as the token and leaves the phone empty, the
        // token form that AccountRulesTest shows becoming the email field.
        assertEquals("sokha@example.com", saved(SharePreferencesUtil.TAG_TOKEN));
        assertEquals("", saved(SharePreferencesUtil.TAG_PHONE));
    }

    @Test
    public void registrationChecksTheFormAndShowsTheServersRefusal() {
        // Seeds an existing account at country code "1" with number 5550100, so the last step hits
        // a duplicate.
        SERVER.addUser("Dara", "1", "5550100", null, "secret1");
        RegisterActivity register = start(RegisterActivity.class, intent(RegisterActivity.class));
        // "55" has 2 digits, below the 6 the phone pattern needs, and is no e-mail either.
        type(register, R.id.edt_phonenum, "55");
        click(register, R.id.btn_register);
        assertEquals("Please enter a valid phone number or e-mail", toast());
        type(register, R.id.edt_phonenum, "5550100");
        type(register, R.id.edt_new_pwd, "abc");
        click(register, R.id.btn_register);
        assertEquals("The password is too short", toast());
        type(register, R.id.edt_new_pwd, "secret1");
        type(register, R.id.edt_new_pwd_again, "secret2");
        click(register, R.id.btn_register);
        assertEquals("The two passwords differ", toast());
        type(register, R.id.edt_new_pwd_again, "secret1");
        click(register, R.id.btn_register);
        assertEquals("Please enter the verification code", toast());

        type(register, R.id.edt_sms_register, "000000");
        click(register, R.id.btn_register);
        // A made-up code is refused before the duplicate check is reached, so a real code has to
        // be requested first.
        assertEquals("Wrong verification code", toast());
        click(register, R.id.btn_getsms);
        // No country was picked, so the default prefix "1" applies, giving "15550100".
        type(register, R.id.edt_sms_register, SERVER.codeSentTo("15550100"));
        click(register, R.id.btn_register);
        assertEquals("This phone number is already registered", toast());
        // A refusal keeps the form open.
        assertFalse(register.isFinishing());
    }

    @Test
    public void logInWithGoogleFromRegistrationAndFacebookFromLogin() {
        RegisterActivity register = start(RegisterActivity.class, intent(RegisterActivity.class));
        click(register, R.id.ll_google);
        answerStandIn(register, "Sokha Chan", "sokha@gmail.com");
        assertTrue(register.isFinishing());
        // A Google login stores a token made of the TAG_GOOGLE prefix followed by the account's
        // id.
        assertTrue(saved(SharePreferencesUtil.TAG_TOKEN).startsWith(SharePreferencesUtil.TAG_GOOGLE));
        assertEquals("Sokha Chan", saved(SharePreferencesUtil.TAG_NAME));
        // The user info loads asynchronously, so the test waits until the parsed user exists.
        MyApplication.myApplication.updateUserInfo();
        waitFor(() -> MyApplication.myApplication.userInfo != null && MyApplication.myApplication.userInfo.getUser() != null);
        assertEquals("Sokha Chan", MyApplication.myApplication.userInfo.getUser().getGoogle_display_name());

        // Clearing the token logs the Google user out before the Facebook login starts.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, null);
        PhoneLoginActivity login = start(PhoneLoginActivity.class, intent(PhoneLoginActivity.class));
        click(login, R.id.ll_facebook);
        answerStandIn(login, "Vanna Ly", "vanna@example.com");
        // The Facebook path closes the screen only after an asynchronous step, so here the test
        // polls rather than asserting at once.
        waitFor(login::isFinishing);
        assertTrue(saved(SharePreferencesUtil.TAG_TOKEN).startsWith(SharePreferencesUtil.TAG_FB));
        assertEquals("Vanna Ly", saved(SharePreferencesUtil.TAG_NAME));
    }

    @Test
    @Config(qualifiers = "en-rKH")
    public void findPasswordWithTheDefaultCountrysPrefix() {
        SERVER.addUser("Dara", "855", "12345678", null, "oldpass1");
        FindPasswordActivity find = start(FindPasswordActivity.class, intent(FindPasswordActivity.class));
        assertEquals("+855", text(find, R.id.tv_country));
        type(find, R.id.edt_phonenum, "12345678");
        click(find, R.id.btn_getsms);
        type(find, R.id.edt_sms, SERVER.codeSentTo("85512345678"));
        type(find, R.id.edt_setnewpwd, "newpass1");
        type(find, R.id.edt_setnewpwd_again, "newpass1");
        click(find, R.id.btn_certain);
        assertEquals("Password changed, please log in", toast());
        assertTrue(find.isFinishing());

        PhoneLoginActivity login = start(PhoneLoginActivity.class, intent(PhoneLoginActivity.class));
        type(login, R.id.edt_phonenum, "12345678");
        type(login, R.id.edt_password, "newpass1");
        // Logging in with the new password proves that it replaced "oldpass1".
        click(login, R.id.btn_login);
        assertTrue(login.isFinishing());
    }

    /**
     * Waits for the user info to load, then settles so the binding rows are drawn from it before
     * any check.
     */
    private BindingActivity binding() {
        BindingActivity b = start(BindingActivity.class, intent(BindingActivity.class));
        waitFor(() -> MyApplication.myApplication.userInfo != null);
        settle();
        return b;
    }

    @Test
    public void bindingScreenLinksAndUnlinksGoogleAndFacebook() {
        logIn("Dara", "12345678");
        BindingActivity b = binding();
        assertEquals("12345678", text(b, R.id.tv_phone));
        // An unlinked provider shows "Link"; a linked one shows the display name received at
        // sign-in.
        assertEquals("Link", text(b, R.id.rightTextGoogle));

        click(b, R.id.layout_bind_google);
        answerStandIn(b, "Dara Google", "dara@gmail.com");
        assertEquals("Dara Google", text(b, R.id.rightTextGoogle));
        click(b, R.id.layout_bind_facebook);
        answerStandIn(b, "Dara Facebook", "dara@example.com");
        assertEquals("Dara Facebook", text(b, R.id.rightTextFacebook));

        click(b, R.id.layout_bind_google);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // In this confirmation, the negative button is the one that performs the unlink.
        settle();
        assertEquals("Unlinked", toast());
        assertEquals("Link", text(b, R.id.rightTextGoogle));
        // Unlinking Google leaves the Facebook link in place.
        assertEquals("Dara Facebook", text(b, R.id.rightTextFacebook));
    }

    @Test
    public void linkAnEmailToAnAccountWithoutPasswordThenUnlinkIt() {
        // The null third argument gives an account without a password, which is why linking then
        // opens the password screen.
        logIn("Dara", "12345678", null);
        MyApplication.myApplication.updateUserInfo();
        waitFor(() -> MyApplication.myApplication.userInfo != null);
        // An extra_type of 1 opens the screen for linking, and 2 for unlinking.
        BindEmailActivity link = start(BindEmailActivity.class, intent(BindEmailActivity.class).putExtra("extra_type", 1));
        type(link, R.id.edit_email, "dara@example.com");
        click(link, R.id.btn_get_sms);
        type(link, R.id.edt_sms_register, SERVER.codeSentTo("dara@example.com"));
        click(link, R.id.btn_binding);
        assertEquals(PwdSetActivity.class.getName(), startedClass(link));
        // The loaded user info already holds the new e-mail when the next screen opens.
        assertEquals("dara@example.com", MyApplication.myApplication.userInfo.getUser().getEmail());

        BindEmailActivity unlink = start(BindEmailActivity.class, intent(BindEmailActivity.class).putExtra("extra_type", 2));
        // The unlink screen is prefilled with the linked address.
        assertEquals("dara@example.com", text(unlink, R.id.edit_email));
        click(unlink, R.id.btn_get_sms);
        type(unlink, R.id.edt_sms_register, SERVER.codeSentTo("dara@example.com"));
        click(unlink, R.id.btn_binding);
        assertEquals("Unlinked", toast());
        assertTrue(unlink.isFinishing());
    }

    @Test
    public void linkAPhoneToAnEmailAccountThenUnlinkIt() {
        logInByEmail("sokha@example.com", "secret1");
        MyApplication.myApplication.updateUserInfo();
        waitFor(() -> MyApplication.myApplication.userInfo != null);
        BindPhoneActivity link = start(BindPhoneActivity.class, intent(BindPhoneActivity.class).putExtra("extra_type", 1));
        type(link, R.id.edt_phonenum, "87654321");
        click(link, R.id.btn_getsms);
        assertFalse(link.findViewById(R.id.btn_getsms).isClickable()); // locked from the first tap
        // No country was picked, so the code goes to "1" + "87654321".
        type(link, R.id.edt_sms_register, SERVER.codeSentTo("187654321"));
        click(link, R.id.btn_binding);
        assertEquals("Linked", toast());
        assertTrue(link.isFinishing());
        assertEquals("87654321", MyApplication.myApplication.userInfo.getUser().getMobile());

        BindPhoneActivity unlink = start(BindPhoneActivity.class, intent(BindPhoneActivity.class).putExtra("extra_type", 2));
        assertEquals("87654321", text(unlink, R.id.edt_phonenum));
        click(unlink, R.id.btn_getsms);
        type(unlink, R.id.edt_sms_register, SERVER.codeSentTo("187654321"));
        click(unlink, R.id.btn_binding);
        assertEquals("Unlinked", toast());
        // After unlinking, the local user's mobile is the empty string rather than null.
        assertEquals("", MyApplication.myApplication.userInfo.getUser().getMobile());

        // A second unlink of the same number is refused, because it is no longer linked.
        BindPhoneActivity again = start(BindPhoneActivity.class, intent(BindPhoneActivity.class).putExtra("extra_type", 2));
        type(again, R.id.edt_phonenum, "87654321");
        click(again, R.id.btn_getsms);
        type(again, R.id.edt_sms_register, SERVER.codeSentTo("187654321"));
        click(again, R.id.btn_binding);
        assertEquals("This phone number is not linked to your account", toast());
    }

    @Test
    public void changeTheBoundPhoneFromAnotherCountrysNumber() {
        BindPhoneChangeActivity loggedOut = start(BindPhoneChangeActivity.class, intent(BindPhoneChangeActivity.class));
        type(loggedOut, R.id.edt_phonenum_before, "5550100");
        type(loggedOut, R.id.edt_sms_register_before, "123456");
        click(loggedOut, R.id.btn_getsms);
        // With no stored token, the code request is refused before anything is sent.
        assertEquals(app.getString(R.string.toast_not_logined), toast());
        assertTrue(loggedOut.findViewById(R.id.btn_getsms).isClickable()); // the check is undone

        String token = SERVER.addUser("Dara", "1", "5550100", null, "secret1");
        // Logs in by storing the seeded account's token and phone directly, with no login screen.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, token);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, "5550100");
        BindPhoneChangeActivity change = start(BindPhoneChangeActivity.class, intent(BindPhoneChangeActivity.class));
        type(change, R.id.edt_phonenum_before, "5550199"); // a number that is not the account's fails
        click(change, R.id.btn_getsms_before);
        type(change, R.id.edt_sms_register_before, SERVER.codeSentTo("15550199"));
        type(change, R.id.edt_phonenum, "12345678");
        click(change, R.id.btn_getsms);
        // The old number failed its check, so its field stays editable for a retry.
        assertTrue(change.findViewById(R.id.edt_phonenum_before).isEnabled());
        type(change, R.id.edt_phonenum_before, "5550100");
        click(change, R.id.btn_getsms_before);
        type(change, R.id.edt_sms_register_before, SERVER.codeSentTo("15550100"));
        // Only the new number gets Cambodia's +855; the old one keeps the default "1", as its code
        // address "15550100" shows.
        pickCountry(change, R.id.ll_country, "Cambodia");
        type(change, R.id.edt_phonenum, "12345678");
        click(change, R.id.btn_getsms); // checks the old number, then sends a code to the new one
        // A passed check locks the old number before the code for the new one is used.
        assertFalse(change.findViewById(R.id.edt_phonenum_before).isEnabled());
        type(change, R.id.edt_sms_register, SERVER.codeSentTo("85512345678"));
        click(change, R.id.btn_binding);
        assertTrue(change.isFinishing());
        // The new number is saved without its prefix.
        assertEquals("12345678", saved(SharePreferencesUtil.TAG_BIND_PHONE));
    }

    @Test
    public void setALoginPasswordTypedTwice() {
        logIn("Dara", "12345678", null);
        PwdSetActivity set = start(PwdSetActivity.class, intent(PwdSetActivity.class));
        type(set, R.id.edit_pwd1, "secret1");
        type(set, R.id.edit_pwd2, "secret2");
        // Calls onClick directly with the first password field as the view; both the mismatch
        // toast and the later success come from this same call.
        set.onClick(set.findViewById(R.id.edit_pwd1));
        assertEquals("The two passwords differ", toast());
        type(set, R.id.edit_pwd2, "secret1");
        set.onClick(set.findViewById(R.id.edit_pwd1));
        // The server's answer arrives later, so the test settles before reading the toast.
        settle();
        assertEquals("Password set", toast());
        assertTrue(set.isFinishing());
    }
}
