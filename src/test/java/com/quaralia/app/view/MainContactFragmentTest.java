/*
 * Drives the contacts tab inside a FrmFragmentActivity host under Robolectric, with a
 * PlatformServer shared by the whole class serving the recent contacts. Each test signs in and
 * deletes the stored recent.json so the seed list applies again. It then opens the tab with open,
 * which waits for the expected row count, and taps, long-presses or clicks entries, checking the
 * started intent or the server's store. The controller and fragment fields are set by open and
 * torn down after each test, along with the contact database and process state. The tall screen
 * qualifier lets every row be laid out at once, because row and names read rows through their view
 * holders.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.ContactTestSupport.ZHAOLIU;
import static com.quaralia.app.view.ContactTestSupport.idle;
import static com.quaralia.app.view.ContactTestSupport.signIn;
import static com.quaralia.app.view.ContactTestSupport.started;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.RecentUserAdapter;
import stubs.server.PlatformServer;

/**
 * The contacts tab (MainContactFragment + ContactPresenter + ContactListModelImpl) against the stand-in
 * server: zhangsan's recent contacts (赵六, then 李四), opening and deleting one, the entries and the search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MainContactFragmentTest {
    /**
     * Started once for the class, so its store and methods carry over between tests; a test that
     * swaps a method puts the old one back in a finally block.
     */
    private static PlatformServer server;
    /**
     * Null until open runs, so tearDown drives the lifecycle down only when a test actually opened
     * the tab.
     */
    private ActivityController<FrmFragmentActivity> controller;
    private MainContactFragment fragment;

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
        // each test starts from the seed recent contacts
        new java.io.File(server.store.storeDir, "recent.json").delete();
    }

    @After
    public void tearDown() throws Exception {
        // Pause, stop and destroy in that order follows the normal shutdown, so the fragment is
        // gone before the contact database and process state are reset.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ContactTestSupport.forgetDatabase();
        resetProcess();
    }

    @Test
    public void recentContactsOpenAndDelete() throws Exception {
        // The seed data gives two recent contacts; open fails the test if those two rows never
        // appear.
        open(2);
        assertEquals(List.of("赵六", "李四"), names());
        assertEquals(View.VISIBLE, fragment.tvContactRecentTip.getVisibility());

        // a tap opens the contact card of that person
        row(0).performClick();
        Intent card = started();
        assertEquals(ContactDetailActivity.class.getName(), card.getComponent().getClassName());
        // The card gets the person's userguid as an extra, here the first row's contact.
        assertEquals(ZHAOLIU, card.getStringExtra("userguid"));

        // a long press offers delete / details; delete removes 李四 on the server and from the list
        row(1).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        // The delete finishes asynchronously, so the test polls until the adapter holds one row
        // before it reads the names.
        assertTrue(waitUntil(() -> fragment.recentUserAdapter.getItemCount() == 1));
        assertEquals(List.of("赵六"), names());
        // The server keeps recent contacts per login id, here under zhangsan, so one entry left
        // there shows the delete reached the server and not only the list.
        assertEquals(1, server.store.get("recent").getAsJsonObject().getAsJsonArray("zhangsan").size());

        // details of the menu open the card as well
        row(0).performLongClick();
        // Entry 1 of the long-press menu is details; entry 0 was delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(ZHAOLIU, started().getStringExtra("userguid"));
    }

    @Test
    public void entriesOpenTheirPages() throws Exception {
        open(2);
        fragment.getView().findViewById(R.id.cl_contact_org).performClick();
        Intent org = started();
        assertEquals(ContactActivity.class.getName(), org.getComponent().getClassName());
        // The organisation entry passes type 0 to ContactActivity, and my-department passes type
        // 1.
        assertEquals(0, org.getIntExtra("type", -1));
        idle();
        fragment.getView().findViewById(R.id.cl_contact_my_dept).performClick();
        assertEquals(1, started().getIntExtra("type", -1));
        idle();
        // the groups entry shows with the "ccim" IM plugin
        assertEquals(View.VISIBLE, fragment.clContactMyGroup.getVisibility());
        fragment.clContactMyGroup.performClick();
        assertEquals(ChatGroupActivity.class.getName(), started().getComponent().getClassName());

        // the offline button (string contact_offline = "1") opens the offline contacts
        assertEquals(View.VISIBLE, fragment.getNbViewHolder().rightButtons[0].getVisibility());
        fragment.getNbViewHolder().rightButtons[0].performClick();
        Intent offline = started();
        // The offline list opens as a fragment inside FrmFragmentActivity, so its class is read
        // from EXTRA_FRAGMENT rather than from the component.
        assertEquals(OfflineContactFragment.class.getName(), offline.getStringExtra(FrmFragmentActivity.EXTRA_FRAGMENT));

        // the search bar opens the search page on the contacts tab (TAG 4)
        fragment.searchBar.editText.performClick();
        Intent search = started();
        assertEquals(4, search.getIntExtra("TAG", -1));
        // The search page opens with an empty keyword, because nothing has been typed yet.
        assertEquals("", search.getStringExtra("search_keyword"));
    }

    @Test
    public void noRecentContactsAndAFailedLoad() throws Exception {
        // An empty array for zhangsan lets open(0) succeed on the count alone, without waiting for
        // any row view.
        server.store.put("recent", com.google.gson.JsonParser.parseString("{\"zhangsan\":[]}"));
        open(0);
        // INVISIBLE rather than GONE, so the tip keeps its place in the layout.
        assertEquals(View.INVISIBLE, fragment.tvContactRecentTip.getVisibility());

        // a failing load: the pull ends and the server's reason is shown
        PlatformServer.Method recent = server.methods.get("getRecentContactList");
        server.register("getRecentContactList", r -> {
            // A RestException carries a code and a message; the test expects that message text to
            // reach a toast.
            throw new PlatformServer.RestException(1006, "最近联系人读取失败");
        });
        try {
            // The first load already succeeded, so the presenter is called directly to run a
            // second load against the failing handler.
            fragment.presenter.loadContacts();
            assertTrue(waitUntil(() -> "最近联系人读取失败".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            server.register("getRecentContactList", recent);
        }
    }

    /** Opens the tab and waits until the recent list shows that many rows. */
    private void open(int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class)
                .putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, MainContactFragment.class.getName());
        controller = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup();
        fragment = (MainContactFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // For zero rows only the count is checked. Otherwise the last row's view holder must also
        // exist, which means the RecyclerView has laid it out and row and names can read it.
        assertTrue("rows: " + rows, waitUntil(() -> fragment.recentUserAdapter != null && fragment.recentUserAdapter.getItemCount() == rows
                && (rows == 0 || fragment.contactRecentUserRv.findViewHolderForAdapterPosition(rows - 1) != null)));
    }

    private View row(int position) {
        // Throws if that position has no holder; callers rely on open or names having waited for
        // the rows.
        return fragment.contactRecentUserRv.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        // Waits for the last holder, after which the loop assumes a holder exists for every
        // position.
        waitUntil(() -> fragment.contactRecentUserRv.findViewHolderForAdapterPosition(fragment.recentUserAdapter.getItemCount() - 1) != null);
        for (int i = 0; i < fragment.recentUserAdapter.getItemCount(); i++) {
            // Reads the title view rather than the adapter data, so the names are the ones shown
            // on screen.
            names.add(((RecentUserAdapter.ViewHolder) fragment.contactRecentUserRv.findViewHolderForAdapterPosition(i)).title.getText().toString());
        }
        return names;
    }
}
