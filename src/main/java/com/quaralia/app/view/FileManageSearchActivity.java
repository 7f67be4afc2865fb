/*
 * Searches one or more directory trees for files whose names contain the keyword and lists them
 * newest first or oldest first, letting the user open, send, delete or rename a hit, or return its
 * path when started in select mode. go packs the options into the intent that onCreate reads back.
 * Each search from onNbSearch runs loadSearchResults, which scans on the TaskRunner and swaps the
 * shared lists in its callback. allFiles holds every scanned file and backs the duplicate-name
 * check in makeUniqueFileName, while searchResults is what the adapter shows, so the two are
 * changed together. A rename rebuilds both lists with a fresh scan.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.arcface.R;
import com.quaralia.ui.component.search.CommonSearchActivity;

import e.framework.app.adapter.FileManageAdapter;
import app.core.common.framework.callback.TaskCallback;
import core.util.common.PathUtils;
import e.framework.core.util.file.FileOpenUtils;
import app.core.common.framework.task.TaskRunner;
import ui.widget.dialog.DialogUtil;
import ui.view.listener.ModuleItemClickListener;
import ui.view.listener.OnItemChildClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 文件管理页面搜索页面
 */
public class FileManageSearchActivity extends CommonSearchActivity
        implements ModuleItemClickListener, OnItemChildClickListener {

    /**
     * Backing list of the adapter; positions from click callbacks index into it, so it is only
     * replaced whole by the load callback or trimmed in step with notifyDataSetChanged.
     */
    public final List<File> searchResults = new ArrayList<>();
    /**
     * Every non-.temp file seen by the last completed scan, matching or not, so renames can test
     * for name clashes among all files in a directory.
     */
    public final List<File> allFiles = new ArrayList<>();
    public TaskRunner taskRunner;
    /**
     * Bumped by each loadSearchResults call, and a scan applies its results only if it is still
     * the newest: search 'a' gets 1, then 'ab' gets 2, and scan 1 finishing later is dropped.
     */
    private int loadGeneration;
    public FileManageAdapter adapter;
    /**
     * 搜索路径 通过Intent传入 默认是文件根路径
     */
    public String[] paths;
    /**
     * 是否为选择文件模式
     */
    public boolean selectMode = false;
    /**
     * True orders hits newest first by last-modified time, false oldest first.
     */
    public boolean sortDesc = true;

    /**
     * The extras 'isSelect', 'path' and 'isDesc' are the keys onCreate reads back; a null path
     * array there falls back to the storage root.
     */
    public static void go(Activity activity, boolean isSelect, String[] path, boolean desc, boolean enableDelete,
            int requestCode) {
        Intent intent = CommonSearchActivity.createSearchIntent("downloadfile", enableDelete);
        intent.setClass(activity, FileManageSearchActivity.class);
        intent.putExtra("isSelect", isSelect);
        intent.putExtra("path", path);
        intent.putExtra("isDesc", desc);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Long-press menu. It has four entries, so which is 0 (open), 1 (send), 2 (delete) or 3 (rename).
     */
    @Override
    public void onItemLongClick(RecyclerView.Adapter holder, View view, final int position) {
        DialogUtil.showListDialog(pageControl.getContext(), "", true, new String[] {
                getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.myfile_open),
                getString(R.string.send),
                getString(R.string.delete), getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.myfile_rename)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any menu choice records the current keyword in the search history, as a plain
                // tap does.
                searchHistory.save(keyword);
                if (which == 0) {
                    FileOpenUtils.openFile(pageControl.getActivity(), searchResults.get(position));
                } else if (which == 1) {
                    FileOpenUtils.sendFile(pageControl.getContext(), searchResults.get(position));
                } else if (which == 2) {
                    // The lists change only after the file is really gone; allFiles drops it too,
                    // so makeUniqueFileName no longer counts that name as taken, and an emptied
                    // list brings up the no-result page.
                    if (searchResults.get(position).delete()) {
                        // Removed from allFiles first, because this lookup uses
                        // searchResults.get(position), which must still hold the file.
                        allFiles.remove(searchResults.get(position));
                        searchResults.remove(position);
                        holder.notifyDataSetChanged();
                        if (searchResults.isEmpty()) {
                            pageControl.getStatusPage().showStatus(
                                    R.mipmap.img_file_none_bg,
                                    getString(R.string.search_no_result)
                            );
                        }
                    } else {
                        toast(getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.myfile_delete_fail));
                    }
                } else if (which == 3) {
                    final String filename = searchResults.get(position).getName();
                    final androidx.appcompat.app.AlertDialog m = new androidx.appcompat.app.AlertDialog.Builder(getContext(), R.style.epoint_dialog)
                            .create();
                    View viewContent = View.inflate(getContext(), R.layout.frm_edit_dialog, null);
                    m.setView(viewContent, 0, 0, 0, 0);
                    final EditText text = viewContent.findViewById(R.id.im_dialog_et);
                    text.setHint(getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.myfile_input_name));
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The edit box shows the name without its last extension, e.g. 'a.b.pdf'
                    // becomes 'a.b'; the extension is added back on save, so it cannot be changed
                    // here.
                    String fileCurName = filename.contains(".") ? filename.substring(0, filename.lastIndexOf(".")) : filename;
                    text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
                    text.setText(fileCurName);
                    text.setSelection(fileCurName.length());

                    ((TextView) viewContent.findViewById(R.id.tv_title))
                            .setText(getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.myfile_rename));
                    ((TextView) viewContent.findViewById(R.id.tv_message)).setVisibility(View.GONE);
                    // 确定按钮
                    Button btnPos = viewContent.findViewById(R.id.btn_positive);
                    // 取消按钮
                    Button btnNeg = viewContent.findViewById(R.id.btn_negative);
                    btnPos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String newName = text.getText().toString();
                            if (TextUtils.isEmpty(newName)) {
                                toast(getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.myfile_name_no_null));
                                return;
                            }
                            // An unchanged name just closes the dialog, skipping the rename and
                            // the rescan.
                            if (TextUtils.equals(newName, fileCurName)) {
                                m.dismiss();
                                return;
                            }
                            // The original extension ('.pdf' for 'a.b.pdf', empty when there is no
                            // dot) is passed separately so a clash counter goes before it.
                            String renames = makeUniqueFileName(
                                    searchResults.get(position).getParent(), newName,
                                    filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "");
                            File name = new File(
                                    searchResults.get(position).getParent(),
                                    renames);
                            if (searchResults.get(position).renameTo(name)) {
                                // On success both lists are emptied and rebuilt by a fresh scan,
                                // since the renamed file may sort elsewhere or stop matching the
                                // keyword; the list shows empty until that scan completes.
                                allFiles.clear();
                                searchResults.clear();
                                loadSearchResults();
                                holder.notifyDataSetChanged();
                            } else {
                                toast(getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.myfile_rename_fail));
                            }
                            m.dismiss();
                        }
                    });
                    btnNeg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m.dismiss();
                        }
                    });
                    m.show();
                }
            }
        });
    }

    /**
     * Returns baseName plus ext, adding or raising a '(n)' counter while a file of that name sits
     * in dir among allFiles. Example: with report.pdf and report(1).pdf present, 'report' turns
     * into 'report(1)' on the report.pdf match, and a match on report(1).pdf in the same or the
     * next pass gives 'report(2)'. A pass that changed the name recurses; a pass with no clash
     * ends it. Only files from the last scan count, not the disk itself.
     */
    public final String makeUniqueFileName(String dir, String baseName, String ext) {
        int i = 1;
        boolean needAppend = false;
        for (File file : allFiles) {
            if (TextUtils.equals(dir, file.getParent()) && TextUtils.equals(baseName + ext, file.getName())) {
                // 说明名字重复
                // 拼接上（1）
                if (baseName.matches(".*\\(\\d{1,9}\\)")) {
                    // A name already ending in '(digits)' has its counter raised rather than a
                    // second one added: 'report(3)' becomes 'report(4)'. The pattern allows at
                    // most nine digits, so the parse fits an int.
                    i = Integer.parseInt(baseName.substring(baseName.lastIndexOf("(") + 1, baseName.length() - 1));
                    baseName = baseName.substring(0, baseName.lastIndexOf("(")) + "(" + (++i) + ")";
                } else {
                    baseName = baseName + "(" + i + ")";
                }
                needAppend = true;
            }
        }
        if (needAppend) {
            return makeUniqueFileName(dir, baseName, ext);
        }
        return baseName + ext;
    }

    /**
     * Walks root recursively and fills all and results, which allFiles and searchResults take over
     * on the UI thread. It runs on the TaskRunner thread, not the UI thread.
     */
    public final void scanDirectory(File root, List<File> all, List<File> results) {
        // A missing root adds nothing; listFiles gives null for a plain file or an unreadable
        // folder, which also ends the walk there.
        if (root.exists()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName().toLowerCase();
                    // .temp files fall into the else branch and recurse on a plain file, where
                    // listFiles is null, so they are neither kept nor matched.
                    if (file.isFile() && !name.endsWith(".temp")) {
                        //保存所有文件
                        all.add(file);
                        // Matching is a case-insensitive substring test on the file name only, not
                        // the path; an empty keyword matches every file.
                        if (name.contains(keyword.toLowerCase())) {
                            results.add(file);
                        }
                    } else {
                        // Any entry whose absolute path contains '.thumnail' is skipped along with
                        // everything beneath it.
                        if (!file.getAbsolutePath().contains(".thumnail")) {
                            scanDirectory(new File(file.getAbsolutePath()), all, results);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter holder, View view, int position) {
        searchHistory.save(this.keyword);
        // In select mode a tap returns the absolute path under 'resultData' with RESULT_OK and
        // closes the page; otherwise the file opens.
        if (selectMode) {
            Intent intent = new Intent();
            intent.putExtra("resultData", searchResults.get(position).getAbsolutePath());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            //打开文件
            FileOpenUtils.openFile(pageControl.getActivity(), searchResults.get(position));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMode = getIntent().getBooleanExtra("isSelect", false);
        paths = getIntent().getStringArrayExtra("path");
        sortDesc = getIntent().getBooleanExtra("isDesc", true);

        // No 'path' extra means a single search root, the file storage path.
        if (paths == null) {
            paths = new String[] {
                    PathUtils.getFileStoragePath()
            };
        }
        // The adapter is given searchResults itself, so changes to that list show after
        // notifyDataSetChanged.
        adapter = new FileManageAdapter(this, null, searchResults);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onNbSearch(String text) {
        super.onNbSearch(text);
        // Old hits are cleared and shown as gone at once, before the new scan finishes.
        searchResults.clear();
        allFiles.clear();
        adapter.notifyDataSetChanged();
        loadSearchResults();
    }

    public final void loadSearchResults() {
        if (taskRunner == null) {
            taskRunner = new TaskRunner();
        }
        // The generation and two fresh local lists are captured so the worker fills only its own
        // lists and the shared ones are touched in the callback alone.
        final int generation = ++loadGeneration;
        final List<File> scannedAll = new ArrayList<>();
        final List<File> scannedResults = new ArrayList<>();
        taskRunner.execute(new Callable<Void>() {
            @Override
            public Void call() {
                scanPaths(scannedAll, scannedResults);
                Collections.sort(scannedResults, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        long diff = sortDesc ? o2.lastModified() - o1.lastModified()
                                : o1.lastModified() - o2.lastModified();
                        // Returns the sign of the long difference instead of casting it to int,
                        // which could give the wrong sign once two files differ by more than 2^31
                        // ms, about 24.8 days.
                        return diff == 0 ? 0 : (diff > 0 ? 1 : -1);
                    }
                });
                return null;
            }
        }, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                if (generation != loadGeneration) {
                    return;
                }
                // The shared lists are replaced only here, with the whole scan result, then the
                // status page shows or hides by whether anything matched.
                allFiles.clear();
                allFiles.addAll(scannedAll);
                searchResults.clear();
                searchResults.addAll(scannedResults);
                adapter.notifyDataSetChanged();
                if (searchResults.isEmpty()) {
                    pageControl.getStatusPage().showStatus(
                            R.mipmap.img_file_none_bg,
                            getString(R.string.search_no_result)
                    );
                } else {
                    pageControl.getStatusPage().hideStatus();
                }
            }

            // A failed scan leaves the lists and status page as they were.
            @Override
            public void onFailed(Throwable t) {

            }
        });
    }

    /**
     * Roots are scanned in array order into the same two lists, which are sorted afterwards.
     */
    public final void scanPaths(List<File> all, List<File> results) {
        for (String path : paths) {
            scanDirectory(new File(path), all, results);
        }

    }
}
