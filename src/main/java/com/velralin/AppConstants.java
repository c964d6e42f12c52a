/*
 * Shared base for the app's screens: an offline check, alert dialogs for server answers, the
 * logout path, push-token registration and small input, device and format helpers. The dialog
 * helpers all build on showAlert and then rebind its buttons. saveRememberInto_Shared_Preference
 * with an empty value is the logout step that the alerts end in: it clears the session preferences
 * and reopens LoginActivity. Helpers that call getSystemService, getCurrentFocus or
 * requestPermissions on this object need it to be a running activity.
 */
package com.velralin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.Pref;
import com.velralin.util.SkipPsw;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the app's screens: the network check, the common dialogs, event tracking and small helpers.
 * RetrofitClient extends it too and is created with new, so nothing here needs a window unless a screen
 * calls it.
 */
public class AppConstants extends AppCompatActivity {

    /**
     * Request codes handed to requestPermissions by checkPermission. The permission result
     * callback gets the same code back, so 123 marks a camera answer and 121 a storage answer.
     */
    protected static final int REQUEST_CODE_CAMERA = 123;
    protected static final int REQUEST_CODE_STORAGE = 121;

    /**
     * True when the device is offline; the user is told so.
     */
    public boolean netCheck() {
        // The result is the reverse of what the name suggests: callers go ahead only when this
        // returns false.
        if (!isConnectingToInternet()) {
            Toast.makeText(this, "Please check your internet connectivity and try again!", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and an absent active network both count as offline.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the common alert (custom_alert_dialogue); OK and the close icon dismiss it.
     */
    private static Dialog showAlert(Context context, String title, String message) {
        // Each call builds and shows a new dialog and returns it, so callers can replace the
        // default dismiss listeners or reveal btn_cancel afterwards.
        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.custom_alert_dialogue);
        ((TextView) dialog.findViewById(R.id.alert_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(message);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.img_close_popup).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }

    /**
     * mode "normal_logout": the dealer is logged out when the message is closed.
     */
    public void alertMessageDialog(String title, String message, String mode) {
        Dialog dialog = showAlert(this, title, message);
        // Any other mode leaves the plain alert that only dismisses.
        if (mode.equals("normal_logout")) {
            // Back cannot close this alert, and both buttons are rebound to the logout listener,
            // replacing the dismiss listeners that showAlert set, so closing it always logs out.
            dialog.setCancelable(false);
            View.OnClickListener logout = v -> {
                dialog.dismiss();
                saveRememberInto_Shared_Preference(this, "");
            };
            dialog.findViewById(R.id.btn_ok).setOnClickListener(logout);
            dialog.findViewById(R.id.img_close_popup).setOnClickListener(logout);
        }
    }

    public void alertMessage(Activity activity, String title, String message) {
        showAlert(activity, title, message);
    }

    /**
     * Status 3 carries validation errors (the last description is shown); any other status shows details.
     */
    public void apiStatusRes(Activity activity, int status, JSONObject json) {
        try {
            if (status == 3) {
                // Expects {"validationErrors": {"validationerror": [{"description": ...}, ...]}},
                // with "details" as the alert title.
                JSONArray errors = json.getJSONObject("validationErrors").getJSONArray("validationerror");
                String description = "";
                // Each pass overwrites description, so for errors [a, b, c] only c's text is
                // shown; an empty array shows an empty message.
                for (int i = 0; i < errors.length(); i++) {
                    description = errors.getJSONObject(i).getString("description");
                }
                alertMessage(activity, json.getString("details"), description);
            } else {
                alertMessage(activity, activity.getString(R.string.alert), json.getString("details"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void apiFailure(Activity activity, String message) {
        // An empty message is replaced by the generic connection text.
        alertMessage(activity, "Oops..!", message.equals("") ? "Connection failed, please try again" : message);
    }

    /**
     * Status 13: the dealer must change the password; ChangePwdActivity gets the server's rules, and a
     * caller that can go on without it (SkipPsw) offers Skip. Any other status confirms a change made:
     * the dealer logs in again with the new password.
     */
    public void alertChangePasswordDialog(Activity activity, JSONObject json) {
        Dialog dialog = showAlert(activity, "Change Password", json.optString("details"));
        dialog.setCancelable(false);
        Button ok = dialog.findViewById(R.id.btn_ok);
        // optInt gives 0 when status is absent, so a missing status takes the re-login branch.
        if (json.optInt("status") == 13) {
            ok.setText("CHANGE NOW");
            ok.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(activity, ChangePwdActivity.class);
                // The server's password rules pass through as strings; optString gives "" for any
                // key that is missing.
                intent.putExtra("validate_string", json.optString("validate_string"));
                intent.putExtra("ga", json.optString("ga"));
                intent.putExtra("min", json.optString("min"));
                intent.putExtra("max", json.optString("max"));
                activity.startActivity(intent);
            });
            // With the close icon hidden and the dialog not cancelable, CHANGE NOW, plus SKIP on
            // SkipPsw screens, are the only ways out.
            dialog.findViewById(R.id.img_close_popup).setVisibility(View.GONE);
            if (activity instanceof SkipPsw) {
                Button skip = dialog.findViewById(R.id.btn_cancel);
                skip.setText("SKIP");
                skip.setVisibility(View.VISIBLE);
                skip.setOnClickListener(v -> {
                    dialog.dismiss();
                    ((SkipPsw) activity).skippsw();
                });
            }
        } else {
            // After a change has been confirmed, both OK and the close icon log out, so the dealer
            // must sign in with the new password.
            View.OnClickListener relogin = v -> {
                dialog.dismiss();
                saveRememberInto_Shared_Preference(activity, "");
            };
            ok.setOnClickListener(relogin);
            dialog.findViewById(R.id.img_close_popup).setOnClickListener(relogin);
        }
    }

    public void alertMessageForLogout(Activity activity) {
        // Reuses the common alert, turning btn_cancel into NO and btn_ok into YES.
        Dialog dialog = showAlert(activity, "Logout", "Are you sure you want to logout?");
        Button no = dialog.findViewById(R.id.btn_cancel);
        no.setText("NO");
        no.setVisibility(View.VISIBLE);
        no.setOnClickListener(v -> dialog.dismiss());
        Button yes = dialog.findViewById(R.id.btn_ok);
        yes.setText("YES");
        yes.setOnClickListener(v -> {
            dialog.dismiss();
            new AsyncLogout(activity);
        });
    }

    /**
     * Saves whether the dealer stays logged in; an empty value logs out, drops the session and
     * returns to LoginActivity.
     */
    public void saveRememberInto_Shared_Preference(Context context, String remember) {
        // Only the length counts: any non-empty string, such as "yes", keeps the dealer logged in.
        Pref.getIn().setRemember(remember.length() > 0);
        if (remember.length() == 0) {
            // Resets the encryption flag, the dynamic key and the registration flag, so the next
            // session starts from defaults and the push token counts as unregistered.
            Pref.getIn().setEncryption("No");
            Pref.getIn().setDyn_key("");
            Pref.getIn().setFCMCalled(false);
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK lets this start from a non-activity context. CLEAR_TASK empties the back
            // stack, so back cannot return to logged-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Registers this device's push token (stored by FCMMessaging.onNewToken) for the logged-in dealer.
     * Called with the application context, so it shows nothing.
     */
    public static void sendRegistrationToServer(Context context) {
        String token = Pref.getIn().getFcm_token();
        // Without a stored token there is nothing to register.
        if (token.length() == 0) {
            return;
        }
        // The device id is created only once: ANDROID_ID when available, otherwise a random UUID.
        // It is saved even when the dealer is not logged in.
        if (Pref.getIn().getDeviceId().length() == 0) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Pref.getIn().saveDeviceId(androidId != null ? androidId : UUID.randomUUID().toString());
        }
        // Registration is sent only while the remember flag is set.
        if (!Pref.getIn().getRemember()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", context.getString(R.string.pushregistration));
        params.put("fcm_token", token);
        RetrofitClient.getInstance().doBackProcess(context, params, "online", new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Only status 1 marks the token as registered; any other status, or a body
                    // that does not parse, leaves the flag unchanged.
                    if (new JSONObject(result).getInt("status") == 1) {
                        Pref.getIn().setFCMCalled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
            }
        });
    }

    /**
     * Records what the dealer did as a breadcrumb of the Crashlytics reports.
     */
    public static void eventTrack(Context context, String category, String label) {
        // For example, eventTrack(ctx, "Login", "Submit") adds the line "Login: Submit" to the
        // next crash report.
        FirebaseCrashlytics.getInstance().log(category + ": " + label);
    }

    /**
     * True when the field is empty.
     */
    public boolean validateET(EditText editText) {
        // Whitespace-only input counts as empty, so "   " gives true.
        return editText.getText().toString().trim().length() == 0;
    }

    public String getViewData(EditText editText) {
        // Returned untrimmed; callers trim when they need to.
        return editText.getText().toString();
    }

    public void hideKeyboard() {
        // getCurrentFocus is null when no view has focus, and then there is no keyboard window to
        // hide.
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Scrolls so that the focused field and the point below it (bottom) are in view.
     */
    public void ScreenLift(ScrollView scrollView, View field, int bottom, int x) {
        if (field.hasFocus()) {
            // post waits for layout so getHeight is measured. With bottom 1500 and a height of
            // 1000 the view scrolls to y 500; Math.max turns a negative target into 0.
            scrollView.post(() -> scrollView.smoothScrollTo(x, Math.max(0, bottom - scrollView.getHeight())));
        }
    }

    public String getSystemInfo() {
        return "Manufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL
                + "\nAndroid Version: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp Version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }

    public String getGPSstatus() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Returned as the string "1" or "0"; a missing location service counts as off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0";
    }

    public String getRandomNumber() {
        // nextInt(900000) yields 0 to 899999, so the result is always six digits, from 100000 to
        // 999999.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    public String getCurrentDate() {
        // Day-month-year with two-digit day and month; Locale.US keeps the digits Western whatever
        // the device language.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    /**
     * True when granted; otherwise asks (camera with request 123, storage with 121) and returns false.
     */
    public boolean checkPermission(String permission, String name) {
        String manifestPermission;
        int requestCode;
        // Any value other than "CAMERA" is treated as a storage request.
        if (permission.equals("CAMERA")) {
            manifestPermission = Manifest.permission.CAMERA;
            requestCode = REQUEST_CODE_CAMERA;
        } else {
            // The storage permission depends on the API level: 33 and up asks for
            // READ_MEDIA_IMAGES, 29 to 32 for READ_EXTERNAL_STORAGE, and older versions for
            // WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manifestPermission = Manifest.permission.READ_MEDIA_IMAGES;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                manifestPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            } else {
                manifestPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            requestCode = REQUEST_CODE_STORAGE;
        }
        if (ContextCompat.checkSelfPermission(this, manifestPermission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in the permission result callback, so false means the caller
        // has to wait and try again there.
        ActivityCompat.requestPermissions(this, new String[]{manifestPermission}, requestCode);
        return false;
    }

    /**
     * The parameters as "key=value" pairs joined by "&", for error reports.
     */
    public static String getPostMapString(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        // Pairs come out in the map's iteration order, which a HashMap does not fix. {a=1, b=2}
        // can give "a=1&b=2"; values are not escaped.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return result.toString();
    }

    public Spanned fromhtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public boolean isNotNull(String value) {
        // null, "", "  " and "null" give false; "NULL" gives true because equals is
        // case-sensitive.
        return value != null && value.trim().length() > 0 && !value.equals("null");
    }
}
