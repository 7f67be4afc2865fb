package com.quaralia.app.widget.chooseperson.view.activity;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quaralia.app.view.MessageSetTestSupport;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.List;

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

import app.chooseperson.common.ChooseTab;
import app.chooseperson.contract.ChooseBuilder;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/**
 * The person chooser (ChoosePersonActivity, ChoosePersonPresenter; pages of OuUserPresenter, OuPresenter,
 * GroupPresenter and the chat groups) over the stand-in server's organisation (org.json, groups.json); selecting
 * nothing, a unit with no users, and a range (the department tree flattened into the result).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ChoosePersonActivityTest {
    /**
     * The user guid passed in the USERS extra and in the range JSON; the server resolves it to the
     * user's display name.
     */
    private static final String ZHANGSAN = "5b1f1c7e-0001-4c2a-9a51-000000000001";
    private static PlatformServer server;
    /**
     * Stays null when a test fails before open(), so tearDown checks for that before running the
     * lifecycle.
     */
    private ActivityController<ChoosePersonActivity> controller;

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
        // Gives the session a signed-in user with a login, display name and unit (ou-0001), which
        // the chooser reads.
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\",\"sequenceid\":\"1001\","
                + "\"ouguid\":\"ou-0001\",\"ouname\":\"交易中心\"}");
    }

    @After
    public void tearDown() throws Exception {
        // Skips teardown when open() never ran, and when the activity has already been destroyed,
        // so its lifecycle is not run a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        resetProcess();
    }

    private ChoosePersonActivity open(Intent extras) throws Exception {
        // putExtras copies every extra of the given intent; an empty Intent opens the chooser with
        // no preselection and no range.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePersonActivity.class).putExtras(extras);
        controller = Robolectric.buildActivity(ChoosePersonActivity.class, intent).setup();
        ChoosePersonActivity activity = controller.get();
        // setup() returns before the presenter has loaded its data; waitUntil polls until the Main
        // tab is current and returns false if it never becomes current.
        assertTrue(waitUntil(() -> activity.currentTab == ChooseTab.Main));
        return activity;
    }

    private static ChooseFragmentBase page(ChoosePersonActivity activity) {
        // Looks up the fragment by the current tab, so the helpers follow tab switches.
        return activity.presenter.getFragment(activity.currentTab);
    }

    /** The laid-out row named name on the page shown. */
    private static View row(ChoosePersonActivity activity, String name) throws Exception {
        ChooseFragmentBase page = page(activity);
        RecyclerView list = page.getView().findViewById(R.id.frm_rv_choose);
        // A one-element array lets the lambda store the index it found for use after the wait.
        int[] at = {-1};
        assertTrue(name, waitUntil(() -> {
            // The index is recomputed on each poll because rows arrive asynchronously and their
            // order can change as pages load.
            at[0] = names(page).indexOf(name);
            // A row counts as ready only once the RecyclerView has bound a view holder for it;
            // without that check, itemView below would throw.
            return at[0] >= 0 && list.findViewHolderForAdapterPosition(at[0]) != null;
        }));
        return list.findViewHolderForAdapterPosition(at[0]).itemView;
    }

    private static List<String> names(ChooseFragmentBase page) {
        List<String> names = new ArrayList<>();
        for (Object row : page.rows) {
            names.add(ChooseFragmentBase.nameOf(row));
        }
        return names;
    }

    private static void check(ChoosePersonActivity activity, String name) throws Exception {
        // Clicks the row's checkbox rather than the row: clicking a unit or group row opens it,
        // while the checkbox selects it without navigating.
        row(activity, name).findViewById(R.id.frm_cb_choose).performClick();
    }

    private static String count(ChoosePersonActivity activity) {
        return ((TextView) activity.findViewById(R.id.frm_tv_choose_count)).getText().toString();
    }

    /** The display names (users) or unit names or group names of a result extra. */
    private static List<String> result(Intent data, String extra, String field) {
        List<String> values = new ArrayList<>();
        // Each extra is a JSON array string of objects; the named field is read as a string, and a
        // missing extra or field throws.
        for (JsonElement e : JsonParser.parseString(data.getStringExtra(extra)).getAsJsonArray()) {
            values.add(e.getAsJsonObject().get(field).getAsString());
        }
        return values;
    }

    @Test
    public void peopleAUnitAndChatGroupsAreReturned() throws Exception {
        // USERS takes a JSON array of user guids to preselect.
        ChoosePersonActivity activity = open(new Intent().putExtra(ChooseBuilder.USERS, "[\"" + ZHANGSAN + "\"]"));
        // the given user comes back with the server's details and shows checked among the top units' people
        assertTrue(((CheckBox) row(activity, "张三").findViewById(R.id.frm_cb_choose)).isChecked());
        // The Main tab lists exactly three people, in this order, with the preselected user among
        // them.
        assertEquals(List.of("张三", "李四", "王五"), names(page(activity)));

        activity.findViewById(R.id.frm_tv_choose_org).performClick();
        assertEquals(ChooseTab.Organization, activity.currentTab);
        check(activity, "信息部");
        // Back from the Organization tab returns to Main instead of finishing, and the unit stays
        // selected.
        activity.onBackPressed();
        assertEquals(ChooseTab.Main, activity.currentTab);
        activity.findViewById(R.id.frm_tv_choose_chatgroup).performClick();
        // In the chat group tab a row click selects the row; the result shows one choice as a
        // group and the other as a chat room.
        row(activity, "城南供水项目组").performClick();
        row(activity, "开标讨论组").performClick();
        // 1 user + the 3 people of 信息部 and its sub-unit + 2 chat groups
        assertEquals("已选 6 项", count(activity));
        // isSelecting() turns true once anything is chosen; with nothing chosen it is false, as
        // the empty-selection test shows.
        assertTrue(activity.presenter.isSelecting());

        activity.findViewById(R.id.frm_btn_choose_ok).performClick();
        // The result is set after asynchronous work, so the test waits for finishing before
        // reading it.
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // Four users: the preselected one first, then the three people of the chosen unit and its
        // sub-unit.
        assertEquals(List.of("张三", "李四", "王五", "孙七"), result(data, "resultData", "displayname"));
        assertEquals(List.of("信息部"), result(data, "ouData", "ouname"));
        String ou = JsonParser.parseString(data.getStringExtra("ouData")).getAsJsonArray().get(0).toString();
        // The returned unit object holds no nested user list and no selection flag.
        assertFalse(ou, ou.contains("userlist") || ou.contains("selected"));
        assertEquals(List.of("group-0001"), result(data, "groupData", "groupid"));
        assertEquals(List.of("room-0001"), result(data, "talkData", "roomid"));
    }

    @Test
    public void aGroupOpensToItsMembersToChoose() throws Exception {
        ChoosePersonActivity activity = open(new Intent());
        activity.findViewById(R.id.frm_tv_choose_group).performClick();
        row(activity, "开标讨论组").performClick();
        // Opening a group lists its two members after the three group rows, in the same list.
        assertTrue(waitUntil(() -> names(page(activity)).equals(List.of("城南供水项目组", "交易中心工作群", "开标讨论组", "张三", "李四"))));
        check(activity, "李四");
        assertEquals("已选 1 项", count(activity));
        // the group's row closes it again; the choice stays
        row(activity, "开标讨论组").performClick();
        // Clicking the open group's row again removes its members from the list.
        assertEquals(List.of("城南供水项目组", "交易中心工作群", "开标讨论组"), names(page(activity)));
        // The member chosen while the group was open is still held by the presenter.
        assertEquals(1, activity.presenter.getUsers().size());
    }

    @Test
    public void selectingNothingOffersNoConfirmAndReturnsNothing() throws Exception {
        ChoosePersonActivity activity = open(new Intent());
        assertEquals("已选 0 项", count(activity));
        // With a count of 0 and no unit chosen, the confirm button is disabled.
        assertFalse(activity.findViewById(R.id.frm_btn_choose_ok).isEnabled());
        assertFalse(activity.presenter.isSelecting());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back with nothing chosen finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aUnitWithNoUsersShowsEmptyAndAddsNoUser() throws Exception {
        ChoosePersonActivity activity = open(new Intent());
        activity.findViewById(R.id.frm_tv_choose_org).performClick();
        row(activity, "交易中心").performClick();
        // Row clicks descend into the unit and then into its sub-unit, which has no users.
        row(activity, "档案室").performClick();
        // The path label is set after the unit loads, so the test waits until it ends with the
        // two-level breadcrumb.
        assertTrue(waitUntil(() -> ((TextView) page(activity).getView().findViewById(R.id.frm_tv_choose_path))
                .getText().toString().endsWith("交易中心 > 档案室")));
        assertTrue(page(activity).rows.isEmpty());
        assertEquals(View.VISIBLE, page(activity).getView().findViewById(R.id.frm_tv_choose_empty).getVisibility());

        // up one unit, choose the empty unit: it counts nobody and brings no user
        activity.onBackPressed();
        // After going back, the parent's list shows the empty unit, and its checkbox selects it.
        check(activity, "档案室");
        // The count counts people only, so a chosen empty unit adds 0.
        assertEquals("已选 0 项", count(activity));
        // Unlike the empty-selection case, confirm is enabled at a count of 0 because a unit is
        // chosen.
        assertTrue(activity.findViewById(R.id.frm_btn_choose_ok).isEnabled());
        activity.findViewById(R.id.frm_btn_choose_ok).performClick();
        assertTrue(waitUntil(activity::isFinishing));
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(List.of("档案室"), result(data, "ouData", "ouname"));
        // resultData comes back as an empty JSON array rather than being absent.
        assertEquals(new JsonArray(), JsonParser.parseString(data.getStringExtra("resultData")));
    }

    @Test
    public void aChosenUnitOfTheRangeBringsItsSubUnitsAndPeople() throws Exception {
        // Range tree: the root (ou-0001) has one user and two sub-units. The first sub-unit has
        // one user and a sub-unit of its own with two users, one of them canSelect false; the
        // second sub-unit has no users and no sub-units.
        String range = "{\"ouguid\":\"ou-0001\",\"ouname\":\"交易中心\",\"userlist\":[{\"userguid\":\"" + ZHANGSAN
                + "\",\"displayname\":\"张三\"}],\"oulist\":[{\"ouguid\":\"ou-0003\",\"ouname\":\"开标室\","
                + "\"userlist\":[{\"userguid\":\"u-4\",\"displayname\":\"赵六\",\"canSelect\":true}],"
                + "\"oulist\":[{\"ouguid\":\"ou-0031\",\"ouname\":\"开标一组\",\"userlist\":[{\"userguid\":\"u-5\","
                + "\"displayname\":\"孙七\",\"canSelect\":true},{\"userguid\":\"u-6\",\"displayname\":\"周八\",\"canSelect\":false}]}]},"
                + "{\"ouguid\":\"ou-0004\",\"ouname\":\"档案室\"}]}";
        ChoosePersonActivity activity = open(new Intent().putExtra(ChooseBuilder.RANGE, range));
        activity.findViewById(R.id.frm_tv_choose_range).performClick();
        // The range tab lists the root's sub-units first, then the root's own users.
        assertEquals(List.of("开标室", "档案室", "张三"), names(page(activity)));
        // two units, the first with a sub-unit: flattening adds to the selection while going through it
        check(activity, "开标室");
        check(activity, "档案室");
        activity.findViewById(R.id.frm_btn_choose_ok).performClick();
        assertTrue(waitUntil(activity::isFinishing));
        Intent data = shadowOf(activity).getResultIntent();
        // the units and the sub-unit, and the people of them who may be chosen (周八 may not)
        assertEquals(List.of("开标室", "档案室", "开标一组"), result(data, "ouData", "ouname"));
        // The root's own user is absent because only the two sub-units were checked.
        assertEquals(List.of("赵六", "孙七"), result(data, "resultData", "displayname"));
    }
}
