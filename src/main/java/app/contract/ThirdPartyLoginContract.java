package app.contract;

/**
 * Presenter of the new-password-by-SMS page (LoginSetNewPwdActivity).
 */
public interface ThirdPartyLoginContract {

    /**
     * Sets a new password: login id, SMS code, new password.
     */
    void login(String loginId, String smsCode, String newPassword);

    void start();
}
