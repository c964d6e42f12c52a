/*
 * Loads the webUrl extra in a WebView with JavaScript enabled, under a toolbar that shows the
 * webTitle extra and has a back arrow that finishes the activity.
 */
package com.velralin.util;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velralin.R;

/**
 * Shows a web page (extras webUrl, webTitle) under a toolbar with its title.
 */
public class WebAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webact);
        Toolbar toolbar = findViewById(R.id.toolbar_web);
        toolbar.setTitle(getIntent().getStringExtra("webTitle"));
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webview_act);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
