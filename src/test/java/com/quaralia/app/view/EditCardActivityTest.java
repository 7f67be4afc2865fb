/*
 * Tests the page for ordering portal cards, opened both from the portal tab's edit button and
 * directly by intent, against a server started once per class. The real orderMyCard handler is
 * captured at class start so that @Before can restore it, together with an empty order store,
 * after a test replaces it with one that refuses. open() waits until the shown list has laid out
 * all its rows, move() taps the hide/show button of one row, and names() turns the adapter's cards
 * into their display names for comparison.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.PortalTestSupport.portalTab;
import static com.quaralia.app.view.PortalTestSupport.signIn;
import static com.quaralia.app.view.PortalTestSupport.start;
import static com.quaralia.app.view.PortalTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.ICardBean;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PlatformServer;

/**
 * Card order editing (EditCardActivity + CardSortPresenter + CardSortModelImpl), opened from the portal
 * tab's edit button with request code 3, against the stand-in server (getCanOperateCard, orderMyCard).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class EditCardActivityTest {
    private static PlatformServer server;
    /**
     * The server's own handler, kept so that every test can start with it again.
     */
    private static PlatformServer.Method orderMyCard;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PortalTestSupport.startServer();
        orderMyCard = server.methods.get("orderMyCard");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedIn() throws Exception {
        signIn(server);
        // Clears every saved order, so the portal and the page fall back to their default card
        // set.
        server.store.put("cardorders", new JsonObject());
        // Re-registers the captured handler, undoing the refusing one that the second test
        // installs.
        server.register("orderMyCard", orderMyCard);
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    @Test
    public void editButtonOpensTheCardOrderAndSavingReloadsThePortal() throws Exception {
        MainActivity activity = start();
        MainModuleFragment tab = portalTab(activity);
        // Five cards: the fixed banner plus the four arrangeable ones.
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 5));
        tab.llEditCard.findViewById(R.id.qbtn_edit_card).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditCardActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("portal-tbr", request.intent.getStringExtra(EditCardActivity.EXTRA_PORTAL_GUID));
        // A request started from a fragment reaches the activity with the fragment's index in the
        // upper 16 bits, so only the low 16 bits are compared; for example 0x10003 masked gives 3.
        assertEquals(3, request.requestCode & 0xffff);

        // the arrangeable cards (not the fixed banner), all shown; 通知公告 is hidden and the order saved
        EditCardActivity page = open(request.intent, 4);
        assertEquals(List.of("常用应用", "通知公告", "我的待办", "我的收藏"), names(page.shownAdapter.cards));
        move(page, R.id.frm_rv_card_shown, 1);
        assertEquals(List.of("常用应用", "我的待办", "我的收藏"), names(page.shownAdapter.cards));
        assertEquals(List.of("通知公告"), names(page.hiddenAdapter.cards));
        // Saving sends the shown cards in order; the page finishes with RESULT_OK only after the
        // server accepts.
        page.findViewById(R.id.frm_btn_card_save).performClick();
        assertTrue(waitUntil(page::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The server stores the order per user and portal guid as a JSON array of card guids, and
        // the hidden card is absent from it.
        assertEquals("[\"card-tbr-apps\",\"card-tbr-todo\",\"card-tbr-fav\"]",
                server.store.get("cardorders").getAsJsonObject().getAsJsonObject("zhangsan").get("portal-tbr").toString());

        // the tab hears RESULT_OK for request 3 and loads its cards again
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 4));
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < tab.llCardContainer.getChildCount(); i++) {
            // Each card view carries its CardDetailBean under card_view_details. The banner stays
            // first, followed by the saved order.
            cards.add(((CardDetailBean) tab.llCardContainer.getChildAt(i).getTag(R.id.card_view_details)).getRowguid());
        }
        assertEquals(List.of("card-tbr-banner", "card-tbr-apps", "card-tbr-todo", "card-tbr-fav"), cards);
    }

    @Test
    public void aCardShownAgainGoesLastAndARefusedSaveKeepsThePage() throws Exception {
        // Seeds a saved order of two cards; the page shows those in saved order and puts the rest
        // in the hidden list.
        server.store.put("cardorders", JsonParser.parseString("{\"zhangsan\":{\"portal-tbr\":[\"card-tbr-fav\",\"card-tbr-apps\"]}}"));
        // The save now always fails with code 1006, whose message is expected as a toast.
        server.register("orderMyCard", r -> {
            throw new PlatformServer.RestException(1006, "卡片不存在");
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCardActivity.class)
                .putExtra(EditCardActivity.EXTRA_PORTAL_GUID, "portal-tbr");
        EditCardActivity page = open(intent, 2);
        assertEquals(List.of("我的收藏", "常用应用"), names(page.shownAdapter.cards));
        assertEquals(List.of("通知公告", "我的待办"), names(page.hiddenAdapter.cards));
        // Showing hidden row 1 appends that card after the cards already shown instead of putting
        // it back in its former place.
        move(page, R.id.frm_rv_card_hidden, 1);
        assertEquals(List.of("我的收藏", "常用应用", "我的待办"), names(page.shownAdapter.cards));
        assertEquals(List.of("通知公告"), names(page.hiddenAdapter.cards));

        page.findViewById(R.id.frm_btn_card_save).performClick();
        assertTrue(waitUntil(() -> "卡片不存在".equals(ShadowToast.getTextOfLatestToast())));
        // On failure the page stays open, and the stored order is the seeded one because the
        // handler throws before anything is stored.
        assertFalse(page.isFinishing());
        assertEquals("[\"card-tbr-fav\",\"card-tbr-apps\"]",
                server.store.get("cardorders").getAsJsonObject().getAsJsonObject("zhangsan").get("portal-tbr").toString());
    }

    /** Starts the page and waits until it shows that many shown cards. */
    private static EditCardActivity open(Intent intent, int shown) throws Exception {
        EditCardActivity page = Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
        // Also requires the last shown row's view holder, so move() can reach rows that have been
        // laid out.
        assertTrue(waitUntil(() -> page.shownAdapter.getItemCount() == shown
                && ((RecyclerView) page.findViewById(R.id.frm_rv_card_shown)).findViewHolderForAdapterPosition(shown - 1) != null));
        return page;
    }

    /** Taps the hide / show button of a row of one list. */
    private static void move(EditCardActivity page, int listId, int position) throws Exception {
        RecyclerView list = page.findViewById(listId);
        // Rows exist only once the RecyclerView has bound them, so this waits for the holder
        // before tapping.
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frm_tv_card_move).performClick();
        // The result is ignored; the call lets the work posted by the tap run.
        waitUntil(() -> true);
    }

    private static List<String> names(List<ICardBean> cards) {
        List<String> names = new ArrayList<>();
        for (ICardBean card : cards) {
            names.add(card.cardname);
        }
        return names;
    }
}
