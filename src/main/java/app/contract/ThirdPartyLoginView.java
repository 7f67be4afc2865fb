package app.contract;

/**
 * View of the new-password-by-SMS page.
 */
public interface ThirdPartyLoginView {

    void onLoginSuccess();

    void onLoginFail();
}
