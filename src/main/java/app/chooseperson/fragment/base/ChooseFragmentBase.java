package app.chooseperson.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.GroupBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.frame.base.NavigationFragment;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.chooseperson.common.ChooseView;
import app.chooseperson.contract.ChooseBuilder;
import base.framework.ui.page.control.PageControlHelper;
import platform.mobile.app.widget.chooseperson.contract.ChoosePresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A page of the person chooser inside its host (a ChooseView activity); the page's own nav bar is hidden.
 * List pages show {@link #rows} (units, users, address groups, chat groups) in the RecyclerView frm_rv_choose with
 * a check box per choosable row (the selection lives in the host's presenter) and an arrow into units and groups.
 */
public class ChooseFragmentBase extends NavigationFragment {
    public final List<Object> rows = new ArrayList<>();
    public final RowAdapter adapter = new RowAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        pageControl.hideNbBar();
        pageControl.setStatusPage(new PageControlHelper(pageControl, findViewById(R.id.frm_ui_status), pageControl.getContentView()));
        initView();
        RecyclerView list = findViewById(R.id.frm_rv_choose);
        if (list != null) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapter);
        }
        return view;
    }

    public ChooseView getChooseView() {
        return (ChooseView) getActivity();
    }

    public ChoosePresenter getChoosePresenter() {
        return getChooseView().getPresenter();
    }

    public ChooseBuilder getChooseBuilder() {
        return getChooseView() == null ? null : getChooseView().getBuilder();
    }

    /**
     * Back inside the page (e.g. up one unit); false when the page has nowhere to go back to.
     */
    public boolean onBack() {
        return false;
    }

    /**
     * Shows the rows again (the selection may have changed on another page), with the empty text when there are none.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        View empty = findViewById(R.id.frm_tv_choose_empty);
        if (empty != null) {
            empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageControl != null) {
            refresh();
        }
    }

    /**
     * The arrow of a unit or an address group was tapped.
     */
    public void onNext(Object row) {
    }

    public boolean isChecked(Object row) {
        ChoosePresenter p = getChoosePresenter();
        return p.getUsers().contains(row) || p.getOus().contains(row) || p.getChatGroups().contains(row);
    }

    /**
     * Users (not disabled), chat groups, and units when several may be chosen or only units are.
     */
    public boolean isCheckable(Object row) {
        ChooseBuilder b = getChooseBuilder();
        if (row instanceof UserBean) {
            UserBean u = (UserBean) row;
            return !b.isOnlyOu() && u.canSelect && !getChoosePresenter().getDisabledIds().contains(u.userguid)
                    && !getChoosePresenter().getDisabledIds().contains(u.sequenceid);
        }
        return row instanceof ChatGroupBean ? !b.isOnlyOu() : row instanceof OUBean && (b.isMultiSelect() || b.isOnlyOu());
    }

    /**
     * Adds the row to the selection or takes it out; with single choice the selection is only this row.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void toggle(Object row) {
        ChoosePresenter p = getChoosePresenter();
        boolean checked = isChecked(row);
        if (!getChooseBuilder().isMultiSelect()) {
            p.getUsers().clear();
            p.getOus().clear();
            p.getChatGroups().clear();
        }
        Collection set = row instanceof UserBean ? p.getUsers() : row instanceof OUBean ? p.getOus() : p.getChatGroups();
        if (checked) {
            set.remove(row);
        } else {
            set.add(row);
        }
        adapter.notifyDataSetChanged();
        getChooseView().onSelectionChanged();
    }

    public static String nameOf(Object row) {
        if (row instanceof OUBean) {
            return ((OUBean) row).ouname;
        } else if (row instanceof UserBean) {
            return ((UserBean) row).displayname;
        } else if (row instanceof GroupBean) {
            return ((GroupBean) row).groupname;
        }
        ChatGroupBean g = (ChatGroupBean) row;
        return g.groupid != null && !g.groupid.isEmpty() ? g.groupname : g.roomname;
    }

    public static String infoOf(Object row) {
        if (row instanceof UserBean) {
            return ((UserBean) row).ouname;
        } else if (row instanceof OUBean) {
            return String.valueOf(((OUBean) row).getUserCount());
        } else if (row instanceof GroupBean) {
            return ((GroupBean) row).addresscount;
        }
        return null;
    }

    /**
     * Rows of layout frm_choose_item.
     */
    public class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frm_choose_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Object row = rows.get(position);
            View v = holder.itemView;
            CheckBox check = v.findViewById(R.id.frm_cb_choose);
            final boolean checkable = isCheckable(row);
            check.setVisibility(row instanceof GroupBean ? View.GONE : View.VISIBLE);
            check.setEnabled(checkable);
            check.setChecked(isChecked(row));
            check.setOnClickListener(x -> {
                if (checkable) {
                    toggle(row);
                }
            });
            ((TextView) v.findViewById(R.id.frm_tv_choose_name)).setText(nameOf(row));
            TextView info = v.findViewById(R.id.frm_tv_choose_info);
            String text = infoOf(row);
            info.setText(text);
            info.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
            final boolean hasNext = row instanceof OUBean || row instanceof GroupBean;
            v.findViewById(R.id.frm_iv_choose_next).setVisibility(hasNext ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.frm_iv_choose_next).setOnClickListener(x -> onNext(row));
            v.setOnClickListener(x -> {
                if (hasNext) {
                    onNext(row);
                } else if (checkable) {
                    toggle(row);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
