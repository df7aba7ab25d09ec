/*
 * Robolectric tests that drive BrowserActivity through intents carrying its config extras, then
 * call the WebViewClient callbacks by hand to stand in for page loads. They check the title text,
 * the back and forward buttons, the back key, closing, recreation, and the event codes sent to
 * static callbacks. A recorder callback is registered before each test and removed after it, and
 * every message it gets lands in the events list. codes() idles the main looper before reading
 * that list, so events still queued at that point are counted.
 */
package teldelix.com.inappbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static final String URL = "https://example.com/start";
    private static final String NEXT = "https://example.com/next";

    private final List<Message> events = new ArrayList<>();
    /**
     * Stores a copy of each message, so later reuse of the dispatched Message cannot change what a
     * test reads from arg1, obj or the data Bundle.
     */
    private final Handler.Callback recorder = msg -> events.add(Message.obtain(msg));

    @Before
    public void register() {
        // Registered before the activity is built, so the created and shown events reach the
        // recorder.
        BrowserActivity.AddStaticEventCallback(recorder);
    }

    @After
    public void unregister() {
        // The callback list is reached through static methods, so without removal recorders from
        // earlier tests would keep collecting events.
        BrowserActivity.RemoveStaticEventCallback(recorder);
    }

    /**
     * Intent with no URL extra, for tests that need no initial load.
     */
    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
    }

    private static Intent intent(String url) {
        return intent().putExtra(BrowserActivity.INTENT_CONFIG_KEY_URL, url);
    }

    private static ActivityController<BrowserActivity> open(Intent intent) {
        // setup() takes the activity through create, start and resume, which is what produces the
        // created and shown events.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    private static WebView web(BrowserActivity a) {
        return a.findViewById(R.id.webView);
    }

    private static WebViewClient client(BrowserActivity a) {
        // Reads the client back from the shadow, so tests can fire page callbacks directly without
        // real network loads.
        return shadowOf(web(a)).getWebViewClient();
    }

    private static String title(BrowserActivity a) {
        return ((TextView) a.findViewById(R.id.text_title)).getText().toString();
    }

    private static View button(BrowserActivity a, int id) {
        return a.findViewById(id);
    }

    /** Two pages in the WebView's history, the second one shown and finished. */
    private static void twoPages(BrowserActivity a) {
        // Entries are only pushed onto the shadow's history, so onPageFinished is what tells the
        // activity about them. After this, back has URL to return to and forward has nowhere to
        // go.
        shadowOf(web(a)).pushEntryToHistory(URL);
        shadowOf(web(a)).pushEntryToHistory(NEXT);
        client(a).onPageFinished(web(a), NEXT);
    }

    private List<Integer> codes() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> codes = new ArrayList<>();
        // Collects arg1, the event code, of each recorded message in arrival order.
        for (Message m : events)
            codes.add(m.arg1);
        return codes;
    }

    private Message last() {
        // Called only so the looper is idled first. get() throws if no event was recorded.
        codes();
        return events.get(events.size() - 1);
    }

    @Test
    public void opensOnUrlShowsLoadingThenTitleAndReportsCompletion() {
        BrowserActivity a = open(intent(URL)).get();
        assertEquals(URL, shadowOf(web(a)).getLastLoadedUrl());

        client(a).onPageStarted(web(a), URL, null);
        // onPageStarted swaps the title for the loading string until the page finishes.
        assertEquals(a.getString(R.string.viewText_loading), title(a));

        client(a).onPageFinished(web(a), URL);
        assertEquals(web(a).getTitle(), title(a));
        assertEquals(BrowserActivity.MSG_CODE_BROWSER_NAVCOMPLETED, last().arg1);
        assertEquals(URL, last().getData().getString("URL"));
    }

    @Test
    public void pageWithoutTitleShowsFileNameFromUrl() {
        BrowserActivity a = open(intent()).get();
        // With no page title, the last path segment is shown, so /docs/page.html gives page.html.
        client(a).onPageFinished(web(a), "https://example.com/docs/page.html");
        assertEquals("page.html", title(a));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void failedLoadShowsErrorAndReportsCode() {
        BrowserActivity a = open(intent(URL)).get();
        client(a).onPageStarted(web(a), URL, null);
        // Uses the deprecated four-argument overload. ERROR_HOST_LOOKUP is -2, which is why the
        // title must contain "-2".
        client(a).onReceivedError(web(a), WebViewClient.ERROR_HOST_LOOKUP, "host not found", URL);
        client(a).onPageFinished(web(a), URL);

        assertTrue(title(a).contains("-2") && title(a).contains("host not found") && title(a).contains(URL));
        assertFalse(title(a).contains("!ERR_"));
        Message failed = last();
        assertEquals(BrowserActivity.MSG_CODE_BROWSER_NAVFAILED, failed.arg1);
        assertEquals(URL, failed.getData().getString("URL"));
        assertEquals(WebViewClient.ERROR_HOST_LOOKUP, failed.getData().getInt("ErrorCode"));

        // A later good load must report completion again, so the failure does not stick to the
        // activity.
        client(a).onPageStarted(web(a), NEXT, null);
        client(a).onPageFinished(web(a), NEXT);
        assertEquals(BrowserActivity.MSG_CODE_BROWSER_NAVCOMPLETED, last().arg1);
    }

    @Test
    public void navButtonsFollowHistory() {
        BrowserActivity a = open(intent(URL)).get();
        View back = button(a, R.id.browser_but_back);
        View forward = button(a, R.id.browser_but_forward);
        // With a single page and no history, both buttons are hidden.
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.GONE, forward.getVisibility());

        twoPages(a);
        // Once history exists, both buttons show, but forward stays disabled while the newest page
        // is current.
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, forward.getVisibility());
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        back.performClick();
        assertEquals(URL, web(a).getUrl());
        // Button states are only checked after onPageStarted, the callback the test fires before
        // each check.
        client(a).onPageStarted(web(a), URL, null);
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());

        forward.performClick();
        assertEquals(NEXT, web(a).getUrl());
        client(a).onPageStarted(web(a), NEXT, null);
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
    }

    @Test
    public void newPageNotFromButtonsTurnsForwardOff() {
        BrowserActivity a = open(intent(URL)).get();
        twoPages(a);
        // goBack is called on the WebView itself, not through the button.
        web(a).goBack();
        client(a).onPageFinished(web(a), URL);
        assertTrue(button(a, R.id.browser_but_forward).isEnabled());

        // A page start that did not come from the forward button turns forward off, even though
        // history still holds NEXT.
        client(a).onPageStarted(web(a), NEXT, null);
        assertFalse(button(a, R.id.browser_but_forward).isEnabled());
    }

    @Test
    public void navButtonsOffHidesThem() {
        // The navbuttons flag set to false keeps both buttons hidden even when history exists.
        BrowserActivity a = open(intent(URL).putExtra(BrowserActivity.INTENT_CONFIG_KEY_NAVBUTTONS, false)).get();
        twoPages(a);
        assertEquals(View.GONE, button(a, R.id.browser_but_back).getVisibility());
        assertEquals(View.GONE, button(a, R.id.browser_but_forward).getVisibility());
    }

    @Test
    public void closeButtonFinishesAndDestroyReportsHiddenThenDestroyed() {
        ActivityController<BrowserActivity> c = open(intent(URL));
        button(c.get(), R.id.browser_but_close).performClick();
        assertTrue(c.get().isFinishing());

        // Drains and discards the events from opening and closing, so only teardown events are
        // compared.
        codes();
        events.clear();
        c.pause().stop().destroy();
        // Exactly two codes are expected, hidden from pause and stop, then destroyed, in that
        // order.
        assertEquals(List.of(BrowserActivity.MSG_CODE_BROWSER_HIDDEN, BrowserActivity.MSG_CODE_BROWSER_DESTROYED),
                codes());
    }

    private static void pressBack(BrowserActivity a) {
        // Sends both the down and up events, the way a full key press arrives.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyGoesBackInHistoryElseCloses() {
        BrowserActivity a = open(intent(URL)).get();
        twoPages(a);
        pressBack(a);
        assertEquals(URL, web(a).getUrl());
        assertFalse(a.isFinishing());

        // Back is now at the first entry with no earlier page, so the second press finishes the
        // activity.
        pressBack(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void eventsReachEveryCallbackUntilRemoved() {
        List<Integer> other = new ArrayList<>();
        // This second callback keeps raw arg1 values rather than copies.
        Handler.Callback second = msg -> other.add(msg.arg1);
        BrowserActivity.AddStaticEventCallback(second);

        BrowserActivity a = open(intent(URL)).get();
        List<Integer> opened = List.of(BrowserActivity.MSG_CODE_BROWSER_CREATED, BrowserActivity.MSG_CODE_BROWSER_SHOWN);
        assertEquals(opened, codes());
        assertEquals(opened, other);
        // The created event carries the activity itself in obj.
        assertSame(a, events.get(0).obj);

        BrowserActivity.RemoveStaticEventCallback(second);
        client(a).onPageFinished(web(a), URL);
        // Three codes: created, shown, then completed. The removed callback still holds only the
        // first two.
        assertEquals(3, codes().size());
        assertEquals(opened, other);
    }

    @Test
    public void navigateLoadsUrlOnTheSender() {
        open(intent(URL));
        // The last event, shown, carries the activity, so Navigate is called on the instance that
        // sent it.
        BrowserActivity sender = (BrowserActivity) last().obj;
        sender.Navigate(NEXT);
        assertEquals(NEXT, shadowOf(web(sender)).getLastLoadedUrl());
    }

    private static WebView webAfterRecreate(boolean persistent, boolean clearHistory) {
        // Builds an activity with the two flags, gives it two history entries, then recreates it
        // and returns the new activity's WebView.
        ActivityController<BrowserActivity> c = open(intent(URL)
                .putExtra(BrowserActivity.INTENT_CONFIG_KEY_PERSISTENT, persistent)
                .putExtra(BrowserActivity.INTENT_CONFIG_KEY_CLEARHISTORY, clearHistory));
        twoPages(c.get());
        c.recreate();
        return web(c.get());
    }

    @Test
    public void historySurvivesRecreationOnlyWhenPersistentAndNotCleared() {
        WebView kept = webAfterRecreate(true, false);
        // When persistent, both entries survive and NEXT is reloaded. Without persistence, loading
        // starts fresh from URL. clearHistory empties the history even when persistent.
        assertEquals(2, kept.copyBackForwardList().getSize());
        assertEquals(NEXT, shadowOf(kept).getLastLoadedUrl());
        WebView dropped = webAfterRecreate(false, false);
        assertEquals(0, dropped.copyBackForwardList().getSize());
        assertEquals(URL, shadowOf(dropped).getLastLoadedUrl());
        assertEquals(0, webAfterRecreate(true, true).copyBackForwardList().getSize());
    }
}
