package com.quaralia.app.widget.chooseperson.view.fragment;

import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.chooseperson.common.ChooseTab;
import app.chooseperson.contract.ChooseBuilder;
import app.chooseperson.contract.OuUserView;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import app.chooseperson.presenter.OuUserPresenter;

/**
 * First page of the person chooser: one row per page (organisation, my unit, the range when the caller gave one;
 * address groups and chat groups unless only units are chosen), then the top unit's own users (OuUserPresenter).
 */
public class ChooseMainFragment extends ChooseFragmentBase implements OuUserView {
    public OuUserPresenter presenter;

    @Override
    public void initView() {
        setLayout(R.layout.frm_choose_main_fragment);
        ChooseBuilder builder = getChooseBuilder();
        row(R.id.frm_tv_choose_org, ChooseTab.Organization, true);
        row(R.id.frm_tv_choose_mydept, ChooseTab.MyDept, true);
        row(R.id.frm_tv_choose_range, ChooseTab.Range, !TextUtils.isEmpty(builder.getRange()));
        row(R.id.frm_tv_choose_group, ChooseTab.MyGroup, !builder.isOnlyOu());
        row(R.id.frm_tv_choose_public_group, ChooseTab.PublicGroup, !builder.isOnlyOu());
        row(R.id.frm_tv_choose_chatgroup, ChooseTab.ChatGroup, !builder.isOnlyOu());
        if (!builder.isOnlyOu()) {
            presenter = new OuUserPresenter(pageControl, this);
            presenter.start();
        }
    }

    private void row(int id, final ChooseTab tab, boolean visible) {
        View row = findViewById(id);
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
        row.setOnClickListener(v -> getChooseView().showTab(tab));
    }

    @Override
    public void showUsers(OUBean ou) {
        rows.clear();
        rows.addAll(ou.userlist);
        refresh();
    }
}
