/*
 * Walks the organisation browser in ContactActivity against a shared PlatformServer. open starts
 * the page the way a caller would: it runs a ContactActivity.go variant from a plain activity,
 * builds ContactActivity from the intent that was started, and waits until the fragment's vertical
 * list shows the expected names. rows reads units by ouname and people by displayname, path reads
 * the breadcrumb adapter, and tap and breadcrumb wait for a view holder before clicking. Before
 * each test recent.json is deleted so the recent list starts from the seed. After each test the
 * page is destroyed, the contact database is forgotten and the process is reset.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.ContactTestSupport.ZHAOLIU;
import static com.quaralia.app.view.ContactTestSupport.signIn;
import static com.quaralia.app.view.ContactTestSupport.started;
import static com.quaralia.app.view.ContactTestSupport.texts;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowAlertDialog;

import app.adapter.ContactAdapter;
import app.message.presenter.ContactDetailPresenter;
import core.event.EventMessage;
import stubs.server.PlatformServer;

/**
 * The organisation browser (ContactActivity + ContactFragment + ContactListPresenter) against the stand-in
 * server's organisation: 交易中心 (开标室, 档案室 = an empty unit; 张三, and 李四 on a second post) and 信息部 (运维组).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ContactActivityTest {
    private static PlatformServer server;
    /**
     * Set to null when a test leaves nothing for tearDown to destroy.
     */
    private ActivityController<ContactActivity> controller;
    /**
     * The page's ContactFragment, taken in open; all the list and breadcrumb reads go through it.
     */
    private ContactFragment fragment;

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
        // Deleting recent.json gives every test the server's seed recent list, so a deletion in
        // one test does not carry into the next.
        new java.io.File(server.store.storeDir, "recent.json").delete();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ContactTestSupport.forgetDatabase();
        resetProcess();
    }

    @Test
    public void drillDownBreadcrumbAndBack() throws Exception {
        // Type 0 opens at the top of the organisation with the title 组织架构 and a single breadcrumb.
        open(c -> ContactActivity.go(c, 0), List.of("交易中心", "信息部"));
        assertEquals("组织架构", controller.get().getNbViewHolder().tvTitle.getText().toString());
        assertEquals(List.of("组织架构"), path());

        // units and people in one list: the people are photo rows
        tap(0);
        // Tapping 交易中心 shows its sub-units first, then its people; units use text rows and people
        // use photo rows.
        assertTrue(waitUntil(() -> rows().equals(List.of("开标室", "档案室", "张三", "李四"))));
        assertTrue(fragment.verticalRv.findViewHolderForAdapterPosition(0) instanceof ContactAdapter.TextViewHolder);
        ContactAdapter.PhotoViewHolder lisi = (ContactAdapter.PhotoViewHolder) fragment.verticalRv.findViewHolderForAdapterPosition(3);
        // Position 3 is the person on a second post; the content line shows that post.
        assertEquals("信息联络员", lisi.content.getText().toString());
        assertEquals(List.of("组织架构", "交易中心"), path());
        tap(0);
        assertTrue(waitUntil(() -> rows().equals(List.of("赵六"))));
        assertEquals(List.of("组织架构", "交易中心", "开标室"), path());

        // a person opens the contact card
        tap(0);
        // A person row does not drill down; it starts the contact card with that person's
        // userguid.
        Intent card = started();
        assertEquals(ContactDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(ZHAOLIU, card.getStringExtra("userguid"));

        // the breadcrumb climbs back to a unit, the back key one unit at a time, then closes the page
        breadcrumb(1);
        assertTrue(waitUntil(() -> rows().size() == 4));
        assertEquals(List.of("组织架构", "交易中心"), path());
        // Back climbs one unit while there is a parent; only at the top does it close the page.
        controller.get().onBackPressed();
        assertTrue(waitUntil(() -> rows().equals(List.of("交易中心", "信息部"))));
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anEmptyUnitShowsTheEmptyPage() throws Exception {
        // With a unit guid and name, the page starts at that unit, which becomes the only
        // breadcrumb.
        open(c -> ContactActivity.go(c, "ou-0001", "交易中心"), List.of("开标室", "档案室", "张三", "李四"));
        // Position 1 is 档案室, which has no children, so the status view shows 暂无人员 and the list is
        // hidden.
        tap(1);
        assertTrue(waitUntil(() -> texts(controller.get().findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.fl_status)).contains("暂无人员")));
        assertEquals(View.GONE, fragment.verticalRv.getVisibility());
        // the path stays, so the user can go back up
        assertEquals(List.of("交易中心", "档案室"), path());
        breadcrumb(0);
        assertTrue(waitUntil(() -> fragment.verticalRv.getVisibility() == View.VISIBLE && rows().size() == 4));
    }

    @Test
    public void startingAtAUnitAndMyDepartment() throws Exception {
        open(c -> ContactActivity.go(c, "ou-0002", "信息部"), List.of("运维组", "李四", "王五"));
        assertEquals(List.of("信息部"), path());
        // Destroyed here because the next open replaces controller, and tearDown would reach only
        // the last page.
        controller.pause().stop().destroy();

        // type 1 starts at the signed-in user's unit
        open(c -> ContactActivity.go(c, 1), List.of("开标室", "档案室", "张三", "李四"));
        assertEquals("我的部门", controller.get().getNbViewHolder().tvTitle.getText().toString());
        controller.pause().stop().destroy();

        // an unknown unit loads nothing
        open(c -> ContactActivity.go(c, "ou-9999", "无此部门"), null);
        int[] rounds = {0};
        // With no rows to wait for, this polls until the counter passes 10, giving the failing
        // load time to settle; its result is not checked.
        waitUntil(() -> ++rounds[0] > 10);
        // No adapter was ever installed, so the unknown unit displayed nothing.
        assertTrue(fragment.contactAdapter == null && fragment.presenter.getType() == 3);
        // Cleared so tearDown skips destroying this page.
        controller = null;
    }

    @Test
    public void recentContactsMode() throws Exception {
        // Type 2 lists recent contacts, and the breadcrumb row is hidden because there is no path.
        open(c -> ContactActivity.go(c, 2), List.of("赵六", "李四"));
        assertEquals(View.GONE, fragment.orientationRv.getVisibility());
        // long press: delete
        fragment.verticalRv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitUntil(() -> rows().equals(List.of("李四"))));
        // a call or SMS from a card (event 10) reloads the list from the server
        server.store.put("recent", com.google.gson.JsonParser.parseString("{\"zhangsan\":[]}"));
        EventBus.getDefault().post(new EventMessage(ContactDetailPresenter.eventCode));
        assertTrue(waitUntil(() -> texts(controller.get().findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.fl_status)).contains("暂无最近联系人")));
    }

    /** Starts the page the way go() does and waits for the rows (null: no wait). */
    private void open(Consumer<Context> go, List<String> rows) throws Exception {
        // go needs a Context to start from, so a plain activity is set up only to act as the
        // caller.
        go.accept(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        Intent intent = started();
        controller = Robolectric.buildActivity(ContactActivity.class, intent).setup();
        fragment = controller.get().contactFragment;
        if (rows != null) {
            assertTrue("rows " + rows, waitUntil(() -> rows().equals(rows)));
        }
    }

    /** The names shown in the list (units and people). */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = fragment.verticalRv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Map<String, String> item = ((ContactAdapter) adapter).getItem(i);
            // A row holding a userguid is a person and is named by displayname; any other row is a
            // unit named by ouname.
            names.add(item.containsKey("userguid") ? item.get("displayname") : item.get("ouname"));
        }
        return names;
    }

    private List<String> path() {
        List<String> names = new ArrayList<>();
        // Before the first load parentAdapter is null, and the path is then an empty list.
        for (int i = 0; fragment.parentAdapter != null && i < fragment.parentAdapter.getItemCount(); i++) {
            names.add(fragment.parentAdapter.getItem(i).get("ouname"));
        }
        return names;
    }

    private void tap(int position) throws Exception {
        assertTrue(waitUntil(() -> fragment.verticalRv.findViewHolderForAdapterPosition(position) != null));
        fragment.verticalRv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void breadcrumb(int position) throws Exception {
        assertTrue(waitUntil(() -> fragment.orientationRv.findViewHolderForAdapterPosition(position) != null));
        // The click goes to the row's tv_text view rather than to the item view.
        fragment.orientationRv.findViewHolderForAdapterPosition(position).itemView.findViewById(com.quaralia.arcface.R.id.tv_text).performClick();
    }
}
