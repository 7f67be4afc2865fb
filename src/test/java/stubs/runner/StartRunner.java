package stubs.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Properties;

import io.moquette.broker.Server;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PlatformServer;

/**
 * The start command: runs the app as Android would. Starts the stand-in platform server, lets Robolectric
 * create the manifest's Application, starts the MAIN/LAUNCHER activity and then each activity the app
 * starts in turn; for each screen prints its visible texts and writes target/screens/&lt;n&gt;-&lt;Activity&gt;.png.
 * The MQTT broker of the message push (Moquette) runs beside the server on -Dmqtt.port (1883).
 * Runs only with -Dstart=true (mvn test -Dtest=StartRunner -Dstart=true). Optional: -Dserver.port
 * (18080), -Dstart.max (screens, 10), -Dstart.wait (simulated ms per screen, 20000), -Dstart.login=&lt;loginid&gt;:&lt;password&gt;
 * (on the login screen, types them into its account and password fields and taps its login button).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {
    private static PlatformServer server;
    private static Server broker;
    private String lastToast;

    /** Runs before Robolectric creates the Application, so the app finds its server from the start. */
    @BeforeClass
    public static void startServer() throws Exception {
        Assume.assumeTrue("start runner: run with -Dstart=true", "true".equals(System.getProperty("start")));
        server = new PlatformServer().start(Integer.getInteger("server.port", 18080));
        System.out.println("[start] platform server " + server.base() + "/rest/");
        // the MQTT broker of the message push (start parameter message-mqtt-uri: tcp://127.0.0.1:1883)
        Properties mqtt = new Properties();
        mqtt.setProperty("host", "127.0.0.1");
        mqtt.setProperty("port", String.valueOf(Integer.getInteger("mqtt.port", 1883)));
        mqtt.setProperty("websocket_port", "disabled");
        mqtt.setProperty("persistence_enabled", "false");
        mqtt.setProperty("telemetry_enabled", "false");
        try {
            broker = new Server();
            broker.startServer(mqtt);
            System.out.println("[start] MQTT broker tcp://127.0.0.1:" + mqtt.getProperty("port"));
        } catch (IOException e) {
            broker = null;
            System.out.println("[start] no MQTT broker: " + e);
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
        if (broker != null) {
            broker.stopServer();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());
        // Install-time grant of the manifest's permissions (the user allows what the app asks for).
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        // The manifest's content providers, which Android starts with the process and Robolectric does not.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (next == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        ActivityController<? extends Activity> previous = null;
        int max = Integer.getInteger("start.max", 10);
        for (int n = 1; n <= max && next != null; n++) {
            Class<? extends Activity> cls = activityClass(app, next);
            if (cls == null) {
                System.out.println("[start] no activity of this app handles " + next);
                break;
            }
            System.out.println("[start] screen " + n + ": " + cls.getName() + " " + next);
            ActivityController<? extends Activity> controller;
            try {
                controller = Robolectric.buildActivity(cls, next).setup();
            } catch (Throwable t) {
                System.out.println("[start] " + cls.getSimpleName() + " failed to start");
                t.printStackTrace(System.out);
                break;
            }
            if (previous != null) {
                leave(previous);
            }
            login(controller.get());
            next = settle(app);
            show(n, controller.get());
            previous = controller;
        }
    }

    /** -Dstart.login: on a screen with the login screen's account and password fields, types them and taps login. */
    private static void login(Activity activity) {
        String login = System.getProperty("start.login", "");
        View account = view(activity, "et_login_account");
        View password = view(activity, "et_pwd_account");
        View go = view(activity, "btn_login_go");
        if (!login.contains(":") || !(account instanceof TextView) || !(password instanceof TextView) || go == null) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) account).setText(login.substring(0, login.indexOf(':')));
        ((TextView) password).setText(login.substring(login.indexOf(':') + 1));
        System.out.println("[start]   login as " + login.substring(0, login.indexOf(':')));
        go.performClick();
    }

    private static View view(Activity activity, String id) {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        View v = res == 0 ? null : activity.findViewById(res);
        return v != null && v.isShown() ? v : null;
    }

    /** Runs the main looper with the clock moving until the app starts an activity or the wait is over. */
    private Intent settle(Application app) throws InterruptedException {
        long wait = Long.getLong("start.wait", 20000);
        for (long t = 0; t < wait; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            printToast();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20); // real time for the network threads
        }
        return null;
    }

    private static Class<? extends Activity> activityClass(Application app, Intent intent) throws ClassNotFoundException {
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null) {
                name = ri.activityInfo.name;
            }
        }
        return name == null ? null : Class.forName(name).asSubclass(Activity.class);
    }

    private static void leave(ActivityController<? extends Activity> controller) {
        try {
            controller.pause().stop();
            if (controller.get().isFinishing()) {
                controller.destroy();
            }
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }

    private void printToast() {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("[start]   toast: " + toast);
        }
        lastToast = toast;
    }

    /** Prints the visible texts and writes the PNG of the screen, and of a dialog shown over it. */
    private static void show(int n, Activity activity) {
        String name = n + "-" + activity.getClass().getSimpleName();
        System.out.println("[start] " + name + (activity.isFinishing() ? " (finishing)" : "") + " texts:");
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        shot(decor, name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("[start] " + name + " dialog texts:");
            printTexts(dialog.getWindow().getDecorView());
            shot(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (!TextUtils.isEmpty(tv.getText())) {
                System.out.println("[start]   " + tv.getText());
            } else if (!TextUtils.isEmpty(tv.getHint())) {
                System.out.println("[start]   (hint) " + tv.getHint());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }

    private static void shot(View root, String name) {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            System.out.println("[start]   (no size, no PNG)");
            return;
        }
        File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("[start]   " + file);
        } catch (Throwable t) {
            System.out.println("[start]   PNG failed: " + t);
        }
    }
}
