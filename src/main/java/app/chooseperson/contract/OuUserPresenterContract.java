package app.chooseperson.contract;

/**
 * Presenter of the users directly under the top unit.
 */
public interface OuUserPresenterContract {
    void start();
}
