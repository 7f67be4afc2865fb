/*
 * Builds and updates the bottom tab bar in code. bindTabs creates one equal-width item per tab,
 * each with a 24 dp icon and an 11 sp name, and keeps lists of icons and names indexed like the
 * tabs. selectTab then recolours every name and loads each tab's select or unselect icon.
 * updateTab and setData replace the tab list without rebuilding views, so the views stay those of
 * the last bindTabs.
 */
package shared.frame.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaralia.app.bean.TabsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar: one icon and name per tab; the selected tab shows its select icon and colour.
 */
public class TabBar {
    private final Context context;
    /**
     * Kept in the same order as tabs after bindTabs; selectTab relies on index i meaning the same
     * tab in all three lists.
     */
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> names = new ArrayList<>();
    private List<TabsBean> tabs = new ArrayList<>();

    public TabBar(Context context) {
        this.context = context;
    }

    public void setData(List<TabsBean> tabs) {
        this.tabs = tabs;
    }

    public void bindTabs(LinearLayout parent, List<TabsBean> tabs, OnTabSelectListener listener) {
        this.tabs = tabs;
        // Old items and the view lists are cleared first, so binding again does not add the tabs
        // twice.
        parent.removeAllViews();
        icons.clear();
        names.clear();
        // Converts dp to pixels: at density 3.0 the 24 dp icon is 72 x 72 px.
        float d = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            item.addView(icon, new LinearLayout.LayoutParams((int) (24 * d), (int) (24 * d)));
            TextView name = new TextView(context);
            name.setText(tabs.get(i).name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            name.setGravity(Gravity.CENTER);
            item.addView(name);
            final int index = i;
            item.setOnClickListener(v -> {
                // The bar is recoloured before the listener runs, so the new selection is already
                // shown when the listener is called.
                selectTab(index);
                listener.onSelect(index);
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            parent.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            icons.add(icon);
            names.add(name);
        }
    }

    public void selectTab(int index) {
        // Bounded by both lists, so only indices present in both the bound views and the current
        // tabs are touched. An index out of range leaves every tab unselected.
        for (int i = 0; i < icons.size() && i < tabs.size(); i++) {
            TabsBean tab = tabs.get(i);
            boolean selected = i == index;
            names.get(i).setTextColor(color(selected ? tab.selecttextcolor : tab.unselecttextcolor,
                    selected ? Color.parseColor("#1C58E6") : Color.parseColor("#666666")));
            String url = selected ? tab.selecticonimgurl : tab.unselecticonimgurl;
            // With no URL, the icon keeps whatever image it already showed.
            if (!TextUtils.isEmpty(url)) {
                Glide.with(icons.get(i)).load(url).into(icons.get(i));
            }
        }
    }

    /**
     * The pager moved to a page: its tab becomes the selected one.
     */
    public void updateTab(List<TabsBean> tabs, int position) {
        this.tabs = tabs;
        selectTab(position);
    }

    private static int color(String value, int fallback) {
        try {
            // Accepts colours with or without '#': "1C58E6" becomes "#1C58E6". An empty value, or
            // one that Color.parseColor rejects such as "zz", gives the fallback: blue for the
            // selected tab, grey otherwise.
            return TextUtils.isEmpty(value) ? fallback : Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public interface OnTabSelectListener {
        void onSelect(int index);
    }
}
