/*
 * Drives a card ordering screen. start loads the cards for sortPageId through the model and passes
 * the two lists of the result to the view. The move listener shifts one card at a time between the
 * lists that the model's getters return, and then asks the view to redraw. saveSort sends only the
 * page id to the model. Both network calls deliver on the main thread, and on error they show the
 * server message as a toast.
 */
package app.message.presenter;

import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.bean.ICardBean;
import com.google.gson.JsonObject;

import app.contract.CardSortModel;
import app.contract.CardSortPresenterContract;
import app.contract.CardSortViewContract;
import app.launch.CardSortModelImpl;

import platform.mobile.core.net.transformer.RxSchedulers;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import core.util.common.ToastUtil;
import ui.base.page.BaseView;
import ui.view.listener.OnItemChildClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class CardSortPresenter implements CardSortPresenterContract {

    /**
     * Identifies the page whose cards are both loaded and saved; it is fixed for the presenter's
     * lifetime.
     */
    public final String sortPageId;
    public final CardSortModel dataSource;
    public final CardSortViewContract view;

    public CardSortPresenter(BaseView host, CardSortViewContract view, String sortPageId) {
        // The model is built here rather than passed in, so every presenter works against its own
        // CardSortModelImpl.
        dataSource = new CardSortModelImpl();
        this.view = view;
        this.sortPageId = sortPageId;
    }

    @Override
    public OnItemChildClickListener getMoveListener() {
        return new OnItemChildClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter parent, View view, final int position) {
                List<ICardBean> visbleCardList = getVisibleCards();
                List<ICardBean> hideCardList = getHiddenCards();
                boolean isVisiable = (boolean) view.getTag();
                if (isVisiable) {
                    ICardBean item = visbleCardList.get(position);
                    visbleCardList.remove(position);
                    hideCardList.add(0, item);
                    // The qualified this is needed because the parameter named view hides the
                    // presenter's view field.
                    CardSortPresenter.this.view.refreshList();
                } else {
                    ICardBean item = hideCardList.get(position);
                    hideCardList.remove(position);
                    visbleCardList.add(item);
                    CardSortPresenter.this.view.refreshList();
                }
            }
        };
    }

    @Override
    public void saveSort() {
        // No list is passed here, so whatever order gets saved must come from the model's own
        // state after the moves.
        dataSource.saveSort(sortPageId)
                .compose(RxSchedulers.bindLifecycle(view))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<JsonObject>() {
                    @Override
                    public void onError(int errorCode, String message, JsonObject data) {
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        view.onSaveSuccess();
                    }
                });
    }

    public List<ICardBean> getVisibleCards() {
        return dataSource.getVisibleCards();
    }

    public List<ICardBean> getHiddenCards() {
        return dataSource.getHiddenCards();
    }

    @Override
    public void start() {

        dataSource.loadCards(sortPageId)
                .compose(RxSchedulers.bindLifecycle(view))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Pair<List<ICardBean>, List<ICardBean>>>() {
                    @Override
                    public void onError(int errorCode, String message, JsonObject data) {
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onSuccess(Pair<List<ICardBean>, List<ICardBean>> response) {
                        // The pair's first and second lists go to showCards in that order, so the
                        // model's pair order must match the view's parameters.
                        view.showCards(response.first, response.second);
                    }
                });
    }
}
