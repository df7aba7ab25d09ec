/*
 * Hosts a WebView in an activity with a title bar, a close button and optional back and forward
 * buttons, configured by intent extras for the start URL, the nav buttons, history persistence and
 * history clearing. The WebViewClient set up in onCreate drives the bar: a page start shows a
 * loading title and provisional button states, a page finish shows the page title or a name
 * guessed from the URL, and an error shows a formatted error title. Lifecycle and navigation
 * events go out through a shared static Handler on the main looper to every callback registered
 * with AddStaticEventCallback. Each Message carries the activity in obj, an event code in arg1
 * and, for navigation events, a Bundle. The back and forward handlers record a direction in
 * m_historyNavDirection, which the next onPageStarted reads and clears. With the persistent flag
 * set, the WebView history is saved in onSaveInstanceState and restored on recreation unless the
 * clear-history extra is true.
 */
package teldelix.com.inappbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class BrowserActivity extends Activity {

    public static final String TAG = "InAppBrowser";


    /**
     * Event codes carried in Message.arg1 by SendStaticMessage; NAVCOMPLETED and NAVFAILED also
     * carry a Bundle with the page under the key "URL", and NAVFAILED adds the integer
     * "ErrorCode".
     */
    public static final int MSG_CODE_BROWSER_CREATED = 1;
    public static final int MSG_CODE_BROWSER_SHOWN = 2;
    public static final int MSG_CODE_BROWSER_HIDDEN = 3;
    public static final int MSG_CODE_BROWSER_DESTROYED = 4;
    public static final int MSG_CODE_BROWSER_NAVCOMPLETED = 5;
    public static final int MSG_CODE_BROWSER_NAVFAILED = 6;

    /**
     * Shared by all instances: the registered listeners and the main-looper Handler that fans each
     * message out to them. Both are null while no listener is registered.
     */
    private static ArrayList<Handler.Callback>      staticEventCBs = null;
    private static Handler  staticEventHandler = null;


    /**
     * Key under which onSaveInstanceState stores the WebView state bundle and under which onCreate
     * looks for it.
     */
    private static final String BUNDLE_HISTORY_KEY = "BROWSER_HISTORY";

    public static final String INTENT_CONFIG_KEY_URL = "BROWSER_CONFIG_URL";
    /**
     * A null default means no page is loaded when the intent has no URL extra and no history is
     * restored.
     */
    private static final String DEFAULTS_INITIAL_URL = null;

    public static final String INTENT_CONFIG_KEY_NAVBUTTONS = "BROWSER_CONFIG_NAVBUTTONS";
    private static final boolean DEFAULTS_NAV_BUTTONS = true;

    public static final String INTENT_CONFIG_KEY_PERSISTENT = "BROWSER_CONFIG_PERSISTENT";
    private static final boolean DEFAULTS_PERSISTENT = false;

    public static final String INTENT_CONFIG_KEY_CLEARHISTORY = "BROWSER_CONFIG_CLEARHISTORY";
    private static final boolean DEFAULTS_CLEAR_HISTORY = false;

    private static final boolean DEFAULTS_CLOSE_BUTTON = true;



    /**
     * Copied from the persistent intent extra and read only in onSaveInstanceState.
     */
    private boolean         m_persistentBrowser;
    private Boolean         m_alwaysDisplayNavButtons;

    private WebView         m_webView;
    private TextView        m_title;
    private ImageButton     m_butClose;
    private ImageButton     m_butBack;
    private ImageButton     m_butForward;

    /**
     * Direction of a pending history move, set by the button handlers: true for forward, false for
     * back, null for any other navigation. onPageStarted reads it once and resets it to null.
     */
    private Boolean         m_historyNavDirection;
    /**
     * True from onReceivedError until the next onPageStarted, and read by onPageFinished.
     */
    private boolean         m_pageLoadFailed;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load config
        Intent curIntent = getIntent();
        String initialURL = DEFAULTS_INITIAL_URL;
        Boolean closeButtonAllowed = DEFAULTS_CLOSE_BUTTON;
        Boolean navButtonsAllowed = DEFAULTS_NAV_BUTTONS;
        Boolean persistent = DEFAULTS_PERSISTENT;
        Boolean clearHistory = DEFAULTS_CLEAR_HISTORY;
        if (curIntent != null) {
            if (curIntent.hasExtra(INTENT_CONFIG_KEY_URL))
                initialURL = curIntent.getStringExtra(INTENT_CONFIG_KEY_URL);

            // getBooleanExtra returns the value passed in when the key is absent, so a missing
            // extra keeps its DEFAULTS_ value.
            navButtonsAllowed = curIntent.getBooleanExtra(INTENT_CONFIG_KEY_NAVBUTTONS, navButtonsAllowed);
            persistent = curIntent.getBooleanExtra(INTENT_CONFIG_KEY_PERSISTENT, persistent);
            clearHistory = curIntent.getBooleanExtra(INTENT_CONFIG_KEY_CLEARHISTORY, clearHistory);
        }

        //Create the content view
        setContentView(R.layout.activity_browser);

        //Get elements references. Initialise them
        m_persistentBrowser = persistent;
        // Kept false here, so UpdateNavButtonsState hides both nav buttons whenever the WebView
        // can move in neither direction.
        m_alwaysDisplayNavButtons = false;
        m_webView = findViewById(R.id.webView);
        m_title = findViewById(R.id.text_title);
        m_butClose = findViewById(R.id.browser_but_close);
        m_butBack = findViewById(R.id.browser_but_back);
        m_butForward = findViewById(R.id.browser_but_forward);
        m_historyNavDirection = null;


        //WebView settings
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        m_webView.getSettings().setAllowFileAccessFromFileURLs(false);
        m_webView.getSettings().setSupportZoom(true);
        m_webView.getSettings().setBuiltInZoomControls(true);
        m_webView.getSettings().setDisplayZoomControls(false);
        m_webView.setWebChromeClient(new WebChromeClient());
        // Captured for the anonymous WebViewClient, where this refers to the client, so that its
        // events name the activity as sender.
        final BrowserActivity activity = this;



        m_webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                return false; // Let the WebView load the URL itself
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                m_pageLoadFailed = false;

                // A null value lets UpdateNavButtonsState ask the WebView itself about that
                // direction.
                Boolean canNavBack = null;
                Boolean canNavFwd = null;

                //While loading, force the button leading back to the page we came from to be enabled
                if (m_historyNavDirection != null) {

                    // After a forward move the page just left lies behind, so back is forced on;
                    // after a back move, forward is forced on. For example, pressing back sets
                    // false, so here canNavFwd becomes true while back is queried from the
                    // WebView.
                    if (m_historyNavDirection) {
                        canNavBack = true;
                    }
                    else {
                        canNavFwd = true;
                    }

                    // Reset so the flag applies to one page start only.
                    m_historyNavDirection = null;
                }
                else {
                    // Any other navigation, such as a link, Navigate or the hardware back key,
                    // forces forward off while loading; onPageFinished then re-queries both
                    // directions.
                    canNavFwd = false;
                }

                UpdateNavButtonsState(canNavBack, canNavFwd);

                //Also, set the title to Loading
                SetTitleText(getString(R.string.viewText_loading));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //Allow nav history interactions
                UpdateNavButtonsState();


                // A failed load is finished too: keep its error title and send no completed event.
                if (m_pageLoadFailed)
                    return;


                //Update the title (as set in the html)
                String newTitle = view.getTitle();
                // Fallback for pages without a title: URLUtil.guessFileName derives a name from
                // the URL, for example report.pdf for a URL ending in /report.pdf.
                if (newTitle == null || newTitle.length() == 0) {
                    newTitle = URLUtil.guessFileName(url, null, null);
                }
                SetTitleText(newTitle);




                // Listeners receive the finished URL under "URL"; the Message is handled later
                // from the main looper queue, not inside this callback.
                Bundle tmpBundle = new Bundle();
                tmpBundle.putString("URL", url);
                SendStaticMessage(activity, MSG_CODE_BROWSER_NAVCOMPLETED, tmpBundle);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                m_pageLoadFailed = true;

                //Allow nav history interactions
                UpdateNavButtonsState();

                //Set a title with actual error info
                String newTitle = getString(R.string.viewText_error);

                // The resource string may hold the tokens !ERR_CODE!, !ERR_DESC! and !ERR_URL!,
                // and each is replaced by its value. Concatenation with "" turns a null
                // description or URL into the text null; for example, error code -2 replaces
                // !ERR_CODE! with -2.
                if (newTitle == null)
                    newTitle = "";
                else {
                    newTitle = newTitle.replace("!ERR_CODE!", errorCode + "");
                    newTitle = newTitle.replace("!ERR_DESC!", description + "");
                    newTitle = newTitle.replace("!ERR_URL!", failingUrl + "");
                }

                SetTitleText(newTitle);


                Bundle tmpBundle = new Bundle();
                tmpBundle.putString("URL", failingUrl);
                tmpBundle.putInt("ErrorCode", errorCode);
                SendStaticMessage(activity, MSG_CODE_BROWSER_NAVFAILED, tmpBundle);
            }
        });

        //Restore the WebView session, if any
        WebBackForwardList restoredHistory = null;
        // Restoring needs a saved history bundle. With the clear-history extra set, the saved
        // state is ignored and the initial URL loads instead.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_HISTORY_KEY)) {
            if (!clearHistory) {
                Bundle historyBundle = savedInstanceState.getBundle(BUNDLE_HISTORY_KEY);
                if (historyBundle != null)
                    restoredHistory = m_webView.restoreState(historyBundle);
            }
            // The key is removed whether or not the saved history was used.
            savedInstanceState.remove(BUNDLE_HISTORY_KEY);
        }

        //Navigate to an initial page, if one was given and no session was restored
        if (restoredHistory == null && initialURL != null && initialURL.length() > 0)
            Navigate(initialURL);


        //Set up the close button
        if (closeButtonAllowed) {
            m_butClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CloseBrowser();
                }
            });
        }
        else {
            //Hide the close button
            m_butClose.setVisibility(View.GONE);
            m_butClose = null;
        }



        //Set up the navigation buttons
        if (navButtonsAllowed) {
            m_butBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HandleBackButtonPress();
                }
            });

            m_butForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HandleForwardButtonPress();
                }
            });
        }
        else {
            //Hide the navigation buttons
            m_butBack.setVisibility(View.GONE);
            m_butForward.setVisibility(View.GONE);
            // Nulled after hiding, so UpdateNavButtonsState, which checks for null, never touches
            // the hidden buttons.
            m_butBack = null;
            m_butForward = null;
        }

        //Update the button enabled states
        UpdateNavButtonsState();



        //Send the created and shown events
        SendStaticMessage(this, MSG_CODE_BROWSER_CREATED);
        // Both events are queued on the static Handler, so listeners run after onCreate returns,
        // CREATED before SHOWN.
        SendStaticMessage(this, MSG_CODE_BROWSER_SHOWN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Save the session browser history, if we want to keep it
        Bundle historyBundle = new Bundle();

        // Only a persistent browser saves its history. Otherwise historyBundle stays an empty
        // Bundle and is still stored under the key. A persistent browser with no history entries
        // stores nothing.
        if (m_persistentBrowser) {
            WebBackForwardList history = m_webView.saveState(historyBundle);
            if (history == null || history.getSize() == 0)
                historyBundle = null;
        }


        //Clear any existing session
        if (outState.containsKey(BUNDLE_HISTORY_KEY))
            outState.remove(BUNDLE_HISTORY_KEY);


        //Save new session
        if (historyBundle != null)
            outState.putBundle(BUNDLE_HISTORY_KEY, historyBundle);


        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Listeners get HIDDEN and then DESTROYED for the same sender, both queued before
        // super.onDestroy runs.
        SendStaticMessage(this, MSG_CODE_BROWSER_HIDDEN);
        SendStaticMessage(this, MSG_CODE_BROWSER_DESTROYED);

        super.onDestroy();
    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The hardware back key first steps back through the WebView history; only when there is
        // no earlier page does it fall through to the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (m_webView.canGoBack()) {
                m_webView.goBack();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean relayout = false;

        if (relayout) {
            setContentView(R.layout.activity_browser);
        }
    }



    //====================================================================================
    // Public Functions
    //====================================================================================
    public static void AddStaticEventCallback(Handler.Callback cb) {
        // Null callbacks are ignored. A callback added twice sits in the list twice and is called
        // once per entry.
        if (cb != null) {
            if (staticEventCBs == null)
                staticEventCBs = new ArrayList<Handler.Callback>();

            staticEventCBs.add(cb);

            // The Handler is created with the first registration and bound to the main looper, so
            // callbacks run on the main thread whichever thread sends.
            if (staticEventHandler == null) {
                //We use a handler to ease the event calling in the main thread
                staticEventHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        boolean ret = false;

                        //Loop on all the callbacks and call them
                        for (int i = 0; i < (staticEventCBs != null ? staticEventCBs.size() : 0); i++) {
                            // The list is read at dispatch time, so a message reaches whoever is
                            // registered when it is handled, not when it was sent. The size is
                            // re-read on each pass, and a null list ends the loop.
                            Handler.Callback cb = staticEventCBs.get(i);
                            if (cb != null) {
                                if (cb.handleMessage(message))
                                    ret = true;
                            }
                        }

                        // True when at least one callback reports the message as handled.
                        return ret;
                    }
                });
            }
        }
    }

    public static void RemoveStaticEventCallback(Handler.Callback cb) {
        // Removing a callback that was never registered leaves the list unchanged.
        if (staticEventCBs != null) {
            staticEventCBs.remove(cb);

            //Delete the handler with no callbacks
            if (staticEventCBs.size() == 0) {
                // With the last callback gone, both statics are reset, so SendStaticMessage drops
                // events until a new registration creates a fresh Handler. Messages still queued
                // on the old Handler find a null list and reach no one.
                staticEventCBs = null;
                staticEventHandler = null;
            }
        }
    }

    //----------------------------------------------------
    // Closes the browser
    //----------------------------------------------------
    public void CloseBrowser() {
        //Just finish this activity
        finish();
    }

    //----------------------------------------------------
    // EXPOSED - Navigate to the specified URL
    //----------------------------------------------------
    public void Navigate(String url) {

        // Loads in the same WebView, so the new page goes through the client callbacks and ends in
        // a NAVCOMPLETED or NAVFAILED event like any link.
        m_webView.loadUrl(url);
    }


    //====================================================================================
    // Private Functions
    //====================================================================================
    //----------------------------------------------------
    // Sets the title text
    //----------------------------------------------------
    void SetTitleText(String toVal) {
        // Null text becomes empty, and a missing title view is skipped.
        if (toVal == null)
            toVal = "";

        if (m_title != null)
            m_title.setText(toVal);
    }

    //----------------------------------------------------
    // Handle the press of the back button
    //----------------------------------------------------
    void HandleBackButtonPress() {

        //Set the history direction reference
        m_historyNavDirection = false;

        //The order triggers following
        //1. onPageStarted
        //2. onPageFinished

        //Just go back
        m_webView.goBack();
    }

    //----------------------------------------------------
    // Handle the press of the forward button
    //----------------------------------------------------
    void HandleForwardButtonPress() {

        //Set the history direction reference
        m_historyNavDirection = true;

        //The order triggers following
        //1. onPageStarted
        //2. onPageFinished

        //Just go forward
        m_webView.goForward();
    }

    //----------------------------------------------------
    // Updates the enabled state of the nav buttons
    //----------------------------------------------------
    void UpdateNavButtonsState() { UpdateNavButtonsState(null, null); }
    /**
     * A non-null argument overrides the WebView's own answer for that direction, while null asks
     * canGoBack or canGoForward. For example, (null, true) after pressing back takes back from the
     * WebView and enables forward regardless.
     */
    void UpdateNavButtonsState(Boolean forcedBackState, Boolean forcedForwardState) {
        boolean canGoBack;
        if (forcedBackState != null)
            canGoBack = forcedBackState;
        else if (m_webView != null && m_webView.canGoBack())
            canGoBack = true;
        else
            canGoBack = false;

        boolean canGoFwd;
        if (forcedForwardState != null)
            canGoFwd = forcedForwardState;
        else if (m_webView != null && m_webView.canGoForward())
            canGoFwd = true;
        else
            canGoFwd = false;

        boolean canShowButtons;
        // Both buttons show or hide together: if either direction is possible, both become
        // visible, with only the possible ones enabled.
        if (m_alwaysDisplayNavButtons || canGoBack || canGoFwd)
            canShowButtons = true;
        else
            canShowButtons = false;


        //Back button
        if (m_butBack != null) {
            m_butBack.setEnabled(canGoBack);
            m_butBack.setVisibility(canShowButtons ? View.VISIBLE : View.GONE);
        }


        //Forward button
        if (m_butForward != null) {
            m_butForward.setEnabled(canGoFwd);
            m_butForward.setVisibility(canShowButtons ? View.VISIBLE : View.GONE);
        }
    }

    //----------------------------------------------------
    // Send a static message to the main thread. Calls all the callbacks registered
    //----------------------------------------------------
    void SendStaticMessage(BrowserActivity sender, int code) { SendStaticMessage(sender, code, null); }
    void SendStaticMessage(BrowserActivity sender, int code, Bundle otherArgs) {

        if (staticEventHandler != null) {
            Message toSend = new Message();
            // Listeners tell instances apart by obj and events by arg1, and the optional Bundle
            // travels as the Message data.
            toSend.obj = sender;
            toSend.arg1 = code;

            if (otherArgs != null)
                toSend.setData(otherArgs);

            staticEventHandler.sendMessage(toSend);
        }
    }

}
