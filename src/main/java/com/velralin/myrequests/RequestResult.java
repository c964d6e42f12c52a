/*
 * Shows the type and id of a request that was just submitted, taken from the intent, and Done
 * closes the screen.
 */
package com.velralin.myrequests;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.velralin.R;

/**
 * Confirms a submitted request with the server's request id (from_type 1 sale letter, 2 RC refund).
 */
public class RequestResult extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_result);
        AppCompatTextView tv_request_type = findViewById(R.id.tv_request_type);
        AppCompatTextView tv_request_id = findViewById(R.id.tv_request_id);
        // Any from_type other than "1", including a missing one, shows the RC refund text; putting
        // the constant first avoids calling equals on null.
        tv_request_type.setText("1".equals(getIntent().getStringExtra("from_type"))
                ? "Your sale letter request has been raised." : "Your RC refund request has been raised.");
        tv_request_id.setText("Request ID: " + getIntent().getStringExtra("request_id"));
        findViewById(R.id.btn_done).setOnClickListener(v -> finish());
    }
}
