/*
 * Shows one message type's messages page by page in a RecyclerView, backed by a
 * MessageListPresenter2 that this fragment creates and that reports back through onDataChanged.
 * Pull to refresh, scrolling to the bottom and the event bus each ask the presenter to load again.
 * onDataChanged copies the page counters and rows into fields that the scroll listener and
 * ItemAdapter read. The presenter is built after the views and listeners are set up, which works
 * because the listener lambdas read the presenter field only when they fire.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaralia.frame.base.NavigationFragment;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.kit.main.contract.MessageSetCallback;
import app.kit.main.contract.MessageSetContract;
import app.message.presenter.MessageListPresenter2;
import core.event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The messages of one type (arguments "typeid", "typename", optional "type": 1 unread only, 0 all), page by page,
 * with pull to refresh; a long press offers delete / mark read. Opened on its own (no "type": own nav bar with
 * the settings button) or as a page of MessageHistoryActivity (nav bar hidden). Reloads on event 16640.
 */
public class MessageTypeFragment extends NavigationFragment implements MessageSetCallback {
    public MessageSetContract presenter;
    public SwipeRefreshLayout refreshLayout;
    public TextView emptyView;
    public final List<Map<String, Object>> items = new ArrayList<>();
    public final ItemAdapter adapter = new ItemAdapter();
    /**
     * These mirror the last onDataChanged; the scroll listener compares them to decide whether
     * another page exists.
     */
    public int pageCount;
    public int pageNumber;

    public static MessageTypeFragment newInstance(int type, String typeName, String typeId) {
        Bundle args = new Bundle();
        // newInstance always puts "type", so a fragment made here always hides its nav bar in
        // onActivityCreated.
        args.putInt("type", type);
        args.putString("typename", typeName);
        args.putString("typeid", typeId);
        MessageTypeFragment fragment = new MessageTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.frm_message_type_fragment);
        // Only the presence of "type" is checked, not its value.
        if (getArguments().containsKey("type")) {
            pageControl.getNavBar().hide();
        } else {
            getNbViewHolder().rightButtons[0].setImageResource(R.mipmap.img_setting_nav_btn);
            getNbViewHolder().rightButtons[0].setVisibility(View.VISIBLE);
        }
        emptyView = findViewById(R.id.frm_tv_message_type_empty);
        refreshLayout = findViewById(R.id.frm_srl_message_type);
        refreshLayout.setOnRefreshListener(() -> presenter.onPullRefresh());
        RecyclerView list = findViewById(R.id.frm_rv_message_type);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Fires only on a downward scroll that reaches the bottom while pages remain: with
                // pageNumber 2 and pageCount 5 it asks for page 3, and at 5 of 5 nothing happens.
                if (dy > 0 && !view.canScrollVertically(1) && pageNumber < pageCount) {
                    presenter.onTabSelected(pageNumber + 1);
                    presenter.loadData();
                }
            }
        });
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new MessageListPresenter2(pageControl, this);
        presenter.start();
    }

    @Override
    public void onNbRight(View v, int index) {
        presenter.onSettingClick();
    }

    @Override
    public void onDataChanged(boolean success, int pageCount, List<Map<String, Object>> items, int pageNumber) {
        this.pageCount = pageCount;
        this.pageNumber = pageNumber;
        // The rows are replaced as a whole, so the list the presenter passes must hold every page
        // loaded so far, not just the newest one.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        // The empty hint shows only for a successful empty answer; after a failed load it stays
        // hidden.
        emptyView.setVisibility(success && items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        if (message.type == 16640 && presenter != null) {
            presenter.onPullRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no bus event can reach onReceiveMsg once the presenter has
        // been released.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.release();
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * One row per message: unread dot (status without "1"), then title, send time and content of its "pushinfo".
     */
    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frm_message_type_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Map<String, Object> item = items.get(position);
            Object info = item.get("pushinfo");
            // When "pushinfo" is missing or is not a map, the row's own map supplies the title,
            // sendtime and content.
            Map<?, ?> pushinfo = info instanceof Map ? (Map<?, ?>) info : item;
            View view = holder.itemView;
            // The dot is hidden when the status text contains "1"; a null status becomes "null",
            // so the dot stays shown.
            view.findViewById(R.id.frm_message_type_dot).setVisibility(
                    String.valueOf(item.get("status")).contains("1") ? View.INVISIBLE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.frm_message_type_title)).setText(text(pushinfo.get("title")));
            ((TextView) view.findViewById(R.id.frm_message_type_time)).setText(text(pushinfo.get("sendtime")));
            ((TextView) view.findViewById(R.id.frm_message_type_content)).setText(text(pushinfo.get("content")));
            // The position is read when the row is tapped, not when it was bound, so it stays
            // correct after rows above it are removed.
            view.setOnClickListener(v -> presenter.onItemClick(holder.getAdapterPosition()));
            view.setOnLongClickListener(v -> {
                presenter.showItemMenu(holder.getAdapterPosition());
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public static String text(Object value) {
        // Null shows as an empty string rather than as "null".
        return value == null ? "" : String.valueOf(value);
    }
}
