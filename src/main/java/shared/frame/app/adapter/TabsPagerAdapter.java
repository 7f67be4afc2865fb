package shared.frame.app.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quaralia.app.bean.TabsBean;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.pagerouter.core.PageRouter;

import java.util.List;

import app.ejs.fragment.EjsFragment;

/**
 * One page per bottom tab: the fragment routed by the tab's "android" path (argument tabguid),
 * or an H5 page for a tab that only has an h5 url.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    private final List<TabsBean> items;

    public TabsPagerAdapter(FragmentManager manager, List<TabsBean> items) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
    }

    public List<TabsBean> getItems() {
        return items;
    }

    @Override
    public Fragment getItem(int position) {
        TabsBean tab = items.get(position);
        if (TextUtils.isEmpty(tab.android) && !TextUtils.isEmpty(tab.h5)) {
            return EjsFragment.newInstance(new EJSBean(tab.h5), true);
        }
        Object page = null;
        try {
            page = PageRouter.getsInstance().build(tab.android).withString("tabguid", tab.tabguid).navigation();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return page instanceof Fragment ? (Fragment) page : new Fragment();
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
