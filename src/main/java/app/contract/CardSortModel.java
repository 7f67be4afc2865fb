package app.contract;

import android.util.Pair;

import com.google.gson.JsonObject;
import com.quaralia.app.bean.ICardBean;

import java.util.List;

import io.reactivex.Observable;

/**
 * The cards of a portal that the user may arrange (shown ones in order, hidden ones) and saving that order.
 */
public interface CardSortModel {
    /** REST getCanOperateCard: first the shown cards, second the hidden ones. */
    Observable<Pair<List<ICardBean>, List<ICardBean>>> loadCards(String portalGuid);

    /** REST orderMyCard with the shown cards in their order. */
    Observable<JsonObject> saveSort(String portalGuid);

    List<ICardBean> getVisibleCards();

    List<ICardBean> getHiddenCards();
}
