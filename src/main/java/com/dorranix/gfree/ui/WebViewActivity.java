/*
 * Hosts a WebViewFragment full-screen: newIntent stores the title and URL as extras, and onCreate
 * reads them back and places the fragment in the activity's content view.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Wrapper activity for the WebViewFragment
 */

public class WebViewActivity extends AppCompatActivity {

    public static Intent newIntent(Context context, String title, String urlString) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", urlString);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("TITLE");
        String urlString = getIntent().getStringExtra("URL");

        // Passes true as the fragment's flag; setTitle then uses the same title for the activity.
        WebViewFragment webViewFragment = WebViewFragment.newInstanceWithFlag(title, urlString, true);
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(android.R.id.content, webViewFragment);
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns.
        fragmentTransaction.commitNow();

        setTitle(title);
    }

}
