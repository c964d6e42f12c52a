/*
 * Shows a dealership details page, whose address comes from Pref, in a WebView with JavaScript on
 * and a bridge object registered as "KitKatWebview". Page loads show and hide the shared
 * CTEProgress spinner. Links to month-summary or finance-details pages on the same host as the
 * starting URL are not followed in place; they open in a second WebView inside a dialog. Both
 * WebViews can call MyJavaScriptInterface to show the spinner or pop a message dialog, and closing
 * that message or the popup reloads the main page. The header close button returns to HomePager
 * and finishes this screen.
 */
package com.velralin.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.home.HomePager;
import com.velralin.util.CTEProgress;
import com.velralin.util.Pref;

/**
 * Silences the lint warning raised by the setJavaScriptEnabled calls below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DealerDetailsActivity extends AppConstants {
    /**
     * The most recently opened popup, or null before the first one; alertRegistration uses it to
     * close the popup.
     */
    Dialog myDialog;
    AppCompatImageView bt_close_web;
    MyJavaScriptInterface jsInterface;
    String from = "";
    private WebView myWebView;
    /**
     * ua is the fixed user-agent string sent by the main WebView. sInitURL is set in initViews and
     * is the host reference used by isDealershipHost.
     */
    String ua = "Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36",
            sInitURL = "";

    boolean my_flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply both views looked up below before initViews runs, since initViews
        // uses them straight away.
        setContentView(R.layout.dealerdetails_activity);
        myWebView = findViewById(R.id.webview_dealer_details);
        bt_close_web = findViewById(R.id.bt_close_header);
        initViews(from);
    }


    public void initViews(String from) {

        myWebView.requestFocus(View.FOCUS_DOWN);
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.getSettings().setUserAgentString(ua);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setSaveFormData(false);


        // Building the interface also dismisses any spinner left showing (see its constructor).
        jsInterface = new MyJavaScriptInterface(DealerDetailsActivity.this);
        // clearCache(true) clears disk-cached files too, so opening this screen fetches the page
        // again.
        myWebView.clearCache(true);
        myWebView.addJavascriptInterface(jsInterface, "KitKatWebview");
        // The starting URL is saved before any navigation, so later host checks compare against
        // this page's host and not against wherever the user has since moved.
        sInitURL = Pref.getIn().getDealership_details_url();
        myWebView.loadUrl(sInitURL);

        bt_close_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DealerDetailsActivity.this, HomePager.class);
                intent.putExtra("from", "dealerdetails");
                // With CLEAR_TOP, if a HomePager is already in the back stack, the activities
                // above it are cleared and that instance is used. The "from" extra tells HomePager
                // where it was opened from.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                finish();
            }
        });


        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The isFinishing guard keeps the spinner from being attached to a window that is
                // going away.
                if (!isFinishing()) {
                    CTEProgress.getInstance().show(DealerDetailsActivity.this);
                }
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                CTEProgress.getInstance().dismiss(DealerDetailsActivity.this);
                super.onPageFinished(view, url);
            }

            // Returning true cancels the navigation in the main view and opens the popup instead.
            // A matching path on a different host, or a URL with no host, returns false and loads
            // in the main view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // month summary and finance details open in a popup dialog
                if ((url.contains("mobile_monthsummary") || url.contains("mobile_finance_details"))
                        && isDealershipHost(url)) {
                    showDealerPopupDialog(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the failed page by loading an empty URL, then shows the error
                // description in a dialog.
                view.loadUrl("");
                if (!isFinishing()) {
                    alertMessageDialog("Message..!", description, "");
                }
            }
        });

        // Loads only when a connection is reported; otherwise it shows an alert and the main view
        // keeps whatever it already has.
        try {
            // check the internet connection before loading
            if (isConnectingToInternet()) {
                myWebView.loadUrl(Pref.getIn().getDealership_details_url());
            } else {
                if (!isFinishing()) {
                    alertMessageDialog("No Internet Connection", "Please check your internet connectivity and try again!", "");
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares hosts without regard to case. A null argument, a null sInitURL, or a URL that
     * parses with no host all give false.
     */
    private boolean isDealershipHost(String url) {
        if (url == null || sInitURL == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(sInitURL).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    /**
     * Each call builds a new Dialog and overwrites myDialog, so only the latest popup can be
     * closed from alertRegistration.
     */
    private void showDealerPopupDialog(final String url) {
        myDialog = new Dialog(DealerDetailsActivity.this, R.style.ThemeDialogCustom);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.webviewdialog_dealerdetails);
        myDialog.setCancelable(true);
        // This runs from shouldOverrideUrlLoading on the UI thread, where runOnUiThread runs its
        // action at once. Building the interface two lines down therefore hides this spinner right
        // away, and the popup's onPageStarted shows it again once loading begins.
        CTEProgress.getInstance().show(this);
        WebView api_webView = myDialog.findViewById(R.id.api_webView);

        final MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(DealerDetailsActivity.this);
        api_webView.getSettings().setJavaScriptEnabled(true);
        api_webView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
        api_webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        ImageView bt_close_dialog;
        bt_close_dialog = myDialog.findViewById(R.id.bt_close_web);
        bt_close_dialog.setVisibility(View.VISIBLE);
        // Closing the popup also reloads the main page, so the main view is refreshed after a
        // popup is used.
        bt_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                myWebView.loadUrl(Pref.getIn().getDealership_details_url());
            }
        });

        api_webView.getSettings().setJavaScriptEnabled(true);
        api_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        api_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!isFinishing()) {
                    CTEProgress.getInstance().show(DealerDetailsActivity.this);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isFinishing()) {
                    CTEProgress.getInstance().dismiss(DealerDetailsActivity.this);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("");
                if (!isFinishing()) {
                    alertMessageDialog("Message..!", description, "");
                }
            }

        });

        try {
            // check the internet connection before loading
            if (isConnectingToInternet()) {
                api_webView.loadUrl(url);
            } else {
                if (!isFinishing()) {
                    alertMessageDialog("No Internet Connection", "Please check your internet connectivity and try again!", "");
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The dialog is shown even when offline, so it appears together with the no-connection
        // alert.
        if (!isFinishing())
            myDialog.show();
    }

    public class MyJavaScriptInterface {
        Context mContext;

        MyJavaScriptInterface(Context c) {
            mContext = c;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CTEProgress.getInstance().dismiss(DealerDetailsActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void ProgressAndroidDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CTEProgress.getInstance().show(DealerDetailsActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void openAndroidDialog(String data) {
            // The string passed from page script becomes the dialog message as given, with no
            // further checks.
            runOnUiThread(() -> alertRegistration("Message..!", data));
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK closes this dialog, closes the
     * popup if it is showing, then reloads the main page from the stored URL and scrolls it.
     */
    public void alertRegistration(String Title, String message) {
        final Dialog myalertDialog = new Dialog(this, R.style.ThemeDialogCustom);
        myalertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myalertDialog.setContentView(R.layout.custom_alert_dialogue);
        myalertDialog.setCancelable(false);
        TextView tv_title = myalertDialog.findViewById(R.id.alert_title);
        TextView tv_text = myalertDialog.findViewById(R.id.alert_text);
        final TextView tv_success_msg = myalertDialog.findViewById(R.id.tv_success_msg);
        tv_title.setTextSize(18);
        tv_text.setVisibility(View.GONE);
        tv_success_msg.setVisibility(View.VISIBLE);
        tv_success_msg.setGravity(Gravity.CENTER_HORIZONTAL);
        tv_title.setText(Title);
        tv_success_msg.setText(message);
        Button btn_ok = myalertDialog.findViewById(R.id.btn_ok);
        myalertDialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myalertDialog.dismiss();
                        if (myDialog != null && myDialog.isShowing()) {
                            myDialog.dismiss();
                        }
                        myWebView.loadUrl(Pref.getIn().getDealership_details_url());
                        myWebView.scrollTo(100, 200);
                    }
                });
            }
        });
    }

}
