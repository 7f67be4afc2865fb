/*
 * Hosts the chooser. onCreate reads the builder from the intent, then creates and starts the
 * presenter and wires the confirm button. It shows loading while the presenter loads the data
 * already selected, and shows the Main tab whether that load succeeds or fails. Tabs are fragments
 * held in the presenter's map. showTab hides all but one in a single transaction and records
 * currentTab, which back navigation reads. getLayoutId, getTitleId and createPresenter are public
 * so a subclass can change them.
 */
package com.quaralia.app.widget.chooseperson.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.chooseperson.common.ChooseTab;
import app.chooseperson.common.ChooseView;
import app.chooseperson.contract.ChooseBuilder;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import app.chooseperson.presenter.ChoosePersonPresenter;
import core.net.ResponseCallback;
import platform.mobile.app.widget.chooseperson.contract.ChoosePresenter;

/**
 * Person / unit / group chooser (ChoosePersonPresenter). The caller's wishes come as intent extras (ChooseBuilder);
 * the pages (ChooseTab) are shown one at a time in frm_fl_choose_container, the bar shows the selected count, and
 * confirming sets the result extras resultData, ouData, groupData, talkData (JSON lists) with RESULT_OK.
 */
public class ChoosePersonActivity extends FrmBaseActivity implements ChooseView {
    public ChooseBuilder builder;
    public ChoosePresenter presenter;
    /**
     * Stays null until the first showTab.
     */
    public ChooseTab currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(getLayoutId());
        setTitle(getString(getTitleId()));
        builder = new ChooseBuilder(getIntent());
        presenter = createPresenter();
        presenter.start();
        findViewById(R.id.frm_btn_choose_ok).setOnClickListener(v -> onConfirm());
        // Filled in before loading, so the count and the confirm button's state are right from the
        // start.
        onSelectionChanged();
        showLoading();
        presenter.loadSelectedData(new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object data) {
                hideLoading();
                showTab(ChooseTab.Main);
                // Refreshed again, because the loaded selection can change the count.
                onSelectionChanged();
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                hideLoading();
                toast(msg);
                // Shows the Main tab even on failure, so the page stays usable. The count is not
                // refreshed here.
                showTab(ChooseTab.Main);
            }
        });
    }

    public int getLayoutId() {
        return R.layout.frm_choose_person_activity;
    }

    public int getTitleId() {
        return R.string.frm_choose_person_title;
    }

    public ChoosePresenter createPresenter() {
        return new ChoosePersonPresenter(this, pageControl);
    }

    /**
     * Sets the result and closes the page.
     */
    public void onConfirm() {
        // Closes the page only on success. On failure it stays open with the selection intact, and
        // the message is shown.
        presenter.finishWithResult(this, new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object data) {
                hideLoading();
                finish();
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                hideLoading();
                toast(msg);
            }
        });
    }

    @Override
    public ChooseBuilder getBuilder() {
        return builder;
    }

    @Override
    public ChoosePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachFragment(ChooseFragmentBase fragment) {
        // The fragment is added hidden. commitNow puts it in place at once, before any showTab
        // looks it up.
        getSupportFragmentManager().beginTransaction().add(R.id.frm_fl_choose_container, fragment).hide(fragment).commitNow();
    }

    @Override
    public void showTab(ChooseTab tab) {
        ChooseFragmentBase shown = presenter.getFragment(tab);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides every other fragment in the map and shows the chosen one in the same transaction.
        // commitNow applies this at once, so currentTab matches what is on screen.
        for (ChooseFragmentBase fragment : presenter.getFragmentMap().values()) {
            if (fragment != shown) {
                transaction.hide(fragment);
            }
        }
        transaction.show(shown).commitNow();
        currentTab = tab;
    }

    @Override
    public void onSelectionChanged() {
        ((TextView) findViewById(R.id.frm_tv_choose_count)).setText(getString(R.string.frm_choose_count, presenter.getSelectedCount()));
        findViewById(R.id.frm_btn_choose_ok).setEnabled(presenter.hasSelection());
    }

    /**
     * Back: inside the page, then to the first page, then out.
     */
    @Override
    public void onNbBack() {
        // On Main, or before any tab is shown, back leaves the chooser through the base class.
        // Otherwise the page gets the first chance, for example the unit tree going up one unit.
        // When it returns false, Main is shown instead.
        if (currentTab == null || currentTab == ChooseTab.Main) {
            super.onNbBack();
        } else if (!presenter.getFragment(currentTab).onBack()) {
            showTab(ChooseTab.Main);
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same steps.
        onNbBack();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
