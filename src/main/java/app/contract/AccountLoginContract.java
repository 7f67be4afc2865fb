package app.contract;

import java.util.Map;

/**
 * Presenter of the password login page (LoginPasswordActivity).
 */
public interface AccountLoginContract {

    void start();

    void onDestroy();

    void checkBinding();

    void loginWithFace();

    void login(String password, Map<String, String> param);

    boolean isLogining();
}
