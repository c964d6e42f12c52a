/*
 * Sends the app's requests to one server path (the core_live resource) through a lazily built,
 * shared Retrofit client, either as plain form fields or wrapped in an encrypted JSON payload.
 * doBackProcess chooses the route: registration requests (reg_type "1") and sessions whose stored
 * encryption setting is not "Yes" go plain through getNoCryptCoreRes, and all others go through
 * getMCryptCoreRes with the stored dyn_key. Server status codes drive recovery: 25 drops the
 * cached client, fetches a new certificate pin through getCrtFlag and reruns the request chosen by
 * a `where` code, while 22 fetches a new session key through KeyFail and getMCryptSession and then
 * resends. The singleton's fields and the values in Pref (crt, dyn_key, encryption) are shared
 * state read and rewritten by all of these calls, so a later response can change what the next
 * request sends.
 */
package com.velralin.networkcalls;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velralin.AppConstants;
import com.velralin.BuildConfig;
import com.velralin.R;
import com.velralin.util.CTEProgress;
import com.velralin.util.CryptSession;
import com.velralin.util.CryptoHandler;
import com.velralin.util.Pref;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Instances are obtained through getInstance, so the fields below hold whatever the most recently
 * processed request or response left in them.
 */
public class RetrofitClient extends AppConstants {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RetrofitClient uniqInstance;
    /**
     * Shared by all request methods and rebuilt by getClient whenever it is null; it is set to
     * null after network failures, after status 25, and after getCrtFlag stores a new pin, so the
     * next request picks up the current pin.
     */
    private static Retrofit retrofit = null;
    /**
     * Set to true only when the no-request getMCryptSession gets status 1, and set to false when
     * that call or the longer overload fails.
     */
    private boolean sessionFlag = false;
    private boolean crt_flag = false;
    private String TAG = "##Retrofit##";
    /**
     * Hold the ciphertext and plaintext of the most recent encrypted core or login response.
     */
    private String encrypted = "";
    private String from = "";
    private String decrypted = "";
    private String encryptedData = "";
    /**
     * Hold the ciphertext and plaintext of the most recent session-key response.
     */
    private String keyencrypted = "";
    private String keydecrypted = "";
    /**
     * Replaced at the start of every request method with a service created from the current
     * getClient result.
     */
    private APIService apiService;

    /**
     * First 16 characters at most of the CryptSession key; for example, a 40-character key keeps
     * characters 0–15, and a 10-character key is used whole.
     */
    private String upToNCharacters = "";
    private Map<String, String> params;
    private Context context;

