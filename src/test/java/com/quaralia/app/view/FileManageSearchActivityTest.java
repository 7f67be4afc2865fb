/*
 * Drives the file search screen through Robolectric. Each test writes files with fixed
 * modification times into the storage folder and the download cache folder, then opens the file
 * manager and clicks its search entry. It builds the search activity from the intent that click
 * started and submits a keyword. search waits until the result list has the expected size and its
 * last row is bound, and row waits for a single row, so clicks only reach bound rows. Every
 * controller is recorded so tearDown can end it before the process state is reset.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.arcface.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import core.util.common.PathUtils;

/**
 * The search of "my files" (FileManageSearchActivity, opened by FileManagePresenter.openSearch): a name match
 * over both folders, newest first, then pick, delete or rename.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class FileManageSearchActivityTest {
    /**
     * Holds every controller built in a test, the manager as well as the search page, so tearDown
     * can take each one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Each activity is paused, stopped and destroyed before resetProcess runs, so no live
        // activity remains while the shared process state is cleared.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        resetProcess();
    }

    /**
     * Creates parent folders as needed, such as download under the cache path, and writes the name
     * itself as content. It then sets the modification time, which fixes the newest-first order
     * the tests check. The returned File lets a test check existence later.
     */
    private static File write(String folder, String name, long time) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(time);
        return file;
    }

    /** Opens "my files" (select mode or not), then its search page as the presenter starts it, and searches. */
    private FileManageSearchActivity search(boolean select, String keyword, int results) throws Exception {
        Intent files = new Intent(RuntimeEnvironment.getApplication(), FileManageActivity.class).putExtra("isSelect", select);
        ActivityController<FileManageActivity> manager = Robolectric.buildActivity(FileManageActivity.class, files).setup();
        controllers.add(manager);
        manager.get().findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.frm_tv_file_search).performClick();
        // The search page is built from the intent the manager actually started for a result, so
        // its extras, the select flag included, arrive as the presenter set them.
        Intent intent = shadowOf(manager.get()).getNextStartedActivityForResult().intent;
        ActivityController<FileManageSearchActivity> controller = Robolectric.buildActivity(FileManageSearchActivity.class, intent).setup();
        controllers.add(controller);
        FileManageSearchActivity activity = controller.get();
        activity.onNbSearch(keyword);
        // Waits for the expected count and, when it is non-zero, for the last adapter position to
        // have a view holder. With results 0, only the size is checked.
        assertTrue(waitUntil(() -> activity.searchResults.size() == results && (results == 0
                || activity.recyclerView.findViewHolderForAdapterPosition(results - 1) != null)));
        return activity;
    }

    private static View row(FileManageSearchActivity activity, int position) throws Exception {
        // findViewHolderForAdapterPosition gives null until the row is laid out, so the test waits
        // before reading the holder.
        assertTrue(waitUntil(() -> activity.recyclerView.findViewHolderForAdapterPosition(position) != null));
        RecyclerView.ViewHolder holder = activity.recyclerView.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    @Test
    public void nameMatchNewestFirstAndPick() throws Exception {
        // Times are in milliseconds. Of the names containing report in any case, report-final.pdf
        // (3,000,000) is newest, then Report-2024.txt (2,000,000), then weekly report.txt
        // (1,000,000). notes.doc does not match, and report.temp, though newest at 5,000,000, is
        // not among the three expected results.
        write(PathUtils.getFileStoragePath(), "Report-2024.txt", 2_000_000L);
        write(PathUtils.getFileStoragePath(), "report-final.pdf", 3_000_000L);
        write(PathUtils.getFileStoragePath(), "notes.doc", 4_000_000L);
        write(PathUtils.getCachePath(0), "download/weekly report.txt", 1_000_000L);
        write(PathUtils.getCachePath(0), "download/report.temp", 5_000_000L);

        FileManageSearchActivity activity = search(true, "Report", 3);
        List<String> names = new ArrayList<>();
        activity.searchResults.forEach(f -> names.add(f.getName()));
        assertEquals(List.of("report-final.pdf", "Report-2024.txt", "weekly report.txt"), names);

        // In select mode, clicking the third row returns that file's absolute path as resultData
        // with RESULT_OK and finishes the page.
        row(activity, 2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(PathUtils.getCachePath(0), "download/weekly report.txt").getAbsolutePath(),
                shadowOf(activity).getResultIntent().getStringExtra("resultData"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuDeletesAndRenamesToAFreeName() throws Exception {
        write(PathUtils.getFileStoragePath(), "a.txt", 1_000_000L);
        write(PathUtils.getFileStoragePath(), "a(1).txt", 2_000_000L);
        File b = write(PathUtils.getFileStoragePath(), "b.txt", 3_000_000L);
        File bb = write(PathUtils.getFileStoragePath(), "bb.txt", 4_000_000L);

        // Keyword b matches b.txt and bb.txt but neither a file, hence two results.
        FileManageSearchActivity activity = search(false, "b", 2);
        // open, send, delete, rename: delete the newest (bb.txt)
        row(activity, 0).performLongClick();
        // Menu item index 2 is delete. The list drops to one entry without a new search being
        // submitted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertFalse(bb.exists());
        assertEquals(1, activity.searchResults.size());

        // rename b.txt to "a": a.txt and a(1).txt are taken, so it becomes a(2).txt
        row(activity, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.im_dialog_et);
        // The rename field starts with the name without its extension.
        assertEquals("b", name.getText().toString());
        name.setText("a");
        rename.findViewById(R.id.btn_positive).performClick();
        assertFalse(b.exists());
        assertTrue(new File(PathUtils.getFileStoragePath(), "a(2).txt").exists());
        // After the rename to a(2).txt no name contains b, so the list empties.
        assertTrue(waitUntil(() -> activity.searchResults.isEmpty()));
    }
}
