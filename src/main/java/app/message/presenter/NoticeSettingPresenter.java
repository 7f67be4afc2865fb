/*
 * Shows and edits push and voice notification settings. start creates a handler, fetches settings
 * through the model and, 200 ms later, calls loadData to refresh the state. Both responses pass
 * the model's flags to the listener: push counts as on when its flag is 1, and voice counts as on
 * when its flag is 0. A switch change calls the model only when the requested state differs from
 * the stored flag, and it restores the switches from the model on failure. Save and ignore-all
 * both post the same event, then set different activity results and finish the activity.
 */
package app.message.presenter;

import android.app.Activity;
import android.os.Handler;

import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import app.kit.main.model.NoticeSettingRepository;
import app.kit.main.contract.NoticeSettingContract;
import app.kit.main.contract.NoticeSettingModel;
import platform.frame.app.contract.IMessageSetView;
import core.net.ResponseCallback;
import core.event.EventMessage;
import ui.base.page.BaseView;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class NoticeSettingPresenter implements NoticeSettingContract {
    public BaseView view;
    public IMessageSetView listener;
    public final NoticeSettingModel model;
    public Handler handler;

    public NoticeSettingPresenter(BaseView view, IMessageSetView listener) {
        this.view = view;
        this.listener = listener;
        // Uses the application context and the hosting activity's launch intent, so the view must
        // already belong to an activity.
        model = new NoticeSettingRepository(view.getContext().getApplicationContext(), view.getActivity().getIntent());
    }

    @Override
    public void start() {
        // Reused on a later start. onDestroy removes its pending callbacks and sets it to null.
        if (handler == null) {
            handler = new Handler();
        }

        model.fetchSettings(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                if (listener != null) {
                    // This response only updates the switches. Loading is hidden by the delayed
                    // loadData response, not here.
                    listener.updateSwitchStates(model.getPushFlag() == 1, model.getVoiceFlag() == 0);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                if (view != null) {
                    view.showToast(errorDes);
                }
            }
        });

        // Loading is shown after fetchSettings has started, and refreshState runs 200 ms later.
        if (view != null) {
            view.showLoading();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 200);
    }

    public final void loadData() {
        model.refreshState(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                if (view != null && listener != null) {
                    view.hideLoading();
                    // Push shows on for flag 1. Voice shows on for flag 0, so a voice flag of 1
                    // shows the voice switch off.
                    listener.updateSwitchStates(model.getPushFlag() == 1, model.getVoiceFlag() == 0);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(errorDes);
                }
            }
        });
    }

    @Override
    public void onSaveClick() {
        if (view != null) {
            view.showLoading();
        }
        model.saveSettings(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                if (view != null) {
                    view.hideLoading();
                    Map<String, Object> map = new HashMap<>();
                    map.put("init", "1");
                    // Posts the same event code and "init" = "1" payload as onIgnoreAllClick, then
                    // closes with RESULT_OK.
                    EventBus.getDefault().post(new EventMessage(16640, map));

                    view.getActivity().setResult(Activity.RESULT_OK);
                    view.getActivity().finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(errorDes);
                }
            }
        });

    }

    @Override
    public void onIgnoreAllClick() {
        if (view != null) {
            view.showLoading();
        }

        model.ignoreAll(new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(view.getActivity().getString(R.string.msg_ingnore_all_success));

                    Map<String, Object> map = new HashMap<>();
                    map.put("init", "1");
                    EventBus.getDefault().post(new EventMessage(16640, map));

                    // Result code 2 differs from the RESULT_OK that a save returns, so the caller
                    // can tell the two apart.
                    view.getActivity().setResult(2);
                    view.getActivity().finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(errorDes);
                }
            }
        });
    }

    @Override
    public void onVoiceChanged(Boolean isOn) {
        // The stored voice state is on when the flag is 0. The request is skipped when that state
        // already equals isOn.
        if ((model.getVoiceFlag() == 0) != isOn) {
            if (view != null) {
                view.showLoading();
            }

            model.updateVoice(isOn, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    if (view != null) {
                        view.hideLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                    if (view != null && listener != null) {
                        view.hideLoading();
                        view.showToast(errorDes);
                        // Re-applies the model's flags, so the switch the user moved goes back to
                        // the stored state.
                        listener.updateSwitchStates(model.getPushFlag() == 1, model.getVoiceFlag() == 0);
                    }
                }
            });
        }
    }

    @Override
    public void onPushChanged(Boolean isOn) {
        // Same check for push, where on means flag 1. With flag 1 and isOn true, nothing is sent.
        if ((model.getPushFlag() == 1) != isOn) {
            if (view != null) {
                view.showLoading();
            }

            model.updatePush(isOn, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    if (view != null) {
                        view.hideLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                    if (view != null && listener != null) {
                        view.hideLoading();
                        view.showToast(errorDes);
                        listener.updateSwitchStates(model.getPushFlag() == 1, model.getVoiceFlag() == 0);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (listener != null) {
            listener = null;
        }

        if (view != null) {
            view = null;
        }
    }
}