    /**
     * Lazily creates the shared instance on first use and then returns that same object.
     */
    public static RetrofitClient getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new RetrofitClient();
        }
        return uniqInstance;
    }

    /**
     * Builds the client only once per cache reset: it pins the host to the stored crt when that
     * value is neither empty nor "NOC", and otherwise uses no pinning. Both branches use 90-second
     * read and connect timeouts.
     */
    private static Retrofit getClient(Context ctx) {
        if (retrofit == null) {
            if (!Pref.getIn().getCrt().equals("") && !Pref.getIn().getCrt().equals("NOC")) {
                try {
                    // The stored crt is passed directly as the pin for the host named by
                    // R.string.host; CertificatePinner throws on a pin string it cannot parse,
                    // which lands in the catch below.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder().certificatePinner(

                            new CertificatePinner.Builder()
                                    .add(ctx.getResources().getString(R.string.host), Pref.getIn().getCrt())
                                    .build()


                    ).readTimeout(90, TimeUnit.SECONDS)
                            .connectTimeout(90, TimeUnit.SECONDS).build();

                    // The base URL comes from R.string.base, and response bodies go through
                    // RetrofitConverter.
                    Retrofit.Builder builder = new Retrofit.Builder()
                            .baseUrl(ctx.getResources().getString(R.string.base))
                            .addConverterFactory(new RetrofitConverter()).client(okHttpClient);

                    retrofit = builder.build();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing crt before the recursive call makes the retry take the unpinned
                    // branch, so the recursion goes only one level deep.
                    Pref.getIn().setCrt("");
                    retrofit = null;
                    return getClient(ctx);
                }
            } else {

                // Reached when no pin is stored or the stored value is "NOC".
                OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(90, TimeUnit.SECONDS)
                        .connectTimeout(90, TimeUnit.SECONDS).build();
                Retrofit.Builder builder = new Retrofit.Builder().baseUrl(ctx.getResources().getString(R.string.base))
                        .addConverterFactory(new RetrofitConverter()).client(okHttpClient);
                retrofit = builder.build();
            }
        }
        return retrofit;
    }

    /**
     * Entry point for ordinary requests: it records the context, params and caller tag in fields,
     * shows the progress dialog only for an empty `from`, and then dispatches. `from` must not be
     * null, because its length is read here and again in the callbacks.
     */
    public void doBackProcess(final Context ctx, Map<String, String> postParams, String from, APIResponse api_res) {
        this.context = ctx;
        this.params = postParams;
        this.from = from;
        // An empty `from` means the caller wants the progress dialog; the callbacks in
        // getMCryptCoreRes and getNoCryptCoreRes dismiss it only under the same test, so the show
        // and the dismiss stay paired.
        if (from.length() == 0) {
            if (ctx != null) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CTEProgress.getInstance().show(ctx);
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Registration requests bypass encryption no matter what the stored setting is;
        // getNoCryptCoreRes also blanks dealer_id for them.
        if (postParams.get("reg_type") != null && postParams.get("reg_type").equals("1")) {
            getNoCryptCoreRes(ctx, from, postParams, api_res);
        } else {
            if (Pref.getIn().getEncryption().equals("Yes")) {
                getMCryptCoreRes(ctx, from, postParams, api_res);
            } else {
                // Arms a single error report: if this plain request fails or returns nothing
                // usable, getNoCryptCoreRes clears the flag and sends one "submiterror" request.
                flagNoCrypt = true;
                getNoCryptCoreRes(ctx, from, postParams, api_res);
            }
        }
    }

    //   Crypt Call Login
    private boolean flagNoCrypt;

    /**
     * Logs in with a key derived from user plus the upper-cased password. The full parameter set
     * is encrypted as JSON, while action and user travel in the clear so the server can derive the
     * same key. On status 1 it decrypts the reply and stores encryption and dyn_key in Pref for
     * later getMCryptCoreRes calls. On status 25 it refreshes the pin and reruns the login (where
     * 1). Any other status passes the raw body to onSuccess.
     */
    public void getMCryptLog(final Context ctx, Map<String, String> postParams, final APIResponse api_res) {
        apiService = getClient(ctx).create(APIService.class);
        // postParams must contain "user" and "password"; a missing password throws here before any
        // request is made.
        String temp = CryptSession.getKey(postParams.get("user") + postParams.get("password").toUpperCase());
        upToNCharacters = temp.substring(0, Math.min(temp.length(), 16));
        final CryptoHandler cte_crypt_login = new CryptoHandler(upToNCharacters);
        // These puts write into the caller's map, so a retry through getCrtFlag resends the same
        // map with the fields already filled in.
        postParams.put("design_version", "1");
        postParams.put("version_code", "" + BuildConfig.VERSION_CODE);
        postParams.put("api_id", ctx.getResources().getString(R.string.api_id));
        postParams.put("dealer_id", "" + Pref.getIn().getDealer_id());
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("crt", Pref.getIn().getCrt());
        postParams.put("app_type", "cteauctions");
        postParams.put("trade_in_auction", "y");
        postParams.put("app_code", Pref.getIn().getApp_code());
        postParams.put("encrypted", "yes");

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CTEProgress.getInstance().show(ctx);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        String payload = new Gson().toJson(postParams);
        Map<String, String> user_login = new HashMap<>();
        try {
            // Encryption runs before the other puts, so if it throws, the form sent holds only an
            // empty encrypted_data and none of the remaining fields.
            user_login.put("encrypted_data", cte_crypt_login.encrypt(payload));
            user_login.put("device_id", Pref.getIn().getDeviceId());
            user_login.put("action", postParams.get("action"));
            user_login.put("user", postParams.get("user"));
            user_login.put("app_type", ctx.getResources().getString(R.string.app_type));
            user_login.put("env_sec", ctx.getResources().getString(R.string.env_sec_version));
            user_login.put("version_code", "" + BuildConfig.VERSION_CODE);
        } catch (Exception e) {
            user_login.put("encrypted_data", "");
            e.printStackTrace();
        }

        Call<String> call = apiService.getApiResult(ctx.getResources().getString(R.string.core_live), user_login);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && !response.body().equals("")) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            // A body without an integer status, or a reply that fails to decrypt
                            // or parse, ends in the catch below, where it is only printed; api_res
                            // then gets neither onSuccess nor onFailure.
                            int status = jsonObject.getInt("status");
                            switch (status) {
                                case 1:
                                    encrypted = jsonObject.getString("encrypted_data");
                                    decrypted = cte_crypt_login.decrypt(encrypted);
                                    JSONObject jsonObject1 = new JSONObject(decrypted);
                                    Pref.getIn().setEncryption(jsonObject1.getString("encryption"));
                                    Pref.getIn().setDyn_key(jsonObject1.getString("dyn_key"));
                                    api_res.onSuccess(decrypted);
                                    break;
                                case 25:
                                    // Clearing the cache here only makes getCrtFlag build a client
                                    // with the old pin; getCrtFlag clears it again after storing
                                    // the new pin, so the retried login uses the new one.
                                    retrofit = null;
                                    getCrtFlag(ctx, 1, null, null, postParams, null, null, null, api_res, false, 0);
                                    break;
                                default:
                                    decrypted = response.body();
                                    api_res.onSuccess(decrypted);
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        api_res.onFailure("Oops! Data Error");
                    }
                } else {
                    api_res.onFailure("Oops! Data Connection Error");
                }
                // Runs for every response, whether successful or not, so the dialog shown before
                // the request is always dismissed; the 500 ms sleep then blocks the callback
                // thread after the dismiss is posted.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CTEProgress.getInstance().dismiss(ctx);
                        }
                    });
                    Thread.sleep(500);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure drops the cached client so the next request rebuilds it; the
                // caller gets only a toast and no api_res callback.
                retrofit = null;
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CTEProgress.getInstance().dismiss(ctx);
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                Toast.makeText(ctx, "Oops! Connection Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //   CteCore Encrypted Call
    private void getMCryptCoreRes(final Context ctx, final String from, Map<String, String> postParams, final APIResponse api_res) {
        // Encrypted core request. The JSON of the params is encrypted with the session dyn_key
        // from Pref, device_id is encrypted separately with R.string.sharedkey, and the user name
        // is sent in the clear. On a reply, status 25 refreshes the pin (where 2), status 22
        // renews the session key through KeyFail, and any other status is decrypted with the
        // dyn_key stored at that moment.
        this.context = ctx;
        // Unlike the login call, design_version here comes from a resource rather than the literal
        // "1".
        postParams.put("design_version", ctx.getResources().getString(R.string.design_version));
        postParams.put("version_code", "" + BuildConfig.VERSION_CODE);
        postParams.put("api_id", ctx.getResources().getString(R.string.api_id));
        postParams.put("crt", Pref.getIn().getCrt());
        postParams.put("dealer_id", "" + Pref.getIn().getDealer_id());
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("app_code", Pref.getIn().getApp_code());
        postParams.put("app_type", "cteauctions");
        postParams.put("trade_in_auction", "y");
        postParams.put("encrypted", "yes");
        String payload = new Gson().toJson(postParams);
        Map<String, String> user_login = new HashMap<>();
        try {
            CryptoHandler cte_crypt_api = new CryptoHandler(Pref.getIn().getDyn_key());
            user_login.put("encrypted_data", cte_crypt_api.encrypt(payload).trim());
            CryptoHandler cte_crypt_login = new CryptoHandler(ctx.getResources().getString(R.string.sharedkey));
            user_login.put("device_id", cte_crypt_login.encrypt(Pref.getIn().getDeviceId()).trim());
            user_login.put("env_sec", "1");
            user_login.put("app_type", ctx.getResources().getString(R.string.app_type));
            user_login.put("version_code", "" + BuildConfig.VERSION_CODE);
            user_login.put("user", Pref.getIn().getUser_name());
        } catch (Exception e) {
            // If either encryption throws, encrypted_data is forced to empty and any fields not
            // yet put are left out of the form.
            user_login.put("encrypted_data", "");
            e.printStackTrace();
        }

        apiService = getClient(ctx).create(APIService.class);
        Call<String> call = apiService.coreApiResult(ctx.getResources().getString(R.string.core_live), user_login);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissed before the status is examined, so a retry started below runs without
                // the dialog.
                if (from.length() == 0) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CTEProgress.getInstance().dismiss(ctx);
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (response.isSuccessful()) {
                    if (response.body() != null && !response.body().equals("")) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int status = jsonObject.getInt("status");
                            switch (status) {
                                case 25:
                                    retrofit = null;
                                    getCrtFlag(ctx, 2, from, null, postParams, null, null, null, api_res, false, 0);
                                    break;
                                case 22:
                                    // KeyFail sends the same params again once a new key arrives,
                                    // so api_res is answered by that resend and not by this call.
                                    new KeyFail(ctx, 0, from, null, postParams, null, null, null, api_res, false).execute();
                                    break;
                                default:
                                    // Status 1 and every status other than 22 and 25 land here; a
                                    // body without encrypted_data throws, and the catch below
                                    // makes no api_res callback.
                                    encrypted = jsonObject.getString("encrypted_data");
                                    decrypted = new CryptoHandler(Pref.getIn().getDyn_key()).decrypt(encrypted);
                                    api_res.onSuccess(decrypted);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        api_res.onFailure("Oops! Data Error");
                    }
                } else {
                    api_res.onFailure("Oops! Data Connection Error");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (from.length() == 0) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CTEProgress.getInstance().dismiss(ctx);
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The cache is cleared after the dismiss, and the caller gets only a toast.
                retrofit = null;
                Toast.makeText(ctx, "Oops! Connection Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //   Crt flag call
    public void getCrtFlag(final Context ctx, final int where, final String from, final String action,
                           final Map<String, String> postParams, final HashMap<String, String> transpostParams, String methodType, final MultipartBody.Part body, final APIResponse api_res, boolean show, int endPoint) {
        // Fetches the current pin value with an unencrypted "crtflag" request. On status 1 it
        // stores the value, clears the cached client, and resumes by `where`: 1 for login, 2 for
        // the encrypted core request, 3 for the plain core request (re-arming the error report), 5
        // for getNoCryptResImages, and 6 for the no-request session fetch. Any other `where`, such
        // as the 0 passed on status 22, only stores the pin. The client used for this request
        // still carries the pin stored before the call.
        apiService = getClient(ctx).create(APIService.class);
        Map<String, String> user_login = new HashMap<>();
        user_login.put("api_id", ctx.getResources().getString(R.string.api_id));
        user_login.put("action", "crtflag");
        user_login.put("device_id", Pref.getIn().getDeviceId());
        user_login.put("app_type", "cteauctions");
        user_login.put("trade_in_auction", "y");
        user_login.put("version_code", "" + BuildConfig.VERSION_CODE);

        Call<String> call = apiService.getApiResult(ctx.getResources().getString(R.string.core_live), user_login);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // An empty body on a successful HTTP response leaves crt and the cache
                    // untouched and resumes nothing.
                    if (response.body() != null && !response.body().equals("")) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                Pref.getIn().setCrt(jsonObject.getString("crtflag"));
                                retrofit = null;
                                switch (where) {
                                    case 1:
                                        getMCryptLog(ctx, postParams, api_res);
                                        break;
                                    case 2:
                                        getMCryptCoreRes(ctx, from, postParams, api_res);
                                        break;
                                    case 3:
                                        flagNoCrypt = true;
                                        getNoCryptCoreRes(ctx, from, postParams, api_res);
                                        break;
                                    case 5:
                                        // Uploads started from getNoCryptMulipleImages also resume
                                        // here, as a single-part uploadImage when body is set or
                                        // as getApiResult when it is null.
                                        getNoCryptResImages(ctx, postParams, body, api_res);
                                        break;
                                    case 6:
                                        getMCryptSession(ctx);
                                        break;
                                }
                            } else {
                                // Clearing crt makes the next getClient build an unpinned client;
                                // the interrupted request is not resumed.
                                Pref.getIn().setCrt("");
                                retrofit = null;
                                Toast.makeText(ctx, "Oops..! Connection Fail", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            retrofit = null;
                            e.printStackTrace();
                        }
                    }
                } else {
                    Pref.getIn().setCrt("");
                    retrofit = null;
                    Toast.makeText(ctx, "Oops..! Connection Fail", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                retrofit = null;
                Toast.makeText(ctx, "Oops..! Connection Fail", Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * Renews the session key after status 22 by calling the long getMCryptSession overload from an
     * AsyncTask. That method only enqueues its call, so doInBackground returns at once and the
     * resend happens in the Retrofit callback.
     */
    private class KeyFail extends AsyncTask<String, Void, String> {


        Context context;
        int where;
        String from;
        String action;
        Map<String, String> postParams;
        HashMap<String, String> transpostParams;
        String method_type;
        MultipartBody.Part body;
        APIResponse api_res;
        boolean show;
        int endPoint;

        private KeyFail(final Context ctx, int where, String from, String action, Map<String, String> postParams, HashMap<String, String> transpostParams,
                        String method_type, MultipartBody.Part body, APIResponse api_res, boolean show) {

            context = ctx;
            this.postParams = postParams;
            this.api_res = api_res;
            this.where = where;
            this.from = from;
            this.action = action;
            this.transpostParams = transpostParams;
            this.method_type = method_type;
            this.body = body;
            this.show = show;
            // endPoint is not a constructor parameter, so this assigns the field to itself and it
            // stays 0.
            this.endPoint = endPoint;

        }

        @Override
        protected String doInBackground(String... params) {
            // Cleared before the key request; getMCryptSession sets it back to "yes" only if the
            // new session keeps encryption on.
            postParams.put("encrypted", "");

            RetrofitClient.this.getMCryptSession(context, from, action, postParams, transpostParams, method_type, api_res, show);

            return "";
        }


        @Override
        protected void onPostExecute(String result) {

        }

    }


    /**
     * Gets a new session key with the stored user name and password, deriving the key the same way
     * as login and encrypting only {"user": name}. On status 1 it stores the encryption setting
     * and dyn_key, then resends postParams encrypted or plain to match. Any other status, or a
     * parse or decrypt error, clears crt and dyn_key, sets encryption to "No" and resends plain. A
     * transport failure only turns encryption off and makes no callback.
     */
    public void getMCryptSession(final Context ctx, final String from, final String action, final Map<String, String> postParams,
                                 final HashMap<String, String> transpostParams, final String methodType, final APIResponse api_res, boolean show) {

        apiService = getClient(ctx).create(APIService.class);

        String temp = CryptSession.getKey(Pref.getIn().getUser_name() + Pref.getIn().getPsw().toUpperCase());
        upToNCharacters = temp.substring(0, Math.min(temp.length(), 16));
        final CryptoHandler cte_crypt_login = new CryptoHandler(upToNCharacters);
        Map<String, String> postMap = new HashMap<>();
        Map<String, String> user_login = new HashMap<>();
        user_login.put("api_id", ctx.getResources().getString(R.string.api_id));
        user_login.put("action", ctx.getResources().getString(R.string.getsessionkey_ver2));
        user_login.put("user", Pref.getIn().getUser_name());
        user_login.put("env_sec", "1");
        // Sent empty here, whereas the no-request overload sends the stored crt.
        user_login.put("crt", "");
        user_login.put("app_type", "cteauctions");
        user_login.put("trade_in_auction", "y");
        user_login.put("version_code", "" + BuildConfig.VERSION_CODE);
        user_login.put("device_id", Pref.getIn().getDeviceId());
        postMap.put("user", Pref.getIn().getUser_name());
        String payload = new Gson().toJson(postMap);
        try {
            user_login.put("encrypted_data", cte_crypt_login.encrypt(payload));
            // The resource app_type replaces the literal put above only if encryption succeeded;
            // if encrypt throws, the literal value is the one that gets sent.
            user_login.put("app_type", ctx.getResources().getString(R.string.app_type));
            user_login.put("version_code", "" + BuildConfig.VERSION_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<String> call = apiService.getApiResult(ctx.getResources().getString(R.string.core_live), user_login);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && !response.body().equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int status = jsonObject.getInt("status");
                            if (1 == status) {
                                keyencrypted = jsonObject.getString("encrypted_data");
                                keydecrypted = cte_crypt_login.decrypt(keyencrypted);

                                JSONObject jsonObject1 = new JSONObject(keydecrypted);
                                Pref.getIn().setEncryption(jsonObject1.getString("encryption"));
                                Pref.getIn().setDyn_key(jsonObject1.getString("dyn_key"));
                                if (Pref.getIn().getEncryption().equals("Yes")) {
                                    postParams.put("encrypted", "yes");
                                    getMCryptCoreRes(ctx, from, postParams, api_res);
                                } else {
                                    flagNoCrypt = true;
                                    getNoCryptCoreRes(ctx, from, postParams, api_res);
                                }

                            } else {
                                Pref.getIn().setCrt("");
                                Pref.getIn().setEncryption("No");
                                Pref.getIn().setDyn_key("");
                                // Re-arms the single error report for the plain fallback.
                                flagNoCrypt = true;
                                getNoCryptCoreRes(ctx, from, postParams, api_res);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Pref.getIn().setCrt("");
                            Pref.getIn().setEncryption("No");
                            Pref.getIn().setDyn_key("");

                            flagNoCrypt = true;
                            getNoCryptCoreRes(ctx, from, postParams, api_res);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Pref.getIn().setEncryption("No");
                Pref.getIn().setDyn_key("");
                sessionFlag = false;
            }
        });
    }

    /**
     * Refreshes the session key without resending anything; it is used as `where` 6 after a pin
     * refresh. Status 1 stores dyn_key and the encryption setting and sets sessionFlag; status 25
     * refreshes the pin and comes back here; any other outcome clears crt and dyn_key and turns
     * encryption off.
     */
    public void getMCryptSession(final Context ctx) {
        apiService = getClient(ctx).create(APIService.class);
        String temp = CryptSession.getKey(Pref.getIn().getUser_name() + Pref.getIn().getPsw().toUpperCase());
        upToNCharacters = temp.substring(0, Math.min(temp.length(), 16));
        final CryptoHandler cte_crypt_login = new CryptoHandler(upToNCharacters);
        Map<String, String> postMap = new HashMap<>();
        Map<String, String> user_login = new HashMap<>();
        user_login.put("api_id", ctx.getResources().getString(R.string.api_id));
        user_login.put("action", ctx.getResources().getString(R.string.getsessionkey_ver2));
        user_login.put("crt", Pref.getIn().getCrt());
        user_login.put("user", Pref.getIn().getUser_name());
        user_login.put("env_sec", "1");
        user_login.put("app_type", "cteauctions");
        user_login.put("trade_in_auction", "y");
        user_login.put("device_id", Pref.getIn().getDeviceId());
        user_login.put("version_code", "" + BuildConfig.VERSION_CODE);
        postMap.put("user", Pref.getIn().getUser_name());
        String payload = new Gson().toJson(postMap);
        try {
            user_login.put("app_type", ctx.getResources().getString(R.string.app_type));
            user_login.put("encrypted_data", cte_crypt_login.encrypt(payload));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<String> call = apiService.getApiResult(ctx.getResources().getString(R.string.core_live), user_login);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && !response.body().equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int status = jsonObject.getInt("status");
                            if (1 == status) {

                                keyencrypted = jsonObject.getString("encrypted_data");
                                keydecrypted = cte_crypt_login.decrypt(keyencrypted);

                                JSONObject jsonObject1 = new JSONObject(keydecrypted);
                                Pref.getIn().setDyn_key(jsonObject1.getString("dyn_key"));
                                Pref.getIn().setEncryption(jsonObject1.getString("encryption"));
                                sessionFlag = true;
                            } else if (status == 25) {
                                retrofit = null;
                                // Null params and a null api_res are enough here, because case 6
                                // in getCrtFlag calls only this overload.
                                getCrtFlag(ctx, 6, null, null, null, null, null, null, null, false, 0);
                            } else {
                                Pref.getIn().setCrt("");
                                Pref.getIn().setDyn_key("");
                                Pref.getIn().setEncryption("No");
                                sessionFlag = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Pref.getIn().setCrt("");
                            Pref.getIn().setDyn_key("");
                            Pref.getIn().setEncryption("No");
                            sessionFlag = false;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                retrofit = null;
                Pref.getIn().setDyn_key("");
                Pref.getIn().setEncryption("No");
                sessionFlag = false;
            }
        });
    }


    //All NoCrypt Call
    public void getNoCryptCoreRes(final Context ctx, final String from, Map<String, String> postParams, final APIResponse api_res) {
        // Plain form request. The caller's map is filled with app fields and sent as-is, and the
        // reply is returned trimmed. flagNoCrypt allows exactly one follow-up: when the body is
        // empty, the status can't be parsed, or the transport fails, it clears the flag and sends
        // action "submiterror" carrying the failed action and its params. Because the flag is now
        // false, a failure of that report is not reported again.
        this.context = ctx;
        apiService = getClient(ctx).create(APIService.class);
        postParams.put("design_version", ctx.getResources().getString(R.string.design_version));
        postParams.put("api_id", ctx.getResources().getString(R.string.api_id));
        postParams.put("app_type", ctx.getResources().getString(R.string.app_type));
        postParams.put("version_code", "" + BuildConfig.VERSION_CODE);
        postParams.put("dealer_id", "" + Pref.getIn().getDealer_id());
        // This later put replaces the resource app_type from above, so the literal is the value
        // sent.
        postParams.put("app_type", "cteauctions");
        postParams.put("trade_in_auction", "y");
        // Registration requests are sent with an empty dealer_id even though a stored one was put
        // above.
        if (postParams.get("reg_type") != null && postParams.get("reg_type").equals("1")) {
            postParams.put("dealer_id", "");
        }

        // A report whose err_page is "firebasedb" disarms the flag so its own failure triggers no
        // further report.
        if (postParams.get("err_page") != null && postParams.get("err_page").equals("firebasedb") && flagNoCrypt) {
            flagNoCrypt = false;
        }

        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("crt", Pref.getIn().getCrt());
        postParams.put("app_code", Pref.getIn().getApp_code());

        Call<String> call = apiService.coreApiResult(ctx.getResources().getString(R.string.core_live), postParams);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (from.length() == 0) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CTEProgress.getInstance().dismiss(ctx);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (response.isSuccessful()) {

                    try {
                        if (response.body() != null && !response.body().equals("")) {


                            JSONObject jsonObject = new JSONObject(response.body());
                            int status = jsonObject.getInt("status");
                            switch (status) {
                                case 25:
                                    retrofit = null;
                                    getCrtFlag(ctx, 3, from, null, postParams, null, null, null, api_res, false, 0);
                                    break;
                                case 22:
                                    // A key failure also refreshes the certificate flag; only KeyFail
                                    // sends the call again
                                    new KeyFail(ctx, 0, from, null, postParams, null, null, null, api_res, false).execute();
                                    retrofit = null;
                                    getCrtFlag(ctx, 0, from, null, postParams, null, null, null, api_res, false, 0);
                                    break;
                                default:
                                    // Status 1 and every status other than 22 and 25 pass the
                                    // trimmed body through.
                                    api_res.onSuccess(response.body().trim());
                                    break;
                            }
                        } else {

                            // If the flag is already cleared, an empty body ends with no api_res
                            // callback at all.
                            Map<String, String> postParams2 = new HashMap<>();
                            postParams2.put("err_err", "No response for server");
                            postParams2.put("err_msg", "No response for server");
                            // For example, a failed request with action "x" produces a report with
                            // err_page "x", err_params built from its full parameter map, and
                            // action "submiterror".
                            postParams2.put("err_page", postParams.get("action"));
                            postParams2.put("action", "submiterror");
                            postParams2.put("err_params", AppConstants.getPostMapString(postParams));

                            if (flagNoCrypt) {
                                flagNoCrypt = false;
                                getNoCryptCoreRes(ctx, from, postParams2, api_res);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        try {
                            Map<String, String> postParams2 = new HashMap<>();
                            postParams2.put("err_err", "No response for server");
                            postParams2.put("err_msg", "No response for server");
                            postParams2.put("err_page", postParams.get("action"));
                            postParams2.put("action", "submiterror");
                            postParams2.put("err_params", AppConstants.getPostMapString(postParams));

                            if (flagNoCrypt) {
                                flagNoCrypt = false;
                                getNoCryptCoreRes(ctx, from, postParams2, api_res);
                            } else {
                                // With no report left to send, the caller receives the call's
                                // string form as the failure text.
                                api_res.onFailure(call.toString());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // A non-2xx HTTP reply reports the socketErrorMessage resource without trying
                    // an error report.
                    api_res.onFailure(ctx.getResources().getString(R.string.socketErrorMessage));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                if (from.length() == 0) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CTEProgress.getInstance().dismiss(ctx);
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The cache is cleared before the report, so the report goes through a freshly
                // built client.
                retrofit = null;
                try {
                    Map<String, String> postParams2 = new HashMap<>();
                    postParams2.put("err_err", "No response for server");
                    postParams2.put("err_msg", "No response for server");
                    postParams2.put("err_page", postParams.get("action"));
                    postParams2.put("action", "submiterror");
                    postParams2.put("err_params", AppConstants.getPostMapString(postParams));

                    if (flagNoCrypt) {
                        flagNoCrypt = false;
                        getNoCryptCoreRes(ctx, from, postParams2, api_res);
                    } else {
                        Toast.makeText(ctx, "Oops! Connection Failure", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends a plain request through getApiResult when body is null, or through the multipart
     * uploadImage with body otherwise. Status 25 refreshes the pin and reruns this method (where
     * 5) with the same body; other statuses pass the raw, untrimmed body to the caller. An empty
     * body or an unparsable reply ends in no callback, and a transport failure reports onFailure
     * with an empty message.
     */
    public void getNoCryptResImages(final Context ctx, Map<String, String> postParams, final MultipartBody.Part body, final APIResponse api_res) {
        apiService = getClient(ctx).create(APIService.class);
        postParams.put("design_version", ctx.getResources().getString(R.string.design_version));
        postParams.put("version_code", "" + BuildConfig.VERSION_CODE);
        postParams.put("api_id", ctx.getResources().getString(R.string.api_id));
        postParams.put("dealer_id", "" + Pref.getIn().getDealer_id());
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("crt", Pref.getIn().getCrt());
        postParams.put("app_type", "cteauctions");
        postParams.put("trade_in_auction", "y");
        postParams.put("app_code", Pref.getIn().getApp_code());

        if (body == null) {
            Call<String> call = apiService.getApiResult(ctx.getResources().getString(R.string.core_live), postParams);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            if (response.body() != null && !response.body().equals("")) {

                                JSONObject jsonObject = new JSONObject(response.body());
                                int status = jsonObject.getInt("status");
                                switch (status) {
                                    case 25:
                                        retrofit = null;
                                        getCrtFlag(ctx, 5, null, null, postParams, null, null, null, api_res, false, 0);
                                        break;
                                    default:
                                        api_res.onSuccess(response.body());
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        api_res.onFailure(ctx.getResources().getString(R.string.socketErrorMessage));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    retrofit = null;
                    api_res.onFailure("");
                }
            });
        } else {

            Call<String> call = apiService.uploadImage(ctx.getResources().getString(R.string.core_live), body, postParams);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            if (response.body() != null && !response.body().equals("")) {

                                JSONObject jsonObject = new JSONObject(response.body());
                                int status = jsonObject.getInt("status");
                                switch (status) {
                                    case 25:
                                        retrofit = null;
                                        // body is passed along so the rerun after the pin refresh
                                        // sends the same file part again.
                                        getCrtFlag(ctx, 5, null, null, postParams, null, null, body, api_res, false, 0);
                                        break;
                                    default:
                                        api_res.onSuccess(response.body());
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        api_res.onFailure(ctx.getResources().getString(R.string.socketErrorMessage));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    retrofit = null;
                    api_res.onFailure("");
                }
            });
        }
    }



    /**
     * Multipart upload of up to three files with the same app fields. The status handling matches
     * getNoCryptResImages, and status 25 resumes through that method with only `body`, so the
     * license and conf parts are not sent again.
     */
    public void getNoCryptMulipleImages(final Context ctx, Map<String, String> postParams, final MultipartBody.Part body, MultipartBody.Part licensefimageFile, MultipartBody.Part confimageFile, final APIResponse api_res) {
        apiService = getClient(ctx).create(APIService.class);
        postParams.put("design_version", ctx.getResources().getString(R.string.design_version));
        postParams.put("version_code", "" + BuildConfig.VERSION_CODE);
        postParams.put("api_id", ctx.getResources().getString(R.string.api_id));
        postParams.put("dealer_id", "" + Pref.getIn().getDealer_id());
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("crt", Pref.getIn().getCrt());
        postParams.put("app_type", "cteauctions");
        postParams.put("trade_in_auction", "y");

        postParams.put("app_code", Pref.getIn().getApp_code());

        boolean isNewRequest = false;
        // postParams must contain request_type; a value of "1", in any letter case, marks a new
        // request.
        if (postParams.get("request_type").equalsIgnoreCase("1")) {
            isNewRequest = true;
        }

        // For a new request the conf part is replaced by null, and the fourth part is always null,
        // so each null part is left out of the upload.
        Call<String> call2 = apiService.uploadRequest(ctx.getResources().getString(R.string.core_live), body, licensefimageFile, isNewRequest ? null : confimageFile, null, postParams);
        call2.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null && !response.body().equals("")) {

                            JSONObject jsonObject = new JSONObject(response.body());
                            int status = jsonObject.getInt("status");
                            switch (status) {
                                case 25:
                                    retrofit = null;
                                    getCrtFlag(ctx, 5, null, null, postParams, null, null, body, api_res, false, 0);
                                    break;
                                default:
                                    api_res.onSuccess(response.body());
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    api_res.onFailure(ctx.getResources().getString(R.string.socketErrorMessage));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                retrofit = null;
                // The caller gets an empty failure message, and the cleared cache makes the next
                // request rebuild the client.
                api_res.onFailure("");
            }
        });


    }

}
