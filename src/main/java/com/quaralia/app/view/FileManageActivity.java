/*
 * Lists the files of the current folder tab and lets the user open, pick or batch-delete them;
 * FileManagePresenter holds the tabs and decides each action. The presenter pushes lists through
 * updateList, which copies the current tab into files and drops checked entries that are no longer
 * listed. files and checked are the same collections the adapter was given, so both change in
 * place. checkMode changes what a tap does: off, taps and long presses go to the presenter; on, a
 * tap toggles the file in checked and a long press does nothing. The search page reports back
 * through onActivityResult with REQUEST_SEARCH.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.contract.FileManageViewContract;
import app.message.presenter.FileManagePresenter;
import e.framework.app.adapter.FileManageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * "My files" (FileManagePresenter): a tab per folder (my files, downloads), a tap opens a file (or, opened with
 * extra "isSelect", returns it as resultData {"path","size"}), a long press offers open / send / delete / rename,
 * the search entry opens FileManageSearchActivity, and the nav bar's "select" switches to the check mode where the
 * checked files can be deleted together.
 */
public class FileManageActivity extends FrmBaseActivity implements FileManageViewContract {
    public static final int REQUEST_SEARCH = 1;

    public FileManagePresenter presenter;
    public FileManageAdapter adapter;
    /**
     * Shared with the adapter, so only its contents change, never the reference.
     */
    public final List<File> files = new ArrayList<>();
    /**
     * The checked files of the current list. A set lets one remove-or-add call toggle a file.
     */
    public final Set<File> checked = new HashSet<>();
    public final List<TextView> tabViews = new ArrayList<>();
    public boolean checkMode;

    public static void go(Context context) {
        context.startActivity(new Intent(context, FileManageActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_file_manage_activity);
        presenter = new FileManagePresenter(pageControl, this);
        adapter = new FileManageAdapter(this, checked, files);
        adapter.setOnItemClickListener((a, v, position) -> {
            if (!checkMode) {
                presenter.onItemClick(position);
            } else if (!checked.remove(files.get(position))) {
                checked.add(files.get(position));
                adapter.notifyItemChanged(position);
            } else {
                adapter.notifyItemChanged(position);
            }
        });
        adapter.setOnItemLongClickListener((a, v, position) -> {
            // A long press has no action in check mode.
            if (!checkMode) {
                presenter.showItemMenu(position);
            }
        });
        RecyclerView list = findViewById(R.id.frm_rv_file);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        LinearLayout tabBar = findViewById(R.id.frm_ll_file_tabs);
        // A tab's index, passed to switchTab and compared in updateList, is its position in this
        // array: 0 is my files, 1 is downloads.
        int[] names = {R.string.frm_file_manage_tab_mine, R.string.frm_file_manage_tab_download};
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> presenter.switchTab(index));
            // Width 0 with weight 1 gives each tab an equal share of the bar.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tab);
        }
        findViewById(R.id.frm_tv_file_search).setOnClickListener(v -> presenter.openSearch(checkMode));
        // A copy is passed, so later clearing of checked does not change the list the presenter
        // deletes.
        findViewById(R.id.frm_btn_file_delete).setOnClickListener(v -> presenter.deleteFiles(new ArrayList<>(checked)));
        // The select button appears only outside select mode; in select mode a tapped file is
        // returned instead.
        if (!presenter.model.isSelectMode()) {
            TextView select = pageControl.getNavBar().getViewHolder().nbRightTexts[0];
            select.setText(R.string.frm_file_manage_check);
            select.setVisibility(View.VISIBLE);
        }
        presenter.start();
    }

    @Override
    public void onNbRight(View v, int index) {
        // index is ignored, so any right nav button press asks the presenter to toggle check mode.
        presenter.setCheckMode(!checkMode);
    }

    @Override
    public void updateList(List<List<File>> tabs, int currentTab) {
        files.clear();
        files.addAll(tabs.get(currentTab));
        // Keeps only the checked files that are still in the new list; a deleted file, or one from
        // the other tab, drops out.
        checked.retainAll(files);
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == currentTab);
            tabViews.get(i).setTextColor(getResources().getColor(i == currentTab ? R.color.text_blue : R.color.text_grey));
        }
        // The empty hint shows when the current tab has no files.
        findViewById(R.id.frm_tv_file_empty).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setCheckMode(boolean checkMode, int currentTab) {
        this.checkMode = checkMode;
        adapter.checkMode = checkMode;
        // Entering or leaving check mode always starts with nothing checked.
        checked.clear();
        findViewById(R.id.frm_ll_file_check).setVisibility(checkMode ? View.VISIBLE : View.GONE);
        // The same nav text reads cancel in check mode and select otherwise.
        pageControl.getNavBar().getViewHolder().nbRightTexts[0].setText(checkMode ? R.string.cancel : R.string.frm_file_manage_check);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearCheckedItems() {
        checked.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the new tab's list (the presenter's current tab changes right after).
     */
    @Override
    public void onTabSwitch(int fromTab, int toTab, int itemCount) {
        // fromTab and itemCount are not used; the list is rebuilt from the model's tabs.
        updateList(presenter.model.getTabs(), toTab);
    }

    /**
     * From the search page: a picked file (select mode) is returned; otherwise the lists are read again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SEARCH) {
            return;
        }
        // A picked file comes back as resultData and is passed to the presenter. Any other result,
        // including a plain back from search, reloads the lists.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("resultData") != null) {
            presenter.returnFilePath(data.getStringExtra("resultData"));
        } else {
            presenter.refreshList();
        }
    }
}
