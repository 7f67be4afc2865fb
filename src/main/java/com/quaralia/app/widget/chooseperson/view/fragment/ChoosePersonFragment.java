/*
 * Shows one unit at a time: its sub-units first, then its users unless only units are chosen. The
 * names of the units in the path are written into the path label. OuPresenter keeps the stack of
 * visited units. onNext asks the presenter to load a sub-unit, which calls back showOu. onBack
 * pops that stack itself and redraws from the new top without a new load.
 */
package com.quaralia.app.widget.chooseperson.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.chooseperson.contract.OuView;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import app.chooseperson.presenter.OuPresenter;

import java.util.List;

/**
 * Chooser page of the unit tree (OuPresenter): the current unit's sub-units (arrow: into the unit) and users, the
 * path of units above (a tap goes up one unit). Type 1 whole organisation, 2 the user's own unit, 3 the range unit.
 */
public class ChoosePersonFragment extends ChooseFragmentBase implements OuView {
    public OuPresenter presenter;
    public OUBean rangeOu;

    public static ChoosePersonFragment newInstance(int type) {
        ChoosePersonFragment fragment = new ChoosePersonFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be set before initView, where the presenter is started at this unit.
     */
    public void setRangeOu(OUBean ou) {
        rangeOu = ou;
    }

    @Override
    public void initView() {
        setLayout(R.layout.frm_choose_list_fragment);
        findViewById(R.id.frm_tv_choose_path).setOnClickListener(v -> onBack());
        presenter = new OuPresenter(this, pageControl);
        // The level is 1 (whole organisation) when no type was given.
        presenter.setLevel(getArguments().getInt("type", 1));
        if (rangeOu != null) {
            presenter.setCurrentOu(rangeOu);
        }
        presenter.start();
    }

    @Override
    public void showOu(OUBean ou, List<OUBean> path) {
        rows.clear();
        rows.addAll(ou.oulist);
        if (!getChooseBuilder().isOnlyOu()) {
            rows.addAll(ou.userlist);
        }
        StringBuilder names = new StringBuilder();
        for (OUBean o : path) {
            // Joins the names with " > ", so [Head, Sales] gives "Head > Sales". While the text is
            // still empty, no separator is added; a blank first name followed by "A" gives just
            // "A".
            names.append(names.length() == 0 ? "" : " > ").append(TextUtils.isEmpty(o.ouname) ? "" : o.ouname);
        }
        ((TextView) findViewById(R.id.frm_tv_choose_path)).setText(names);
        refresh();
    }

    @Override
    public void showError() {
        // On error the list is emptied rather than left showing the previous unit.
        rows.clear();
        refresh();
    }

    @Override
    public void onNext(Object row) {
        presenter.loadOu((OUBean) row);
    }

    /**
     * Up one unit; false at the first unit.
     */
    @Override
    public boolean onBack() {
        List<OUBean> path = presenter.getOuStack();
        // With one unit or none there is nothing above, so back falls through to the activity.
        if (path.size() <= 1) {
            return false;
        }
        // Removes the last unit from the list getOuStack returned, then shows the new last unit
        // with the data it already holds. For example, [Org, Dept, Team] becomes Dept with the
        // path "Org > Dept".
        path.remove(path.size() - 1);
        showOu(path.get(path.size() - 1), path);
        return true;
    }
}
