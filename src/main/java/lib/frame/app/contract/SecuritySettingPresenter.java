package lib.frame.app.contract;

import android.content.Intent;

/**
 * Presenter of the security settings page (SecuritySettingActivity).
 */
public interface SecuritySettingPresenter {

    void start();

    void onDestroy();

    void changePassword();

    void resetLockpattern();

    /** Called with the switch's current state: checked turns the lock off, unchecked sets a new pattern. */
    void setLockpatternEnabled(boolean checked);

    void toggleLockfinger();

    void requestDeviceCode();

    void handleActivityResult(int requestCode, Intent data);
}
