package app.update;

import android.text.TextUtils;

import core.util.common.UserSession;

/**
 * Which instant-messaging plugin serves chats: the first installed of "ccim", "qim", "fastmsg".
 */
public class ProviderConfig {
    private static final String[] IM_PLUGINS = {"ccim", "qim", "fastmsg"};
    private static final ProviderConfig INSTANCE = new ProviderConfig();

    private String providerGuid;

    public static ProviderConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Plugin name of the IM provider, "" when none is installed.
     */
    public String getProviderGuid() {
        if (providerGuid == null) {
            save();
        }
        return providerGuid;
    }

    /**
     * The chat type (the IM plugin name), null without one.
     */
    public String getChatType() {
        return isChatEnabled() ? getProviderGuid() : null;
    }

    public boolean isChatEnabled() {
        return !TextUtils.isEmpty(getProviderGuid());
    }

    public boolean canCreateGroup() {
        return isChatEnabled();
    }

    public Boolean isSendToEnabled() {
        return isChatEnabled();
    }

    public boolean isSwitchEnabled() {
        return isChatEnabled();
    }

    /**
     * Re-reads the settings (after login).
     */
    public void save() {
        providerGuid = "";
        for (String name : IM_PLUGINS) {
            if (UserSession.getInstance().hasModule(name)) {
                providerGuid = name;
                break;
            }
        }
    }
}
