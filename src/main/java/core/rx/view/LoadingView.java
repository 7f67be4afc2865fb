package core.rx.view;

/**
 * A page that shows loading while a request runs.
 */
public interface LoadingView {
    void hideLoading();
}
