/*
 * Builds and posts status-bar notifications whose tap starts the app's launch activity with an
 * "action" extra. Callers set title, message, typeName and action first, then call show or
 * showNotification. Both end in notify, which picks a channel, creates it on Android O and later,
 * and posts the notification.
 */
package base.frame.core.user.notice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Shows a status-bar notification that opens the app when tapped.
 */
public class LoginSessionHelper {
    public final Context context;
    public String title;
    public String message;
    public String typeName;
    public String action;

    public LoginSessionHelper(Context context) {
        // The application context is kept when there is one, so a helper that outlives an activity
        // does not hold on to it.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Extra "action" handed to the app when the notification is tapped.
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Shows a message payload (JSON; its "content" field, else the whole text). A setting of "0"
     * makes the notification silent.
     */
    public void showNotification(byte[] payload, String setting) {
        // The payload is read as UTF-8. If it is a JSON object with a primitive "content", that
        // value replaces the text; for example, {"content":"Hi"} shows Hi.
        String text = new String(payload, StandardCharsets.UTF_8);
        try {
            JsonElement content = JsonParser.parseString(text).getAsJsonObject().get("content");
            if (content != null && content.isJsonPrimitive()) {
                text = content.getAsString();
            }
        } catch (RuntimeException ignored) {
            // not JSON: show the text itself
        }
        // This overwrites any message set earlier through setMessage.
        message = text;
        // The id comes from the clock, truncated to int, so each payload posts a separate
        // notification instead of replacing the last one.
        notify((int) System.currentTimeMillis(), "message", !"0".equals(setting));
    }

    /**
     * Shows the notification with this id on the channel named by type.
     */
    public void show(int id, String type) {
        notify(id, type, true);
    }

    private void notify(int id, String type, boolean sound) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Silent notifications get their own channel, because a channel's importance is fixed once
        // it is created; for example, type "message" gives frm_message or frm_message_silent.
        String channelId = "frm_" + type + (sound ? "" : "_silent");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // When typeName is set it becomes the channel's user-visible name; otherwise the type
            // is used.
            String name = TextUtils.isEmpty(typeName) ? type : typeName;
            manager.createNotificationChannel(new NotificationChannel(channelId, name,
                    sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent an empty intent is used, so the notification still gets a
        // content intent.
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("action", action);
        // FLAG_IMMUTABLE exists only from API 23. FLAG_UPDATE_CURRENT, with the id as request
        // code, lets each id carry its current action extra.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        // Only sounding notifications take the default sound, vibration and lights.
        if (sound) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        manager.notify(id, builder.build());
    }
}
