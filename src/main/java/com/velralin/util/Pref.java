/*
 * Keeps the app's settings and user details in the default SharedPreferences of the application
 * context behind one shared instance. getIn() must run before any other method, because it sets
 * the static pref and editor that every getter and setter uses, and it reloads the UserDetails key
 * array on every call. Setters write one key and call apply(), which commits asynchronously.
 * Getters return a fixed default when a key is absent. The user-detail block is stored by
 * position: saveUserDetails writes list entry i under key i, and the index getters read those same
 * positions back.
 */
package com.velralin.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velralin.App_cte;
import com.velralin.R;

import java.util.ArrayList;

public class Pref {
    /**
     * Assigned once, on the first getIn(), and shared by every instance method afterwards.
     */
    private static SharedPreferences pref;
    /**
     * Reloaded on every getIn(), so its order fixes which list position each index getter returns.
     */
    private static String[] log_key;
    /**
     * Replaced by a new editor on each getIn(). If saveUserDetails throws partway through, its
     * puts stay uncommitted on this editor, and the next getIn() discards them.
     */
    public static SharedPreferences.Editor editor;
    private static Pref uniqInstance;
    public boolean isFCMCalled;

    String serverTime = "";
    long timeDifference=0;

    String proof_types="";


    /**
     * Reads the stored flag, not the isFCMCalled field. It is false until setFCMCalled has been
     * called.
     */
    public boolean isFCMCalled() {
        return pref.getBoolean("isFCMCalled", false);
    }

    public void setFCMCalled(boolean isFCMCalled) {
        editor.putBoolean("isFCMCalled", isFCMCalled);
        editor.apply();
    }



    /**
     * Needs App_cte.appctx to be set. The first call creates the instance and the preferences
     * handle, and later calls reuse both but still reload the keys and the editor.
     */
    @SuppressLint("CommitPrefEdits")
    public static Pref getIn() {

        log_key = App_cte.appctx.getResources().getStringArray(R.array.UserDetails);
        if (uniqInstance == null) {
            uniqInstance = new Pref();
            pref = PreferenceManager.getDefaultSharedPreferences(App_cte.appctx);
        }

        // A fresh editor is taken here even when the instance already exists.
        editor = pref.edit();
        return uniqInstance;
    }

    /* save user details in shared preferences under the keys of the UserDetails string array from arrays.xml */
    public void saveUserDetails(ArrayList<String> response) {

        // response needs at least log_key.length entries. For example, with 19 keys and a 5-entry
        // list, the loop puts five values and then get(5) throws, so apply() is never reached.
        // Entries beyond the key count are ignored.
        for (int i = 0; i < log_key.length; i++) {

            editor.putString(log_key[i], response.get(i));


        }
        // A single apply() after the loop commits all the details together.
        editor.apply();
    }
    public void saveHomeUserDetails(ArrayList<String> response) {

        for (int i = 0; i < log_key.length; i++) {

            editor.putString(log_key[i], response.get(i));
        }

        editor.apply();
    }

    public void deleteUserDetails() {
        // Writes empty strings instead of removing the keys, so the getter defaults no longer
        // apply. After this, getNewversion_notice returns "" rather than "3".
        for (String key : log_key) {
            editor.putString(key, "");
        }
        editor.apply();
    }


    /* get the shredpreference value by passing key */
    public String getSharedPref_val(String key) {
        // Returns "" both for a missing key and for one cleared by deleteUserDetails.
        return pref.getString(key, "");
    }


    // save username, password, remember in preferences
    public void setUser_name(String user_name) {
        editor.putString("user_name", user_name);
        editor.apply();
    }

    public String getUser_name() {
        return pref.getString("user_name", "");
    }

    public void setRemember(boolean remember) {
        editor.putBoolean("remember", remember);
        editor.apply();
    }

    public boolean getRemember() {
        return pref.getBoolean("remember", false);
    }


    // save device id in preferences
    public void saveDeviceId(String deviceId) {

        editor.putString("device_id", deviceId);
        editor.apply();
    }


