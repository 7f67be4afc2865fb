/*
 * Runs SearchActivity under Robolectric against a PlatformServer shared by the class, and checks
 * what the combined search lists and where its rows lead. search() opens the page with a TAG and a
 * keyword. It waits until the expected row count is in and the last row has a view, so row() can
 * click laid-out views. texts() turns each row into one label so a whole section layout can be
 * compared as a list. The controller is kept in a field so tearDown can destroy whatever page a
 * test left open.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.ccim.ui.ImStandInActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.update.ProviderConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/**
 * The unified search (SearchActivity + SearchPresenter + SearchAdapter + SearchModelImpl) against the stand-in
 * server (search.json, groups.json) and the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SearchActivityTest {
    private static PlatformServer server;
    private ActivityController<SearchActivity> controller;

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
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\",\"sequenceid\":\"1001\"}");
        ProviderConfig.getInstance().save();
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test never opened a page, since each test runs on a fresh instance.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        resetProcess();
    }

    /**
     * rows is the exact item count, section headers included. It must be at least one, since the
     * wait also asks for the view holder at rows - 1.
     */
    private SearchActivity search(int tag, String keyword, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("TAG", tag).putExtra("search_keyword", keyword);
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity activity = controller.get();
        assertTrue(waitUntil(() -> activity.items.size() == rows && activity.recyclerView.findViewHolderForAdapterPosition(rows - 1) != null));
        return activity;
    }

    /** The row's view, once the list has laid it out. */
    private static View row(SearchActivity activity, int position) throws Exception {
        assertTrue(waitUntil(() -> activity.recyclerView.findViewHolderForAdapterPosition(position) != null));
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(SearchActivity activity) {
        List<String> texts = new ArrayList<>();
        // A header row is labelled with a leading # and its tabname. Other rows take groupname,
        // else applicationname, else displayname, else name, so a row holding only a displayname
        // is labelled with that displayname.
        for (Map<String, String> row : activity.items) {
            texts.add(row.containsKey("tabname") ? "#" + row.get("tabname") : row.getOrDefault("groupname",
                    row.getOrDefault("applicationname", row.getOrDefault("displayname", row.get("name")))));
        }
        return texts;
    }

    @Test
    public void sectionsOfAKeywordOpenChatsAddAppsAndMore() throws Exception {
        // TAG 4 with keyword 项目 gives eight rows: three section headers plus one group, two chat
        // records and two apps.
        SearchActivity activity = search(4, "项目", 8);
        assertEquals(List.of("#群组", "城南供水项目组", "#聊天记录", "李四", "城南供水项目组", "#应用", "项目管理", "项目档案"), texts(activity));

        // a group opens its chat; a chat with two matches opens the IM search in it
        row(activity, 1).performClick();
        // Row 1 is the group. The IM page request is a goChatting string naming the group's
        // sequenceid and user type 2.
        String chat = shadowOf(activity).getNextStartedActivity().getStringExtra(ImStandInActivity.EXTRA_REQUEST);
        assertTrue(chat, chat.startsWith("goChatting") && chat.contains("sequenceid=group-0001") && chat.contains("usertype=2"));
        // Row 4 is the chat-record entry for the group, which opens the IM search inside that
        // group with the keyword.
        row(activity, 4).performClick();
        String inChat = shadowOf(activity).getNextStartedActivity().getStringExtra(ImStandInActivity.EXTRA_REQUEST);
        assertTrue(inChat, inChat.startsWith("goSearch") && inChat.contains("groupid=group-0001") && inChat.contains("keyword=项目"));

        // "add" on an app the user lacks: the server keeps it and the row turns to added
        row(activity, 7).findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.btnAdd).performClick();
        // The add button at row 7 calls the server. The row's added flag turns to 1 once the reply
        // is handled, and the server keeps the app among the login's common apps.
        assertTrue(waitUntil(() -> "1".equals(activity.items.get(7).get("added"))));
        assertTrue(server.store.get("commonapps").getAsJsonObject().getAsJsonArray("zhangsan").toString().contains("app-0003"));
        // The first page is destroyed here because search() overwrites the controller field, and
        // tearDown destroys only the page held in it.
        controller.pause().stop().destroy();

        // more than three people: the section header offers "more", which opens the contacts search (TAG 0)
        PlatformServer.Method users = server.methods.get("searchUser");
        // Answers every user search with four users under userlist, whatever the keyword.
        server.register("searchUser", r -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < 4; i++) {
                JsonObject u = new JsonObject();
                u.addProperty("userguid", "u" + i);
                u.addProperty("displayname", "项目" + i);
                list.add(u);
            }
            JsonObject custom = new JsonObject();
            custom.add("userlist", list);
            return custom;
        });
        try {
            // Twelve rows: the eight from before, plus a contacts header and three of the four
            // users, so the section stops at three.
            SearchActivity more = search(4, "项目", 12);
            assertEquals(List.of("#联系人", "项目0", "项目1", "项目2"), texts(more).subList(0, 4));
            // The contacts header carries a more entry. Clicking it opens another SearchActivity
            // with TAG 0 and the same keyword.
            assertEquals("更多", more.items.get(0).get("more"));
            row(more, 0).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(0, next.getIntExtra("TAG", -1));
            assertEquals("项目", next.getStringExtra("search_keyword"));
        } finally {
            server.register("searchUser", users);
        }
    }
}
