package platform.frame.app.contract;

import android.util.SparseIntArray;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.QuickBean;

import java.util.List;

import core.rx.view.LoadingView;

/**
 * The portal tab as its presenter (PortalContract) sees it.
 */
public interface IMainModuleView extends LoadingView {
    void setTitle(String title);

    void setTitle(int resTitle);

    /**
     * Shows (true) or hides the empty page of a portal without cards.
     */
    void setEmptyState(boolean empty);

    void showEditCard(boolean isEdit);

    void showQuickStartApps(List<QuickBean> list);

    /**
     * Builds the card views anew.
     */
    void bindCards(List<CardDetailBean> cards);

    /**
     * Puts the cards in a new order, reusing every card view; orderArr maps a new position to the old one.
     */
    void reorderCards(SparseIntArray orderArr, List<CardDetailBean> cards);

    /**
     * Puts the cards in a new order, reusing only loaded web cards.
     */
    void reorderWebCards(SparseIntArray orderArr, List<CardDetailBean> cards);

    /**
     * Shows the applications the cards now hold.
     */
    void updateApplicationCards(List<CardDetailBean> cards);

    /**
     * The tab has no portal (or the portals failed to load).
     */
    void showEmpty();

    void hideNoDataStatus();

    /**
     * The portals of the tab for the switcher drawer; null while none have been asked for.
     */
    void showPortalList(List<PortalBean> portals);
}
