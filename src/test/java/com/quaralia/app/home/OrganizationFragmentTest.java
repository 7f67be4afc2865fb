/*
 * Opens OrganizationFragment inside FrmFragmentActivity, signed in as a user of unit ou-0001, and
 * checks the list it reads from the local contact database. One test opens type 0 before any sync
 * and expects the empty-status view. The other syncs the organisation through the contact
 * provider, opens type 1, steps into a sub-unit with no people and comes back. The server comes
 * from MessageSetTestSupport once for the class. After each test the activity is destroyed and the
 * ContactDatabase singleton is closed and cleared.
 */
package com.quaralia.app.home;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.app.view.MessageSetTestSupport;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

import app.contact.db.ContactDatabase;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/**
 * The offline organisation page (OrganizationFragment = ContactFragment with RoomListPresenter) over the local
 * copy: empty until a sync, then the user's unit (type 1) with its sub-units and people (second posts too), an
 * empty unit (档案室) showing the empty page, and back climbing the unit stack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class OrganizationFragmentTest {
    private static PlatformServer server;
    private ActivityController<FrmFragmentActivity> controller;
    private OrganizationFragment fragment;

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
        // ouguid and ouname give the user's own unit, whose sub-units and people the type 1 page
        // lists.
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"5b1f1c7e-0001-4c2a-9a51-000000000001\","
                + "\"displayname\":\"张三\",\"ouguid\":\"ou-0001\",\"ouname\":\"交易中心\"}");
        UserSession.getInstance().setLoggedIn(true);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Closing the database and nulling its instance makes the next getInstance open it anew,
        // instead of reusing this test's connection.
        ContactDatabase.getInstance().close();
        ContactDatabase.instance = null;
        resetProcess();
    }

    @Test
    public void emptyUntilTheOrganisationIsSynced() throws Exception {
        open(0);
        FrameLayout status = fragment.findViewById(R.id.fl_status);
        // Loading is asynchronous, so the test waits for the empty status rather than reading it
        // at once.
        assertTrue(waitUntil(() -> status.getVisibility() == View.VISIBLE));
        assertTrue(texts(status).contains("暂无人员"));
    }

    @Test
    public void myUnitFromTheLocalCopyDrillsIntoAnEmptyUnitAndBack() throws Exception {
        sync();
        open(1);
        // Sub-units are listed before people, in the adapter's order.
        assertTrue(waitUntil(() -> names().equals(List.of("开标室", "档案室", "张三", "李四"))));
        // The fourth row, a person, carries a title from the synced data.
        assertEquals("信息联络员", fragment.contactAdapter.getItem(3).get("title"));

        // 档案室 has no people: the empty page, the unit path above it
        row(1).performClick();
        FrameLayout status = fragment.findViewById(R.id.fl_status);
        assertTrue(waitUntil(() -> status.getVisibility() == View.VISIBLE));
        assertTrue(texts(status).contains("暂无人员"));
        // The unit path now holds two entries: the user's unit and the unit just opened.
        assertEquals(2, fragment.parentAdapter.getItemCount());
        assertEquals("档案室", fragment.parentAdapter.getItem(1).get("ouname"));

        // back climbs to the user's unit, then leaves the page to the activity
        assertTrue(fragment.isBackConsumed());
        assertTrue(waitUntil(() -> status.getVisibility() == View.GONE && names().size() == 4));
        // At the user's unit nothing is left to climb, so back is not consumed and falls to the
        // activity.
        assertFalse(fragment.isBackConsumed());
    }

    private void sync() throws Exception {
        // done is set only on success. A failure leaves it false, so the wait times out and the
        // assertion fails.
        boolean[] done = {false};
        Map<String, String> params = new HashMap<>();
        params.put("method", "synOrganization");
        params.put("issynall", "1");
        CcimBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), "contact.provider.serverOperation", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {
                    }
                });
        assertTrue(waitUntil(() -> done[0]));
    }

    private void open(int type) throws Exception {
        // Only the arguments are taken from newInstance, because FrmFragmentActivity builds the
        // fragment itself from its class name and these arguments.
        Bundle args = OrganizationFragment.newInstance(type).getArguments();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class)
                .putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, OrganizationFragment.class.getName())
                .putExtra(FrmFragmentActivity.EXTRA_ARGS, args);
        controller = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup();
        // The activity places the fragment in android.R.id.content.
        fragment = (OrganizationFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Rows are read only while the list shows contactAdapter. Otherwise the list is empty, and
        // waitUntil keeps trying.
        if (fragment.contactAdapter != null && fragment.verticalRv.getAdapter() == fragment.contactAdapter) {
            for (int i = 0; i < fragment.contactAdapter.getItemCount(); i++) {
                Map<String, String> row = fragment.contactAdapter.getItem(i);
                // Person rows have a userguid and are named by displayname; unit rows are named by
                // ouname.
                names.add(row.containsKey("userguid") ? row.get("displayname") : row.get("ouname"));
            }
        }
        return names;
    }

    private View row(int position) throws Exception {
        // A view holder exists only once its row is laid out. The tall screen from the Config
        // qualifiers gives the rows room.
        assertTrue(waitUntil(() -> fragment.verticalRv.findViewHolderForAdapterPosition(position) != null));
        return fragment.verticalRv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects, depth-first, the text of every TextView under the view.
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
