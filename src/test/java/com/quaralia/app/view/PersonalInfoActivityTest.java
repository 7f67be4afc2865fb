package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.core.util.device.PhotoHelper;
import com.quaralia.ui.widget.SafeDrawableText;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import core.config.AppConfig;
import core.event.EventMessage;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** Personal information (PersonalInfoActivity + ContactInfoPresenter) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoActivityTest {
    /**
     * One server for the class. Its user store is read back by zhangsan() to check what an upload
     * changed.
     */
    private static PlatformServer server;
    /**
     * Types of every EventMessage posted while this instance is registered.
     */
    private final List<Integer> events = new ArrayList<>();
    private PersonalInfoActivity activity;

    @BeforeClass
    public static void start() throws Exception {
        server = startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        signIn(server);
        new File(server.store.storeDir, "users.json").delete(); // each test starts from the seed users
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"5b1f1c7e-0001-4c2a-9a51-000000000001\","
                + "\"displayname\":\"张三\"}");
        // ejs_isCenter is set before the activity is built, because setUp then waits for the title
        // text the server returns.
        AppConfig.setConfigValue("ejs_isCenter", "1");
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The title text appearing means the profile request has been answered, so tests start
        // from a loaded page.
        assertTrue(waitUntil(() -> "主任".equals(activity.tv_title.getText().toString())));
    }

    @After
    public void tearDown() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debouncing is process-wide: let it re-arm
        EventBus.getDefault().unregister(this);
        resetProcess();
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event.type);
    }

    /**
     * Returns zhangsan's entry from the server's stored users, or null if there is none. Tests use
     * it to see what the server saved.
     */
    private static JsonObject zhangsan() throws Exception {
        for (JsonElement u : server.store.get("users").getAsJsonArray()) {
            if ("zhangsan".equals(u.getAsJsonObject().get("loginid").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Reads the value text of an editable row.
     */
    private static String value(View row) {
        return ((SafeDrawableText) row.findViewById(R.id.tv_value)).getText().toString();
    }

    /** A picture as a JPEG file's bytes. */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is all black at the given size. Only its dimensions matter for the crop check.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Taps the head row and the action sheet's item with this text. */
    private ShadowActivity.IntentForResult chooseHeadSource(String item) {
        // The head row opens an action sheet. The tap on the item is made inside the sheet's decor
        // view, and whatever activity that tap started for a result is returned.
        activity.findViewById(R.id.rl_head).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        click((ViewGroup) sheet.getWindow().getDecorView(), item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly. Its
     * performClick result is returned at once, even when false. The method returns true from a
     * subtree only when the click there returned true.
     */
    private static boolean click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v.performClick();
            }
            if (v instanceof ViewGroup && click((ViewGroup) v, text)) {
                return true;
            }
        }
        return false;
    }

    /** The user's fields come from the server: header (with the user's photo), title, sex, mobile and the four editable rows. */
    @Test
    public void showsProfileFromServer() throws Exception {
        // The text placeholder over the head is hidden once the user's photo has loaded.
        assertTrue("photo of getUserPhoto", waitUntil(() -> activity.tv_head.getVisibility() == View.GONE));
        assertEquals("张三", activity.tv_name.getText().toString());
        assertEquals("交易中心", activity.tv_dept.getText().toString());
        assertEquals("男", activity.tv_sex.getText().toString());
        assertEquals("138 0000 0001", activity.tv_phone.getText().toString());
        // The phone shows in 3-4-4 groups while realText keeps the bare digits.
        assertEquals("13800000001", activity.tv_phone.realText);
        // Four editable rows, in order: office phone, the second value, an empty field and email.
        assertEquals(4, activity.llParent.getChildCount());
        assertEquals("0512-66660001", value(activity.llParent.getChildAt(0)));
        assertEquals("660001", value(activity.llParent.getChildAt(1)));
        assertEquals("", value(activity.llParent.getChildAt(2)));
        assertEquals("zhangsan@example.com", value(activity.llParent.getChildAt(3)));
    }

    /** A row opens the field editor (request 2); its result is shown in the row. */
    @Test
    public void rowOpensEditorAndShowsItsResult() {
        activity.llParent.getChildAt(3).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PersonalInfoEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Request code 2 is the editor. The extras carry the field key, its current text and the
        // row's title.
        assertEquals(2, edit.requestCode);
        assertEquals("email", edit.intent.getStringExtra("key"));
        assertEquals("zhangsan@example.com", edit.intent.getStringExtra("text"));
        assertEquals(activity.getString(R.string.contact_mail_address), edit.intent.getStringExtra("pageTitle"));

        // The returned key selects the row to update, here email at index 3.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK,
                new Intent().putExtra("key", "email").putExtra("text", "zs@example.org"));
        assertEquals("zs@example.org", value(activity.llParent.getChildAt(3)));
    }

    /** A new head photo from the album is cut to 360 px, uploaded and becomes the user's avatar (EB 28673). */
    @Test
    public void headPhotoFromAlbum() throws Exception {
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The content resolver returns an 800 by 600 JPEG for this URI, as the gallery would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picture, new ByteArrayInputStream(jpeg(800, 600)));
        ShadowActivity.IntentForResult pick = chooseHeadSource(activity.getString(com.quaralia.arcface.R.string.album));
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album is an ACTION_PICK with request code 1.
        assertEquals(1, pick.requestCode);

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(waitUntil(() -> events.contains(28673)));
        assertEquals(activity.getString(R.string.user_change_success), ShadowToast.getTextOfLatestToast());
        String photo = UserSession.getInstance().getUserInfo().optString("photourl");
        assertTrue(photo.startsWith(server.base() + "/files/head/"));
        assertEquals(photo, UserSession.getInstance().getAvatarUrl());
        File stored = new File(server.store.storeDir, "files/head/" + photo.substring(photo.lastIndexOf('/') + 1));
        BufferedImage head = ImageIO.read(stored);
        // The 800 by 600 picture is cut to a 360 by 360 square before it is uploaded.
        assertEquals(360, head.getWidth());
        assertEquals(360, head.getHeight());
        // The stored file is named after the server user's headimgguid with ".jpg".
        assertEquals(zhangsan().get("headimgguid").getAsString() + ".jpg", stored.getName());
    }

    /** The camera writes its picture to the helper's file; the result uploads it. */
    @Test
    public void headPhotoFromCamera() throws Exception {
        // The camera permission is granted first. Otherwise the camera item asks for it instead,
        // as cameraNeedsPermission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult capture = chooseHeadSource(activity.getString(com.quaralia.arcface.R.string.take_photo));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera is ACTION_IMAGE_CAPTURE with request code 0, and it must be given an output
        // URI.
        assertEquals(0, capture.requestCode);
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The test writes the picture to the helper's camera file itself, standing in for the
        // camera app.
        Files.write(PersonalInfoActivity.getPhotoHelper(activity).cameraFile.toPath(), jpeg(600, 900));

        // A camera result carries no data intent, so the picture is read from the camera file.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(waitUntil(() -> events.contains(28673)));
        assertTrue(zhangsan().get("photourl").getAsString().contains("/files/head/"));
    }

    /** Rule: the sheet offers both sources on every tap, also after it was closed once. */
    @Test
    public void sheetOffersBothSourcesEveryTime() {
        activity.findViewById(R.id.rl_head).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        // Cancelling must close the sheet. The next tap must still offer the album item.
        assertTrue(click((ViewGroup) first.getWindow().getDecorView(), activity.getString(R.string.frm_action_sheet_cancel)));
        assertFalse(first.isShowing());
        ShadowActivity.IntentForResult pick = chooseHeadSource(activity.getString(com.quaralia.arcface.R.string.album));
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    }

    /** Rule: without the camera permission it is asked for and no camera opens. */
    @Test
    public void cameraNeedsPermission() {
        ShadowActivity.IntentForResult started = chooseHeadSource(activity.getString(com.quaralia.arcface.R.string.take_photo));
        // No capture intent is started. The camera permission is requested instead.
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Rule: a picture that cannot be read changes nothing: a failure toast, the avatar stays. */
    @Test
    public void unreadablePictureChangesNothing() throws Exception {
        Uri picture = Uri.parse("content://media/external/images/media/8");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // A fresh PhotoHelper is called directly with the album result, skipping the sheet.
        new PhotoHelper().handleAlbumResult(activity, new Intent().setData(picture), activity);
        assertTrue(waitUntil(() -> activity.getString(R.string.user_change_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(events.contains(28673));
        // The server user never gains a photourl, so the failed read sent nothing.
        assertFalse(zhangsan().has("photourl"));
    }
}
