/*
 * Keeps one portal's arrangeable cards in two lists that loadCards refills from getCanOperateCard
 * and saveSort sends back. loadCards clears both lists, sorts each card by isshow and returns the
 * same list objects the getters give out. The screen therefore reorders or moves cards inside
 * those lists, and saveSort sends whatever order visibleCards then holds. Calling saveSort before
 * any load sends an empty order.
 */
package app.launch;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.bean.ICardBean;
import com.quaralia.app.restapi.SystemApiCall;

import java.util.ArrayList;
import java.util.List;

import app.contract.CardSortModel;
import io.reactivex.Observable;
import platform.mobile.core.net.transformer.RxSchedulers;

/**
 * The cards of a portal the user may arrange: getCanOperateCard {portalguid} → custom.cardlist
 * (isshow "1" shown, in order); saved with orderMyCard {portalguid, orderresult = the shown cards'
 * rowguids joined by ";"}.
 */
public class CardSortModelImpl implements CardSortModel {
    /**
     * Shared with the caller: loadCards returns this very list and saveSort reads it, so edits
     * made in place between the two calls are what get saved.
     */
    private final List<ICardBean> visibleCards = new ArrayList<>();
    private final List<ICardBean> hiddenCards = new ArrayList<>();

    @Override
    public Observable<Pair<List<ICardBean>, List<ICardBean>>> loadCards(String portalGuid) {
        return SystemApiCall.getCanOperateCard(portalGuid).compose(RxSchedulers.<JsonObject>defaultTransformer())
                .map(custom -> {
                    // A missing or non-array cardlist gives an empty list instead of a Gson error,
                    // which leaves both lists empty.
                    JsonElement array = custom.get("cardlist");
                    List<ICardBean> cards = array == null || !array.isJsonArray() ? new ArrayList<>()
                            : new Gson().fromJson(array, new TypeToken<List<ICardBean>>() {
                    }.getType());
                    // Both lists are cleared on each load, so a reload does not append duplicates
                    // to the previous result.
                    visibleCards.clear();
                    hiddenCards.clear();
                    for (ICardBean card : cards) {
                        (TextUtils.equals("1", card.isshow) ? visibleCards : hiddenCards).add(card);
                    }
                    return new Pair<>(visibleCards, hiddenCards);
                });
    }

    @Override
    public Observable<JsonObject> saveSort(String portalGuid) {
        // Example: shown cards with rowguids a, b and c give orderresult "a;b;c", and no shown
        // cards give an empty string. Hidden cards are not sent.
        List<String> order = new ArrayList<>();
        for (ICardBean card : visibleCards) {
            order.add(card.rowguid);
        }
        return SystemApiCall.orderMyCard(TextUtils.join(";", order), portalGuid)
                .compose(RxSchedulers.<JsonObject>defaultTransformer());
    }

    @Override
    public List<ICardBean> getVisibleCards() {
        return visibleCards;
    }

    @Override
    public List<ICardBean> getHiddenCards() {
        return hiddenCards;
    }
}
