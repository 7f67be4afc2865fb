package com.quaralia.ui.component.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.control.SearchBar;
import base.framework.ui.page.control.PageControlHelper;
import core.config.AppConfig;

/**
 * Base of search pages: a search bar under the nav bar and a result list with a status page. The
 * search key calls onNbSearch with the keyword; subclasses fill recyclerView.
 */
public class CommonSearchActivity extends FrmBaseActivity {
    public static final String EXTRA_TYPE = "searchtype";
    public static final String EXTRA_ENABLE_DELETE = "enableDelete";

    public SearchBar searchBar;
    public SearchHistory searchHistory;
    public String keyword = "";
    public RecyclerView recyclerView;

    /**
     * Intent of a search page (the caller sets its class): type keys the search history, enableDelete
     * lets the page delete what it finds.
     */
    public static Intent createSearchIntent(String type, boolean enableDelete) {
        return new Intent().putExtra(EXTRA_TYPE, type).putExtra(EXTRA_ENABLE_DELETE, enableDelete);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchHistory = new SearchHistory(getIntent().getStringExtra(EXTRA_TYPE));
        searchBar = new SearchBar(pageControl);
        searchBar.editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onNbSearch(searchBar.editText.getText().toString());
                return true;
            }
            return false;
        });
        FrameLayout frame = new FrameLayout(this);
        recyclerView = new RecyclerView(this);
        FrameLayout status = new FrameLayout(this);
        status.setVisibility(View.GONE);
        frame.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(status, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) pageControl.getContentView()).addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageControl.setStatusPage(new PageControlHelper(pageControl, status, recyclerView));
    }

    /**
     * The search key: keeps the keyword; subclasses search with it.
     */
    public void onNbSearch(String keyword) {
        this.keyword = keyword == null ? "" : keyword.trim();
    }

    /**
     * Keywords searched on a page type, newest first (at most 10), kept in AppConfig.
     */
    public static class SearchHistory {
        public final String key;

        public SearchHistory(String type) {
            key = "frm_search_history_" + (type == null ? "" : type);
        }

        public List<String> getList() {
            List<String> list = new Gson().fromJson(AppConfig.getString(key), new TypeToken<List<String>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        }

        public void save(String keyword) {
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            List<String> list = getList();
            list.remove(keyword);
            list.add(0, keyword);
            AppConfig.setConfigValue(key, new Gson().toJson(list.subList(0, Math.min(10, list.size()))));
        }
    }
}
