/*
 * Drives SendToActivity under Robolectric on a tall screen. Before each test, a user whose info
 * includes sequenceid 1001 is signed in, and a text file in the cache is set directly as
 * SendFileHelper's handed-over file. The send paths end on a confirmation dialog whose title names
 * the target. Confirming finishes the page and starts ImStandInActivity, whose request extra is
 * matched against the target's sequenceid and usertype. The my-files path instead starts
 * FileManageActivity, which offers to keep the file in file storage. Two tests alter the token or
 * the server's getUserInfo answer to reach the login-expired dialog and the no-sequence-id case.
 */
package com.quaralia.app.widget.sendto;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.MessageSetTestSupport;
import com.quaralia.ccim.ui.ImStandInActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

import app.chooseperson.common.ChooseTab;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import app.sendto.SendFileHelper;
import app.sendto.SendToPresenter;
import app.update.ProviderConfig;
import core.config.AppConfig;
import core.util.common.PathUtils;
import core.util.common.UserSession;
import frame.platform.core.net.ApiClient;
import stubs.server.PlatformServer;

/**
 * A handed-over file goes from the send-to page (SendToActivity, SendToPresenter, SendToMainFragment) to a
 * chat of the IM stand-in (goChattingSendFile), or to "my files" through SendFileHelper and the file manager; the
 * login-expired dialog (401) and a user without a sequence id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SendToActivityTest {
    private static PlatformServer server;
    /**
     * Held so tearDown can destroy the page a test built. It stays null when a test builds no
     * page.
     */
    private ActivityController<SendToActivity> controller;
    private File file;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MessageSetTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedInWithAFile() throws Exception {
        signIn(server);
        // The saved user's sequenceid 1001 is the value the own-PC test expects back in the
        // request.
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\",\"sequenceid\":\"1001\"}");
        UserSession.getInstance().setLoggedIn(true);
        ProviderConfig.getInstance().save();
        file = new File(PathUtils.getCachePath(0), "plan.txt");
        Files.write(file.toPath(), "plan".getBytes(StandardCharsets.UTF_8));
        // The field is set directly instead of going through the share entry, so every page opened
        // here starts with plan.txt as the file to send.
        SendFileHelper.getInstance().sendFilePath = file.getAbsolutePath();
    }

    @After
    public void tearDown() throws Exception {
        // A test may never build a page, or its page may already be destroyed. Only a live page is
        // paused, stopped and destroyed here.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        SendFileHelper.getInstance().clearSendFilePath();
        resetProcess();
    }

    private SendToActivity open() throws Exception {
        // setup() runs create, start and resume. The page then settles on its main tab
        // asynchronously, so callers get the activity only once currentTab is Main.
        controller = Robolectric.buildActivity(SendToActivity.class).setup();
        SendToActivity activity = controller.get();
        assertTrue(waitUntil(() -> activity.currentTab == ChooseTab.Main));
        return activity;
    }

    /** Waits for the row named name on the page shown, and taps it. */
    private static void tapRow(SendToActivity activity, String name) throws Exception {
        // The fragment is fetched from the presenter by the current tab, so the helper works on
        // whichever choose tab the last click opened.
        ChooseFragmentBase page = activity.presenter.getFragment(activity.currentTab);
        RecyclerView list = page.getView().findViewById(R.id.frm_rv_choose);
        // A one-element array lets the lambda record the index. If several rows share the name,
        // the loop keeps the last one.
        int[] at = {-1};
        assertTrue(name, waitUntil(() -> {
            for (int i = 0; i < page.rows.size(); i++) {
                if (name.equals(ChooseFragmentBase.nameOf(page.rows.get(i)))) {
                    at[0] = i;
                }
            }
            // Both conditions must hold: the row must be in the fragment's data, and its view
            // holder must be bound. The tall screen qualifier on the class gives the list room to
            // bind rows further down.
            return at[0] >= 0 && list.findViewHolderForAdapterPosition(at[0]) != null;
        }));
        list.findViewHolderForAdapterPosition(at[0]).itemView.performClick();
    }

    /** Taps the positive button; the dialog hands the click on through the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click that the dialog posts, so the click's effects are visible when
        // this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the send dialog (its message names the target) and returns what the IM stand-in was asked. */
    private static String confirmSend(SendToActivity activity, String target) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定发送给 " + target + " 吗？", shadowOf(dialog).getTitle().toString());
        confirm(dialog);
        assertTrue(activity.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each started screen is seen by
        // one call only.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImStandInActivity.class.getName(), chat.getComponent().getClassName());
        return chat.getStringExtra(ImStandInActivity.EXTRA_REQUEST);
    }

    @Test
    public void fileGoesToTheOwnPc() throws Exception {
        SendToActivity activity = open();
        assertEquals("plan.txt", ((TextView) activity.findViewById(R.id.frm_tv_send_to_file)).getText().toString());
        activity.findViewById(R.id.frm_tv_send_to_pc).performClick();
        // The own-PC target carries the signed-in user's display name and sequenceid 1001, with
        // usertype 7, alongside the absolute path of the handed-over file.
        assertEquals("goChattingSendFile {filepath=" + file.getAbsolutePath() + ", method=goChattingSendFile, name=张三, "
                + "sequenceid=1001, usertype=7}", confirmSend(activity, "我的电脑"));
    }

    @Test
    public void fileGoesToAPersonOfTheOrganisation() throws Exception {
        SendToActivity activity = open();
        activity.findViewById(R.id.frm_tv_send_to_person).performClick();
        // Choosing to send to a person switches the page to the organisation tab.
        assertEquals(ChooseTab.Organization, activity.currentTab);
        // The department row is tapped first. The person is then looked up among the rows shown
        // after that tap.
        tapRow(activity, "信息部");
        tapRow(activity, "王五");
        assertTrue(activity.findViewById(R.id.frm_btn_choose_ok).isEnabled());
        activity.findViewById(R.id.frm_btn_choose_ok).performClick();
        String request = confirmSend(activity, "王五");
        // Only the key pairs are checked. The person picked from the organisation is sent with
        // sequenceid 1003 and usertype 1.
        assertTrue(request, request.contains("sequenceid=1003") && request.contains("usertype=1")
                && request.contains("filepath=" + file.getAbsolutePath()));
    }

    @Test
    public void fileGoesToAChatRoomAndOneTargetAtATime() throws Exception {
        SendToActivity activity = open();
        activity.findViewById(R.id.frm_tv_send_to_chatgroup).performClick();
        tapRow(activity, "城南供水项目组");
        tapRow(activity, "开标讨论组");
        // single choice: the room replaced the group
        assertEquals(1, activity.presenter.getChatGroups().size());
        activity.findViewById(R.id.frm_btn_choose_ok).performClick();
        String request = confirmSend(activity, "开标讨论组");
        // A chat room target is sent with its room sequenceid and usertype 3.
        assertTrue(request, request.contains("sequenceid=room-0001") && request.contains("usertype=3"));
    }

    @Test
    public void myFilesRowHandsTheFileToTheFileManagerWhichKeepsIt() throws Exception {
        SendToActivity activity = open();
        // This row has no confirmation dialog: the page finishes at once and starts the file
        // manager.
        activity.findViewById(R.id.frm_tv_send_to_myfile).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileManageActivity.class.getName(), next.getComponent().getClassName());

        // The file manager is built from the exact intent the page started, so it receives
        // whatever extras the page set.
        ActivityController<FileManageActivity> files = Robolectric.buildActivity(FileManageActivity.class, next).setup();
        AlertDialog keep = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存到我的文件?", shadowOf(keep).getMessage().toString());
        confirm(keep);
        File kept = new File(PathUtils.getFileStoragePath(), "plan.txt");
        // The copy can appear after the dialog returns, so the test waits for the file before
        // reading its bytes.
        assertTrue(waitUntil(kept::exists));
        assertEquals("plan", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        // Destroyed here because tearDown only destroys the send-to page's controller.
        files.pause().stop().destroy();
    }

    @Test
    public void expiredLoginShowsTheDialogOnceAndClosesEverything() throws Exception {
        // A token the server does not know makes the page's calls fail, which leads to the
        // login-expired dialog.
        AppConfig.setConfigValue(ApiClient.TOKEN_KEY, "token-nobody-knows");
        // Built without open(), because this test waits for the dialog, not for the main tab.
        controller = Robolectric.buildActivity(SendToActivity.class).setup();
        SendToActivity activity = controller.get();
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        // Showing the dialog has also marked the session as logged out.
        assertFalse(UserSession.getInstance().isLogin());
        // the other failing calls (session check, user reload) show no second dialog
        assertTrue(waitUntil(() -> ((SendToPresenter) activity.presenter).canRefresh));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        confirm(dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userWithoutSequenceIdSendsNothing() throws Exception {
        // The server is shared by every test in the class, so its getUserInfo handler is saved and
        // put back in the finally block.
        PlatformServer.Method info = server.methods.get("getUserInfo");
        // The replaced handler answers with a user that has no sequenceid, matching the session
        // saved below.
        server.register("getUserInfo", r -> JsonParser.parseString("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\"}"));
        try {
            UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\"}");
            SendToActivity activity = open();
            // the session check reloads the user (getUserInfo) before the page can send
            assertTrue(waitUntil(() -> ((SendToPresenter) activity.presenter).canRefresh));
            activity.findViewById(R.id.frm_tv_send_to_pc).performClick();
            // Confirming the send with no sequenceid shows a toast instead of starting a chat.
            confirm(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // the page stays open, so the user can choose again
            assertFalse(activity.isFinishing());
        } finally {
            server.register("getUserInfo", info);
        }
    }
}
