/*
 * Runs the start-up checks in a fixed order: the session check first, then config loading only
 * when the session check succeeds. A failure at either step calls showInitError(), and success of
 * both calls onRefreshSuccess().
 */
package app.message.presenter;

import com.google.gson.JsonObject;

import app.contract.StartupContract;
import app.contract.StartupModel;
import platform.frame.app.contract.IMainStatusView;
import app.launch.StartupModelImpl;
import core.net.ResponseCallback;

public class StartupPresenter implements StartupContract {

    public final StartupModel dataSource;
    public final IMainStatusView view;

    public StartupPresenter(IMainStatusView view) {
        this.dataSource = new StartupModelImpl();
        this.view = view;
    }

    @Override
    public void init() {
        dataSource.checkSession(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                dataSource.loadConfig(new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        view.onRefreshSuccess();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                        view.showInitError();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                view.showInitError();
            }
        });
    }

    /**
     * Does nothing; the start-up work is done in init().
     */
    @Override
    public void start() {

    }
}
