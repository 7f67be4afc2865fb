package app.contract;

import ui.view.listener.OnItemChildClickListener;

/**
 * Presenter of the card order page (EditCardActivity).
 */
public interface CardSortPresenterContract {
    void start();

    /**
     * The listener of a row's move button: the view tagged true moves a shown card to the hidden ones, false back.
     */
    OnItemChildClickListener getMoveListener();

    void saveSort();
}
