package app.contract;

/**
 * Presenter of the login-id step (LoginAccountActivity).
 */
public interface LoginContract2 {

    void start();

    void onDestroy();

    void checkLoginId(String loginId);
}
