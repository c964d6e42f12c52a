/*
 * Checks that a registration number was entered, then passes it with the chosen request type to
 * RequestUpload.
 */
package com.velralin.myrequests;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.velralin.AppConstants;
import com.velralin.R;

/**
 * Raises a request for a vehicle: its registration number and the request type (Sale Letter or
 * RC Refund), then RequestUpload takes the documents.
 */
public class RaiseRequest extends AppConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_request);
        AppCompatEditText et_reg_no = findViewById(R.id.et_reg_no);
        RadioGroup radio_request_type = findViewById(R.id.radio_request_type);
        findViewById(R.id.bt_close_header).setOnClickListener(v -> finish());
        findViewById(R.id.btn_raise_request).setOnClickListener(v -> {
            // validateET is true for an empty or whitespace-only field, so the screen stays open
            // with a toast.
            if (validateET(et_reg_no)) {
                Toast.makeText(this, "Please enter the vehicle registration number", Toast.LENGTH_SHORT).show();
                return;
            }
            // The request type sent is the checked button's visible label, not an id.
            RadioButton type = findViewById(radio_request_type.getCheckedRadioButtonId());
            Intent intent = new Intent(this, RequestUpload.class);
            intent.putExtra("requestType", type.getText().toString());
            // Only trimmed and upper-cased: " ka01ab1234 " becomes "KA01AB1234", and inner spaces
            // stay.
            intent.putExtra("regNo", getViewData(et_reg_no).trim().toUpperCase());
            startActivity(intent);
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        });
    }
}
