/*
 * Shows a web page in a WebView for registration, password recovery or a link passed in by the
 * caller, picked from the "from" intent extra, and then returns to LoginActivity. A shared
 * progress spinner is shown when each page starts loading and hidden when it finishes or when the
 * page calls in through a JavaScript bridge. The page reports results through that bridge, which
 * opens a dialog whose OK button may send the user back to login. initViews must run before the
 * WebView is set up, because it fills both the view fields and the mode that onCreate switches on.
 */
package com.velralin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.velralin.util.CTEProgress;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class Registration_Activity extends AppConstants implements View.OnClickListener {

    /**
     * Mode taken from the "from" extra: "login" and "forgot" load fixed pages, and any other value
     * uses the "url" extra instead.
     */
    private String from = "";

    private WebView addNewIter_wb;

    private AppCompatImageView close_img;

    /**
     * Sets up the WebView clients and the script bridge, then loads a page only if a connection is
     * available; otherwise it shows an alert and loads nothing.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewdialog_dealerdetails);

        initViews();

        MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
        addNewIter_wb.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach MyJavaScriptInterface under the name AndroidFunction, for example
        // AndroidFunction.openAndroidDialog(status, msg).
        addNewIter_wb.addJavascriptInterface(mjsi, "AndroidFunction");
        addNewIter_wb.getSettings().setPluginState(WebSettings.PluginState.ON);
        addNewIter_wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        addNewIter_wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner is shown only while the activity is not closing, so no progress
                // dialog opens over a finishing screen.
                if (!isFinishing()) {
                    CTEProgress.getInstance().show(Registration_Activity.this);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CTEProgress.getInstance().dismiss(Registration_Activity.this);
                // The close button stays hidden until a page has finished loading.
                close_img.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("");
                if (!isFinishing()) {
                    alertMessageDialog("Message..!", description, "");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the phone dialer instead of loading, and the WebView reloads its
                // current page.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                    return true;
                } else {
                    view.loadUrl(url);
                }
                // Every URL returns true, and non-tel URLs are loaded explicitly above, so all
                // navigation stays inside this WebView.
                return true;
            }
        });
        try {
            if (isConnectingToInternet()) {
                switch (from) {
                    case "login":
                        addNewIter_wb.loadUrl(getResources().getString(R.string.base) + "/mob/mobile_register/");
                        break;
                    case "forgot":
                        addNewIter_wb.loadUrl("https://www.portal.example/mob/forgot_password/andriod/velralin/");
                        break;
                    default:
                        // A missing "url" extra leaves the WebView empty. A present one is
                        // resolved on a background task, because expandUrl makes a network
                        // request.
                        if (getIntent().getStringExtra("url") != null) {
                            expandedUrl contactUrl = new expandedUrl(getIntent().getStringExtra("url"));
                            contactUrl.execute();
                        }
                        break;
                }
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
     * Resolves one redirect for the given URL off the main thread and then loads the result with
     * "/android" appended.
     */
    private class expandedUrl extends AsyncTask<String, Integer, String> {

        String report_url;

        private expandedUrl(String report_url) {
            this.report_url = report_url;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // If expandUrl throws, report_url keeps the original link, so the load below still
                // runs.
                report_url = expandUrl(report_url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result of doInBackground is ignored; the field is used instead. For example,
            // ".../page" becomes ".../page/android".
            addNewIter_wb.loadUrl(report_url + "/android");
        }
    }

    /**
     * Makes one request with redirects turned off and returns the Location header if one is
     * present, otherwise the input. A 301 pointing to L gives L; a plain 200 reply, or an
     * IOException, gives back the original URL.
     */
    private String expandUrl(String urlShortened) throws IOException {
        String urlResponse = urlShortened;
        HttpURLConnection connection;

        try {
            connection = (HttpURLConnection) new URL(urlShortened).openConnection(Proxy.NO_PROXY);
            connection.setInstanceFollowRedirects(false);
            if (connection.getHeaderField("Location") != null)
                urlResponse = connection.getHeaderField("Location");
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return urlResponse;
    }

    /**
     * Shows a result dialog with the given title and message. The close icon only dismisses it,
     * while OK may also return to login, depending on the mode and the status.
     */
    public void alertRegistration(final String status, String title, String msg) {
        final Dialog myDialog;
        myDialog = new Dialog(Registration_Activity.this, R.style.ThemeDialogCustom);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.custom_alert_dialogue);
        myDialog.setCancelable(true);

        AppCompatTextView tv_title = myDialog.findViewById(R.id.alert_title);
        AppCompatTextView tv_msg = myDialog.findViewById(R.id.alert_text);
        AppCompatImageView img_cancel = myDialog.findViewById(R.id.img_close_popup);

        // The plain alert text is hidden, and the message goes in the centred success view
        // instead.
        tv_msg.setVisibility(View.GONE);

        AppCompatTextView sucessMsg = myDialog.findViewById(R.id.tv_success_msg);

        tv_title.setTextSize(18f);
        sucessMsg.setVisibility(View.VISIBLE);
        sucessMsg.setGravity(Gravity.CENTER_HORIZONTAL);

        tv_title.setText(title);
        sucessMsg.setText(msg);

        AppCompatButton btn_yes = myDialog.findViewById(R.id.btn_ok);

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

        myDialog.show();

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (from) {
                            case "forgot":
                            case "deeplink":
                                // In the "forgot" and "deeplink" modes, only status "200" returns
                                // to login. For example, "" or "400" just closes the dialog and
                                // leaves the page open.
                                if (!status.equals("")) {
                                    if (status.equals("200")) {
                                        refreshActivity("");
                                    }
                                }
                                break;
                            // Every other mode returns to login whatever the status is.
                            default:
                                refreshActivity("");
                                break;
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        addNewIter_wb = findViewById(R.id.api_webView);

        close_img = findViewById(R.id.bt_close_web);
        close_img.setOnClickListener(this);

        from = getIntent().getStringExtra("from");
    }

    /**
     * Bridge whose methods page scripts call. Those calls arrive on a WebView thread, so every UI
     * change is posted with runOnUiThread.
     */
    public class MyJavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        MyJavaScriptInterface(Context c) {
            mContext = c;
            // Creating the bridge also hides any spinner already showing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CTEProgress.getInstance().dismiss(Registration_Activity.this);
                }
            });
        }

        @JavascriptInterface
        public void ProgressAndroidDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CTEProgress.getInstance().dismiss(Registration_Activity.this);
                }
            });
        }

        @JavascriptInterface
        public void openAndroidDialog() {
            // Passes an empty status, so in the "forgot" and "deeplink" modes OK just closes the
            // dialog.
            runOnUiThread(() -> alertRegistration("", "Message..!", "We have received your inquiry. Our team will contact you shortly."));
        }

        @JavascriptInterface
        public void openAndroidDialog(String status, String msg) {
            runOnUiThread(() -> alertRegistration(status, "Message..!", msg));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; it leaves this screen for login.
        switch (v.getId()) {
            case R.id.bt_close_web:
                refreshActivity("");
                break;
        }
    }

    /**
     * Hides the keyboard if any view has focus, then opens LoginActivity and closes this activity
     * with a slide animation.
     */
    private void refreshActivity(String status) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Intent intent = new Intent(Registration_Activity.this, LoginActivity.class);
        // CLEAR_TOP reuses a LoginActivity already in the back stack and removes any activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
