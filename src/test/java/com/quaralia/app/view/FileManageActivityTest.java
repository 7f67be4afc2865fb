/*
 * Tests the "my files" page over real files written before each test: an older a.txt and a newer
 * b.pdf in the file storage folder, and c.txt in the cache's download folder. start() builds the
 * activity with the isSelect extra and keeps its controller for teardown, and row() waits until
 * the list has bound a given position. The handed-over file path is cleared in setup, so the
 * prompt to keep a file appears only when a test sets that path.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.widget.sendto.SendToActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.sendto.SendFileHelper;
import app.update.ProviderConfig;
import core.util.common.PathUtils;
import core.util.common.UserSession;

/**
 * "my files" (FileManageActivity + FileManagePresenter + FileManageModelImpl) over the app's folders: tabs,
 * open, send, delete, the check mode, select mode and keeping a handed-over file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class FileManageActivityTest {
    private ActivityController<FileManageActivity> controller;
    private File older;
    private File newer;
    private File download;

    @Before
    public void files() throws Exception {
        // chat is on (the IM plugin "ccim"), so the item menu offers "send"
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\",\"sequenceid\":\"1001\"}");
        ProviderConfig.getInstance().save();
        // The modification times of 1,000,000 and 2,000,000 ms set the order: the list is newest
        // first, so b.pdf comes before a.txt. The contents are 3, 5 and 1 bytes long.
        older = write(new File(PathUtils.getFileStoragePath(), "a.txt"), "aaa", 1_000_000L);
        newer = write(new File(PathUtils.getFileStoragePath(), "b.pdf"), "bbbbb", 2_000_000L);
        // Lands in the second tab, which lists the download folder.
        download = write(new File(PathUtils.getCachePath(0), "download/c.txt"), "c", 3_000_000L);
        // Without this, a path left over from an earlier test would make the page ask to keep a
        // file on start.
        SendFileHelper.getInstance().clearSendFilePath();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        resetProcess();
    }

    private static File write(File file, String text, long time) throws Exception {
        // Needed for the download subfolder, which may not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        // Set after writing, because writing the contents updates the modification time.
        file.setLastModified(time);
        return file;
    }

    private FileManageActivity start(boolean select) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManageActivity.class).putExtra("isSelect", select);
        controller = Robolectric.buildActivity(FileManageActivity.class, intent).setup();
        return controller.get();
    }

    private static View row(FileManageActivity activity, int position) throws Exception {
        // Waits until the adapter has the position and the RecyclerView has bound a holder for it,
        // and fails otherwise.
        assertTrue(waitUntil(() -> activity.adapter.getItemCount() > position
                && ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.frm_rv_file))
                .findViewHolderForAdapterPosition(position) != null));
        return ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.frm_rv_file))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(FileManageActivity activity) {
        List<String> names = new ArrayList<>();
        activity.files.forEach(f -> names.add(f.getName()));
        return names;
    }

    @Test
    public void tabsOpenSendAndDelete() throws Exception {
        FileManageActivity activity = start(false);
        assertEquals(List.of("b.pdf", "a.txt"), names(activity));
        // Tab 1 shows the download folder and tab 0 returns to storage; each tap replaces the
        // files list.
        activity.tabViews.get(1).performClick();
        assertEquals(List.of("c.txt"), names(activity));
        activity.tabViews.get(0).performClick();

        // a tap opens the file through the FileProvider
        row(activity, 1).performClick();
        // Row 1 is a.txt, so the view intent carries the text/plain type.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());

        // long press: open, send, delete, rename; "send" hands the file to the send-to page
        row(activity, 1).performLongClick();
        // Item 1 of that menu is send: the helper keeps a.txt's path and the send-to page starts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(SendToActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(older.getPath(), SendFileHelper.getInstance().sendFilePath);
        row(activity, 1).performLongClick();
        // Item 2 deletes at once, without a confirmation, from disk and from the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertFalse(older.exists());
        assertEquals(List.of("b.pdf"), names(activity));

        // check mode: tick, delete, confirm
        activity.onNbRight(null, 0);
        row(activity, 0).performClick();
        activity.findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.frm_btn_file_delete).performClick();
        // Confirms the batch delete; the looper is idled because the list refresh runs as posted
        // work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertTrue(names(activity).isEmpty());
        // The empty-state text turns visible once no files remain.
        assertEquals(View.VISIBLE, activity.findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.frm_tv_file_empty).getVisibility());
    }

    @Test
    public void selectModeReturnsPathAndSize() throws Exception {
        FileManageActivity activity = start(true);
        activity.tabViews.get(1).performClick();
        // In select mode a tap finishes the page with RESULT_OK and a resultData JSON string; the
        // size 1 is the byte count of c.txt.
        row(activity, 0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject result = JsonParser.parseString(shadowOf(activity).getResultIntent().getStringExtra("resultData")).getAsJsonObject();
        assertEquals(download.getAbsolutePath(), result.get("path").getAsString());
        assertEquals(1, result.get("size").getAsLong());
    }

    @Test
    public void aHandedOverFileIsKeptInMyFiles() throws Exception {
        // Setting the path before start makes the page ask, when it opens, whether to keep that
        // file.
        SendFileHelper.getInstance().sendFilePath = download.getAbsolutePath();
        FileManageActivity activity = start(false);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存到我的文件?", shadowOf(ask).getMessage().toString());
        // Confirming copies c.txt into storage, where it lists first, ahead of the two older
        // files, and clears the helper's path, so the prompt does not come back.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("c.txt", "b.pdf", "a.txt"), names(activity));
        assertTrue(new File(PathUtils.getFileStoragePath(), "c.txt").exists());
        assertFalse(SendFileHelper.getInstance().hasSendFile());
    }
}
