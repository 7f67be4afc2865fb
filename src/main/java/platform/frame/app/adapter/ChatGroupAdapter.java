/*
 * Feeds an ExpandableListView from two parallel lists. headers holds one map per section, and
 * children holds that section's item maps at the same index. Rows use the platform's simple list
 * layouts, so each row is a single TextView. A header shows its title and item count; an item
 * shows groupname, or roomname when groupname is empty.
 */
package platform.frame.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Sections (header maps with "title") and their chat groups or rooms ("groupname" / "roomname").
 */
public class ChatGroupAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public final List<Map<String, String>> headers;
    public final List<List<Map<String, String>>> children;

    public ChatGroupAdapter(Context context, List<Map<String, String>> headers, List<List<Map<String, String>>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no matching child list counts as empty instead of failing. For example, 3
        // headers and 2 child lists give 0 for section 2.
        return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
    }

    @Override
    public Map<String, String> getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Map<String, String> getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so ids change when the lists are reordered, and child ids repeat
        // across sections.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list passes one.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        // For example, title "Team" with 4 items shows "Team (4)"; a missing title prints "null".
        view.setText(getGroup(groupPosition).get("title") + " (" + getChildrenCount(groupPosition) + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        Map<String, String> child = getChild(groupPosition, childPosition);
        // TextUtils.isEmpty covers both a missing key and an empty value. Only then is roomname
        // used, and a null roomname leaves the row blank.
        view.setText(!TextUtils.isEmpty(child.get("groupname")) ? child.get("groupname") : child.get("roomname"));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every item can be clicked, so the list's child click listener receives it.
        return true;
    }
}
