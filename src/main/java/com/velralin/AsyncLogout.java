/*
 * Sends a logout request as soon as it is constructed and reports the outcome to the context,
 * which must implement Logout_Implementation. A status of 1 or an unreadable reply triggers
 * logoutImplementation; any other status only shows the server's details text, and a network
 * failure does nothing.
 */
package com.velralin;

import android.content.Context;
import android.widget.Toast;

import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class AsyncLogout {
    Context context;
    private Logout_Implementation logout_implementation;

    AsyncLogout(final Context context) {
        this.context = context;
        // The cast throws ClassCastException if the caller's context does not implement
        // Logout_Implementation, before any request is sent.
        logout_implementation = (Logout_Implementation) context;
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", context.getString(R.string.logout_action));
        params.put("env_sec", "1");
        RetrofitClient.getInstance().doBackProcess(context, params, "", new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getInt("status") == 1) {
                        logout_implementation.logoutImplementation();
                    } else {
                        Toast.makeText(context, response.getString("details"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logout_implementation.logoutImplementation();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }
}
