/*
 * Shows the presenter's groups as one flat row list, with each open group followed by its members.
 * expanded records which groups are open. onNext closes an open group and rebuilds the list. For a
 * closed group it calls presenter.expandGroup, whose answer returns through refreshGroup, which
 * marks the group open and rebuilds.
 */
package com.quaralia.app.widget.chooseperson.view.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.quaralia.app.widget.chooseperson.bean.GroupBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.chooseperson.contract.GroupView;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import app.chooseperson.model.GroupModelImpl;
import app.chooseperson.presenter.GroupPresenter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chooser page of address groups (GroupPresenter), type 0 my groups, 1 public groups: a group's arrow shows or
 * hides its members below it.
 */
public class ChooseGroupFragment extends ChooseFragmentBase implements GroupView {
    public GroupPresenter presenter;
    /**
     * GroupBean defines no equals, so membership is by identity. A group counts as open only while
     * the presenter keeps returning the same object.
     */
    public final Set<GroupBean> expanded = new HashSet<>();

    public static ChooseGroupFragment newInstance(int type) {
        ChooseGroupFragment fragment = new ChooseGroupFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        setLayout(R.layout.frm_choose_list_fragment);
        int type = getArguments().getInt("type", 0);
        ((TextView) findViewById(R.id.frm_tv_choose_path)).setText(type == 1 ? R.string.frm_choose_public_group : R.string.frm_choose_my_group);
        presenter = new GroupPresenter(this, pageControl);
        ((GroupModelImpl) presenter.model).type = type;
        presenter.start();
    }

    @Override
    public void refreshGroups(List<GroupBean> groups) {
        hideLoading();
        rows.clear();
        for (GroupBean group : groups) {
            rows.add(group);
            // For example, with A open (members a1, a2) and B closed, the rows are A, a1, a2, B.
            if (expanded.contains(group)) {
                rows.addAll(group.groupUsers);
            }
        }
        refresh();
    }

    @Override
    public void refreshGroup(GroupBean group) {
        expanded.add(group);
        refreshGroups(presenter.getGroupList());
    }

    @Override
    public void onNext(Object row) {
        // remove returns true only for a group that was open, so one tap toggles the group.
        if (expanded.remove(row)) {
            refreshGroups(presenter.getGroupList());
        } else {
            presenter.expandGroup((GroupBean) row);
        }
    }
}
