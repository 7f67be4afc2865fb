package mobile.frame.app.contract;

/**
 * View of the SMS login (host of LoginPresenter2).
 */
public interface LoginView {

    /** The SMS code was sent. */
    void onAccountChecked();

    void onAccountCheckFailed();

    void onSmsVerified(String code);

    void onSmsError();

    void onLoginSuccess();

    void onLoginFailed();
}
