/*
 * Pins two rules in place with plain assertions and no screens. StringUtil's phone and e-mail
 * patterns are checked with passing and failing examples, and BaseRequest is shown to fill
 * different identity fields and login_type values depending on the token's form.
 */
package com.zh.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;
import com.zh.sdx.util.StringUtil;

import org.junit.Test;

/** The rules the account screens rest on: what counts as a phone or an e-mail, and who a request is from. */
public class AccountRulesTest extends AppHarness {

    @Test
    public void phonesAreDigitsWithoutTheirPrefixAndEmailsNeedADomain() {
        assertTrue(StringUtil.isPhone("12345678"));
        assertFalse(StringUtil.isPhone(""));
        // The pattern allows 6 to 15 digits and nothing else, so a leading "+", a short "1234" or
        // spaces all fail.
        assertFalse(StringUtil.isPhone("+85512345678"));
        assertFalse(StringUtil.isPhone("1234"));
        assertFalse(StringUtil.isPhone("12 345 678"));
        assertTrue(StringUtil.isEmail("sokha.chan@example.com.kh"));
        assertFalse(StringUtil.isEmail(""));
        // At least one dot-separated part must follow the domain name after "@".
        assertFalse(StringUtil.isEmail("sokha@example"));
        assertFalse(StringUtil.isEmail("sokha.example.com"));
    }

    @Test
    public void aRequestCarriesTheIdentityOfTheStoredTokenKind() {
        BaseRequest facebook = new BaseRequest(SharePreferencesUtil.TAG_FB + "77");
        assertEquals("77", facebook.facebook_id);
        assertEquals("5", facebook.login_type);
        BaseRequest google = new BaseRequest(SharePreferencesUtil.TAG_GOOGLE + "88");
        assertEquals("88", google.google_id);
        assertEquals("6", google.login_type);
        // An e-mail-shaped token goes into the email field and leaves token null.
        BaseRequest email = new BaseRequest("sokha@example.com");
        assertEquals("sokha@example.com", email.email);
        assertNull(email.token);
        assertEquals("4", email.login_type);
        // The phone is saved before the request is built; with it stored, a plain token stays in
        // token with login_type "3".
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, "12345678");
        BaseRequest phone = new BaseRequest("session");
        assertEquals("session", phone.token);
        assertEquals("3", phone.login_type);
    }
}
