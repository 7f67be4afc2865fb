/*
 * Lists message types, each with a switch whose checked state is the inverse of the item's
 * isenable flag. onBindViewHolder fills the name and switch from a map and tags the switch with
 * its position, so the single listener given through setListener can tell which item a toggle
 * belongs to.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import core.util.common.ColorUtils;

import java.util.List;
import java.util.Map;

public class MessageTypeAdapter extends RecyclerView.Adapter<MessageTypeAdapter.MessageTypeViewHolder> {

    public final Context context;
    public final List<Map<String, Object>> items;
    public SwitchButton.OnCheckedChangeListener listener;

    public MessageTypeAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    public static class MessageTypeViewHolder extends RecyclerView.ViewHolder {
        public View divider;
        public TextView name;
        public SwitchButton noDisturbSwitch;


        public MessageTypeViewHolder(View view) {
            super(view);
            divider = view.findViewById(com.quaralia.arcface.R.id.line);
            name = view.findViewById(R.id.tv_msg_name);
            noDisturbSwitch = view.findViewById(R.id.tb_msg_nodisturb);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageTypeViewHolder holder, int position) {
        //显示底部划线
        if (position == getItemCount() - 1) {
            // The last row has no divider and every other row shows one; both branches set
            // visibility because holders are reused.
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        Map<String, Object> currentInfo = items.get(position);
        String typeName = currentInfo.containsKey("typename") ? String.valueOf(currentInfo.get("typename")) : "";
        holder.name.setText(typeName);
        // Enabled only when isenable is present and ColorUtils.parseInt gives 1; a missing key
        // counts as disabled, so that switch shows checked.
        Boolean enabled = currentInfo.containsKey("isenable") && ColorUtils.parseInt(currentInfo.get("isenable")) == 1;
        // The listener is removed before setChecked so binding does not report a toggle, then
        // attached again afterwards.
        holder.noDisturbSwitch.setOnCheckedChangeListener(null);
        holder.noDisturbSwitch.setChecked(!enabled);
        // The tag holds the bind-time position and is refreshed on every bind.
        holder.noDisturbSwitch.setTag(position);
        holder.noDisturbSwitch.setOnCheckedChangeListener(listener);
    }

    @NonNull
    @Override
    public MessageTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_messagetype_adapter, parent, false);
        return new MessageTypeAdapter.MessageTypeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setListener(SwitchButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
