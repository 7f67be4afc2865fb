/*
 * Wires a search screen to SearchPresenter. onCreate binds the adapter to the shared items list,
 * then creates and starts the presenter, and only then searches the search_keyword extra if one is
 * present. Each search first passes the keyword to the adapter and then asks the presenter. The
 * presenter answers through the view methods, which refill items in place and notify the adapter.
 * A row click arrives as one packed code, which onItemClick splits back into position and part.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.ui.component.search.CommonSearchActivity;

import app.adapter.SearchAdapter;
import app.contract.SearchView;
import app.message.presenter.SearchPresenter;
import ui.view.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unified search (route /activity/search; SearchPresenter, SearchAdapter): extras search_keyword (searched at once),
 * fromSearchPage, TAG (-1 or 4 every section, 0 organisation contacts, 1 offline contacts). A row reports
 * position * 100 + part (1 row, 2 call, 3 details, 4 add / remove app).
 */
public class SearchActivity extends CommonSearchActivity implements SearchView, OnItemChildClickListener {
    public SearchPresenter presenter;
    public SearchAdapter adapter;
    /**
     * The one list the adapter reads. It is cleared and refilled in place rather than replaced, so
     * the adapter always holds the same reference.
     */
    public final List<Map<String, String>> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SearchAdapter(items, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        presenter = new SearchPresenter(pageControl, this);
        presenter.start();
        // This runs after presenter.start(), because onNbSearch calls presenter.search straight
        // away.
        String first = getIntent().getStringExtra("search_keyword");
        if (!TextUtils.isEmpty(first)) {
            onNbSearch(first);
        }
    }

    @Override
    public void onNbSearch(String text) {
        super.onNbSearch(text);
        setKeyword(text);
        presenter.search(text);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter a, View v, int code) {
        // Unpacks the code. For example, 1203 gives position 12 and part 3 (details), sent with
        // the current keyword.
        presenter.onItemClick(code / 100, keyword, code % 100);
    }

    @Override
    public void showInitialState(List<Map<String, String>> list) {
        // A null list becomes an empty one before showResults calls addAll, so the screen simply
        // clears.
        showResults(list == null ? new ArrayList<>() : list);
    }

    @Override
    public void showRecent(List<Map<String, String>> list) {
        showResults(list);
    }

    @Override
    public void showResults(List<Map<String, String>> list) {
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void setKeyword(String keyword) {
        adapter.setKeyword(keyword);
        // Every row is rebound, not just one, so each row picks up the new keyword.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // The presenter is stopped before the base class tears the page down.
        presenter.onDestroy();
        super.onDestroy();
    }
}
