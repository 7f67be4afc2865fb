package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import core.util.common.PathUtils;
import ui.widget.dialog.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "My files": the files the app stored (PathUtils.getFileStoragePath()); a long press deletes one.
 */
public class FileManageActivity extends FrmBaseActivity {
    public final List<File> files = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    public static void go(Context context) {
        context.startActivity(new Intent(context, FileManageActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_file_manage_activity);
        setTitle(getString(R.string.frm_file_manage_title));
        ListView list = findViewById(R.id.frm_lv_file);
        list.setEmptyView(findViewById(R.id.frm_tv_file_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            DialogUtil.showConfirmDialog(this, getString(R.string.frm_file_manage_delete, files.get(position).getName()),
                    (DialogInterface dialog, int which) -> {
                        files.get(position).delete();
                        refresh();
                    }, null);
            return true;
        });
        refresh();
    }

    public void refresh() {
        File[] found = new File(PathUtils.getFileStoragePath()).listFiles(File::isFile);
        files.clear();
        if (found != null) {
            files.addAll(Arrays.asList(found));
        }
        adapter.clear();
        for (File file : files) {
            adapter.add(file.getName());
        }
    }
}
