/*
 * Checks the contact card, ContactDetailActivity, against a shared PlatformServer. Before each
 * test the user is signed in, the four action labels are read from resources, start parameters are
 * loaded, CALL_PHONE and SEND_SMS are granted, and the test registers itself on EventBus so every
 * posted EventMessage type lands in events. open starts the card through ContactDetailActivity.go
 * from a plain activity and waits for the name. action, row, sheet and sheetItem find views by
 * their text, and started() gives the next intent the card fired. The tests cover header actions
 * with a number-choice sheet, row sheets for copying and adding to the phone book, the avatar
 * preview, missing numbers, an unknown user, and the offline card read from a local copy.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.StatusTestSupport.startParams;
import static com.quaralia.app.view.ContactTestSupport.SUNQI;
import static com.quaralia.app.view.ContactTestSupport.ZHAOLIU;
import static com.quaralia.app.view.ContactTestSupport.signIn;
import static com.quaralia.app.view.ContactTestSupport.started;
import static com.quaralia.app.view.ContactTestSupport.texts;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.ccim.ui.ImStandInActivity;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import common.platform.ui.widget.photo.PhotoPreview;
import core.event.EventMessage;
import stubs.server.PlatformServer;

/**
 * The contact card (ContactDetailActivity + ContactDetailPresenter + ChatOpenRequest) against the stand-in
 * server: 赵六 (mobile and office number, mail), 张三 (a photo), 孙七 (no phone at all).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ContactDetailActivityTest {
    /**
     * Filled in signedIn from string resources, so the tests match the labels the card actually
     * shows.
     */
    private String CHAT;
    private String CALL;
    private String SMS;
    private String MAIL;
    private static PlatformServer server;
    private ActivityController<ContactDetailActivity> controller;
    /**
     * The type of each EventMessage posted during the test; a fresh list per test instance.
     */
    private final List<Integer> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MessageSetTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedIn() throws Exception {
        signIn(server);
        CHAT = string(R.string.contact_im);
        CALL = string(R.string.contact_phone);
        SMS = string(R.string.contact_message);
        MAIL = string(R.string.contact_mail);
        startParams(server);
        // Granted up front so the call and SMS actions can start their intents during these tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered first, so events posted while the page is destroyed do not reach a finished
        // test.
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ContactTestSupport.forgetDatabase();
        resetProcess();
    }

    @Subscribe
    public void on(EventMessage message) {
        events.add(message.type);
    }

    @Test
    public void headerActionsChatCallAndSms() throws Exception {
        ContactDetailActivity card = open(ZHAOLIU, "赵六");
        assertEquals("开标室—开标员", card.tvJob.getText().toString());
        // All four actions are shown in this order, and the info rows carry both numbers and the
        // mail address.
        assertEquals(List.of(CHAT, CALL, SMS, MAIL), texts(card.llMenucontainer));
        assertTrue(texts(card.llInfocontainer).containsAll(List.of("13800000004", "0512-66000004", "zhaoliu@example.com")));

        // chat: the IM plugin's chat with this person (usertype 1)
        action(card, CHAT).performClick();
        String chat = started().getStringExtra(ImStandInActivity.EXTRA_REQUEST);
        // The chat request names this person's sequence id, and usertype=1 marks a chat with one
        // person.
        assertTrue(chat, chat.startsWith("goChatting") && chat.contains("sequenceid=1004") && chat.contains("usertype=1"));

        // call: two numbers, so the choice comes first
        action(card, CALL).performClick();
        // The sheet holds a title, both numbers and a cancel item, in that order.
        assertEquals(List.of("选择号码", "13800000004", "0512-66000004", "取消"), sheet());
        sheetItem("0512-66000004").performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0512-66000004", call.getDataString());

        // SMS to the mobile number, then back tells the lists to reload (event 10)
        action(card, SMS).performClick();
        // SMS also asks for a number first; choosing the mobile gives an smsto URI.
        sheetItem("13800000004").performClick();
        assertEquals("smsto:13800000004", started().getDataString());
        // Leaving the card posts event 10, which tells the contact lists to reload.
        card.onBackPressed();
        assertTrue(events.contains(10));
        assertTrue(card.isFinishing());
    }

    @Test
    public void rowsCopyAddToPhoneBookAndMail() throws Exception {
        ContactDetailActivity card = open(ZHAOLIU, "赵六");
        // a number row: call, copy, add to the phone book
        row(card, "13800000004").performClick();
        // A number row offers call, copy and add-to-phone-book, with the number itself as the
        // sheet's title.
        assertEquals(List.of("13800000004", "呼叫", "复制", "添加到手机通讯录", "取消"), sheet());
        sheetItem("添加到手机通讯录").performClick();
        Intent insert = started();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("赵六", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The insert intent carries the card's name and the tapped number as extras.
        assertEquals("13800000004", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        row(card, "0512-66000004").performClick();
        sheetItem("复制").performClick();
        assertEquals("0512-66000004", clipboard());

        // the mail row only copies
        row(card, "zhaoliu@example.com").performClick();
        // The mail row's sheet has only copy and cancel.
        assertEquals(List.of("zhaoliu@example.com", "复制", "取消"), sheet());
        sheetItem("复制").performClick();
        assertEquals("zhaoliu@example.com", clipboard());

        // mail: the platform's mail page, addressed to this person
        action(card, MAIL).performClick();
        Intent mail = started();
        assertEquals(EJSWebLoader.class.getName(), mail.getComponent().getClassName());
        // The mail page URL carries the target's userguid and the name encoded with Uri.encode.
        assertEquals(server.base() + "/files/mail.html?touserguid=" + ZHAOLIU + "&tousername=" + Uri.encode("赵六"),
                ((EJSBean) mail.getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl);
    }

    @Test
    public void avatarPreview() throws Exception {
        ContactDetailActivity card = open("5b1f1c7e-0001-4c2a-9a51-000000000001", "张三");
        card.ivHead.performClick();
        Intent preview = started();
        assertEquals(PhotoPreview.PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(List.of(server.base() + "/files/avatar-zhangsan.png"), preview.getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS));
        controller.pause().stop().destroy();

        // no photo: nothing to preview
        card = open(ZHAOLIU, "赵六");
        // Letting pending work finish first means a null intent below shows that there is no
        // photo, not that the load was still running.
        ContactTestSupport.idle();
        card.ivHead.performClick();
        assertNull(started());
    }

    @Test
    public void noPhoneNumberAndAnUnknownPerson() throws Exception {
        // This person has no number, so both actions do nothing: no intent, no sheet, and no
        // reload event on back.
        ContactDetailActivity card = open(SUNQI, "孙七");
        action(card, CALL).performClick();
        action(card, SMS).performClick();
        assertNull(started());
        assertNull(ShadowDialog.getLatestDialog());
        card.onBackPressed();
        assertTrue(events.isEmpty());
        controller.pause().stop().destroy();

        // an unknown person: the server's reason is shown, and call and SMS do nothing
        ContactDetailActivity unknown = open("no-such-user", null);
        // The server's refusal reaches the user as a toast.
        assertTrue(waitUntil(() -> ShadowToast.getLatestToast() != null));
        action(unknown, CALL).performClick();
        action(unknown, SMS).performClick();
        assertNull(started());
    }

    @Test
    public void offlineCardReadsTheSyncedCopy() throws Exception {
        ContactTestSupport.syncLocally();
        // The server's handler is kept so the finally block can put it back; the server is shared
        // by every test in the class.
        PlatformServer.Method contactInfo = server.methods.get("getContactInfo");
        server.register("getContactInfo", r -> {
            // Any online read of the card now fails with code 1006.
            throw new PlatformServer.RestException(1006, "offline");
        });
        try {
            // With isOffline set to 1 the card is filled from the synced local copy, and no toast
            // shows that no failing request surfaced.
            ContactDetailActivity card = open(ZHAOLIU, "赵六", 1);
            assertEquals("开标室—开标员", card.tvJob.getText().toString());
            assertTrue(texts(card.llInfocontainer).containsAll(List.of("13800000004", "0512-66000004")));
            assertNull(ShadowToast.getLatestToast());
        } finally {
            server.register("getContactInfo", contactInfo);
        }
    }

    private ContactDetailActivity open(String userguid, String name) throws Exception {
        return open(userguid, name, 0);
    }

    /** Opens the card the way ContactDetailActivity.go does; waits for the name (null: no wait). */
    private ContactDetailActivity open(String userguid, String name, int isOffline) throws Exception {
        // go needs a Context to start from, so a plain activity is set up only to act as the
        // caller.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ContactDetailActivity.go(launcher, userguid, null, isOffline);
        controller = Robolectric.buildActivity(ContactDetailActivity.class, started()).setup();
        ContactDetailActivity card = controller.get();
        if (name != null) {
            assertTrue(waitUntil(() -> name.equals(card.tvName.getText().toString())));
        }
        return card;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static View action(ContactDetailActivity card, String text) {
        for (int i = 0; i < card.llMenucontainer.getChildCount(); i++) {
            if (text.equals(((TextView) card.llMenucontainer.getChildAt(i)).getText().toString())) {
                return card.llMenucontainer.getChildAt(i);
            }
        }
        // Fails the test naming the missing label, rather than returning null.
        throw new AssertionError("no action " + text);
    }

    /** The detail row showing value. */
    private static View row(ContactDetailActivity card, String value) {
        for (int i = 0; i < card.llInfocontainer.getChildCount(); i++) {
            // A row matches if any text inside it equals the value, because a row can hold several
            // texts.
            if (texts(card.llInfocontainer.getChildAt(i)).contains(value)) {
                return card.llInfocontainer.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + value);
    }

    /** The texts of the open action sheet. */
    private static List<String> sheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Also fails if the latest dialog is no longer showing, for example after an item was
        // chosen.
        return texts(dialog.findViewById(android.R.id.content));
    }

    private static View sheetItem(String text) {
        // The sheet's items are the children of the first view inside the dialog's content, and
        // each one is read as a TextView.
        ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (text.equals(((TextView) box.getChildAt(i)).getText().toString())) {
                return box.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static String clipboard() {
        ClipboardManager manager = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; this throws if nothing has been copied yet.
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
