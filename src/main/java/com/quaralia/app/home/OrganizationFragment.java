package com.quaralia.app.home;

import com.quaralia.app.view.ContactFragment;

import app.message.presenter.RoomListPresenter;
import core.event.EventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Offline organisation page: the contact list over the synced local copy (RoomListPresenter); type 0
 * the whole organisation, 1 the user's unit. It reloads when a sync ends (event 16641).
 */
public class OrganizationFragment extends ContactFragment {

    public static OrganizationFragment newInstance(int type) {
        OrganizationFragment fragment = new OrganizationFragment();
        fragment.setArguments(ContactFragment.newInstance(type, null, null, true).getArguments());
        return fragment;
    }

    @Override
    public void startPresenter() {
        presenter = new RoomListPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        super.onReceiveMsg(message);
        if (message.type == 16641 && presenter != null) {
            presenter.loadData();
        }
    }
}
