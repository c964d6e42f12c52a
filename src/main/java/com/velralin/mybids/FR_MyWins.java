/*
 * Hosts a web page of the user's auction wins in a WebView and connects that page to native
 * features through a JavaScript bridge: picking or photographing a file for upload, opening links
 * in a pop-up viewer, downloading PDFs, and saving images to storage. A picked file moves through
 * the result callback, which either compresses an image into a private JPEG (filePath) or keeps a
 * DocumentFile. The page is told the name through setPath(). A later submitFile call sends
 * whichever one is set to the server as a multipart upload. PDF and image downloads run off the
 * main thread and report back through a dialog, a notification or a toast. The shared fields hold
 * state between these steps, so each flow needs its earlier steps to have run first.
 */
package com.velralin.mybids;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.home.FragmentLifecycle;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.AppPerm;
import com.velralin.util.BetterActivityResult;
import com.velralin.util.CTEProgress;
import com.velralin.util.CustomDialog;
import com.velralin.util.FileUriUtils;
import com.velralin.util.FragInterface;
import com.velralin.util.NotificationActivity;
import com.velralin.util.NumberProgressBar;
import com.velralin.util.OnProgressBarListener;
import com.velralin.util.Pref;
import com.velralin.util.ProgressRequestBody;
import com.velralin.util.SpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class FR_MyWins extends Fragment implements FragmentLifecycle, FragInterface {
    /**
     * Static so that onActivityresultFragment can restart an image download with the URL from the
     * last downloadImage call, after the folder picker returns.
     */
    static String url = "";
    /**
     * Raised after each notification is posted, so each saved PDF gets its own notification
     * instead of replacing the previous one.
     */
    private static int notification_id = 1;
    /**
     * Passed to ActivityCompat.requestPermissions when the camera permission is asked for.
     */
    public final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 125;
    /**
     * Passed to ActivityCompat.requestPermissions for whichever storage or media permission
     * checkPermission picks for the running API level.
     */
    public final int REQUEST_CODE_ASK_STORAGE_PERMISSIONS = 121;
    /**
     * Label for the downloaded document. It appears in the download dialog, its finished message
     * and the notification title.
     */
    String tv_header_pdf = "";
    Activity act_context;
    public CustomDialog customLoader;
    /**
     * Set only by the four-argument constructor and kept as a field; the shown code does not read
     * it.
     */
    public String auction_event_id = "";
    /**
     * Base page URL. initViews replaces it with the final URL ending in "/droid", and isAppHost
     * compares link hosts against that value.
     */
    String sInitURL = "";
    String ua = "Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36";
    WebView myWebView;
    AppPerm appPerm;
    /**
     * Picked non-image file, or on API 29 and up a camera capture, kept as a content reference.
     * When it is non-null, uploadImageApi streams it instead of reading filePath.
     */
    DocumentFile documentFile;
    /**
     * Output URI given to camera apps in fetchImage. The result callback falls back to it when the
     * returned intent carries no URI.
     */
    Uri mCapturedImageURI = null;
    /**
     * Temporary camera target file created in fetchImage. It is deleted once its picture has been
     * compressed into filePath.
     */
    File file = null;
    /**
     * Auction the upload is tied to. submitFile overwrites it with the value the page passes just
     * before uploading.
     */
    String auction_id = "";
    BetterActivityResult<Intent, ActivityResult> fwLauncher;
    private NumberProgressBar progressbar_download;
    /**
     * Registered as a field initializer, so the launcher exists before the fragment is started, as
     * AndroidX requires. With RESULT_OK, a returned URI means a picked file, a returned intent
     * without a URI means a camera capture, and a null intent means a camera capture whose output
     * went to mCapturedImageURI. Afterwards the page gets the file name only if filePath or
     * documentFile is set. filePath wins, and documentFile is cleared whenever filePath is set, so
     * only one of them is ever in use.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        documentFile = null;

                        if (data != null) {
                            filePath = "";
                            if (data.getData() != null) {
                                Uri uri = data.getData();
                                // FileUriUtils returns a name or path for the picked content. Only
                                // the part after the last '/' is kept as the display name, so
                                // "a/b/scan.png" becomes "scan.png".
                                String fileName = FileUriUtils.getFileName(act_context, data.getData());
                                FR_MyWins.this.fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                                // Images are downscaled and re-encoded into a private JPEG. Any
                                // other type, such as a PDF, is kept as a DocumentFile and
                                // streamed at upload time.
                                if (isBitmap(fileName)) {
                                    documentFile = null;
                                    filePath = compressBitmap(act_context, uri);
                                } else {
                                    filePath = "";
                                    documentFile = DocumentFile.fromSingleUri(act_context, uri);
                                }

                            } else {

                                // A camera capture. On API 29 and up the captured file is uploaded
                                // as it is through its content URI. Below that it is compressed
                                // like a picked image.
                                if (mCapturedImageURI != null) {
                                    fileName = file.getName();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        filePath = "";
                                        documentFile = DocumentFile.fromSingleUri(act_context, mCapturedImageURI);
                                    } else {
                                        filePath = compressBitmap(act_context, mCapturedImageURI);
                                    }
                                }

                            }
                            if (filePath != null && !filePath.equals("") ) {
                                documentFile = null;
                                // JSONObject.quote turns the name into a quoted, escaped
                                // JavaScript string literal, so a quote or backslash in the file
                                // name cannot break the setPath call.
                                String scriptGetPath = "javascript:setPath(" + JSONObject.quote(fileName) + ")";
                                // loadUrl must run on the WebView's thread, so the script is
                                // posted to the view.
                                myWebView.post(() -> myWebView.loadUrl(scriptGetPath));
                                // The compressed copy now lives in the private images folder, so
                                // the camera temp file is no longer needed. After a gallery pick
                                // `file` may be null or stale; deleteImageFile catches and prints
                                // any exception.
                                deleteImageFile(file);
                            } else {
                                if (documentFile != null) {
                                    filePath = "";
                                    String scriptGetPath = "javascript:setPath(" + JSONObject.quote(fileName) + ")";
                                    myWebView.post(() -> myWebView.loadUrl(scriptGetPath));
                                } else {
                                    filePath = "";
                                    documentFile = null;
                                    Toast.makeText(act_context, "Unable to retrieve File path111,Please select new one", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } else {
                            // Some camera apps return no intent at all when given EXTRA_OUTPUT.
                            // The picture is then read back from mCapturedImageURI.
                            Uri imgUri = mCapturedImageURI;
                            fileName = file.getName();
                            filePath = compressBitmap(act_context, imgUri);

                            Handler handler = new Handler(Looper.getMainLooper());
                            // The page is told about the file 300 ms later, on the main looper,
                            // and only if compression produced a path.
                            handler.postDelayed(() -> {
                                if (filePath != null && !filePath.equals("") ) {
                                    String script = "javascript:setPath(" + JSONObject.quote(fileName) + ")";
                                    myWebView.post(() -> myWebView.loadUrl(script));
                                } else {
                                    Toast.makeText(act_context, "Unable to retrieve File path,Please select new one", Toast.LENGTH_SHORT).show();
                                }
                            }, 300);

                            deleteImageFile(file);
                        }
                    }
                }
            });
    /**
     * Image extensions recognised by isBitmap. Names are lower-cased before matching, so a
     * lower-case entry already matches its upper-case form.
     */
    private final String[] okFileExtensions = new String[]{"jpg", "png", "jpeg", "JPEG", "JPG", "PNG"};

    /**
     * Used when the system recreates the fragment. All IDs stay empty, so initViews loads the URL
     * stored in Pref.
     */
    public FR_MyWins() {
    }

    /**
     * Passes the launcher, the auction IDs and the start URL in directly instead of through
     * arguments. Values passed this way are not restored if the fragment is recreated.
     */
    public FR_MyWins(BetterActivityResult<Intent, ActivityResult> fwLauncher, String auction_id, String auction_event_id, String sInitURL) {
        this.fwLauncher = fwLauncher;
        this.auction_id = auction_id;
        this.auction_event_id = auction_event_id;
        this.sInitURL = sInitURL;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // act_context is set only when the host is an Activity. Every dialog, toast and
        // runOnUiThread call below depends on it.
        if (context instanceof Activity) act_context = (Activity) context;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // appPerm and myWebView must be set before initViews runs, because initViews configures
        // the WebView and registers the bridge.
        View v = inflater.inflate(R.layout.fragment_mybids, container, false);
        appPerm = new AppPerm(getActivity());
        myWebView = v.findViewById(R.id.webview);
        initViews(sInitURL);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Configures the WebView and loads the page. The cache is cleared on every call, so each load
     * fetches fresh content. Registering a new bridge object under the same name replaces the
     * earlier one. An empty initUrl falls back to the Pref wins URL, and either base gets "/droid"
     * appended. For example, a base ending in "/wins" loads ".../wins/droid".
     */
    public void initViews(String initUrl) {
        myWebView.requestFocus(View.FOCUS_DOWN);
        myWebView.setWebViewClient(new PQClient());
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
        jsInterface = new MyJavaScriptInterface(act_context);
        myWebView.clearCache(true);
        // Pages call the methods of MyJavaScriptInterface through the global object named here.
        myWebView.addJavascriptInterface(jsInterface, "KitKatWebview");

        if (initUrl.equals(""))
            sInitURL = Pref.getIn().getMyWins() + "/droid";
        else
            sInitURL = initUrl + "/droid";

        myWebView.loadUrl(sInitURL);
    }

    /**
     * Called when this page becomes visible again. It passes an empty URL, so the page reloads
     * from the Pref URL rather than from a URL given to the constructor.
     */
    @Override
    public void onResumeFragment() {
        initViews("");

    }

    MyJavaScriptInterface jsInterface;

    public class MyJavaScriptInterface {

        Context mContext;

        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Opens the picker only when camera and storage are both granted. Because of &&, storage
         * is not checked, and its pop-up not shown, until camera is granted.
         */
        @JavascriptInterface
        public void chooseImg() {
            if (checkPermission("CAMERA", "camera") && checkPermission("STORAGE", "storage"))
                fetchImage();
        }

        /**
         * URLs containing ".pdf" anywhere, including in the query, are downloaded. Anything else
         * opens in the full-screen pop-up WebView.
         */
        @JavascriptInterface
        public void loadUrl(String url) {
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (url.contains(".pdf"))
                        downloadPDF(url);
                    else
                        alertURLDialog_MyWins(url);
                }
            });
        }

        /**
         * Same routing as loadUrl, exposed under a second name for the page to call.
         */
        @JavascriptInterface
        public void getDetails_droid(String url) {
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (url.contains(".pdf"))
                        downloadPDF(url);
                    else
                        alertURLDialog_MyWins(url);
                }
            });

        }

        /**
         * On API 29 and up the image is saved into a folder the user picks. If openDocumentTree
         * returns false, nothing starts here; onActivityresultFragment starts the download once
         * the folder request returns OK, using the static url saved above.
         */
        @JavascriptInterface
        public void downloadImage(String url) {
            FR_MyWins.url = url;
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P)
                    {
                        if (appPerm.openDocumentTree())
                        {
                            new ImageDownLoadService(url).execute();
                        }
                    }else new ImageDownLoadService(url).execute();
                }
            });
        }

        /**
         * Uploads the file selected earlier. A compressed image in filePath takes priority;
         * otherwise documentFile is used. The size limit uses integer division in MiB, so anything
         * under 5 MiB passes: 5,200,000 bytes gives 5,078 KiB, which gives 4 MiB and is accepted.
         * The page's auction_id is stored before uploading because uploadImageApi reads the field.
         */
        @JavascriptInterface
        public void submitFile(String auction_id) {
            if (!filePath.equals("")) {
                if (filePath.length() == 0) {
                    Toast.makeText(act_context, "File Path is not found", Toast.LENGTH_SHORT).show();
                } else {

                    if (new File(filePath).length() / 1024 / 1024 <= 4) {
                        FR_MyWins.this.auction_id = auction_id;
                        uploadImageApi();
                    } else {
                        Toast.makeText(act_context, "File should not exceed 4MB", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (documentFile != null) {
                    if (documentFile.length() / 1024 / 1024 <= 4) {
                        FR_MyWins.this.auction_id = auction_id;
                        uploadImageApi();
                    } else {
                        Toast.makeText(act_context, "File should not exceed 4MB", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(act_context, "Please Select File", Toast.LENGTH_SHORT).show();

                }
            }


        }
    }

    /**
     * Sends the selected file with fixed form fields to the images endpoint and shows a progress
     * overlay meanwhile. Status 1 means success: the page is notified, the compressed file is
     * deleted and the selection fields are reset. Any other status shows the server's "details"
     * text in an alert. A transport failure shows a generic connection alert.
     */
    private void uploadImageApi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_type", getResources().getString(R.string.auctions_app_type));
        params.put("trade_in_auction", "y");
        params.put("action", getResources().getString(R.string.mywins));
        params.put("auction_id", auction_id);
        try {
            act_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CTEProgress.getInstance().show(act_context);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // documentFile non-null means a non-image or API 29+ capture, which is streamed. Otherwise
        // the compressed JPEG at filePath is sent as a file body.
        RetrofitClient.getInstance().getNoCryptResImages(act_context, params, documentFile == null ? getMultiPart(filePath) : getMultiPartQ(), new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    act_context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CTEProgress.getInstance().dismiss(act_context);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject mainJson = null;
                try {

                    mainJson = new JSONObject(response);
                    // Parse or key errors fall to the catch below and only print. The progress
                    // overlay has already been dismissed at this point.
                    if (mainJson.getInt("status") == 1) {
                        dismissPopup();
                        Toast.makeText(act_context, "Successfully Uploaded", Toast.LENGTH_SHORT).show();
                        deleteImage(filePath);
                        file = null;
                        filePath = "";
                        fileName = "";

                    } else {
                        String title = getResources().getString(R.string.alert);
                        String msg = mainJson.getString("details");
                        AppConstants appConstants = new AppConstants();
                        appConstants.alertMessage(act_context, title, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String failureResponse) {
                try {
                    act_context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CTEProgress.getInstance().dismiss(act_context);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppConstants appConstants = new AppConstants();
                appConstants.alertMessage(act_context, getResources().getString(R.string.alert), "Data Connection Error");

            }
        });

    }
    /**
     * Wraps documentFile in a ProgressRequestBody, so content is read from its URI without a file
     * path. The progress callbacks are left empty, and the part is sent under the form name
     * "add_doc" with the document's display name.
     */
    private MultipartBody.Part getMultiPartQ() {
        ProgressRequestBody fileBody = new ProgressRequestBody(getActivity(),documentFile, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinish() {

            }
        });
        return MultipartBody.Part.createFormData("add_doc", documentFile.getName(), fileBody);
    }
    /**
     * Builds the "add_doc" part from a plain file. The upload name is the compressed file's own
     * timestamped name, not the name shown to the page.
     */
    private MultipartBody.Part getMultiPart(String imgPath) {
        File file = new File(imgPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData("add_doc", file.getName(), requestFile);
    }

    /**
     * Tells the page the upload succeeded by calling its KitKatWebviewChooseImgResult function
     * with 'ok'.
     */
    private void dismissPopup() {
        myWebView.post(new Runnable() {
            @Override
            public void run() { myWebView.loadUrl("javascript:KitKatWebviewChooseImgResult('ok')");
            }
        });
    }


    /**
     * Keeps links to the app's own host inside myWebView and sends every other URL to an external
     * app. It also shows the progress overlay while each page loads.
     */
    public class PQClient extends WebViewClient {


        /**
         * Always returns true, so WebView never loads a URL on its own. App-host links are
         * reloaded explicitly, and the rest go to ACTION_VIEW. When no app handles a link, the
         * exception is printed and nothing happens.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            if (isAppHost(str)) {
                webView.loadUrl(str);
                return true;
            }
            try {
                act_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                act_context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CTEProgress.getInstance().show(act_context);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void onPageFinished(WebView view, String url) {
            try {
                act_context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CTEProgress.getInstance().dismiss(act_context);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * True only when both URIs have a host, the hosts match ignoring case, and the target uses
     * http or https. A tel: or mailto: link has no host, so it returns false and leaves the app.
     */
    private boolean isAppHost(String target) {
        Uri targetUri = Uri.parse(target);
        String baseHost = Uri.parse(sInitURL).getHost();
        String scheme = targetUri.getScheme();
        return baseHost != null && targetUri.getHost() != null
                && baseHost.equalsIgnoreCase(targetUri.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    /**
     * Uses contains rather than an ending check, so the extension may appear anywhere: "photo.JPG"
     * matches, and so does "jpgnotes.pdf".
     */
    public boolean isBitmap(String name) {
        String lowerCase = name.toLowerCase();
        for (String str : this.okFileExtensions) {

            if (lowerCase.contains(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Display name last sent to the page through setPath.
     */
    String fileName = "";
    /**
     * Target of the latest PDF download. The dialog buttons, the back key and the notification all
     * act on this file.
     */
    private File pdfFile_sdCard = null;
    /**
     * Set false at the start of each download and true only after the whole body has been written.
     * It decides which message the main-thread step shows.
     */
    private boolean pdfDownloaded;
    String pdfFileName = "";
    /**
     * Path of the compressed private JPEG awaiting upload. Empty means no image is selected.
     */
    String filePath = "";
    String path = "";
    String externalpath = "";

    /**
     * Prepares a unique camera target in the app's private files, then opens one chooser listing a
     * "get any openable file" picker plus an explicit entry for each camera activity. The result
     * comes back to someActivityResultLauncher.
     */
    void fetchImage() {

        File imagesFolder = new File(act_context.getFilesDir(), "MYBLUEJACK");
        if (!imagesFolder.exists())
            imagesFolder.mkdirs();


        File image = new File(imagesFolder + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        file = image;

        // Above API 23 a content URI from FileProvider under the "com.velralin" authority is used.
        // Older devices get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            mCapturedImageURI = FileProvider.getUriForFile(act_context, "com.velralin", image);
        } else mCapturedImageURI = Uri.fromFile(image);


        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = act_context.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Each camera app gets its own explicit copy of the capture intent. That lets the chooser
        // show them alongside the file picker through EXTRA_INITIAL_INTENTS.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);

            // The output URI is only attached above API 23. On older devices the capture result
            // arrives through the returned intent instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            }
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("*/*");
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"*/*"});
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        someActivityResultLauncher.launch(chooserIntent);
    }

    /**
     * Opens a URL in a cancelable full-screen dialog with its own WebView. It has JavaScript and
     * zoom but no bridge, so pages opened here cannot call the fragment.
     */
    public void alertURLDialog_MyWins(String url) {
        final Dialog myDialog = new Dialog(
                act_context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.webviewdialog_dealerdetails);
        myDialog.setCancelable(true);
        AppCompatImageView bt_close = myDialog
                .findViewById(R.id.bt_close_web);
        bt_close.setVisibility(View.VISIBLE);
        WebView api_webView = (WebView) myDialog
                .findViewById(R.id.api_webView);
        bt_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        api_webView.setVisibility(View.VISIBLE);
        WebSettings api_webSettings = api_webView.getSettings();
        api_webSettings.setJavaScriptEnabled(true);
        api_webSettings.setLoadWithOverviewMode(true);
        api_webSettings.setUseWideViewPort(true);
        api_webSettings.setBuiltInZoomControls(true);
        api_webSettings.setDisplayZoomControls(false);
        api_webSettings.setSupportZoom(true);
        api_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    act_context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CTEProgress.getInstance().show(act_context);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    act_context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CTEProgress.getInstance().dismiss(act_context);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }
        });
        try {
            api_webView.loadUrl(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Setting the listener again replaces the one set above; both only dismiss the dialog.
        bt_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    AppCompatButton btn_share_pdf;
    AppCompatButton btn_save_pdf,btn_open_pdf;
    /**
     * Downloads a PDF on a new single-thread executor and writes it to a fixed file, Velralin.pdf,
     * so each download overwrites the last. Files go to the app's files folder on API 29 and up,
     * and to external Documents below that. The progress dialog opens only when the server reports
     * a positive content length. The result is then posted to the main thread, which either
     * switches the dialog to its open/save state or shows "Download failed".
     */
    public void downloadPDF(String url) {

        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file;
                pdfDownloaded = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContextWrapper contextWrapper = new ContextWrapper(act_context);
                    file = contextWrapper.getFilesDir();
                    if (!file.exists()) {
                        file.mkdir();
                    }
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/Documents");
                }

                if (!file.exists()) {
                    file.mkdir();
                }

                try {
                    pdfFileName = "Velralin";
                    String fileName = pdfFileName + ".pdf";
                    pdfFile_sdCard = new File(file, fileName);
                    try {
                        pdfFile_sdCard.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {

                        FileOutputStream f = new FileOutputStream(pdfFile_sdCard);
                        URL u = new URL(url);
                        // The cast requires an https URL; any other scheme throws, the catch below
                        // prints it, and pdfDownloaded stays false.
                        HttpsURLConnection c = (HttpsURLConnection) u.openConnection();
                        c.connect();
                        InputStream in = c.getInputStream();
                        if (c.getContentLength() > 0) {
                            act_context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CTEProgress.getInstance().dismiss(act_context);
                                }
                            });
                            tv_header_pdf=" Document";
                            ShowProgressDialogDownload();
                        }
                        // Copies the body in chunks of 1 MiB, up to the end of the stream. The
                        // progress bar is never given values here.
                        byte[] buffer = new byte[1024 * 1024];
                        int len1 = 0;
                        while ((len1 = in.read(buffer)) > 0) {
                            f.write(buffer, 0, len1);
                        }
                        f.close();
                        pdfDownloaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success also needs the dialog's progress bar to exist, because the views
                        // switched below are the ones the dialog inflated.
                        if (progressbar_download!=null && pdfDownloaded)
                        {
                            progressbar_download.setVisibility(View.GONE);
                            btn_share_pdf.setVisibility(View.GONE);
                            btn_save_pdf.setVisibility(View.VISIBLE);
                            btn_open_pdf.setVisibility(View.VISIBLE);
                            view2.setVisibility(View.VISIBLE);
                            String str="Your "+tv_header_pdf+" has been downloaded.\nYou can open the report right away or save it for later use.";
                            tv_msg_pdf.setText(str);
                        }else Toast.makeText(act_context,"Download failed",Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });

    }
    AppCompatTextView tv_msg_pdf;
    View view2;
    /**
     * Shows the download dialog on the UI thread, since downloadPDF calls it from its worker
     * thread.
     */
    public void ShowProgressDialogDownload() {
        act_context.runOnUiThread(runShowLoader_download);

    }

    OnProgressBarListener progressBarListener;
    /**
     * Builds the download dialog, closing any earlier one first so only one is on screen. It then
     * fills the shared view fields that downloadPDF's completion step updates. The back key and
     * the close icon both dismiss the dialog and delete the downloaded PDF.
     */
    Runnable runShowLoader_download = new Runnable() {
        @Override
        public void run() {
            try {
                View v1 = act_context.getLayoutInflater().inflate(R.layout.custom_loader_download, null);
                if (customLoader != null) {
                    if (customLoader.isShowing()) {
                        customLoader.dismiss();
                    }
                }
                customLoader = new CustomDialog(act_context, v1, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);

                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                Window window = customLoader.getWindow();
                wmlp.copyFrom(window.getAttributes());
                wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wmlp);
                window.getDecorView().setPadding(10, 0, 10, 0);
                customLoader.show();
                customLoader.setCancelable(true);
                customLoader.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        customLoader.dismiss();
                    }
                });
                // Returns true for every key, so the dialog consumes all keys. Only back dismisses
                // it and deletes the file.
                customLoader.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            HideProgressDialogueDownload();
                            try {
                                final String dir = pdfFile_sdCard.getPath();
                                deleteImage(dir);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                });
                // Kept in a field so downloadPDF's completion step can tell whether a dialog was
                // built and can hide the bar.
                progressbar_download = v1.findViewById(R.id.progress_download);
                progressbar_download.setReachedBarColor(Color.parseColor("#0076BA"));
                progressbar_download.setProgressTextColor(Color.parseColor("#0076BA"));
                progressbar_download.setOnProgressBarListener(progressBarListener);

                tv_msg_pdf=v1.findViewById(R.id.LB_msz);
                tv_msg_pdf.setText("Downloading " + tv_header_pdf);
                TextView lb_mzs_head = v1.findViewById(R.id.LB_msz_header);
                lb_mzs_head.setText(tv_header_pdf);
                ImageView img_close = v1.findViewById(R.id.img_close_popup);
                btn_share_pdf = v1.findViewById(R.id.btn_share_pdf);
                btn_save_pdf = v1.findViewById(R.id.btn_save_pdf);
                btn_open_pdf = v1.findViewById(R.id.btn_open_pdf);
              view2=v1.findViewById(R.id.view2);
              btn_share_pdf.setVisibility(View.GONE);
                btn_share_pdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HideProgressDialogueDownload();
                            if (!pdfFile_sdCard.exists())
                            Toast.makeText(act_context, "No file to share", Toast.LENGTH_LONG).show();

                    }
                });
                // The PDF is already on disk, so saving only closes the dialog and posts a
                // notification that opens the file.
                btn_save_pdf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        HideProgressDialogueDownload();

                        generateLocalNotification();
                        Toast.makeText(act_context, "File successfully saved in Documents folder", Toast.LENGTH_LONG).show();

                        }

                });
                // Hands the file's absolute path and title to NotificationActivity to display.
                btn_open_pdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HideProgressDialogueDownload();
                        Intent intent_open = new Intent(act_context, NotificationActivity.class);
                        intent_open.putExtra("path", pdfFile_sdCard.getAbsolutePath());
                        intent_open.putExtra("title",pdfFileName);
                        startActivity(intent_open);
                    }
                });
                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HideProgressDialogueDownload();
                        try {
                            final String dir = pdfFile_sdCard.getPath();
                            deleteImage(dir);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts a notification that opens the last downloaded PDF in NotificationActivity. The
     * PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so a newer download's extras
     * replace those in earlier pending intents.
     */
    private void generateLocalNotification() {
        int currentapiVersion = Build.VERSION.SDK_INT;

        Intent intent = null;

        Intent openPDF = new Intent(act_context, NotificationActivity.class);

        openPDF.putExtra("path", pdfFile_sdCard.getAbsolutePath());
        openPDF.putExtra("title",pdfFileName);
        intent = openPDF;


        PendingIntent notifyPIntent = PendingIntent.getActivity(act_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder startNotification = null;
        // From API 26 the builder is tied to channel "109", which is created or updated below
        // before notify. Older versions ignore the empty channel ID.
        if (currentapiVersion >= Build.VERSION_CODES.O) {
            startNotification = new NotificationCompat.Builder(
                    act_context, "109");
        } else {
            startNotification = new NotificationCompat.Builder(
                    act_context, "");
        }

        startNotification.setContentTitle(tv_header_pdf)
                .setSmallIcon(R.mipmap.noti_white)
                .setAutoCancel(true).setContentText(
                        "Your document has been saved. Tap here to open the report.");

        startNotification.setContentIntent(notifyPIntent);

        NotificationManager notificationManager = (NotificationManager) act_context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (currentapiVersion >= Build.VERSION_CODES.O) {
            CharSequence name = "Save Pdf";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("109", name, importance);

            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.GREEN);

            notificationManager.createNotificationChannel(mChannel);
        }

        notificationManager.notify(
                notification_id, startNotification.build());
        notification_id++;
    }

    /**
     * Dismisses and clears the download dialog on the UI thread. It can be called from any thread,
     * and a second call does nothing.
     */
    public void HideProgressDialogueDownload() {
        act_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (customLoader != null) {
                        if (customLoader.isShowing()) {
                            customLoader.dismiss();
                        }
                    }
                    customLoader = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Deletes the file if it exists; a failed delete is not reported. Any exception, including one
     * from a null file, is caught and printed, so callers may pass a stale or missing temp file.
     */
    public void deleteImageFile(File file) {
        try {
            if (file.exists()) {
                if (file.delete()) {
                    new StringBuilder().append("Image Deleted at:").append(file.getAbsolutePath());
                } else {
                    new StringBuilder().append("not able to delete Image at:").append(file.getAbsolutePath());
                }
            } else {
                new StringBuilder().append("Image not exist at:").append(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the file at the given path if it exists. There is no try block here, so callers wrap
     * it where the path may be missing.
     */
    public void deleteImage(String filePath) {

        File ff = new File(filePath);
        if (ff.exists()) {
            if (ff.delete()) {
                new StringBuilder().append("Image Deleted at:").append(filePath);
            } else {
                new StringBuilder().append("not able to delete Image at:").append(filePath);
            }
        } else {
            new StringBuilder().append("Image not exist at:").append(filePath);
        }
    }

    /**
     * Maps "CAMERA" or "STORAGE" to a platform permission and returns true only when it is already
     * granted. Otherwise it schedules a pop-up on the UI thread and returns false, so the caller
     * must be triggered again after the user responds. If no rationale is due and the permission
     * has been asked before, the name gets " Never" appended, which makes the pop-up open app
     * settings instead of requesting again.
     */
    public boolean checkPermission(String permission, String permissionName) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        String mPermission = "";
        int reqCode = 0;

        switch (permission) {
            case "CAMERA":
                mPermission = Manifest.permission.CAMERA;
                reqCode = REQUEST_CODE_ASK_CAMERA_PERMISSIONS;
                break;
            case "STORAGE":
                // API 33 and up asks for READ_MEDIA_IMAGES, API 29 to 32 for
                // READ_EXTERNAL_STORAGE, and older versions for WRITE_EXTERNAL_STORAGE.
                if (currentAPIVersion >= Build.VERSION_CODES.TIRAMISU) {
                    mPermission = android.Manifest.permission.READ_MEDIA_IMAGES;
                } else if (currentAPIVersion >= Build.VERSION_CODES.Q) {
                    mPermission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                } else
                    mPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                reqCode = REQUEST_CODE_ASK_STORAGE_PERMISSIONS;
                break;
        }
        if (ContextCompat.checkSelfPermission(
                act_context, mPermission) != PackageManager.PERMISSION_GRANTED) {


            // Permission is not Granted
            // When permission is not granted by user, show them message why this permission is needed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    act_context, mPermission)) {
                String FINAL_MYPERMISSION = mPermission;
                int FINAL_REQ_CODE = reqCode;
                act_context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPermissionPopup(permissionName, permission, FINAL_MYPERMISSION, FINAL_REQ_CODE);
                    }
                });

                return false;
            }

            // Give Permission User First Time
            else if (!ActivityCompat.shouldShowRequestPermissionRationale(act_context, mPermission)) {
                // The first request for each permission name goes through the normal request. That
                // flag is then cleared in the pop-up, so a later denial without a rationale is
                // treated as permanent.
                if (Pref.getIn().isFirstTimeAskingPermission(permissionName)) {
                    String FINAL_MYPERMISSION = mPermission;
                    int FINAL_REQ_CODE = reqCode;
                    act_context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPermissionPopup(permissionName, permission, FINAL_MYPERMISSION, FINAL_REQ_CODE);
                        }
                    });
                } else {
                    String FINAL_MYPERMISSION = mPermission;
                    int FINAL_REQ_CODE = reqCode;
                    act_context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPermissionPopup(permissionName + " Never", permission, FINAL_MYPERMISSION, FINAL_REQ_CODE);
                        }
                    });

                }

                return false;
            }
        } else
            return true;
        return false;
    }

    /**
     * Shows a non-cancelable alert explaining the permission. A name containing "Never" gets a
     * settings button that opens this app's details page. Otherwise OK requests the permission and
     * records that it has been asked. The message text includes the raw "CAMERA" or "STORAGE" key.
     */
    private void showPermissionPopup(String permissionName, String permission, String FINAL_MYPERMISSION, int FINAL_REQ_CODE) {

        String title = "";
        String message = "";
        String pr_btn_text = "OK";

        if (permissionName.contains("Never")) {
            message = "You have denied the required permission " + permission + " for this action. To use CTE app, please open settings, go to permissions and allow them.";
            pr_btn_text = "SETTINGS";
            title = "Permission Required";
        } else {
            switch (permissionName) {
                case "storage":
                    title = "Storage Access Needed";
                    message = "We require storage access so that you can upload images against your listings and auctions.";
                    break;
                case "camera":
                    title = "Camera Access Needed";
                    message = "We require camera access so that you can upload images against your listings and auctions.";
                    break;

            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                act_context);

        AppConstants appConstants = new AppConstants();
        alertDialogBuilder
                .setTitle(appConstants.fromhtml("<font color=\"#0076BA\">" + title + "</font>"))
                .setMessage(message)
                .setPositiveButton(pr_btn_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (permissionName.contains("Never")) {
                            Intent permissionIntentSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", act_context.getPackageName(), null));
                            permissionIntentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(permissionIntentSetting);
                        } else {
                            ActivityCompat.requestPermissions(
                                    act_context,
                                    new String[]{FINAL_MYPERMISSION},
                                    FINAL_REQ_CODE);

                            Pref.getIn().firstTimeAskingPermission(permissionName, false);

                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).create().show();


    }

    /**
     * Relayed by the host activity. It only reacts to a successful folder pick, and then restarts
     * the image download with the static url saved by downloadImage.
     */
    @Override
    public void onActivityresultFragment(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppPerm.REQUEST_CODE_FOLDER) {
                if (data != null) {
                    new ImageDownLoadService(url).execute();
                }
            }
        }
    }

    /**
     * Decodes the image once to learn its size, fits it within 1280×960 keeping the aspect ratio,
     * decodes it again with sampling, and draws it onto a bitmap of the target size. It then
     * rotates that bitmap per EXIF and saves it as a JPEG at quality 90, returning the path.
     * Example: a 3000×4000 portrait has a ratio of 0.75, below 4:3, so the scale is 960/4000 =
     * 0.24 and the target is 720×960. An unreadable image returns "".
     */
    public String compressBitmap(Context context, Uri uri) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        int width, height;
        float MAX_HEIGHT = 960.0f;
        float MAX_WIDTH = 1280.0f;
        Bitmap bitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                bmOptions.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
                bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null,bmOptions);
            } else{
                // Below API 29 the bitmap is loaded through MediaStore, written to a private file
                // at full quality, and decoded again from that file, which fills bmOptions with
                // its size.
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                bitmap = BitmapFactory.decodeFile(getFilePathNew(context, bitmap), bmOptions);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        bmOptions.inJustDecodeBounds = true;
        // These sizes come from the first decode, which had no sampling, so they are the full
        // picture's dimensions.
        int actualHeight = bmOptions.outHeight;
        int actualWidth = bmOptions.outWidth;
        float imgRatio = ((float) actualWidth) / ((float) actualHeight);
        if (((float) actualHeight) > MAX_HEIGHT || ((float) actualWidth) > MAX_WIDTH) {
            // Images narrower than 4:3 are fitted to the height and wider ones to the width. A
            // 4000×2000 image has ratio 2 and becomes 1280×640, while an exact 4:3 image gets
            // 1280×960.
            if (imgRatio < 1.3333334f) {
                imgRatio = MAX_HEIGHT / ((float) actualHeight);
                width = (int) (((float) actualWidth) * imgRatio);
                height = (int) MAX_HEIGHT;
            } else if (imgRatio > 1.3333334f) {
                imgRatio = MAX_WIDTH / ((float) actualWidth);
                width = (int) MAX_WIDTH;
                height = (int) (((float) actualHeight) * imgRatio);
            } else {
                width = (int) MAX_WIDTH;
                height = (int) MAX_HEIGHT;
            }
        } else {
            width = actualWidth;
            height = actualHeight;
        }
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, width, height);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;
        bmOptions.inInputShareable = true;
        bmOptions.inDither = false;
        bmOptions.inTempStorage = new byte[16384];

        try {
            // The second decode applies inSampleSize. bmOptions.outWidth and outHeight then
            // describe the sampled bitmap, for example about 750×1000 for the 3000×4000 case with
            // a sample size of 4.
            bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, bmOptions);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        }
        // An unreadable picture gives no path, which the callers report
        if (bitmap == null)
            return "";
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Stretches the sampled bitmap to the target around its centre. With 720×960 and a
        // 750×1000 decode, both ratios are 0.96, and drawing at the centre offsets (-15, -20)
        // fills the canvas.
        float ratioX = ((float) width) / ((float) bmOptions.outWidth);
        float ratioY = ((float) height) / ((float) bmOptions.outHeight);
        float middleX = ((float) width) / 2.0f;
        float middleY = ((float) height) / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - (float) (bitmap.getWidth() / 2), middleY - (float) (bitmap.getHeight() / 2), new Paint(2));
        int orientation = 0;
        try {
            // API 24 and up reads EXIF from the content URI. Older versions read it from a fresh
            // private JPEG re-encoded from the decoded bitmap. If that fails, orientation stays 0
            // and no rotation is applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                orientation = getExifOrientation(context, uri);
            else {
                ExifInterface exif;
                exif = new ExifInterface(
                        getFilePathNew(context, bitmap));
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            }
        } catch (IOException e3) {
            e3.printStackTrace();
        }

        Matrix matrix = new Matrix();
        // EXIF orientation codes 6, 3 and 8 mean the picture is stored turned by 90, 180 and 270
        // degrees. The matching rotation makes it upright, and any other value leaves it as it is.
        if (orientation == 6) {
            matrix.postRotate(90.0f);
        } else if (orientation == 3) {
            matrix.postRotate(180.0f);
        } else if (orientation == 8) {
            matrix.postRotate(270.0f);
        }
        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        return getFilePath(context, scaledBitmap);
    }


    /**
     * Writes the bitmap at JPEG quality 100 to a timestamped file in the app's private "images"
     * directory and returns its path. compressBitmap uses it on older API levels to get a real
     * file to decode or read EXIF from.
     */
    public static String getFilePathNew(Context context, Bitmap bitmap_original) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        //Create imageDir
        if (!directory.exists()) {
            directory.mkdir();
        }
        String current = System.currentTimeMillis() + "";
        File mypath = new File(directory, current + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap_original.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String imagepath = Uri.fromFile(mypath).getPath();
        return imagepath;
    }

    /**
     * Same as getFilePathNew but at quality 90. It produces the final compressed upload file whose
     * path becomes filePath.
     */
    public String getFilePath(Context context, Bitmap bitmap_original) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        //Create imageDir
        if (!directory.exists()) {
            directory.mkdir();
        }
        String current = System.currentTimeMillis() + "";
        File mypath = new File(directory, current + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmap_original.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String imagepath = Uri.fromFile(mypath).getPath();
        return imagepath;
    }

    /**
     * Reads the EXIF orientation from a content URI. It defaults to ORIENTATION_NORMAL when the
     * tag is missing and throws FileNotFoundException when the resolver gives no stream. The
     * stream is closed by try-with-resources.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected int getExifOrientation(Context context, Uri selectedImage) throws IOException {
        int orientation = 1;

        ContentResolver resolver = context.getContentResolver();

        try (InputStream instream = resolver.openInputStream(selectedImage)) {
            if (instream == null) {
                throw new FileNotFoundException("can't open input stream, uri: " + selectedImage);
            }

            ExifInterface exif = new ExifInterface(instream);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }

        return orientation;
    }


    /**
     * Picks the smaller of the rounded height and width ratios, then keeps raising it until the
     * sampled pixel count is at most twice the requested area. For 3000×4000 into 720×960, both
     * ratios round to 4; 12,000,000/16 = 750,000 is under the cap of 1,382,400, so the result is
     * 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else {
            inSampleSize = 1;
        }
        float totalPixels = (float) (width * height);
        for (float totalReqPixelsCap = (float) ((reqWidth * reqHeight) * 2); totalPixels / ((float) (inSampleSize * inSampleSize)) > totalReqPixelsCap; inSampleSize++) {
        }
        return inSampleSize;
    }

    /**
     * A second bridge type whose downloadImage starts the download straight away, with no folder
     * request or API check.
     */
    class MyJSInterface {
        Context mContext;

        MyJSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void downloadImage(String url) {
            myWebView.post(new Runnable() {
                public void run() {
                    new ImageDownLoadService(url).execute();
                }
            });

        }
    }

    /**
     * Downloads one image in the background with the progress overlay shown. It then toasts either
     * the target folder or "Download failed", based on whether downloadImages returned an empty
     * string.
     */
    public class ImageDownLoadService extends AsyncTask<Void, Void, Void> {
        String url;
        String path = "";
        String saved = "";
        File file;
        DocumentFile documentFileDownload;

        public ImageDownLoadService(String url) {
            this.url = url;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                act_context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CTEProgress.getInstance().show(act_context);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            saved = downloadImages(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // If the toast cannot be made, for example because the fragment has no activity,
                // the method returns early and the overlay stays up.
                Toast.makeText(getActivity(), saved.equals("") ? "Download failed" : "Images saved into " + path + " folder", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                return;
            }
            try {
                act_context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CTEProgress.getInstance().dismiss(act_context);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Saves the image under a millisecond-timestamp .jpeg name. On API 29 and up it goes into
         * the folder tree whose URI SpUtil stored under "folder_uri"; below that it goes to the
         * external "Auctions" folder. It returns the new file's URI or path, or "" on any error,
         * after deleting a partly created document.
         */
        public String downloadImages(String url) {

            try {

                String filename = System.currentTimeMillis() + ".jpeg";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    DocumentFile documentFile = DocumentFile.fromTreeUri(getActivity(), Uri.parse(SpUtil.getString("folder_uri", "")));
                    // The folder label for the toast is the tree URI's path after its last ':'.
                    // For example, "/tree/primary:Pictures/Auctions" becomes "Pictures/Auctions".
                    path = Uri.parse(SpUtil.getString("folder_uri", "")).getPath();
                    path = path.substring(path.lastIndexOf(":") + 1, path.length());


                    // A file with the same name is removed first, so createFile does not produce a
                    // renamed duplicate.
                    if (documentFile.findFile(filename) != null && documentFile.findFile(filename).isFile() && documentFile.findFile(filename).exists()) {
                        documentFile.findFile(filename).delete();
                    }
                    documentFileDownload = documentFile.createFile("*/jpg", filename);
                } else {
                    path = "Auctions";
                    File file = new File(Environment.getExternalStorageDirectory(), "/" + path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    this.file = new File(file, filename);
                }

                URL url1 = new URL(url);
                // Only https URLs work; any other scheme makes this cast throw, and the catch
                // returns "".
                HttpsURLConnection conn = (HttpsURLConnection) url1.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                int size = conn.getContentLength();
                byte[] buffer = new byte[1024 * 1024];
                int len1 = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On API 29 and up the picked folder is written through a file descriptor from
                    // the content resolver, because the document has no plain file path.
                    ParcelFileDescriptor pdf = getActivity().getContentResolver().openFileDescriptor(documentFileDownload.getUri(), "w");
                    final FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor());
                    while ((len1 = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len1);
                    }
                    fos.close();
                    pdf.close();
                } else {
                    final FileOutputStream fos = new FileOutputStream(file);
                    while ((len1 = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len1);
                    }
                    fos.close();
                }

                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? documentFileDownload.getUri().toString() : file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                if (documentFileDownload != null && documentFileDownload.isFile() && documentFileDownload.exists()) documentFileDownload.delete();
                return "";
            }
        }
    }
}