    public String getFcm_token() {
        return pref.getString("fcm_token", "");
    }

    public void setFcm_token(String fcm_token) {
        editor.putString("fcm_token", fcm_token);
        editor.apply();
    }

    // get device id in preferences
    public String getDeviceId() {
        return pref.getString("device_id", "");
    }

    /* save and get App crt */
    public void setCrt(String crt) {
        editor.putString("crt", crt);
        editor.apply();
    }

    public String getCrt() {
        return pref.getString("crt", "");
    }

    /* save and get encryption */
    public String getEncryption() {
        // Returns "No" until a value has been stored.
        return pref.getString("encryption", "No");
    }

    public void setEncryption(String encryption) {
        editor.putString("encryption", encryption);
        editor.apply();
    }

    /* save and get App Code */
    public String getApp_code() {
        return pref.getString("app_code", "");
    }

    public void setApp_code(String app_code) {
        editor.putString("app_code", app_code);
        editor.apply();
    }

    /* save and get dealer id */
    public int getDealer_id() {
        // Returns 0 until a dealer id is saved, so 0 also means "not set".
        return pref.getInt("dealer_id", 0);
    }

    public void setDealer_id(int dealer_id) {
        editor.putInt("dealer_id", dealer_id);
        editor.apply();
    }

    /* save and get dealer Key */
    public String getDyn_key() {
        return pref.getString("dyn_key", "");
    }

    public void setDyn_key(String dyn_key) {
        editor.putString("dyn_key", dyn_key);
        editor.apply();
    }

    public void setPsw(String password) {
        editor.putString("password", password);
        editor.apply();
    }

    public String getPsw() {
        return pref.getString("password", "");
    }


    // save Permission status in preferences
    public void firstTimeAskingPermission(String permission, boolean isFirstTime) {
        // The permission string itself is the key, so it shares the key space with every other
        // preference in this file.
        editor.putBoolean(permission, isFirstTime);
        editor.apply();
    }

    public boolean isFirstTimeAskingPermission(String permission) {
        // Defaults to true, so a permission that has never been recorded counts as a first
        // request.
        return pref.getBoolean(permission, true);
    }


    // save and get latitude and longitude in preferences
    public String getLatitude() {
        return pref.getString("latitude", "");
    }

    public void setLatitude(String latitude) {
        editor.putString("latitude", latitude);
        editor.apply();
    }

    public String getLongitude() {
        return pref.getString("longitude", "");
    }

    public void setLongitude(String longitude) {
        editor.putString("longitude", longitude);
        editor.apply();
    }


    // to check firstime install of application
    public boolean getFirstTime() {
        // Returns false on a fresh install until setFirstTime stores a value.
        return pref.getBoolean("firsttime", false);
    }

    public void setFirstTime(boolean firsttime) {

        editor.putBoolean("firsttime", firsttime);
        editor.apply();
    }


    /* get user details stored under the UserDetails keys, by index */

    public String getName() {
        // These getters start at index 1, so the value saved from list position 0 is not read back
        // by any getter here.
        return pref.getString(log_key[1], "");
    }

    public String getDealername() {
        return pref.getString(log_key[2], "");
    }

    public String getCompany() {
        return pref.getString(log_key[3], "");
    }

    public String getAddress() {
        return pref.getString(log_key[4], "");
    }

    public String getState() {
        return pref.getString(log_key[5], "");
    }

    public String getCity() {
        return pref.getString(log_key[6], "");
    }


    public String getContact_number() {
        return pref.getString(log_key[7], "");
    }

    public String getEmail() {
        return pref.getString(log_key[8], "");
    }

    public String getSplashscreen() {
        return pref.getString(log_key[9], "");
    }

    public String getNewversion_notice() {
        // "3" is returned only when the key was never written.
        return pref.getString(log_key[10], "3");
    }

    public String getShow_whatsnew() {
        return pref.getString(log_key[11], "");
    }

