package app.contract;

import com.quaralia.app.bean.ICardBean;

import java.util.List;

/**
 * The card order page as its presenter sees it.
 */
public interface CardSortViewContract {
    void showCards(List<ICardBean> visibleCards, List<ICardBean> hiddenCards);

    /** The lists changed in place: draw them again. */
    void refreshList();

    void onSaveSuccess();
}
