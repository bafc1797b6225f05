/*
 * Hosts a web page in a fragment whose toolbar items step back and forward through the page
 * history. The factory packs the title, URL and an activity flag into the arguments bundle.
 * onViewCreated reads them back, sets up the toolbar and the web view, and starts the load. The
 * view flipper switches to its content child once a page finishes loading. The web view is paused,
 * resumed and destroyed along with the fragment's lifecycle.
 */
package com.dorranix.gfree.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorranix.gfree.R;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.widget.ObservableWebView;

public class WebViewFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    private ObservableWebView webView;

    private ViewFlipper viewFlipper;

    /**
     * Same as newInstanceWithFlag with the flag false, so no navigation arrow or header is shown.
     */
    public static WebViewFragment newInstance(String title, String url) {

        return newInstanceWithFlag(title, url, false);
    }

    /**
     * The bundle keys written here must match those read in onViewCreated. With isActivity true,
     * the toolbar gets a back arrow that finishes the host activity, and the header view is shown.
     */
    public static WebViewFragment newInstanceWithFlag(String title, String url, boolean isActivity) {

        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("TITLE", title);
        bundle.putBoolean("IS_ACTIVITY", isActivity);

        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);

        return webViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.web_view_fragment, container, false);
    }

    @Override
    public void onDestroy() {

        // Destroying the view and clearing the reference makes the null checks in the menu and
        // lifecycle handlers skip any later calls.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.back: {
                if (webView != null) {
                    webView.goBack();
                }
                break;
            }
            case R.id.forward: {
                if (webView != null) {
                    webView.goForward();
                }
                break;
            }
        }

        // Returning false reports the click as not consumed, even for the two items handled above.
        return false;
    }

    @Override
    public void onPause() {

        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {

        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        String url = getArguments().getString("URL");
        String title = getArguments().getString("TITLE");
        boolean isActivity = getArguments().getBoolean("IS_ACTIVITY");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_web_view);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitle(title);
        if (isActivity) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        webView = view.findViewById(R.id.web_view);
        viewFlipper = view.findViewById(R.id.view_flipper);

        View viewHeader = view.findViewById(R.id.view_header);

        WebSettings webSettings = webView.getSettings();
        // JavaScript, database and DOM storage are switched on so that pages relying on script and
        // web storage can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Pages receive the user agent from ApiFactory.getUserAgent in place of the web view's
        // default.
        webSettings.setUserAgentString(ApiFactory.getUserAgent());
        // Hardware layers are used from API 19 (KitKat) on, and software layers on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Uses the ordinal of CONTENT, which is 1, as the flipper child index. This fires
                // on every page finish, including after back and forward.
                viewFlipper.setDisplayedChild(LoadState.CONTENT.ordinal());
            }
        });
        webView.loadUrl(url);

        viewHeader.setVisibility(isActivity ? View.VISIBLE : View.GONE);
    }

    /**
     * The ordinals double as ViewFlipper child indices (LOADING 0, CONTENT 1), so this order must
     * follow the children's order in the layout; child 0 is what the flipper shows first.
     */
    private enum LoadState {

        LOADING,
        CONTENT
    }
}
