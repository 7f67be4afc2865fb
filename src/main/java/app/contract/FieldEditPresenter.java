package app.contract;

import ui.base.page.PageLifecycle;

/**
 * Presenter of the one-field edit page.
 */
public interface FieldEditPresenter extends PageLifecycle {

    /**
     * Checks the text against the field's format and saves it on the server.
     */
    void saveField(String text);
}
