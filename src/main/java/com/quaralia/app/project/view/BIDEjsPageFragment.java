package com.quaralia.app.project.view;

import com.quaralia.ejs.bean.EJSBean;

import app.ejs.fragment.EjsFragment;

/**
 * The web page of {@link BIDEJSActivity}: a plain web-container page. (Not BJMEjsPageFragment: that one
 * reports title changes to a listener only the bid-section page sets, and would fail here.)
 */
public class BIDEjsPageFragment extends EjsFragment {

    public static BIDEjsPageFragment newInstance(EJSBean bean) {
        BIDEjsPageFragment fragment = new BIDEjsPageFragment();
        fragment.setArguments(EjsFragment.newInstance(bean).getArguments());
        return fragment;
    }
}
