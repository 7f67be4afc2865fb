/*
 * Adapter for a RecyclerView of File rows. onCreateViewHolder inflates a row and wires its tap and
 * long-press handlers once per holder; onBindViewHolder fills in the name, size, modified time and
 * check box for a position. The files list and the checked set are the caller's own objects, read
 * on every bind. After changing them or checkMode, the caller must notify the adapter so the rows
 * redraw. Listeners are read when an event fires, so they can be set after holders exist.
 */
package e.framework.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.core.util.common.DateUtils;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import mobile.platform.core.utils.helper.FileHelper;
import ui.view.listener.ModuleItemClickListener;
import ui.view.listener.OnItemChildClickListener;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Rows of files (layout frm_file_manage_item): name, size and date; in the check mode a check box shows whether
 * the file is in the checked set. Taps and long presses report the row position.
 */
public class FileManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final Set<File> checked;
    public final List<File> files;
    public boolean checkMode;
    public OnItemChildClickListener clickListener;
    public ModuleItemClickListener longClickListener;

    /**
     * checked: the files ticked in the check mode (null where there is no check mode).
     */
    public FileManageAdapter(Context context, Set<File> checked, List<File> files) {
        this.context = context;
        this.checked = checked;
        this.files = files;
    }

    public void setOnItemClickListener(OnItemChildClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(ModuleItemClickListener listener) {
        longClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the row's
        // child views are looked up again on each bind, not cached.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.frm_file_manage_item, parent, false)) {
        };
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                // The position is read at click time so it follows inserts and moves; it can be
                // NO_POSITION (-1) while the row is being removed.
                clickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(this, v, holder.getAdapterPosition());
            }
            // Returning true consumes the long press even when no listener is set, so no ordinary
            // click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        File file = files.get(position);
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.frm_tv_file_name)).setText(file.getName());
        ((TextView) v.findViewById(R.id.frm_tv_file_info)).setText(FileHelper.formatFileSize(file.length()) + "  "
                + DateUtils.format(new Date(file.lastModified()), "yyyy-MM-dd HH:mm"));
        CheckBox check = v.findViewById(R.id.frm_cb_file);
        // Hidden outside check mode, and also hidden whenever no checked set was given.
        check.setVisibility(checkMode && checked != null ? View.VISIBLE : View.GONE);
        // Set on every bind because holders are reused; otherwise a recycled row would keep
        // another file's tick.
        check.setChecked(checked != null && checked.contains(file));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
