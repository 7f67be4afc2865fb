/*
 * Edits which cards a portal shows and in what order. CardSortPresenter loads the cards and calls
 * showCards with the shown and hidden lists, which become the two adapters' data. Both adapters
 * report move taps to the presenter's single move listener, which tells the lists apart by the tag
 * on the tapped view. refreshList redraws both lists. Once saveSort succeeds, onSaveSuccess sets
 * RESULT_OK and closes, so the caller's request sees the change.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.bean.ICardBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.List;

import app.contract.CardSortViewContract;
import app.message.presenter.CardSortPresenter;
import ui.view.listener.OnItemChildClickListener;

/**
 * Card order of a portal (CardSortPresenter): the shown cards in their order and the hidden ones;
 * "hide" / "show" moves a card to the other list, "save" stores the order (REST orderMyCard) and
 * returns RESULT_OK so that the portal tab loads its cards again.
 */
public class EditCardActivity extends FrmBaseActivity implements CardSortViewContract {
    /**
     * Carries the portal GUID for the presenter; startForResult puts it in the intent.
     */
    public static final String EXTRA_PORTAL_GUID = "portalguid";

    public CardSortPresenter presenter;
    public CardsAdapter shownAdapter;
    public CardsAdapter hiddenAdapter;

    public static void startForResult(Fragment fragment, String portalGuid, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), EditCardActivity.class)
                .putExtra(EXTRA_PORTAL_GUID, portalGuid), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_edit_card_activity);
        setTitle(getString(R.string.frm_portal_edit_card));
        // Created before the adapters because both take its move listener. A missing extra hands
        // the presenter a null GUID.
        presenter = new CardSortPresenter(pageControl, this, getIntent().getStringExtra(EXTRA_PORTAL_GUID));
        shownAdapter = new CardsAdapter(true, presenter.getMoveListener());
        hiddenAdapter = new CardsAdapter(false, presenter.getMoveListener());
        RecyclerView shown = findViewById(R.id.frm_rv_card_shown);
        shown.setLayoutManager(new LinearLayoutManager(this));
        shown.setAdapter(shownAdapter);
        RecyclerView hidden = findViewById(R.id.frm_rv_card_hidden);
        hidden.setLayoutManager(new LinearLayoutManager(this));
        hidden.setAdapter(hiddenAdapter);
        findViewById(R.id.frm_btn_card_save).setOnClickListener(v -> presenter.saveSort());
        // Started after both lists have adapters, so showCards has adapters to fill.
        presenter.start();
    }

    @Override
    public void showCards(List<ICardBean> visibleCards, List<ICardBean> hiddenCards) {
        // The adapters hold the presenter's list objects, not copies, so changes the presenter
        // makes to those lists appear after refreshList.
        shownAdapter.cards = visibleCards;
        hiddenAdapter.cards = hiddenCards;
        refreshList();
    }

    @Override
    public void refreshList() {
        // Both lists are redrawn in full because a move changes both of them.
        shownAdapter.notifyDataSetChanged();
        hiddenAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveSuccess() {
        // Only a successful save returns RESULT_OK. Leaving with back gives the caller the default
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Rows of one list; the move button carries the list (true = shown) as its tag.
     */
    public class CardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final boolean shown;
        public final OnItemChildClickListener moveListener;
        /**
         * Empty until showCards, so a list drawn before the presenter answers has no rows.
         */
        public List<ICardBean> cards = new ArrayList<>();

        CardsAdapter(boolean shown, OnItemChildClickListener moveListener) {
            this.shown = shown;
            this.moveListener = moveListener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.frm_edit_card_item, parent, false);
            // The holder is an empty anonymous subclass; row views are looked up by id on each
            // bind.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.frm_tv_card_name)).setText(cards.get(position).cardname);
            TextView move = holder.itemView.findViewById(R.id.frm_tv_card_move);
            move.setText(shown ? R.string.frm_edit_card_hide : R.string.frm_edit_card_show);
            // The tag is a Boolean, true for the shown list, so the shared listener knows which
            // list the position belongs to.
            move.setTag(shown);
            // The position is read at click time with getAdapterPosition, so a row that moved
            // after binding reports its current index. It is NO_POSITION (-1) while the adapter is
            // updating.
            move.setOnClickListener(v -> moveListener.onItemClick(this, v, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }
}
