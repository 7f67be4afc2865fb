package mobile.frame.app.contract;

/**
 * Presenter of the SMS login of one account (LoginPresenter2).
 */
public interface LoginContract {

    void start();

    /** Sends an SMS code to the account. */
    void checkAccount();

    void verifySms(String code);

    void smsLogin(String smsCode);
}
