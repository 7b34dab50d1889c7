/*
 * Shows a configured web page in a WebView, with optional back, start, forward and refresh
 * controls and a title header. Settings arrive either as a JSON string through setFragmentConfig
 * or as a BaseDataObject through setData. Both store the url, title and navigation flag in fields
 * and call loadUrl only once the view exists; otherwise onResume loads the page later.
 * onCreateView binds the widgets and turns on JavaScript with caching off, and when the host is
 * MainActivity it exposes a JSBridge to page scripts as appBridge. The inner WebviewClient passes
 * links with schemes other than http(s) to other apps and updates the controls when a page
 * finishes, and onStop replaces the page with about:blank.
 */
package com.pelrivo.android.paloma.library.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.web.JSBridge;
import com.pelrivo.android.paloma.library.widget.util.DynamicTabHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WebviewFragment extends Fragment implements DynamicTabHelper.IDynamicFragmentConfig, View.OnClickListener, TabsAndDetailsManager.IFragmentData
{
    /* ********************************************************************
     * Fields *
     **********************************************************************/
    private static final String  TAG = WebviewFragment.class.getSimpleName();

    /**
     * Keys read both from setFragmentConfig's JSON map and from setData's BaseDataObject. Values
     * are compared as strings; for example, HideNavigation "1" hides the controls.
     */
    public static final String WEBVIEW_CONFIG_URL = "URL";
    public static final String WEBVIEW_CONFIG_TITLE = "Title";
    public static final String WEBVIEW_CONFIG_HIDE_NAVIGATION = "HideNavigation";
    public static final String WEBVIEW_CONFIG_RELOAD_EVERY_VIEW = "ReloadEveryView";
    public static final String WEBVIEW_CONFIG_SHOW_BACK = "showBack";

    /**
     * These widgets are null until onCreateView binds them. loadUrl, onClick and onStop
     * dereference them without checks, so those must run after onCreateView.
     */
    private WebView     webView = null;
    private ProgressBar progressBar = null;
    private ImageButton backButton = null;
    private ImageButton forwardButton = null;
    private ImageButton startButton = null;
    private ImageButton refreshButton = null;

    /**
     * Whether the navigation container is shown. It stays false until a config arrives.
     * setFragmentConfig applies it at once when the view is bound, while setData only stores it
     * for onCreateView to apply.
     */
    private Boolean             webview_control_container_enabled = false;
    private ViewGroup           webview_control_container = null;
    private TextView            webview_title = null;

    /**
     * Created in onCreateView when the host is MainActivity; onResume hands it the current
     * MainActivity or creates it if absent.
     */
    private JSBridge            bridge;

    /**
     * Null means loadUrl only updates the header back button and loads nothing.
     */
    private String              url = null;
    private String              title;
    private ImageView           headerBackButton;
    /**
     * Set only by setData, and true only when showBack equals "true" ignoring case.
     */
    private boolean             showHeaderBack;

    /* ********************************************************************
     * Inner Classes *
     **********************************************************************/

    private class WebviewClient extends WebViewClient
    {
        /**
         * Package probed by checkIfWhatsappIsInstalled to choose between opening a whatsapp-scheme
         * link and showing the store page.
         */
        private final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Hides the spinner shown by loadUrl and copies the WebView history into the selected
            // state of the back and forward buttons.
            super.onPageFinished(webView, url);
            progressBar.setVisibility(View.GONE);
            backButton.setSelected(view.canGoBack());
            forwardButton.setSelected(view.canGoForward());


            try {
                // Reads the boolean homeWebnav.enabled from the application's manifest meta-data,
                // and a missing key reads as false. A missing metaData bundle, a null activity or
                // a null title throws NullPointerException, which the catch logs, leaving the
                // container as it was.
                boolean homeWebnavEnabledOnly =  getActivity().getPackageManager().getApplicationInfo(getContext().getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getBoolean("homeWebnav.enabled");

                boolean isHome = title.equals("HOME");


                // With the flag false, the controls are hidden on the page whose title is exactly
                // "HOME". For example, title "HOME" with a bound container gives GONE, while
                // "Home" changes nothing because equals is case-sensitive.
                if(!homeWebnavEnabledOnly && (webview_control_container!= null) && isHome)
                {
                    webview_control_container.setVisibility(View.GONE);
                }
            }
            catch (NullPointerException | PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            try
            {


                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                // Schemes other than http and https (compared ignoring case), such as "tel:123",
                // go to another app. Links with no scheme or with http(s) fall through to return
                // false, so the WebView loads them itself.
                if(StringUtils.isNotEmpty(scheme) && ((!StringUtils.equalsIgnoreCase("http", scheme)) && (!StringUtils.equalsIgnoreCase("https", scheme))))
                {
                    // A whatsapp link whose package is missing opens the store instead: first a
                    // market: details link, then the https store page if no app handles market:.
                    if ( StringUtils.equalsIgnoreCase(scheme, "whatsapp")  && !checkIfWhatsappIsInstalled() )
                    {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                        }

                        // Returning true tells the WebView not to load the link itself.
                        return true;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the target start outside this fragment's task, and SINGLE_TOP
                    // reuses an instance already on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().startActivity(intent);
                    return true;
                }
            }
            catch(Exception ex)
            {
                // Any failure lands here and falls through to return false, so the WebView then
                // tries the link itself. This includes ActivityNotFoundException when no app
                // handles the scheme or the https store fallback.
                Log.e(TAG, ex.getMessage());
            }
            return false;
        }

        private boolean checkIfWhatsappIsInstalled()
        {
            PackageManager pm = getActivity().getPackageManager();
            boolean app_installed;
            try
            {
                // Only the lookup's success matters; NameNotFoundException means the package is
                // absent.
                pm.getPackageInfo(PACKAGE_NAME_WHATSAPP, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                app_installed = false;
            }

            return app_installed;
        }
    }

    /* ********************************************************************
     * Methods *
     **********************************************************************/

    private HashMap<String, String> JSONToHashMap(String jsonString)
    {
        // Flattens the top-level JSON object with String.valueOf, so the number 1 becomes "1" and
        // nested objects become their JSON text. Invalid or empty input prints the stack trace and
        // yields an empty map, which setFragmentConfig treats as a possible plain URL.
        HashMap<String, String> retval = new HashMap<>();

        try
        {
            JSONObject jsonObj = new JSONObject(jsonString);
            Iterator<String> it = jsonObj.keys();

            while (it.hasNext())
            {
                String k = it.next();
                String v = String.valueOf(jsonObj.get(k));

                retval.put(k, v);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retval;
    }

    /**
     * Called from onResume, the start button and the config setters once the view exists. It
     * applies showHeaderBack, then, if a url is set, shows the spinner, installs a fresh
     * WebviewClient and loads the url.
     */
    private void loadUrl()
    {
        if (headerBackButton != null)
        {
            if (showHeaderBack)
                headerBackButton.setVisibility(View.VISIBLE);
            else
                headerBackButton.setVisibility(View.GONE);
        }

        if(url != null)
        {
            progressBar.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebviewClient());
            URL webviewUrl = null;
            // A malformed url only prints the stack trace; webView.loadUrl below still receives
            // the raw string.
            try {
                webviewUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if(webviewUrl!= null) {

                if (StringUtils.equalsIgnoreCase(webviewUrl.getHost(), "www.station-one.example") ||
                        StringUtils.equalsIgnoreCase(webviewUrl.getHost(), "www.station-two.example") ||
                        StringUtils.equalsIgnoreCase(webviewUrl.getHost(), "www.station-three.example") ||
                        StringUtils.equalsIgnoreCase(webviewUrl.getHost(), "www.station-four.example")
                    ) {
                    // these hosts keep the URL unchanged
                    url = url;
                }
            }

            webView.loadUrl(url);
        }
    }

    /* ********************************************************************
     * Override (Google) Methods *
     **********************************************************************/
    @Override
    public void onClick(View view)
    {
        // Dispatches on the clicked view's id. After every click, the back and forward buttons'
        // selected state is refreshed from the history.
        int id = view.getId();

        if (id == R.id.fragment_webview_backButton)
        {
            if (webView.canGoBack())
                webView.goBack();
        }
        else if (id == R.id.fragment_webview_startButton)
        {
            // The start button reloads the configured url, not the current page.
            loadUrl();
        }
        else if (id == R.id.fragment_webview_forwardButton)
        {
            if (webView.canGoForward())
                webView.goForward();
        }
        else if (id == R.id.fragment_webview_refreshButton)
        {
            webView.reload();
        }
        else if (id == R.id.webview_header_back)
        {
            // Sends a back key press, with a null KeyEvent, to the hosting MainActivity.
            if (getActivity() != null)
                ((MainActivity)getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }

        backButton.setSelected(webView.canGoBack());
        forwardButton.setSelected(webView.canGoForward());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        webView = (WebView) view.findViewById(R.id.fragment_webview_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_webview_progress);

        backButton = (ImageButton) view.findViewById(R.id.fragment_webview_backButton);
        backButton.setOnClickListener(this);

        startButton = (ImageButton) view.findViewById(R.id.fragment_webview_startButton);
        startButton.setOnClickListener(this);

        forwardButton = (ImageButton) view.findViewById(R.id.fragment_webview_forwardButton);
        forwardButton.setOnClickListener(this);

        refreshButton = (ImageButton) view.findViewById(R.id.fragment_webview_refreshButton);
        refreshButton.setOnClickListener(this);

        headerBackButton = (ImageView) view.findViewById(R.id.webview_header_back);
        headerBackButton.setOnClickListener(this);

        webview_control_container = (ViewGroup) view.findViewById(R.id.fragment_webview_control_container);

        // Applies a navigation flag that was set by a config arriving before the view existed.
        webview_control_container.setVisibility(webview_control_container_enabled ? View.VISIBLE : View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, third-party cookies must be enabled per WebView; earlier versions
            // only have the global accept switch.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        else
        {
            CookieManager.getInstance().setAcceptCookie(true);
        }


        webview_title = (TextView) view.findViewById(R.id.webview_title);
        // Shows a title stored by an earlier config; later config calls write this TextView
        // directly.
        if (title != null)webview_title.setText(title);

        //add JS
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        // With caching off, each loadUrl fetches the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        if (getActivity() instanceof MainActivity)
        {
            bridge = new JSBridge((MainActivity)getActivity());
            // Page scripts reach the bridge under the name appBridge.
            webView.addJavascriptInterface(bridge, "appBridge");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes sure the bridge targets the current MainActivity, then reloads the configured url,
        // so each resume starts again from the configured address.
        if (getActivity() instanceof MainActivity)
        {
            if (bridge == null)
                bridge = new JSBridge((MainActivity)getActivity());
            else
                bridge.setActivityBase((MainActivity)getActivity());
        }

        loadUrl();
    }

    @Override
    public void onStop() {
        // about:blank stops anything still running in the page
        webView.loadUrl("about:blank");

        super.onStop();
    }


    /* ********************************************************************
     * Implemented Interfaces *
     **********************************************************************/
    @Override
    public void setFragmentConfig(String config)
    {
        HashMap<String, String> config_map = JSONToHashMap(config);

        if ((config_map != null) && (config_map.entrySet().size() > 0))
        {
            if (config_map.containsKey(WEBVIEW_CONFIG_HIDE_NAVIGATION))
            {
                // Only the value "1" hides the controls; "0", "true" or a missing key (below)
                // shows them.
                webview_control_container_enabled = !StringUtils.equalsIgnoreCase(config_map.get(WEBVIEW_CONFIG_HIDE_NAVIGATION), "1");
            }
            else
            {
                webview_control_container_enabled = true;
            }

            if (config_map.containsKey(WEBVIEW_CONFIG_URL))
            {
                url = config_map.get(WEBVIEW_CONFIG_URL);
            }

            if (config_map.containsKey(WEBVIEW_CONFIG_TITLE))
            {
                if (webview_title != null)
                    webview_title.setText(config_map.get(WEBVIEW_CONFIG_TITLE));

                title = config_map.get(WEBVIEW_CONFIG_TITLE);
            }

            if(webview_control_container != null)
            {
                webview_control_container.setVisibility(webview_control_container_enabled ? View.VISIBLE : View.GONE);
            }
        }
        else
        {
            // otherwise the config string is taken as a plain URL
            if (config.startsWith("http"))
            {
                url = config;
            }
        }

        // Without a view the widgets are unbound, so loading waits for onResume.
        if (getView() != null)
            loadUrl();
    }

    @Override
    public void setData(BaseDataObject data) {
        // Unlike setFragmentConfig, empty values keep the earlier url and title here, and a null
        // data object changes nothing.
        if(data != null){
            if(StringUtils.isNotEmpty(data.getValue(WEBVIEW_CONFIG_URL))){
                url = data.getValue(WEBVIEW_CONFIG_URL);
            }

            if(StringUtils.isNotEmpty(data.getValue(WEBVIEW_CONFIG_TITLE))){
                if (webview_title != null)
                    webview_title.setText(data.getValue(WEBVIEW_CONFIG_TITLE));

                title = data.getValue(WEBVIEW_CONFIG_TITLE);
            }

            // For example, "TRUE" shows the header back button, while "1" or a missing value hides
            // it.
            showHeaderBack = StringUtils.isNotEmpty(data.getValue(WEBVIEW_CONFIG_SHOW_BACK)) && StringUtils.equalsIgnoreCase(data.getValue(WEBVIEW_CONFIG_SHOW_BACK), "true");

            if(StringUtils.isNotEmpty(data.getValue(WEBVIEW_CONFIG_HIDE_NAVIGATION))){
                // Only "1" hides the controls; an empty or missing value shows them, as in
                // setFragmentConfig.
                webview_control_container_enabled = !StringUtils.equalsIgnoreCase(data.getValue(WEBVIEW_CONFIG_HIDE_NAVIGATION), "1");
            }else{
                webview_control_container_enabled = true;
            }
        }
        if (getView() != null)
            loadUrl();
    }
}
