/*
 * Drives the portal tab in Robolectric against a PlatformServer. It checks that the switcher
 * drawer lists a portal group with its portals, that a header folds and unfolds its section, and
 * that choosing a portal signs in again with that role's unit type. The server starts once per
 * class. Before each test the user is signed in, login_type and the role relation are set, and
 * getToken is wrapped so that each request's params go into tokenCalls before the original handler
 * answers. The second test stores a wrong password to show that a refused role sign-in leaves the
 * access token and the server's token store unchanged.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.PortalTestSupport.TOKEN;
import static com.quaralia.app.view.PortalTestSupport.portalTab;
import static com.quaralia.app.view.PortalTestSupport.signIn;
import static com.quaralia.app.view.PortalTestSupport.start;
import static com.quaralia.app.view.PortalTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.widget.card.gridcard.GridCardView;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import core.config.AppConfig;
import stubs.server.PlatformServer;

/**
 * The portal switcher drawer (ChangePortalFragment, MainDrawerItemAdapter, PortalItemListener) on the portal
 * tab, and the sign-in again under the chosen portal's role (PortalPresenter.login) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ChangePortalFragmentTest {
    /**
     * Maps each portal role name to the unit type that the role sign-in sends; the first test
     * expects the 招标人 portal to produce danweitype "1", the value given here.
     */
    private static final String RELATION = "{\"投标人\":\"2\",\"招标人\":\"1\",\"招标代理\":\"3\"}";
    private static PlatformServer server;
    /**
     * The server's own getToken handler, kept so the wrapper registered before each test can
     * record the request and still let this handler answer it.
     */
    private static PlatformServer.Method getToken;
    /**
     * An instance field, so JUnit's fresh instance per test starts it empty; the tests use its
     * size to prove that exactly one token request was made.
     */
    private final List<JsonObject> tokenCalls = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = PortalTestSupport.startServer();
        getToken = server.methods.get("getToken");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedIn() throws Exception {
        signIn(server);
        AppConfig.setConfigValue("login_type", "0");
        AppConfig.setConfigValue("portal_role_relation", RELATION);
        // Registered again before every test because the lambda captures this instance's
        // tokenCalls list.
        server.register("getToken", r -> {
            tokenCalls.add(r.params);
            return getToken.call(r);
        });
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    @Test
    public void switcherListsPortalsAndChoosingOneSignsInUnderItsRole() throws Exception {
        // The role sign-in resends the stored password, so here it must be the right one; the
        // refusal test stores a wrong one instead.
        AppConfig.setConfigValue("Login_pwd", "Test@1234");
        MainModuleFragment tab = portalTab(start());
        // Five cards on the starting portal show that the first portal has finished loading before
        // the drawer is inspected.
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 5));
        ChangePortalFragment drawer = tab.changePortalFragment;
        RecyclerView list = drawer.getBinding().sectionLayout.getRecyclerView();
        // one section per portal group, its portals below; the first portal is chosen and remembered
        assertTrue(waitUntil(() -> rows(list).size() == 4));
        // One group header followed by its three portals, and the first portal is already the
        // presenter's choice and stored under the per-user key.
        assertEquals(List.of("交易平台", "投标人", "招标人", "招标代理"), rows(list));
        assertEquals("portal-tbr", tab.presenter.getPortalGuid());
        assertEquals("portal-tbr", AppConfig.getString("showing_protalguid_zhangsan"));

        // the title opens the drawer; a header folds and unfolds its section
        tab.getNbViewHolder().tvTitle.performClick();
        assertTrue(drawer.getDrawerVisible());
        assertEquals(View.VISIBLE, drawer.getBinding().getRoot().getVisibility());
        // Clicking the header at position 0 folds its section so the adapter holds only the header
        // (count 1); the second click unfolds it back to four rows.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(waitUntil(() -> drawer.getAdapter().getItemCount() == 1));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(waitUntil(() -> rows(list).size() == 4));

        // 招标人: sign-in again with its unit type, then its cards; the drawer closes
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(drawer.getDrawerVisible());
        // The access token changing away from TOKEN, together with a single card, marks both the
        // completed sign-in and the new portal's load.
        assertTrue(waitUntil(() -> !TOKEN.equals(AppConfig.getString("access_token"))
                && tab.llCardContainer.getChildCount() == 1));
        assertTrue(tab.llCardContainer.getChildAt(0) instanceof GridCardView);
        assertEquals("portal-zbr", tab.presenter.getPortalGuid());
        assertEquals("portal-zbr", AppConfig.getString("showing_protalguid_zhangsan"));
        assertEquals(1, tokenCalls.size());
        assertEquals("zhangsan", tokenCalls.get(0).get("loginid").getAsString());
        // extvalue arrives as a JSON string inside the params, so it is parsed before reading
        // danweitype, which must match the 招标人 entry in RELATION.
        JsonObject ext = JsonParser.parseString(tokenCalls.get(0).get("extvalue").getAsString()).getAsJsonObject();
        assertEquals("1", ext.get("danweitype").getAsString());
        assertEquals("1", AppConfig.getString("danwei_type"));
        assertEquals("招标人", AppConfig.getString("limitrole_name"));
        // the role's tab list is what the main screen reads next
        assertTrue(waitUntil(() -> AppConfig.getString("tabList").contains("tab-home")));
    }

    @Test
    public void refusedRoleSignInKeepsTheSession() throws Exception {
        AppConfig.setConfigValue("Login_pwd", "wrong");
        MainModuleFragment tab = portalTab(start());
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 5));
        RecyclerView list = tab.changePortalFragment.getBinding().sectionLayout.getRecyclerView();
        assertTrue(waitUntil(() -> rows(list).size() == 4));
        // The number of tokens the server has issued so far; it must not grow when the sign-in is
        // refused.
        int tokens = server.store.get("tokens").getAsJsonObject().size();
        // Position 3 is the third portal, 招标代理, signed in with the wrong stored password.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // One token request was still made; the refusal comes from the server, and the old token
        // stays in place.
        assertEquals(1, tokenCalls.size());
        assertEquals(TOKEN, AppConfig.getString("access_token"));
        assertEquals(tokens, server.store.get("tokens").getAsJsonObject().size());
    }

    /** The texts of the drawer's rows (headers and portals) as laid out. */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Positions whose view holder is null are skipped, so the list holds only laid-out rows;
        // the tall qualifier on the class keeps all four rows laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                texts.add(((TextView) holder.itemView.findViewById(R.id.tv_text)).getText().toString());
            }
        }
        return texts;
    }
}
