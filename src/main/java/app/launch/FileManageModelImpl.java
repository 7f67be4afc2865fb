/*
 * Lists the user's kept and downloaded files for the file screen, and can delete files or copy the
 * handed-over file into the kept folder. scanFiles rebuilds tabs from getPaths. It walks each
 * folder and its subfolders, skips names ending in .temp and sorts newest first. deleteFiles keeps
 * tabs in step by removing deleted files from every tab, and saveToMyFiles does so by rescanning.
 * isSelectMode comes from the intent extra isSelect.
 */
package app.launch;

import android.app.Activity;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.contract.FileManageModel;
import app.sendto.SendFileHelper;
import core.net.ResponseCallback;
import core.util.common.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * "My files": tab 0 the files the user keeps (PathUtils.getFileStoragePath()), tab 1 the downloaded files
 * (PathUtils.getCachePath(0), where the download page stores them), each newest first; unfinished downloads
 * (".temp") are left out.
 */
public class FileManageModelImpl implements FileManageModel {
    public static final String EXTRA_SELECT = "isSelect";

    public final Activity activity;
    /**
     * One list per path of getPaths, in the same order. Empty until scanFiles or reset runs.
     */
    public final List<List<File>> tabs = new ArrayList<>();

    public FileManageModelImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String[] getPaths() {
        return new String[]{PathUtils.getFileStoragePath(), PathUtils.getCachePath(0)};
    }

    @Override
    public void scanFiles() {
        tabs.clear();
        for (String path : getPaths()) {
            List<File> files = new ArrayList<>();
            collect(new File(path), files);
            // Sorted by last-modified time, newest first, across all subfolders of the tab
            // together.
            Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            tabs.add(files);
        }
    }

    private static void collect(File dir, List<File> files) {
        // listFiles gives null for a missing or unreadable folder, which then adds nothing.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isDirectory()) {
                    collect(f, files);
                } else if (!f.getName().endsWith(".temp")) {
                    files.add(f);
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.frm_file_manage_title);
    }

    @Override
    public List<List<File>> getTabs() {
        return tabs;
    }

    @Override
    public void reset() {
        scanFiles();
    }

    @Override
    public boolean isSelectMode() {
        return activity.getIntent().getBooleanExtra(EXTRA_SELECT, false);
    }

    @Override
    public void deleteFiles(List<File> files, ResponseCallback<Object> callback) {
        boolean failed = false;
        for (File file : files) {
            // A file that is already gone counts as deleted. One failure does not stop the others,
            // and the callback reports failure once, after all files are tried.
            if (file.delete() || !file.exists()) {
                for (List<File> tab : tabs) {
                    tab.remove(file);
                }
            } else {
                failed = true;
            }
        }
        if (failed) {
            callback.onFailure(-1, activity.getString(R.string.myfile_delete_fail), null);
        } else {
            callback.onResponse(null);
        }
    }

    /**
     * The copy takes a free name ("a(1).pdf" when "a.pdf" is there); the hand-over is cleared.
     */
    @Override
    public void saveToMyFiles(ResponseCallback<Object> callback) {
        File source = new File(SendFileHelper.getInstance().sendFilePath);
        String name = source.getName();
        // dot > 0 keeps a leading dot as part of the name: "a.pdf" splits into "a" and ".pdf",
        // while ".notes" has no extension.
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File target = new File(PathUtils.getFileStoragePath(), name);
        // Example: with a.pdf and a(1).pdf present, the copy becomes a(2).pdf.
        for (int i = 1; target.exists(); i++) {
            target = new File(PathUtils.getFileStoragePath(), base + "(" + i + ")" + ext);
        }
        try {
            Files.copy(source.toPath(), target.toPath());
        } catch (IOException e) {
            // A failed copy leaves the hand-over path set, so the save can be tried again.
            callback.onFailure(-1, activity.getString(R.string.file_not_found), null);
            return;
        }
        SendFileHelper.getInstance().clearSendFilePath();
        scanFiles();
        callback.onResponse(0);
    }
}
