/*
 * Runs a social provider's sign-in page in a WebView and returns its connection token to the
 * caller. The page URL comes from a string template filled with the provider key, a random nonce
 * and a callback URI. Cookies are cleared first, so a previous provider session does not carry
 * over. When the page redirects to the callback scheme, the token is put in the result as
 * ONE_ALL_TOKEN with RESULT_OK and the activity finishes. Closing it from the toolbar returns no
 * result. The WebView follows the activity's pause, resume and destroy.
 */
package com.dorranix.gfree.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorranix.gfree.R;

import java.util.UUID;

public class LoginSocialActivity extends AppCompatActivity {
    private WebView webView;

    public static Intent createIntent(Context context, String title, String provider) {
        Intent intent = new Intent(context, LoginSocialActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("PROVIDER", provider);
        return intent;
    }

    public void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Newer platforms clear cookies asynchronously with no completion callback. Older ones use
        // the deprecated synchronous call, after the sync manager above has been created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) cookieManager.removeAllCookies(null);
        else cookieManager.removeAllCookie();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_social_activity);

        String provider = getIntent().getStringExtra("PROVIDER");
        String title = getIntent().getStringExtra("TITLE");
        // A new random nonce is made on each creation of the activity.
        String nonce = "nonce-" + UUID.randomUUID().toString();
        String callback = "callback://handle_login";
        String url = getString(R.string.one_all_host, provider, nonce, callback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearCookies(this);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // The login flow ends with a redirect to the callback scheme carrying the connection token
            private boolean handleCallbackUri(Uri uri) {
                // Returning true keeps the WebView from trying to load the callback URI itself. If
                // the query has no connection_token, the extra is null and LoginActivity passes
                // null on as the token.
                if (uri.getScheme().equals("callback")) {
                    Intent result = new Intent();
                    result.putExtra("ONE_ALL_TOKEN", uri.getQueryParameter("connection_token"));
                    setResult(RESULT_OK, result);
                    finish();
                    return true;
                } else {
                    return false;
                }
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Platforms from N upward call this overload and older ones call the String one.
                // Both go through the same check.
                return handleCallbackUri(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleCallbackUri(Uri.parse(url));
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy() and nulled, so the pause and
            // resume guards skip it afterwards.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    public void onResume() {
        if (webView != null) webView.onResume();
        super.onResume();
    }
}
