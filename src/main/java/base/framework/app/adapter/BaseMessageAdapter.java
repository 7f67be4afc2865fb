package base.framework.app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import ui.view.listener.ModuleItemClickListener;
import ui.view.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter over a list of maps, with a click and a long-press listener for its rows.
 */
public abstract class BaseMessageAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public List<Map<String, Object>> items;
    public OnItemChildClickListener childClickListener;
    public ModuleItemClickListener moduleClickListener;

    /**
     * Stores the list through setData, so a subclass's setData also runs for the first list.
     */
    public BaseMessageAdapter(List<Map<String, Object>> list) {
        setData(list);
    }

    public Map<String, Object> getItem(int position) {
        return items.get(position);
    }

    public List<Map<String, Object>> getList() {
        return items;
    }

    /**
     * Keeps the list itself (null becomes an empty list); the caller notifies the change.
     */
    public void setData(List<Map<String, Object>> list) {
        items = list != null ? list : new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    public void setModuleItemClickListener(ModuleItemClickListener listener) {
        moduleClickListener = listener;
    }
}
