package lib.frame.core.callback;

import com.quaralia.core.application.FrmApplication;

/**
 * Hands the application to the SDK configuration that FrmApplication.initSdk builds.
 */
public class SdkCallback {
    public final FrmApplication application;

    public SdkCallback(FrmApplication application) {
        this.application = application;
    }
}
