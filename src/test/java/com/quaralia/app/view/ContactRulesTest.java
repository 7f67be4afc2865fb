/*
 * Robolectric tests of the contact list and contact card screens, run against a server started
 * once for the whole class. Before each test a session is signed in, a user record with an
 * organisation unit is saved, call and SMS permissions are granted, and the test registers on the
 * default EventBus so that on() collects event types. Teardown unregisters, winds down the last
 * activity a test built, and resets process state. The helpers open a card, wait until its info
 * rows and action bar are filled, find action buttons by tag, and walk view trees for texts.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.pagerouter.core.PageRouter;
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

import app.message.presenter.ContactDetailPresenter;
import app.update.ProviderConfig;
import core.event.EventMessage;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/**
 * The rules the contact screens rest on, against the stand-in server: a unit with nobody in it (档案室) shows the
 * empty page under its path; a contact with no number (孙七) offers nothing to call; a contact with several numbers
 * (赵六: mobile and office) lets the user choose, here on the card opened through the route
 * /activity/ContactDetailActivity (as the search page opens it), and leaving after the call posts event 10.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ContactRulesTest {
    /**
     * ZHAOLIU is the contact whose card, opened by route, offers two numbers; SUNQI is the contact
     * with no number.
     */
    private static final String ZHAOLIU = "5b1f1c7e-0004-4c2a-9a51-000000000004";
    private static final String SUNQI = "5b1f1c7e-0005-4c2a-9a51-000000000005";
    private static PlatformServer server;
    /**
     * Holds the activity a test built last, so tearDown can pause, stop and destroy it. JUnit
     * makes a new instance per test, so this starts as null.
     */
    private ActivityController<?> controller;
    /**
     * Event types heard while this instance is registered, in arrival order.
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
        // Signs in first for the token, then overwrites the user record and logged-in flag and
        // persists ProviderConfig, so the screens see a full session.
        signIn(server);
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"5b1f1c7e-0001-4c2a-9a51-000000000001\","
                + "\"displayname\":\"张三\",\"sequenceid\":\"1001\",\"ouguid\":\"ou-0001\",\"ouname\":\"交易中心\"}");
        UserSession.getInstance().setLoggedIn(true);
        ProviderConfig.getInstance().save();
        // Grants both permissions on the shadow application before any card opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        // The default EventBus is process-wide, so this registration is undone in tearDown;
        // otherwise a finished test's instance would keep receiving events.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void on(EventMessage message) {
        // Keeps only the type, which is what the back-press assertion checks against
        // ContactDetailPresenter.eventCode.
        events.add(message.type);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            // Winds the activity down before resetProcess clears shared state.
            controller.pause().stop().destroy();
        }
        resetProcess();
    }

    @Test
    public void emptyUnitShowsTheEmptyPageUnderItsPath() throws Exception {
        // what ContactActivity.go(context, "ou-0004", "档案室") starts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)
                .putExtra("ouguid", "ou-0004").putExtra("ouname", "档案室").putExtra("type", 3);
        // setup() runs create, start and resume, so the fragment exists and has already asked for
        // the unit's members.
        ActivityController<ContactActivity> c = Robolectric.buildActivity(ContactActivity.class, intent).setup();
        controller = c;
        ContactFragment fragment = c.get().contactFragment;
        View status = fragment.findViewById(R.id.fl_status);
        // waitUntil returns whether the condition came true in time; the status layout turns
        // visible once the empty member list arrives, and it then carries the empty-page text.
        assertTrue(waitUntil(() -> status.getVisibility() == View.VISIBLE));
        assertTrue(texts(status).contains("暂无人员"));
        // The path bar stays visible even with nobody to show, and its last crumb is the unit that
        // was opened.
        assertEquals(View.VISIBLE, fragment.orientationRv.getVisibility());
        assertEquals("档案室", fragment.parentAdapter.getItem(fragment.parentAdapter.getItemCount() - 1).get("ouname"));
    }

    @Test
    public void contactWithoutANumberOffersNothingToCall() throws Exception {
        ContactDetailActivity card = openCard(SUNQI);
        // Row 0's value is the number field, which is empty for this contact.
        assertEquals("", value(card, 0));
        // Taps call (tag 1), SMS (tag 0) and the first info row; none of them may open a chooser
        // or start an activity.
        action(card, 1).performClick();
        action(card, 0).performClick();
        card.llInfocontainer.getChildAt(0).performClick();
        // The result is ignored; the call only lets queued main-thread work run before the checks.
        waitUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void severalNumbersAreOfferedOnTheCardOpenedByRoute() throws Exception {
        // Navigates through the router with the application context; the shadow application
        // records the intent the router builds instead of launching it.
        PageRouter.getsInstance().build("/activity/ContactDetailActivity").withString("userguid", ZHAOLIU)
                .navigation(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The card is then built from that exact intent, so it reads the extras the router put in.
        ContactDetailActivity card = open(intent);
        assertEquals("赵六", card.tvName.getText().toString());
        assertEquals("开标室—开标员", card.tvJob.getText().toString());

        // Call (tag 1) on a contact with two numbers opens a bottom sheet instead of calling at
        // once; rows.toString() becomes the failure message.
        action(card, 1).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        List<String> rows = texts(sheet.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.containsAll(List.of("选择号码", "13800000004", "0512-66000004")));
        // Choosing the office number starts ACTION_CALL with a tel: URI holding that number as
        // shown.
        find(sheet.getWindow().getDecorView(), "0512-66000004").performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0512-66000004", call.getDataString());

        // Leaving the card posts the presenter's event and finishes the activity.
        card.onBackPressed();
        assertTrue(events.contains(ContactDetailPresenter.eventCode));
        assertTrue(card.isFinishing());
    }

    private ContactDetailActivity openCard(String userguid) throws Exception {
        // what ContactDetailActivity.go(context, userguid) starts
        return open(new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("userguid", userguid)
                .putExtra("isOffline", 0));
    }

    private ContactDetailActivity open(Intent intent) throws Exception {
        ActivityController<ContactDetailActivity> c = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup();
        controller = c;
        ContactDetailActivity card = c.get();
        // Waits for exactly four info rows and at least one action button; the test fails if they
        // never appear.
        assertTrue(waitUntil(() -> card.llInfocontainer.getChildCount() == 4 && card.llMenucontainer.getChildCount() > 0));
        return card;
    }

    /** The button of the action bar with that tag (0 SMS, 1 call, 2 chat, 3 mail). */
    private static View action(ContactDetailActivity card, int tag) {
        for (int i = 0; i < card.llMenucontainer.getChildCount(); i++) {
            // Tags are compared as boxed Integers, so a null tag or a tag of another type never
            // matches.
            if (Integer.valueOf(tag).equals(card.llMenucontainer.getChildAt(i).getTag())) {
                return card.llMenucontainer.getChildAt(i);
            }
        }
        // Thrown when the bar has no button with that tag, which fails the calling test.
        throw new AssertionError("no action " + tag);
    }

    private static String value(ContactDetailActivity card, int row) {
        // Reads the value TextView inside one info row.
        return ((TextView) card.llInfocontainer.getChildAt(row).findViewById(R.id.contact_detail_value)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; returns
     * null when there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects texts in pre-order. Unlike the helper of the same name in ContactTestSupport, it
     * also takes TextViews that are not visible.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
