/*
 * Tests BJMHomeEjsPageFragment hosted in a plain FragmentActivity. The fragment loads the PAGE
 * bean, hides the nav bar's left view and shows a scan button in the first right slot. The scan
 * flow runs end to end: the intent that the click starts for a result drives a real
 * ScanCaptureActivity. That activity's text field and button produce the scan result, and the
 * result is handed back to the host. pages() then checks how many web-container activities the
 * result started.
 */
package com.quaralia.app.project.view;

import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The front home web page with its scan button. */
@RunWith(RobolectricTestRunner.class)
public class BJMHomeEjsPageFragmentTest {
    private FragmentActivity host;
    private BJMHomeEjsPageFragment page;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = BJMHomeEjsPageFragment.newInstance(new EJSBean(PAGE));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    /** The page shows with a scan button and no left view; the scanned link opens once in the web container. */
    @Test
    public void scanOpensTheScannedPage() {
        assertEquals(PAGE, shadowOf(page.getEjsWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, page.getNbViewHolder().leftView.getVisibility());
        View scan = page.getNbViewHolder().rightButtons[0];
        assertEquals(View.VISIBLE, scan.getVisibility());

        scan.performClick();
        // The scan click starts the scanner for a result through the host activity, so the request
        // is taken from the host's queue, not from the application's queue.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ScanCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        ScanCaptureActivity scanner = Robolectric.buildActivity(ScanCaptureActivity.class, request.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.frm_et_scan)).setText(PAGE + "?bid=1");
        scanner.findViewById(R.id.frm_btn_scan).performClick();
        shadowOf(host).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Runs the work that the result handling posted to the main looper, so any page it opens
        // has been started before pages() drains the queue.
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> opened = pages();
        // Exactly one page proves the scanned link is not opened twice.
        assertEquals(1, opened.size());
        assertEquals(PAGE + "?bid=1", ((EJSBean) opened.get(0).getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl);
    }

    /** Rule: a cancelled scan opens nothing. */
    @Test
    public void cancelledScanOpensNothing() {
        page.getNbViewHolder().rightButtons[0].performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // A cancel arrives with null data, so the result handling must cope with a missing intent
        // and open nothing.
        shadowOf(host).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pages().isEmpty());
    }

    /** The web-container pages started so far. */
    private static List<Intent> pages() {
        // Every call drains the application's started-activity queue. Intents that have no
        // component or that target other activities are consumed and dropped. A second call in the
        // same test would therefore find nothing.
        List<Intent> pages = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && EJSWebLoader.class.getName().equals(next.getComponent().getClassName())) {
                pages.add(next);
            }
        }
        return pages;
    }
}