    public String getToll_free_no() {
        return pref.getString(log_key[12], "");
    }

    public String getPlan_name() {
        return pref.getString(log_key[13], "");
    }

    public String getTrade_in_auction() {
        return pref.getString(log_key[14], "");
    }

    public String getVelralin_helpline1() {
        // The built-in number is used only when no value is stored under this key.
        return pref.getString(log_key[15], "5550100001");
    }

    public String getVelralin_helpline2() {
        return pref.getString(log_key[16], "5550100002");

    }
    public String getUpdate_version() {
        return pref.getString(log_key[17], "3");

    }
    public String getDealership_details_url() {
        return pref.getString(log_key[18], "");

    }
    public void setDealership_details_url(String dealership_details_url) {
        // The getter reads log_key[18], so this value comes back from getDealership_details_url
        // only if that array entry is exactly "dealership_details_url". The helpline, notice and
        // version setters below depend on the same match.
        editor.putString("dealership_details_url", dealership_details_url);
        editor.apply();
    }
    public void setVelralin_helpline1(String velralin_helpline1) {
        editor.putString("velralin_helpline1", velralin_helpline1);
        editor.apply();
    }

    public void setVelralin_helpline2(String velralin_helpline2) {
        editor.putString("velralin_helpline2", velralin_helpline2);
        editor.apply();
    }
    public void setFirebase_uid(String firebase_uid) {
        editor.putString("firebase_uid", firebase_uid);
        editor.apply();
    }
    public String getFirebase_uid() {
        return pref.getString("firebase_uid", "");
    }

    public String getFirebase_uid_ctob() {
        return pref.getString("firebase_uid_ctob", "");
    }

    public void setFirebase_uid_ctob(String firebase_uid) {
        editor.putString("firebase_uid_ctob", firebase_uid);
        editor.apply();
    }

    public void setNewversion_notice(String newversion_notice) {
        editor.putString("newversion_notice", newversion_notice);
        editor.apply();
    }


    public void setUpdate_version(String update_version) {
        editor.putString("update_version", update_version);
        editor.apply();
    }

    public void setUpdatedDate(String date) {
        editor.putString("caller_db_updated_date", date);
        editor.apply();
    }

    public String getUpdatedDate() {
        return pref.getString("caller_db_updated_date", "");
    }

    public String getMyWins() {
        return pref.getString("mywins_url", "");
    }

    public void setMyWins(String mywins_url) {
        editor.putString("mywins_url", mywins_url);
        editor.apply();
    }

    public String getProfilename() {
        return pref.getString("profilename", "");
    }

    public void setProfilename(String profilename) {
        editor.putString("profilename", profilename);
        editor.apply();
    }
    /**
     * The time is kept as text, and "" means it has never been set.
     */
    public String getServerTime() {
        return pref.getString("serverTime", "");
    }

    public void setServerTime(String serverTime) {
        editor.putString("serverTime", serverTime);
        editor.apply();
    }
    public long getTimeDifference() {
        // Returns 0 until a difference is stored.
        return pref.getLong("timeDifference", 0);
    }

    public void setTimeDifference(long timeDifference) {
        editor.putLong("timeDifference", timeDifference);
        editor.apply();
    }

    /**
     * Reads the "inc" flag, which setIncreaseTime writes and which defaults to false.
     */
    public boolean increaseTime() {
        return pref.getBoolean("inc", false);
    }

    public void setIncreaseTime(boolean increase) {
        editor.putBoolean("inc", increase);
        editor.apply();
    }

    /**
     * Reads the "dec" flag, which is kept apart from "inc", so both can be true at once.
     */
    public boolean decreaseTime() {
        return pref.getBoolean("dec", false);
    }

    public void setDecreaseTime(boolean decrease) {
        editor.putBoolean("dec", decrease);
        editor.apply();
    }

    public String getProof_types() {
        return pref.getString("proof_types", "");
    }

    public void setProof_types(String proof_types) {
        editor.putString("proof_types", proof_types);
        editor.apply();
    }

}
