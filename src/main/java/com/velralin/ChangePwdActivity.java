/*
 * Shows a change-password form with old, new and confirmation fields, checks the new password live
 * as it is typed, and on Continue sends all three to the server. Intent extras supply the
 * validation regex, the minimum length and the "ga" value. "ga" decides where closing leads (home
 * pager or a fresh login task) and which analytics label a success records. The text watchers
 * colour labels, borders and the eye icon and show or hide error texts. onClick then reads those
 * error views' visibility instead of re-validating, so a field's state only counts once its
 * watcher has run.
 */
package com.velralin;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velralin.home.HomePager;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePwdActivity extends AppConstants implements View.OnClickListener, View.OnFocusChangeListener {
    private AppCompatTextView tvNewPwdError, tvOldPwdError;
    private AppCompatTextView tvNewPwd, tvCnfNewPwdError, tvCnfNewPwd;
    private AppCompatImageView imgEyeNewpwd;
    private AppCompatImageView img_eye_oldpwd;

    AppCompatEditText et_new_pwd;
    AppCompatEditText et_old_pwd;
    AppCompatEditText et_cnf_psw;
    ScrollView sv_change_pwd;
    AppCompatButton btn_continue;
    LinearLayout ll_main_cpwd;

    private RelativeLayout rlNewPwd, rlCnfPwd;

    /**
     * Each flag holds the current state of one eye toggle. Every tap on that icon flips it and
     * swaps the matching field's input type and icon.
     */
    boolean check_visibility = false, check_visibility_old_pwd = false;


    /**
     * validate_string is the regex the whole new password must match. ga picks the navigation
     * target and analytics label.
     */
    String validate_string = "", ga = "";
    /**
     * min is the length threshold used by the new-password watcher and its error text. These
     * defaults hold when the activity is opened with no extras.
     */
    int min = 8, max = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_activity);


        // Extras are read only when a bundle exists. In that case "min" and "max" must both be
        // numeric strings, because Integer.parseInt throws NumberFormatException on null or
        // non-digit input. "ga" must also be present, since the close and back handlers call
        // ga.equals on it.
        if (getIntent().getExtras() != null) {
            validate_string = getIntent().getStringExtra("validate_string");
            ga = getIntent().getStringExtra("ga");
            min = Integer.parseInt(getIntent().getStringExtra("min"));
            max = Integer.parseInt(getIntent().getStringExtra("max"));
        }

        AppCompatImageView bt_close_header = findViewById(R.id.bt_close_header);
        bt_close_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from home: return to the existing HomePager with CLEAR_TOP. Otherwise
                // start LoginActivity in a new task that clears the current one, so back cannot
                // reach this screen again.
                if (ga.equals("home")) {

                    Intent i = new Intent(ChangePwdActivity.this, HomePager.class);
                    i.putExtra("from", "");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();

                } else {

                    Intent i = new Intent(ChangePwdActivity.this, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();
                }
            }
        });

        imgEyeNewpwd = findViewById(R.id.img_eye_newpwd);
        img_eye_oldpwd = findViewById(R.id.img_eye_oldpwd);
        tvNewPwdError = findViewById(R.id.tv_new_pwd_error);
        tvOldPwdError = findViewById(R.id.tv_old_pwd_error);
        tvNewPwd = findViewById(R.id.tv_new_pwd);
        et_new_pwd = findViewById(R.id.et_new_pwd);
        et_old_pwd = findViewById(R.id.et_old_pwd);
        et_cnf_psw = findViewById(R.id.et_cnf_psw);

        sv_change_pwd = findViewById(R.id.sv_change_pwd);
        ll_main_cpwd = findViewById(R.id.ll_main_cpwd);
        // Giving the outer layout focus means no edit field holds focus when the screen opens, so
        // the focus listener below does not fire on start.
        ll_main_cpwd.setFocusableInTouchMode(true);
        ll_main_cpwd.requestFocus();

        btn_continue = findViewById(R.id.btn_continue);

        tvCnfNewPwd = findViewById(R.id.tv_cnf_new_pwd);
        tvCnfNewPwdError = findViewById(R.id.tv_cnf_new_pwd_error);

        rlNewPwd = findViewById(R.id.rl_new_pwd);
        rlCnfPwd = findViewById(R.id.rl_cnf_pwd);

        et_new_pwd.setOnFocusChangeListener(this);
        et_cnf_psw.setOnFocusChangeListener(this);



        et_old_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {

                String onStart = et_old_pwd.getText().toString();

                // The old-password eye icon appears only while the field holds at least one
                // character.
                if (onStart.length() < 1) {
                    img_eye_oldpwd.setVisibility(View.GONE);
                } else {
                    img_eye_oldpwd.setVisibility(View.VISIBLE);
                }
            }
        });



        et_new_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {

                // A new password counts as valid only when all three tests pass: length at least
                // min, no match for the PAN shape, and a full match of validate_string. For
                // example, with min 8, "Abc@1234" passes the length and PAN tests, so the result
                // rests on the regex alone.
                if (et_new_pwd.getText().toString().length() >= min && !checkPAN(et_new_pwd.getText().toString()) && checkValidation(et_new_pwd.getText().toString())) {

                    tvNewPwd.setTextColor(getResources().getColor(R.color.green_dark));
                    tvNewPwdError.setVisibility(View.GONE);
                    rlNewPwd.setBackgroundResource(R.drawable.et_green);

                    ImageViewCompat.setImageTintList(imgEyeNewpwd, ColorStateList.valueOf(ContextCompat.getColor(ChangePwdActivity.this, R.color.green_dark)));

                } else {

                    ImageViewCompat.setImageTintList(imgEyeNewpwd, ColorStateList.valueOf(ContextCompat.getColor(ChangePwdActivity.this, R.color.colorPrimary)));


                    // An empty field returns to the neutral grey state with no error text and no
                    // eye icon, rather than showing red.
                    if (et_new_pwd.getText().toString().length() < 1) {
                        tvNewPwd.setTextColor(getResources().getColor(R.color.hint_color));
                        tvNewPwdError.setVisibility(View.GONE);
                        imgEyeNewpwd.setVisibility(View.GONE);
                        rlNewPwd.setBackgroundResource(R.drawable.et_gray);
                    } else {
                        tvNewPwdError.setVisibility(View.VISIBLE);
                        imgEyeNewpwd.setVisibility(View.VISIBLE);
                        tvNewPwd.setTextColor(getResources().getColor(R.color.colorPrimary));
                        // The message is chosen in order: too short, then PAN match, then regex
                        // failure. For example, "abcpd1234e" with min 8 has length 10, which
                        // passes the length test, and matches the lowercase PAN pattern, so the
                        // PAN message is shown.
                        if (et_new_pwd.getText().toString().length() < min) {
                            tvNewPwdError.setText("Password must be at least " + min + " characters");
                        } else if (et_new_pwd.getText().toString().length() >= min && checkPAN(et_new_pwd.getText().toString())) {
                            tvNewPwdError.setText("Password must be different from PAN");
                        } else if (!checkValidation(et_new_pwd.getText().toString())) {
                            tvNewPwdError.setText("Password must contain at least one alphabet, one number, and one special character (only !@#$)");
                        }
                        tvNewPwdError.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rlNewPwd.setBackgroundResource(R.drawable.et_red);
                    }
                }

                // The confirmation is re-checked here because editing the new password can make an
                // already typed confirmation start or stop matching. An empty confirmation is left
                // in whatever state its own watcher set.
                if (et_cnf_psw.getText().toString().length() > 0 && !et_new_pwd.getText().toString().equals(et_cnf_psw.getText().toString())) {


                    tvCnfNewPwd.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvCnfNewPwdError.setVisibility(View.VISIBLE);
                    tvCnfNewPwdError.setText("Passwords do not match");
                    rlCnfPwd.setBackgroundResource(R.drawable.et_red);

                } else if (et_cnf_psw.getText().toString().length() > 0 && et_new_pwd.getText().toString().equals(et_cnf_psw.getText().toString())) {

                    tvCnfNewPwd.setTextColor(getResources().getColor(R.color.green_dark));
                    tvCnfNewPwdError.setVisibility(View.GONE);
                    rlCnfPwd.setBackgroundResource(R.drawable.et_green);
                }
            }
        });



        et_cnf_psw.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {


                // Clearing the confirmation resets it to neutral grey instead of showing a
                // mismatch.
                if (et_cnf_psw.getText().toString().length() < 1) {
                    tvCnfNewPwd.setTextColor(getResources().getColor(R.color.hint_color));
                    tvCnfNewPwdError.setVisibility(View.GONE);
                    rlCnfPwd.setBackgroundResource(R.drawable.et_gray);

                } else {

                    // A comparison is made only once the new password has text. Otherwise the user
                    // is told to fill in the new password first.
                    if (et_new_pwd.getText().toString().length() > 0) {

                        if (et_cnf_psw.getText().toString().equals(et_new_pwd.getText().toString())) {
                            tvCnfNewPwd.setTextColor(getResources().getColor(R.color.green_dark));
                            tvCnfNewPwdError.setVisibility(View.GONE);
                            rlCnfPwd.setBackgroundResource(R.drawable.et_green);
                        } else {
                            tvCnfNewPwd.setTextColor(getResources().getColor(R.color.colorPrimary));
                            tvCnfNewPwdError.setVisibility(View.VISIBLE);
                            tvCnfNewPwdError.setText("Passwords do not match");

                            rlCnfPwd.setBackgroundResource(R.drawable.et_red);
                        }
                    } else {
                        tvCnfNewPwd.setTextColor(getResources().getColor(R.color.colorPrimary));
                        tvCnfNewPwdError.setVisibility(View.VISIBLE);
                        tvCnfNewPwdError.setText("Please enter new password");
                        rlCnfPwd.setBackgroundResource(R.drawable.et_red);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        btn_continue.setOnClickListener(this);
        imgEyeNewpwd.setOnClickListener(this);
        img_eye_oldpwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_continue:

                // Checks run in this order and stop at the first that fails. The new-password and
                // confirmation checks rely on the error views' visibility as set by the watchers,
                // not on fresh validation.
                if (et_old_pwd.getText().toString().length() == 0) {

                    Toast.makeText(getApplicationContext(), "Please enter old password", Toast.LENGTH_LONG).show();

                } else if (et_new_pwd.getText().toString().length() == 0) {

                    Toast.makeText(getApplicationContext(), "Please enter new password", Toast.LENGTH_LONG).show();

                } else if (et_new_pwd.getText().toString().length() > 0 && tvNewPwdError.getVisibility() == View.VISIBLE) {

                    Toast.makeText(getApplicationContext(), "Please enter valid  password", Toast.LENGTH_LONG).show();

                } else if (et_cnf_psw.getText().toString().length() > 0 && tvCnfNewPwdError.getVisibility() == View.VISIBLE) {

                    Toast.makeText(getApplicationContext(), "Passwords do not match", Toast.LENGTH_LONG).show();

                } else if (et_cnf_psw.getText().toString().length() == 0) {

                    Toast.makeText(getApplicationContext(), "Please enter password confirmation", Toast.LENGTH_LONG).show();

                } else if (tvNewPwdError.getText().toString().length() > 0 && tvOldPwdError.getText().toString().length() > 0 && tvCnfNewPwdError.getText().toString().length() > 0) {

                    Toast.makeText(getApplicationContext(), "Please check validations", Toast.LENGTH_LONG).show();

                } else {

                    // SubmitPasswordService is called only when netCheck() returns false.
                    if (!netCheck()) {

                        SubmitPasswordService();
                    }

                }
                break;



            case R.id.img_eye_newpwd:

                // While the flag is true, a tap switches to plain text and clears the flag. Moving
                // the selection to the end keeps the cursor after the last character once the
                // input type changes.
                if (check_visibility) {
                    et_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    imgEyeNewpwd.setImageResource(R.mipmap.password_invisible);
                    et_new_pwd.setSelection(et_new_pwd.getText().length());
                    check_visibility = false;
                } else {
                    // With the flag false, which is its starting value, a tap applies the masked
                    // password variation and sets the flag.
                    et_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgEyeNewpwd.setImageResource(R.mipmap.password_visible);
                    et_new_pwd.setSelection(et_new_pwd.getText().length());
                    check_visibility = true;

                }
                break;

            case R.id.img_eye_oldpwd:


                // Same toggle as the new-password eye, kept on its own flag so the two fields
                // switch independently.
                if (check_visibility_old_pwd) {
                    et_old_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    img_eye_oldpwd.setImageResource(R.mipmap.password_invisible);
                    et_old_pwd.setSelection(et_old_pwd.getText().length());
                    check_visibility_old_pwd = false;
                } else {
                    et_old_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    img_eye_oldpwd.setImageResource(R.mipmap.password_visible);
                    et_old_pwd.setSelection(et_old_pwd.getText().length());
                    check_visibility_old_pwd = true;
                }
                break;


        }
    }

    /**
     * Builds the request map, with the action taken from a string resource and trimmed password
     * fields, and posts it through RetrofitClient.doBackProcess. Status 1 records an event
     * labelled by ga and then shows the success dialog. Any other status goes to apiStatusRes, and
     * a transport failure goes to apiFailure. Trimming means leading or trailing spaces are not
     * sent, although the watchers validated the untrimmed text.
     */
    public void SubmitPasswordService() {
        Map<String, String> user = new HashMap<>();
        user.put("action", getString(R.string.passwordchange));
        user.put("password", "" + et_new_pwd.getText().toString().trim());
        user.put("repassword", "" + et_cnf_psw.getText().toString().trim());
        user.put("old_password", "" + et_old_pwd.getText().toString().trim());

        RetrofitClient.getInstance().doBackProcess(ChangePwdActivity.this, user, "", new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A malformed body or a missing "status" key throws, is caught below and only
                    // printed, leaving the screen unchanged.
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        if (ga.equals("home")) {
                            eventTrack(ChangePwdActivity.this, "Change Password", "Home|Change Password|Continue");
                        } else {
                            eventTrack(ChangePwdActivity.this, "Change Password", "Login|Change Password|Continue");
                        }
                        alertChangePasswordDialog(ChangePwdActivity.this, jsonObject);
                    } else {
                        apiStatusRes(ChangePwdActivity.this, status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String e) {
                apiFailure(ChangePwdActivity.this, e);
            }
        });
    }



    /**
     * Returns true when the whole string has the PAN shape: three letters, a literal P, one
     * letter, four digits, one letter. Case must be uniform, so "ABCPD1234E" and "abcpd1234e"
     * match but "ABCpD1234E" does not, and only 10-character strings can match.
     */
    private boolean checkPAN(String Pannumber) {

        Pattern pattern1, pattern2;
        Matcher matcher1, matcher2;

        String PAN_PATTERN = "[A-Z]{3}P[A-Z]{1}[0-9]{4}[A-Z]{1}";
        String PAN_PATTERN2 = "[a-z]{3}p[a-z]{1}[0-9]{4}[a-z]{1}";

        pattern1 = Pattern.compile(PAN_PATTERN);
        pattern2 = Pattern.compile(PAN_PATTERN2);

        matcher1 = pattern1.matcher(Pannumber);
        matcher2 = pattern2.matcher(Pannumber);


        return (matcher1.matches() || matcher2.matches());

    }

    /**
     * Matcher.matches requires the entire password to fit validate_string, not just a substring.
     * The pattern is compiled afresh on every call, so every keystroke in the new-password field
     * recompiles it.
     */
    private boolean checkValidation(String pwdPassword) {



        Pattern pattern = Pattern.compile(validate_string);
        Matcher matcher = pattern.matcher(pwdPassword);
        return matcher.matches();

    }


    /**
     * Fires both when a field gains focus and when it loses it, and ScreenLift is called in either
     * case. The target is a neighbouring view's bottom edge, relative to its parent, plus a fixed
     * offset: below the confirmation field for the new password, and below the Continue button for
     * the confirmation.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {


            case R.id.et_new_pwd:
                ScreenLift(sv_change_pwd, et_new_pwd, et_cnf_psw.getBottom() + 45, 0);

                break;

            case R.id.et_cnf_psw:
                ScreenLift(sv_change_pwd, et_cnf_psw, btn_continue.getBottom() + 15, 0);

                break;


        }
    }

    /**
     * Back follows the same two routes as the close button in the header, chosen by ga.
     */
    @Override
    public void onBackPressed() {

        if (ga.equals("home")) {

            Intent i = new Intent(ChangePwdActivity.this, HomePager.class);
            i.putExtra("from", "");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();

        } else {

            Intent i = new Intent(ChangePwdActivity.this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        }
    }

}
