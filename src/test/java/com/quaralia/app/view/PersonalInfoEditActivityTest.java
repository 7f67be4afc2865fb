/*
 * Drives PersonalInfoEditActivity under Robolectric against a PlatformServer started once per
 * class, editing one profile field of the signed-in login in each test. Each test opens the page
 * with an intent carrying the field key and the current text. It then types into the text box and
 * taps the nav bar's first right text to save, and waits for the network round trip. Results are
 * checked in the server's users store (read back through field()), in the UserSession user info
 * and AppConfig, and in the activity's result intent. Process state is reset after every test.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import core.config.AppConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** Editing one profile field (PersonalInfoEditActivity + ContactEditPresenter, REST updateUserInfo) and its rules. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoEditActivityTest {
    /**
     * Shared by all tests of the class: start() starts it and stop() stops it, so data one test
     * writes stays in it unless setUp removes it.
     */
    private static PlatformServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        signIn(server);
        new File(server.store.storeDir, "users.json").delete(); // each test starts from the seed users
        // Replaces the session user after signIn so the page works on this login id and userguid;
        // field() looks up the same login id in the store.
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"5b1f1c7e-0001-4c2a-9a51-000000000001\"}");
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    /**
     * Scans the store's users array for the entry whose loginid matches the session login and
     * returns the key's value as a string. It returns null when that user has no such key or when
     * no user matches.
     */
    private static String field(String key) throws Exception {
        for (JsonElement u : server.store.get("users").getAsJsonArray()) {
            JsonObject user = u.getAsJsonObject();
            if ("zhangsan".equals(user.get("loginid").getAsString())) {
                return user.has(key) ? user.get(key).getAsString() : null;
            }
        }
        return null;
    }

    /**
     * The key is passed as both page title and field key. setup() takes the activity through
     * create, start and resume, so the text box is already filled from the text extra when this
     * returns.
     */
    private static PersonalInfoEditActivity open(String key, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditActivity.class)
                .putExtra("pageTitle", key).putExtra("key", key).putExtra("text", text);
        return Robolectric.buildActivity(PersonalInfoEditActivity.class, intent).setup().get();
    }

    /** Types the text and taps "save". */
    private static void save(PersonalInfoEditActivity activity, String text) {
        activity.et.setText(text);
        // The first right text of the nav bar acts as the save button.
        activity.getNbViewHolder().nbRightTexts[0].performClick();
    }

    @Test
    public void savedFieldGoesBackToTheCaller() throws Exception {
        PersonalInfoEditActivity activity = open("email", "zhangsan@example.com");
        assertEquals("zhangsan@example.com", activity.et.getText().toString());
        // An email field gets a text input type with the email-address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, activity.et.getInputType());
        // The spaces around the value are typed on purpose: the store, the session and the result
        // below all hold the value without them, so the page trims it before saving.
        save(activity, " zs@example.org ");
        // Saving goes over the network, so the test waits for the page to finish instead of
        // checking right after the click.
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals(activity.getString(com.quaralia.arcface.R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("zs@example.org", field("email"));
        // The session's cached user info is updated as well as the server record.
        assertEquals("zs@example.org", UserSession.getInstance().getUserInfo().optString("email"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent hands the same key and the saved text back to whoever opened the page.
        assertEquals("email", shadowOf(activity).getResultIntent().getStringExtra("key"));
        assertEquals("zs@example.org", shadowOf(activity).getResultIntent().getStringExtra("text"));
    }

    /** The mobile is also kept per login id, and whether one is bound. */
    @Test
    public void mobileIsKeptPerLoginId() throws Exception {
        PersonalInfoEditActivity activity = open("mobile", "13800000001");
        // A mobile field gets the phone input class rather than text.
        assertEquals(InputType.TYPE_CLASS_PHONE, activity.et.getInputType());
        save(activity, "13912345678");
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals("13912345678", field("mobile"));
        // Besides the server record, the mobile and a bound flag are written under AppConfig keys
        // prefixed with the login id.
        assertEquals("13912345678", AppConfig.getString("zhangsan_mobile"));
        assertEquals("true", AppConfig.getString("zhangsan_isPhone"));

        // Second round: saving an empty mobile is accepted, stores an empty string on the server
        // and sets the bound flag to false.
        PersonalInfoEditActivity cleared = open("mobile", "13912345678");
        save(cleared, "");
        assertTrue(waitUntil(cleared::isFinishing));
        assertEquals("", field("mobile"));
        assertEquals("false", AppConfig.getString("zhangsan_isPhone"));
    }

    /** Rules: a wrong mobile, mail or phone number is refused on the page; nothing is saved and the page stays. */
    @Test
    public void invalidValuesAreRefused() throws Exception {
        PersonalInfoEditActivity mobile = open("mobile", "13800000001");
        // Seven digits are rejected as a mobile. The check is made on the page, so the toast is
        // there without waiting.
        save(mobile, "1380000");
        assertEquals(mobile.getString(R.string.user_mobile_format_error), ShadowToast.getTextOfLatestToast());
        PersonalInfoEditActivity mail = open("email", "zhangsan@example.com");
        // There is no at sign, so the email check fails.
        save(mail, "zhangsan.example.com");
        assertEquals(mail.getString(R.string.user_email_format_error), ShadowToast.getTextOfLatestToast());
        PersonalInfoEditActivity office = open("telephoneoffice", "0512-66660001");
        // The value is letters only, so the office phone check fails.
        save(office, "office");
        assertEquals(office.getString(R.string.user_num_format_error), ShadowToast.getTextOfLatestToast());
        // None of the three pages finished, and the store still holds the values each page was
        // opened with.
        assertFalse(mobile.isFinishing() || mail.isFinishing() || office.isFinishing());
        assertEquals("13800000001", field("mobile"));
        assertEquals("zhangsan@example.com", field("email"));
        assertEquals("0512-66660001", field("telephoneoffice"));
    }

    /** Rule: cancel closes the page without a result. */
    @Test
    public void cancelReturnsNothing() {
        PersonalInfoEditActivity activity = open("email", "zhangsan@example.com");
        // The nav bar's left text cancels. No request is made, so the page is finishing at once
        // and no waiting is needed.
        activity.getNbViewHolder().nbLeftText.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
