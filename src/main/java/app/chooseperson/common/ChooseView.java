package app.chooseperson.common;

import app.chooseperson.contract.ChooseBuilder;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import platform.mobile.app.widget.chooseperson.contract.ChoosePresenter;

/**
 * The chooser's host activity (ChoosePersonActivity, SendToActivity).
 */
public interface ChooseView {
    /**
     * What the caller asked for (from the intent).
     */
    ChooseBuilder getBuilder();

    /**
     * Adds a page (hidden) to the host; the presenter calls it once per page.
     */
    void attachFragment(ChooseFragmentBase fragment);

    ChoosePresenter getPresenter();

    /**
     * Shows one page of the chooser.
     */
    void showTab(ChooseTab tab);

    /**
     * The selection changed: the host updates its count and confirm button.
     */
    void onSelectionChanged();
}
