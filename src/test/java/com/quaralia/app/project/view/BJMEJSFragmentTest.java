/*
 * Robolectric tests of the two-way link between BJMEJSFragment's native search header and its web
 * page. Each test adds a new fragment built on the PAGE bean to a plain FragmentActivity. Calls
 * from native code to the page are checked through the web view's last loaded URL, because each
 * one is a javascript: URL load. Calls from the page to native code are sent with prompt as
 * EpointJSBridge URLs, and their replies are read with lastJs. tearDown resets process-wide state
 * so that one test's session cannot leak into the next.
 */
package com.quaralia.app.project.view;

import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.ejs.bean.EJSBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search-header web fragment: its native header and the page talk both ways (bjmejsapi header methods). */
@RunWith(RobolectricTestRunner.class)
public class BJMEJSFragmentTest {
    private BJMEJSFragment page;

    @Before
    public void setUp() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = BJMEJSFragment.newZTBInstance(new EJSBean(PAGE));
        // commitNow attaches the fragment at once, so its header views exist when the tests run.
        // The idle call then runs the main-looper work the fragment posted, including the first
        // page load; without it, lastUrl would not yet be PAGE.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    private String lastUrl() {
        // Each javascript: call replaces the previous loaded URL, so this returns only the newest
        // call the fragment made to the page.
        return shadowOf(page.getEjsWebView()).getLastLoadedUrl();
    }

    /** The header replaces the nav bar; tap, search key, cancel and filter go to the page's handlers. */
    @Test
    public void headerTalksToThePage() {
        LinearLayout root = page.root;
        // The header is the root's first child, which shows it has taken the place of the usual
        // nav bar.
        assertEquals(page.topLinearLayout, root.getChildAt(0));
        assertEquals(PAGE, lastUrl());

        // Focus alone is enough to send headSearchTap; no text is needed.
        page.etKeyWord.requestFocus();
        assertEquals("javascript:headSearchTap()", lastUrl());
        // This text has an apostrophe and non-ASCII characters, which tests how the fragment
        // escapes them into a single-quoted JS argument.
        page.etKeyWord.setText("it's 开标");
        // Once the field has text, iv_voice becomes visible. Clicking it (below) empties the field
        // and hides it again.
        assertEquals(View.VISIBLE, page.iv_voice.getVisibility());
        page.etKeyWord.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The apostrophe arrives escaped: it's becomes it\'s, so the page call stays a valid JS
        // string.
        assertEquals("javascript:headSearchValue('it\\'s 开标')", lastUrl());
        page.iv_voice.performClick();
        assertEquals("", page.etKeyWord.getText().toString());
        assertEquals(View.GONE, page.iv_voice.getVisibility());

        page.nbRightTv1.performClick();
        assertEquals("javascript:appCancel()", lastUrl());
        page.nbRightIv1.performClick();
        assertEquals("javascript:showFilter()", lastUrl());
    }

    /** The page sets the search text and switches the header between cancel and filter. */
    @Test
    public void pageDrivesTheHeader() {
        // The bridge URL has the module bjmejsapi, then the callback id after the colon, then the
        // method, then JSON parameters after the question mark. answer("1", 1, "", "{}") is the
        // expected success reply for callback 1.
        prompt(page, "EpointJSBridge://bjmejsapi:1/setSearchText?{\"searchText\":\"第1标段\"}");
        assertEquals(answer("1", 1, "", "{}"), lastJs(page));
        assertEquals("第1标段", page.etKeyWord.getText().toString());

        prompt(page, "EpointJSBridge://bjmejsapi:2/showCancel?{}");
        // showCancel and setFilterBtn are mutually exclusive: each makes its own header button
        // visible and hides the other.
        assertEquals(View.VISIBLE, page.nbRightTv1.getVisibility());
        assertEquals(View.GONE, page.nbRightIv1.getVisibility());

        prompt(page, "EpointJSBridge://bjmejsapi:3/setFilterBtn?{}");
        assertEquals(answer("3", 1, "", "{}"), lastJs(page));
        assertEquals(View.VISIBLE, page.nbRightIv1.getVisibility());
        assertEquals(View.GONE, page.nbRightTv1.getVisibility());
    }

    /** Rule: an empty search is not sent to the page. */
    @Test
    public void emptySearchIsNotSent() {
        page.etKeyWord.setText("   ");
        page.etKeyWord.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Text made only of spaces counts as empty. The last URL is still PAGE, so no
        // headSearchValue call was made.
        assertEquals(PAGE, lastUrl());
    }
}
