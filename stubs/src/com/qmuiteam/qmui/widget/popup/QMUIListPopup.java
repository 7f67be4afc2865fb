// Stand-in for QMUI 1.x's list popup, which the served QMUI 2.x no longer has: a PopupWindow showing
// the given adapter in the list (@android:id/list) of the root layout.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class QMUIListPopup {
    private final Context context;
    private final BaseAdapter adapter;
    private int direction;
    private PopupWindow window;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        this.context = context;
        this.direction = direction;
        this.adapter = adapter;
    }

    /** Layout holding a ListView with id @android:id/list; 0 means a plain list. */
    public int getRootLayout() {
        return 0;
    }

    public void create(int width, int height, AdapterView.OnItemClickListener listener) {
        int layout = getRootLayout();
        View root = layout != 0 ? LayoutInflater.from(context).inflate(layout, null) : new ListView(context);
        ListView list = root instanceof ListView ? (ListView) root : root.findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        window = new PopupWindow(root, width, height, true);
    }

    public void setAnimStyle(int animStyle) {
    }

    public void setPreferredDirection(int direction) {
        this.direction = direction;
    }

    public void show(View anchor) {
        if (window != null) {
            window.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }
}
