/*
 * Loads the app start parameters for a launch status screen and can retry after failures. start
 * and each retry call loadData, which asks LaunchManager for the parameters. Success tells the
 * status view to open login. Failure hides loading, shows a toast and, once enableRetry has been
 * called, schedules message 0 two seconds later to call loadData again. onDestroy drops the view
 * and host and clears queued messages, so later callbacks find null references and do nothing.
 */
package app.message.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import app.contract.RetryPresenterContract;
import e.framework.app.contract.StatusView;
import app.launch.LaunchManager;

import core.net.ResponseCallback;
import ui.base.page.BaseView;

public class RetryLoadPresenter
        implements RetryPresenterContract {

    public StatusView       view;
    public final LaunchManager model         = new LaunchManager();
    /**
     * Stays false until enableRetry is called, and only affects failures reported after that.
     */
    public boolean                retryEnabled = false;
    public BaseView               host;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that creates the
     * presenter.
     */
    public Handler                retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadData();
            }
        }
    };

    public RetryLoadPresenter(BaseView host, StatusView retryView) {
        this.view = retryView;
        this.host = host;
    }

    @Override
    public void enableRetry() {
        retryEnabled = true;
    }

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void loadData() {
        model.fetchAppStartParams(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                if (view != null) {
                    view.openLogin();
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject exData) {
                if (host != null) {
                    host.hideLoading();

                    // An empty server message falls back to the app_error_data string.
                    String msg = TextUtils.isEmpty(message) ? host.getContext().getString(R.string.app_error_data) : message;
                    host.showToast(msg);

                    if (retryEnabled) {
                        retryHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (null != view) {
            view = null;
        }
        if (host != null) {
            host = null;
        }
        if (retryHandler != null) {
            // Queued retries are removed before the handler is dropped, so no pending loadData
            // runs after destroy.
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
        }
    }
}
