/*
 * Signs a user in and then routes them onward. Clicks on the login button check the network and
 * the fields, refresh the stored location, and post the credentials with device details through
 * RetrofitClient. The reply's status picks the next step: open LoginSplash, show a terms dialog,
 * show a change-password dialog, or hand off to apiStatusRes. The terms dialog shows the terms
 * page in a WebView and reports Agreed or Later via tcCheck, whose "ok" reply runs login again.
 * The tc_* fields carry the terms details from the login reply to that dialog.
 */
package com.velralin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.AppLocationService;
import com.velralin.util.CTEProgress;
import com.velralin.util.Pref;
import com.velralin.util.SkipPsw;
import com.velralin.util.WebAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppConstants implements View.OnClickListener, SkipPsw {

	private AppCompatTextView tv_tnc_click,tv_psw,tv_privacy_click;
	private AppCompatEditText et_username, et_password;
	private AppCompatButton btn_login;
	private AppCompatImageView img_clear_username, img_clear_psw, img_eye;
	/**
	 * True while the password is masked; the eye icon flips it each time it is tapped.
	 */
	boolean check_visibility = true;
	/**
	 * Filled from the "gen_tc_*" fields of a status 1 login reply.
	 */
	String tc_show = "", tc_link = "", tc_id = "", tc_button = "", tc_cb_text = "";
	/**
	 * Kept as a field because DialogKeyListener and the close button both step back through its
	 * history.
	 */
	WebView web_terms;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {

		tv_tnc_click = findViewById(R.id.tv_tnc_click);
		tv_privacy_click = findViewById(R.id.tv_privacy_click);
		tv_psw = findViewById(R.id.tv_psw);
		btn_login = findViewById(R.id.btn_login);
		et_username = findViewById(R.id.et_username);
		et_password = findViewById(R.id.et_password);
		img_clear_username = findViewById(R.id.img_clear_username);
		img_clear_psw = findViewById(R.id.img_clear_psw);
		img_eye = findViewById(R.id.img_eye);

		tv_tnc_click.setOnClickListener(this);
		tv_privacy_click.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		img_clear_username.setOnClickListener(this);
		img_clear_psw.setOnClickListener(this);
		img_eye.setOnClickListener(this);
		tv_psw.setOnClickListener(this);

		// Stores a starting location in Pref; when none is available, "0.0" is stored for both
		// values.
		AppLocationService gps = new AppLocationService(LoginActivity.this);
		if (gps.isLocationAvailable()) {
			Pref.getIn().setLatitude("" + gps.getLatitude());
			Pref.getIn().setLongitude("" + gps.getLongitude());
		} else {
			Pref.getIn().setLatitude("0.0");
			Pref.getIn().setLongitude("0.0");
		}

		// On first launch there is no app code yet, so a random one is made and the first-time
		// flag is set; later launches only clear the flag.
		if (Pref.getIn().getApp_code().length() > 0) {
			Pref.getIn().setFirstTime(false);
		} else {
			Pref.getIn().setApp_code(getRandomNumber());
			Pref.getIn().setFirstTime(true);
		}

		// The clear icon shows only while the username has text, so an empty field offers nothing
		// to clear.
		et_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0)
					img_clear_username.setVisibility(View.VISIBLE);
				else
					img_clear_username.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The clear and eye icons show and hide together, tracking whether the password field is
		// empty.
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					img_clear_psw.setVisibility(View.VISIBLE);
					img_eye.setVisibility(View.VISIBLE);
				} else {
					img_clear_psw.setVisibility(View.GONE);
					img_eye.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_login:
				// Login goes ahead only when netCheck() returns false and validations() passes.
				if (!netCheck()) {
					if (validations()) {
						// Location is read again here so the request carries the device's position
						// at the moment of login, not the one from startup.
						AppLocationService gps = new AppLocationService(LoginActivity.this);
						if (gps.isLocationAvailable()) {
							Pref.getIn().setLatitude("" + gps.getLatitude());
							Pref.getIn().setLongitude("" + gps.getLongitude());
						} else {
							Pref.getIn().setLatitude("0.0");
							Pref.getIn().setLongitude("0.0");
						}
						hideKeyboard();
						eventTrack(this, "Login", "Login|Login");
						LoginApi();
					}
				}
				break;
			case R.id.tv_tnc_click: {
				eventTrack(this, "Login", "Login|T&C");
				Intent intent = new Intent(LoginActivity.this, WebAct.class);
				intent.putExtra("webUrl", "https://www.auction-portal.example/mob/bjterms/app/");
				intent.putExtra("webTitle", "Terms and Conditions");
				startActivity(intent);
				overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
				break;
			}
			case R.id.tv_privacy_click: {
				eventTrack(this, "Login", "Login|Privacy");
				Intent intent = new Intent(LoginActivity.this, WebAct.class);
				intent.putExtra("webUrl", "https://www.auction-portal.example/mob/bjterms/privacy");
				intent.putExtra("webTitle", "Privacy Policy");
				startActivity(intent);
				overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
				break;
			}
			case R.id.img_clear_username:
				et_username.setText("");
				break;
			case R.id.img_clear_psw:
				et_password.setText("");
				break;
			case R.id.img_eye:
				// TYPE_CLASS_TEXT alone shows the password as plain text, and adding
				// TYPE_TEXT_VARIATION_PASSWORD masks it again. Changing the input type moves the
				// cursor, so setSelection puts it back after the last character each time.
				if (check_visibility) {
					et_password.setInputType(InputType.TYPE_CLASS_TEXT);
					img_eye.setImageResource(R.mipmap.password_invisible);
					et_password.setSelection(et_password.getText().length());
					check_visibility = false;
				} else {
					et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					img_eye.setImageResource(R.mipmap.password_visible);
					et_password.setSelection(et_password.getText().length());
					check_visibility = true;
				}
				break;
			case R.id.tv_psw: {
				eventTrack(this, "Login", "Login|Forgot Password");
				Intent intent = new Intent(LoginActivity.this, Registration_Activity.class);
				intent.putExtra("from", "forgot");
				startActivity(intent);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * validateET returning true counts as a failed field. Username is checked first, so only one
	 * message shows at a time.
	 */
	public boolean validations() {
		if (validateET(et_username)) {
			alertMessageDialog("Message...!", "Please enter username", "");
			return false;
		}
		if (validateET(et_password)) {
			alertMessageDialog("Message...!", "Please enter password", "");
			return false;
		}
		return true;
	}

	/**
	 * Username and password are trimmed, so "  bob " is sent as "bob". Latitude and longitude come
	 * from Pref, not read fresh here.
	 */
	private Map<String, String> getLoginParams() {
		Map<String, String> params = new HashMap<>();
		params.put("action", getResources().getString(R.string.authenticate));
		params.put("user", getViewData(et_username).trim());
		params.put("password", getViewData(et_password).trim());
		params.put("gps_on", getGPSstatus());
		params.put("app_latitude", "" + Pref.getIn().getLatitude());
		params.put("app_longitude", "" + Pref.getIn().getLongitude());
		params.put("system_info", "" + getSystemInfo());
		params.put("dpi", getScreenDensity());
		params.put("warranty_enabled_app", "i");
		return params;
	}

	/**
	 * tcCheck and skippsw also call this, so one login may be sent more than once.
	 */
	private void LoginApi() {
		RetrofitClient.getInstance().getMCryptLog(LoginActivity.this, getLoginParams(), new APIResponse() {
			@Override
			public void onSuccess(String res) {
				try {
					JSONObject jOb = new JSONObject(res);
					// getInt and getString throw if a field is missing, and the catch below
					// handles that.
					int status = jOb.getInt("status");

					// On status 1, a tc_show of "n" means no terms step: details are saved and
					// LoginSplash opens with "key" true. Any other tc_show value opens the terms
					// dialog.
					if (status == 1) {
						tc_show = jOb.getString("gen_tc_show");
						tc_link = jOb.getString("gen_tc_link");
						tc_id = jOb.getString("gen_tc_id");
						tc_button = jOb.getString("gen_tc_button");
						tc_cb_text = jOb.getString("gen_tc_cb_text");

						Pref.getIn().setDealer_id(jOb.getInt("dealer_id"));
						if (tc_show.equals("n")) {
							saveShare(jOb);
							Intent intent = new Intent(LoginActivity.this, LoginSplash.class);
							intent.putExtra("key", true);
							intent.putExtra("update", Pref.getIn().getNewversion_notice());
							startActivity(intent);
							overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
							finish();
						} else {
							alertURLDialog_Auctions(tc_link, tc_id, tc_button, tc_cb_text);
						}

					} else if (status == 13) {
						alertChangePasswordDialog(LoginActivity.this, jOb);
					} else {
						apiStatusRes(LoginActivity.this, status, jOb);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed parse sets encryption to "No" and clears the dynamic key in Pref
					// before showing the error.
					Pref.getIn().setEncryption("No");
					Pref.getIn().setDyn_key("");
					alertMessageDialog("Message...!","Internal error"+e.getMessage(),"");
				}

			}

			@Override
			public void onFailure(String res) {
				apiFailure(LoginActivity.this, res);
			}
		});
	}

	@SuppressLint({"SetJavaScriptEnabled", "InlinedApi", "NewApi"})
	public void alertURLDialog_Auctions(final String tc_url, String tc_id, String tc_button, String tc_cb_text) {

		final Dialog url_dialog = new Dialog(this, R.style.ThemeDialogCustom);
		url_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		url_dialog.setContentView(R.layout.dialog_auctions_terms);
		url_dialog.setCancelable(false);

		final Button bt_cancel = url_dialog.findViewById(R.id.btn_terms_cancel);
		Button bt_agree = url_dialog.findViewById(R.id.btn_terms_agree);
		final CheckBox cb_terms_agree = url_dialog.findViewById(R.id.cb_auctions_terms);
		bt_cancel.setText(tc_button);
		final AppCompatImageView bt_close_web = url_dialog.findViewById(R.id.bt_close_web);

		web_terms = url_dialog.findViewById(R.id.web_auctions_terms);
		cb_terms_agree.setText(tc_cb_text);

		final WebSettings webSettings = web_terms.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		web_terms.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		url_dialog.setOnKeyListener(new DialogKeyListener());
		web_terms.setWebViewClient(new WebViewClient() {
			// A progress indicator shows while each page loads and is dismissed when it finishes.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					runOnUiThread(() -> CTEProgress.getInstance().show(LoginActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CTEProgress.getInstance().dismiss(LoginActivity.this);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPageFinished(view, url);
			}

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bt_close_web.setVisibility(View.VISIBLE);
					}
				}, 500);
				return true;
			}

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				view.loadUrl(url);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bt_close_web.setVisibility(View.VISIBLE);
					}
				}, 500);
				return true;
			}
		});

		try {
			web_terms.loadUrl(tc_url);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The check is case-sensitive. A label without "cancel" reports "Later" through
				// tcCheck, which can lead to another login. Either way the dialog is dismissed.
				if (tc_button.contains("cancel")) {
					eventTrack(LoginActivity.this, "Login", "Login|Login Terms|Cancel");
					url_dialog.dismiss();
				} else {
					tcCheck(tc_id, "Later");

					eventTrack(LoginActivity.this, "Login", "Login|Login Terms|Later");
				}
				url_dialog.dismiss();
			}
		});
		bt_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Agreement is sent only when the checkbox is ticked; otherwise a toast asks the
				// user to agree and the dialog stays open.
				if (cb_terms_agree.isChecked()) {
					tcCheck(tc_id, "Agreed");

					eventTrack(LoginActivity.this, "Login", "Login|Login Terms|Agreed");
					url_dialog.dismiss();
				} else {
					Toast.makeText(LoginActivity.this, "Please Agree to VelraLin Auction Terms", Toast.LENGTH_SHORT).show();
				}

			}
		});
		bt_close_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps back one page while there is history, and dismisses the dialog only from
				// the first page.
				if (web_terms.canGoBack()) {
					web_terms.goBack();
				} else {
					eventTrack(LoginActivity.this, "Login", "Login|Login Terms|Close");
					url_dialog.dismiss();
				}
			}
		});
		url_dialog.show();
	}

	/**
	 * Reports the user's choice for terms tc_id. When the reply has status 1 and details "ok" (any
	 * case), login runs again so the new reply decides what happens next.
	 */
	public void tcCheck(String tc_id, String tc_status) {
		HashMap<String, String> params = new HashMap<>();
		params.put("action", getResources().getString(R.string.submituseragreement));
		params.put("tc_id", tc_id);
		params.put("tc_status", tc_status);
		params.put("app_type", getResources().getString(R.string.auctions_app_type));
		params.put("trade_in_auction", "y");
		params.put("event_mode", "live");
		RetrofitClient.getInstance().doBackProcess(LoginActivity.this, params, "", new APIResponse() {
			@Override
			public void onSuccess(String res) {
				try {
					JSONObject jOb = new JSONObject(res);
					int status = jOb.getInt("status");
					if (status == 1) {
						if (jOb.getString("details").equalsIgnoreCase("ok")) {
							LoginApi();
						}
					} else {
						apiStatusRes(LoginActivity.this, status, jOb);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String res) {
				apiFailure(LoginActivity.this, res);
			}
		});
	}

	// Back steps the terms page back while it has history; other keys pass through.
	private class DialogKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// The key is consumed on both press and release so the dialog does not act on it.
			// goBack runs only on ACTION_UP, so one press steps back one page.
			if (keyCode == KeyEvent.KEYCODE_BACK && web_terms.canGoBack()) {
				if (event.getAction() == KeyEvent.ACTION_UP)
					web_terms.goBack();
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void skippsw() {
		LoginApi();
	}

	/**
	 * Reads one reply field for each key in R.array.UserDetails and saves the list. The typed
	 * username and password are saved with the remember flag set. A missing key throws, which
	 * skips every later step, including the credentials.
	 */
	private void saveShare(JSONObject obj) {
		try {
			String[] keys = getResources().getStringArray(R.array.UserDetails);
			ArrayList<String> valList = new ArrayList<>();
			for (String key : keys)
				valList.add(obj.getString(key));

			Pref.getIn().saveUserDetails(valList);
			Pref.getIn().setDealer_id(obj.getInt("dealer_id"));
			Pref.getIn().setUser_name(et_username.getText().toString().trim());
			Pref.getIn().setPsw(et_password.getText().toString().trim());
			Pref.getIn().setRemember(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getScreenDensity() {
		String rtn = null;
		final int dpi = getResources().getDisplayMetrics().densityDpi;
		// Maps densityDpi to the nearest bucket at or above it. For example, 420 is above 320
		// (xhigh) and at most 480 (xxhigh), so it gives "xxhdpi". Anything above 480 gives
		// "xxxhdpi".
		if (dpi <= DisplayMetrics.DENSITY_LOW)
			rtn = "ldpi";
		else if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
			rtn = "mdpi";
		else if (dpi <= DisplayMetrics.DENSITY_HIGH)
			rtn = "hdpi";
		else if (dpi <= DisplayMetrics.DENSITY_XHIGH)
			rtn = "xhdpi";
		else if (dpi <= DisplayMetrics.DENSITY_XXHIGH)
			rtn = "xxhdpi";
		else
			rtn = "xxxhdpi";
		return rtn;

	}
}
