/*
 * Collects document photos for a request on one registration number and uploads them: for a sale
 * letter, a buyer ID proof type with front and back images; for an RC refund, bank details plus RC
 * front, RC back and cancelled cheque images. onCreate shows one of the two sections based on the
 * intent extras, and onClick routes each tap: thumbnails open alertDocument, which starts
 * callCamera or callGallery through a shared result launcher. Each picked picture passes through
 * compressBitmap, which shrinks it to fit 1280 by 960, turns it upright from its EXIF data and
 * saves a JPEG in app storage. The returned path goes into one of five slot fields, where an empty
 * string means no picture. The submit buttons check those slots and the form, then submitData
 * posts the fields and files as one multipart call and, on a success status, deletes the
 * compressed files and opens RequestResult.
 */
package com.velralin.myrequests;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.BetterActivityResult;
import com.velralin.util.CTEProgress;
import com.velralin.util.Pref;
import com.velralin.util.ProgressRequestBody;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Screen state lives in instance fields: the view references, the two request inputs from the
 * intent, and five document path strings that act as slots numbered 1 to 5 across onClick,
 * alertDocument and both picker callbacks (1 ID front, 2 ID back, 3 RC front, 4 RC back, 5
 * cheque).
 */
public class RequestUpload extends AppConstants implements View.OnClickListener {
    AppCompatTextView title_rc, title_saleletter,sale_header,rc_header;
    AppCompatEditText edt_account_number, edt_acholder_name;
    AppCompatEditText edt_ifsc;
    ImageView img_id_delete_front, img_id_delete_back, rc_delete_front, rc_img_back, rc_delete_back,
            rc_cancelled_cheque, rc_delete_cheque;
    ImageView img_id_front, img_id_back, rc_img_front;
    AppCompatButton btn_submit_sale_letter, btn_rc_doc_submit;
    ConstraintLayout constraint_sale_letter, constraint_refund;
    AppCompatImageView ic_back;
    /**
     * Filled from the launching intent in onCreate; regNo appears in the section title and is sent
     * as reg_no, and both stay empty when the intent carries no requestType.
     */
    String requestType = "", regNo = "";
    List<String> list_proof;
    /**
     * Content URI handed to the camera for the current capture; the camera result callback reads
     * it back to decode the captured picture.
     */
    Uri mCapturedImageURI;
    /**
     * Paths of the compressed JPEGs for the RC refund slots 3, 4 and 5; an empty string means no
     * picture, which is what the RC submit checks test.
     */
    String rc_front_path_new = "", rc_back_path_new = "", rc_cheque_path_new = "";
    Spinner spinner_id_proof;
    /**
     * Paths for the ID proof slots 1 and 2 of the sale letter; empty means not yet captured.
     */
    String id_front_path_new = "", id_back_path_new = "";
    /**
     * Registered in onCreate and shared by the camera and gallery pickers, each of which passes
     * its own result callback.
     */
    BetterActivityResult<Intent, ActivityResult> launcher = null;
    /**
     * captureFile is the raw camera output of the latest capture and is removed once compressed;
     * uploadFile is rewritten by each getMultiPart call.
     */
    File uploadFile, captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_request);

        // Views must be bound before the intent handling below sets titles and section visibility.
        initViews();
        // Registered during onCreate, so it exists before any tap can reach callCamera or
        // callGallery.
        launcher = BetterActivityResult.registerActivityForResult(this);
        // Only "Sale Letter" and "RC Refund" are recognised, compared ignoring case; any other
        // value leaves both sections with the visibility set in the layout.
        if (getIntent() != null && getIntent().getStringExtra("requestType") != null) {
            requestType = getIntent().getStringExtra("requestType");
            regNo = getIntent().getStringExtra("regNo");
            // One section is shown and the other set to GONE, so only the visible section's
            // thumbnails and submit button can be tapped.
            if (requestType.equalsIgnoreCase("Sale Letter")) {
                title_saleletter.setText("Sale letter: (" + regNo + ")");

                constraint_sale_letter.setVisibility(View.VISIBLE);
                constraint_refund.setVisibility(View.GONE);
            } else if (requestType.equalsIgnoreCase("RC Refund")) {
                title_rc.setText("RC Refund: (" + regNo + ")");
                constraint_sale_letter.setVisibility(View.GONE);
                constraint_refund.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds every view, routes all document thumbnails, delete icons and submit buttons to
     * onClick, and fills the ID proof spinner.
     */
    void initViews() {
        constraint_sale_letter = findViewById(R.id.constraint_sale_letter);
        constraint_refund = findViewById(R.id.constraint_refund);
        sale_header = findViewById(R.id.sale_header);
        rc_header = findViewById(R.id.rc_header);
        title_saleletter = findViewById(R.id.title_saleletter);
        title_rc = findViewById(R.id.title_rc);
        edt_ifsc = findViewById(R.id.edt_ifsc);
        edt_account_number = findViewById(R.id.edt_account_number);
        edt_acholder_name = findViewById(R.id.edt_acholder_name);
        spinner_id_proof = findViewById(R.id.spinner_id_proof);
        img_id_front = findViewById(R.id.img_id_front);
        img_id_delete_front = findViewById(R.id.img_id_delete_front);
        img_id_back = findViewById(R.id.img_id_back);
        img_id_delete_back = findViewById(R.id.img_id_delete_back);
        btn_submit_sale_letter = findViewById(R.id.btn_submit_sale_letter);
        btn_rc_doc_submit = findViewById(R.id.btn_rc_doc_submit);
        rc_img_front = findViewById(R.id.rc_img_front);
        rc_delete_front = findViewById(R.id.rc_delete_front);
        rc_img_back = findViewById(R.id.rc_img_back);
        rc_delete_back = findViewById(R.id.rc_delete_back);
        rc_cancelled_cheque = findViewById(R.id.rc_cancelled_cheque);
        rc_delete_cheque = findViewById(R.id.rc_delete_cheque);


        // All document views share onClick, which tells them apart by view id.
        img_id_front.setOnClickListener(this);
        img_id_delete_front.setOnClickListener(this);
        img_id_back.setOnClickListener(this);
        img_id_delete_back.setOnClickListener(this);
        btn_submit_sale_letter.setOnClickListener(this);
        btn_rc_doc_submit.setOnClickListener(this);
        rc_img_front.setOnClickListener(this);
        rc_delete_front.setOnClickListener(this);
        rc_img_back.setOnClickListener(this);
        rc_delete_back.setOnClickListener(this);
        rc_cancelled_cheque.setOnClickListener(this);
        rc_delete_cheque.setOnClickListener(this);

        ic_back = findViewById(R.id.bt_close_header);
        ic_back.setOnClickListener(view -> finish());
        // Proof types are stored as one string joined by "##", so "A##B" splits into the entries A
        // and B.
        String str_proof = Pref.getIn().getProof_types();
        String[] str_proofs = str_proof.split("##");
        list_proof = new ArrayList<>();
        // The placeholder sits at position 0, which onClick and the sale letter submit treat as no
        // proof type chosen; otherwise the selected item's text is sent as proof_type.
        list_proof.add("Select Your ID Proof");
        for (int i = 0; i < str_proofs.length; i++) {
            list_proof.add(str_proofs[i]);
        }
        setDataToSpinner(spinner_id_proof, list_proof);
    }

    /**
     * Attaches a CustomAdapter over the list, using the platform's simple spinner item and
     * dropdown layouts.
     */
    public void setDataToSpinner(final Spinner spinner, List<String> list) {
        //Creating an adapter for the spinner
        ArrayAdapter<String> adapter = new CustomAdapter(RequestUpload.this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting up the adapter to the spinner
        spinner.setAdapter(adapter);
        // Taking focus on touch moves focus away from any edit text being typed into; returning
        // false lets the spinner still handle the touch and open its dropdown.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spinner.setFocusableInTouchMode(true);
                spinner.requestFocus();
                return false;
            }
        });
    }

    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Thumbnail taps check permissions and the section's own precondition before opening the
     * picker dialog; delete taps clear a slot; submit taps check that every slot of that section
     * is filled before calling submitData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_id_front:
                // Both camera and storage must pass checkPermission before the dialog opens; the
                // ID slots also require a proof type to be chosen first.
                if (checkPermission("CAMERA", "camera") && checkPermission("STORAGE", "storage")) {
                    if (spinner_id_proof.getSelectedItemPosition() == 0) {
                        Toast.makeText(this, "Please select id type", Toast.LENGTH_LONG).show();
                    } else {
                        // Slot 1 names camera files with the doc_1_ prefix; each slot passes its
                        // own prefix and number.
                        alertDocument(this, "doc_1_", 1);
                    }
                }
                break;
            case R.id.img_id_delete_front:
                // Removes the compressed file, empties the slot so submit asks for a new picture,
                // and loads the empty path so Glide shows the placeholder image.
                deleteImage(id_front_path_new);
                id_front_path_new = "";
                Glide.with(this).load(id_front_path_new)
                        .apply(new RequestOptions().placeholder(R.mipmap.rs_noimage))
                        .into(img_id_front);
                img_id_delete_front.setVisibility(View.GONE);
                break;
            case R.id.img_id_back:
                if (checkPermission("CAMERA", "camera") && checkPermission("STORAGE", "storage")) {
                    if (spinner_id_proof.getSelectedItemPosition() == 0) {
                        Toast.makeText(this, "Please select id type", Toast.LENGTH_LONG).show();
                    } else {
                        alertDocument(this, "doc_2_", 2);
                    }
                }
                break;
            case R.id.img_id_delete_back:
                deleteImage(id_back_path_new);
                id_back_path_new = "";
                Glide.with(this).load(id_back_path_new)
                        .apply(new RequestOptions().placeholder(R.mipmap.rs_noimage))
                        .into(img_id_back);
                img_id_delete_back.setVisibility(View.GONE);
                break;
            case R.id.btn_submit_sale_letter:
                // Checks run in order and only the first missing item is reported; type "1" tells
                // submitData to send the two ID images with the proof type.
                if (spinner_id_proof.getSelectedItemPosition() == 0) {
                    Toast.makeText(this, "Please select id type", Toast.LENGTH_LONG).show();
                } else if (id_front_path_new.equals("")) {
                    Toast.makeText(this, "Please capture buyer id front image", Toast.LENGTH_LONG).show();
                } else if (id_back_path_new.equals("")) {
                    Toast.makeText(this, "Please capture buyer id back image", Toast.LENGTH_LONG).show();
                } else {
                    submitData("1");
                }
                break;
            case R.id.btn_rc_doc_submit:
                // Bank details are validated before the three RC slots are checked; type "2" sends
                // the bank fields and three images.
                if (isValidate()) {
                    if (rc_front_path_new.equals("")) {
                        Toast.makeText(this, "Please capture RC Front image", Toast.LENGTH_LONG).show();
                    } else if (rc_back_path_new.equals("")) {
                        Toast.makeText(this, "Please capture RC Back image", Toast.LENGTH_LONG).show();
                    } else if (rc_cheque_path_new.equals("")) {
                        Toast.makeText(this, "Please capture RC Cheque", Toast.LENGTH_LONG).show();
                    } else {
                        submitData("2");
                    }
                }
                break;
            case R.id.rc_img_front:
                // RC pictures can only be taken after the bank details pass isValidate, so form
                // errors appear before any picker opens.
                if (isValidate()) {
                    if (checkPermission("CAMERA", "camera") && checkPermission("STORAGE", "storage")) {
                        alertDocument(this, "doc_3_", 3);
                    }
                }
                break;
            case R.id.rc_delete_front:
                deleteImage(rc_front_path_new);
                rc_front_path_new = "";
                Glide.with(this).load(rc_front_path_new)
                        .apply(new RequestOptions().placeholder(R.mipmap.rs_noimage))
                        .into(rc_img_front);
                rc_delete_front.setVisibility(View.GONE);
                break;
            case R.id.rc_img_back:
                if (isValidate()) {
                    if (checkPermission("CAMERA", "camera") && checkPermission("STORAGE", "storage")) {
                        alertDocument(this, "doc_4_", 4);
                    }
                }
                break;
            case R.id.rc_delete_back:
                deleteImage(rc_back_path_new);
                rc_back_path_new = "";
                Glide.with(this).load(rc_back_path_new)
                        .apply(new RequestOptions().placeholder(R.mipmap.rs_noimage))
                        .into(rc_img_back);
                rc_delete_back.setVisibility(View.GONE);
                break;
            case R.id.rc_cancelled_cheque:
                if (isValidate()) {
                    if (checkPermission("CAMERA", "camera") && checkPermission("STORAGE", "storage")) {
                        alertDocument(this, "doc_5_", 5);
                    }
                }
                break;
            case R.id.rc_delete_cheque:
                deleteImage(rc_cheque_path_new);
                rc_cheque_path_new = "";
                Glide.with(this).load(rc_cheque_path_new)
                        .apply(new RequestOptions().placeholder(R.mipmap.rs_noimage))
                        .into(rc_cancelled_cheque);
                rc_delete_cheque.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the RC refund bank fields and reports only the first failing one, either as an
     * error on the IFSC field or as a toast.
     */
    private boolean isValidate() {
        // IFSC must be 11 characters after trimming: four letters, a literal zero, then six
        // letters or digits, so ABCD0EF1234 passes and ABCD1EF1234 fails. The account number must
        // be 8 to 25 characters inclusive and the holder name at least 4; those two lengths are
        // measured without trimming.
        if (!edt_ifsc.getText().toString().trim().matches("^[A-Z|a-z]{4}[0][A-Za-z0-9]{6}$")) {
            edt_ifsc.setError("Please enter valid IFSC code");
            return false;
        } else if (edt_account_number.getText().length() < 8 || edt_account_number.getText().length() > 25) {
            Toast.makeText(RequestUpload.this, "Please enter valid account number", Toast.LENGTH_LONG).show();
            return false;
        } else if (edt_acholder_name.getText().length() < 4) {
            Toast.makeText(RequestUpload.this, "Please enter valid name as per account", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Shows a choice between camera and gallery for one slot; docType picks the thumbnail and
     * delete icon that are passed on, and prefName is used only by the camera path to name its
     * file.
     */
    public void alertDocument(Context context, String prefName, final int docType) {
        Dialog docDialog = new Dialog(context, R.style.ThemeDialogCustom);
        docDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        docDialog.setContentView(R.layout.custom_document_selector);
        // Not cancelable, so back or outside taps do not close it; only the camera, gallery or
        // close icon dismiss it.
        docDialog.setCancelable(false);

        AppCompatTextView alert_title = docDialog.findViewById(R.id.alert_title);
        AppCompatImageView image_close = docDialog.findViewById(R.id.image_close);
        AppCompatTextView select_camera = docDialog.findViewById(R.id.select_camera);
        AppCompatTextView select_gallery = docDialog.findViewById(R.id.select_gallery);
        alert_title.setText("Select Document Type");
        // The picker is launched before dismiss, so the dialog closes while the camera or gallery
        // activity opens.
        select_camera.setOnClickListener(view -> {
            switch (docType) {
                case 1:
                    callCamera(docType, img_id_front, img_id_delete_front, prefName);
                    break;
                case 2:
                    callCamera(docType, img_id_back, img_id_delete_back, prefName);
                    break;
                case 3:
                    callCamera(docType, rc_img_front, rc_delete_front, prefName);
                    break;
                case 4:
                    callCamera(docType, rc_img_back, rc_delete_back, prefName);
                    break;
                case 5:
                    callCamera(docType, rc_cancelled_cheque, rc_delete_cheque, prefName);
                    break;
            }
            docDialog.dismiss();
        });

        select_gallery.setOnClickListener(view -> {
            switch (docType) {
                case 1:
                    callGallery(docType, img_id_front, img_id_delete_front);
                    break;
                case 2:
                    callGallery(docType, img_id_back, img_id_delete_back);
                    break;
                case 3:
                    callGallery(docType, rc_img_front, rc_delete_front);
                    break;
                case 4:
                    callGallery(docType, rc_img_back, rc_delete_back);
                    break;
                case 5:
                    callGallery(docType, rc_cancelled_cheque, rc_delete_cheque);
                    break;
            }

            docDialog.dismiss();
        });

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                docDialog.dismiss();
            }
        });

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Sized to six sevenths of the screen width and four fifths of its height using integer
        // division; on a 1080 by 2340 screen that gives 925 by 1872 pixels.
        docDialog.getWindow().setLayout(width * 6 / 7, height * 4 / 5);

        docDialog.show();
    }

    /**
     * Shared by both picker callbacks to hold the path just written for the slot, which Glide then
     * loads into that slot's thumbnail.
     */
    String picked_path = "";

    /**
     * Launches the camera to write a full-size JPEG into app storage. On success it compresses
     * that file into a new one, stores the new path in the slot named by number, shows it, and
     * deletes the raw capture.
     */
    void callCamera(int number, ImageView img_view, ImageView img_delete, String prefName) {
        picked_path = "";
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Raw captures go in a VelraLin folder inside the app's internal files directory, which is
        // created on first use.
        File root = new File(getFilesDir(), "VelraLin");
        if (!root.exists()) {
            root.mkdirs();
        }
        // The name joins the slot prefix and the current time, for example doc_3_ followed by the
        // milliseconds and .jpg.
        captureFile = new File(root + File.separator + prefName + System.currentTimeMillis() + ".jpg");
        // On Android N and later, a file URI passed to another app throws, so the file is shared
        // through FileProvider; the authority given must match a provider declaration whose paths
        // include this folder.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            mCapturedImageURI = FileProvider.getUriForFile(this, "com.velralin", captureFile);
        else
            mCapturedImageURI = Uri.fromFile(captureFile);

        // EXTRA_OUTPUT makes the camera write to the file instead of returning a thumbnail in the
        // result data, which is why the callback does not read result.getData().
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        // A cancelled capture does nothing here, leaving the slot's earlier path and thumbnail in
        // place.
        launcher.launch(intent, result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                switch (number) {
                    case 1:
                        // compressBitmap returns the path of its re-encoded copy, or an empty
                        // string if the picture could not be decoded; the chained assignment
                        // stores it in both the slot and picked_path.
                        picked_path = id_front_path_new = compressBitmap(this, mCapturedImageURI);
                        break;
                    case 2:
                        picked_path = id_back_path_new = compressBitmap(this, mCapturedImageURI);
                        break;
                    case 3:
                        picked_path = rc_front_path_new = compressBitmap(this, mCapturedImageURI);
                        break;
                    case 4:
                        picked_path = rc_back_path_new = compressBitmap(this, mCapturedImageURI);
                        break;
                    case 5:
                        picked_path = rc_cheque_path_new = compressBitmap(this, mCapturedImageURI);
                        break;
                }

                // The delete icon shows only when the new file actually loads; a failed load, such
                // as one for an empty path, hides it.
                Glide.with(this).load(picked_path).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        img_delete.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        img_delete.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).apply(new RequestOptions().placeholder(R.mipmap.rs_noimage)).into(img_view);

                // The raw capture is deleted only after compressBitmap has finished with it, so
                // just the compressed copy remains.
                try {
                    deleteImageFile(captureFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the system content picker for any image, then compresses the chosen picture into app
     * storage and stores it in the slot, as callCamera does.
     */
    void callGallery(final int number, ImageView img_view, ImageView img_delete) {
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream, which
        // compressBitmap needs.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        launcher.launch(intent, result -> {
            // A picker result with no data is treated like a cancel.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Uri uri = result.getData().getData();
                switch (number) {
                    case 1:
                        picked_path = id_front_path_new = compressBitmap(this, uri);
                        break;
                    case 2:
                        picked_path = id_back_path_new = compressBitmap(this, uri);
                        break;
                    case 3:
                        picked_path = rc_front_path_new = compressBitmap(this, uri);
                        break;
                    case 4:
                        picked_path = rc_back_path_new = compressBitmap(this, uri);
                        break;
                    case 5:
                        picked_path = rc_cheque_path_new = compressBitmap(this, uri);
                        break;
                }

                Glide.with(this).load(picked_path).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        // If the compressed file cannot be shown, the slot is emptied so its
                        // submit check asks for the picture again.
                        img_delete.setVisibility(View.GONE);
                        switch (number) {
                            case 1:
                                id_front_path_new = "";
                                break;
                            case 2:
                                id_back_path_new = "";
                                break;
                            case 3:
                                rc_front_path_new = "";
                                break;
                            case 4:
                                rc_back_path_new = "";
                                break;
                            case 5:
                                rc_cheque_path_new = "";
                                break;
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        img_delete.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).apply(new RequestOptions().placeholder(R.mipmap.rs_noimage)).into(img_view);
            }
        });
    }


    public void deleteImageFile(File file) {
        if (file.exists()) {
            if (file.delete()) {
                String message = "Image Deleted at:" + file.getAbsolutePath();
            } else {
                String message = "not able to delete Image at:" + file.getAbsolutePath();
            }
        } else {
            String message = "Image not exist at:" + file.getAbsolutePath();
        }

    }

    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Sends the request fields and the section's images in one multipart call, with a progress
     * indicator shown until either callback fires.
     */
    private void submitData(String uploadType) {
        freeMemory();
        // Shared fields go in first; type "2" adds the three bank fields as typed, and any other
        // type adds the selected proof type text.
        HashMap<String, String> reqMap = new HashMap<>();
        reqMap.put("dealer_id", "" + Pref.getIn().getDealer_id());
        reqMap.put("request_type", uploadType);
        reqMap.put("reg_no", regNo);
        if (uploadType.equalsIgnoreCase("2")) {
            reqMap.put("ifsc_code", edt_ifsc.getText().toString());
            reqMap.put("bank_acc_no", edt_account_number.getText().toString());
            reqMap.put("acc_holder_name", edt_acholder_name.getText().toString());
        } else {
            reqMap.put("proof_type", spinner_id_proof.getSelectedItem().toString());
        }
        reqMap.put("action", getResources().getString(R.string.tradein_request_status));

        MultipartBody.Part fileUpload1 = null;
        MultipartBody.Part fileUpload2 = null;
        MultipartBody.Part fileUpload3 = null;
        try {
            // runOnUiThread runs the block at once when already on the main thread, as it is when
            // called from onClick.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CTEProgress.getInstance().show(RequestUpload.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type "1" fills only the first two parts and leaves the third null; type "2" sends RC
        // front, cheque and RC back in that order of parts, each under its own form field name.
        if (uploadType.equals("1")) {
            fileUpload1 = getMultiPart(id_front_path_new, "buyer_proof_front");
            fileUpload2 = getMultiPart(id_back_path_new, "buyer_proof_back");
        } else {
            fileUpload1 = getMultiPart(rc_front_path_new, "rc_proof_front");
            fileUpload2 = getMultiPart(rc_cheque_path_new, "cheque_proof");
            fileUpload3 = getMultiPart(rc_back_path_new, "rc_proof_back");
        }
        RetrofitClient.getInstance().getNoCryptMulipleImages(this, reqMap, fileUpload1, fileUpload2, fileUpload3, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    runOnUiThread(() -> CTEProgress.getInstance().dismiss(RequestUpload.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Any parse failure or missing key is caught below and only printed, leaving
                    // the screen open with the progress indicator already dismissed.
                    JSONObject response = new JSONObject(res);

                    int status = response.getInt("status");

                    // Status 1 means success; every other status is passed to apiStatusRes with
                    // the parsed response.
                    if (status == 1) {
                        if (uploadType.equals("1")) {
                            eventTrack(RequestUpload.this, "My Requests", "My Requests|Sale Letter|Upload Buyer ID Proof");
                        } else {
                            eventTrack(RequestUpload.this, "My Requests", "My Requests|RC Request|Upload & Submit");
                        }

                        // All five slot files are removed, since compressed copies may remain from
                        // either section.
                        deleteImage(id_front_path_new);
                        deleteImage(id_back_path_new);
                        deleteImage(rc_front_path_new);
                        deleteImage(rc_back_path_new);
                        deleteImage(rc_cheque_path_new);
                        // The result screen receives the server's request_id and the upload type,
                        // so it can tell which kind of request it reports.
                        Intent intent = new Intent(RequestUpload.this, RequestResult.class);
                        intent.putExtra("request_id", response.getString("request_id"));
                        intent.putExtra("from_type", uploadType);
                        startActivity(intent);
                        finish();

                    } else {
                        apiStatusRes(RequestUpload.this, status, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                try {
                    runOnUiThread(() -> CTEProgress.getInstance().dismiss(RequestUpload.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Transport failures show a generic network alert and leave the slots and form
                // intact, so submit can be tapped again.
                alertMessage(RequestUpload.this, getResources().getString(R.string.alert), getResources().getString(R.string.networkErrorMessage));
            }
        });
    }


    private MultipartBody.Part getMultiPart(String ppath, String key) {

        MultipartBody.Part file = null;
        uploadFile = new File(ppath);
        RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), uploadFile);
        file = MultipartBody.Part.createFormData(key, uploadFile.getName(), reqFile);
        return file;
    }

    private MultipartBody.Part getMultiPartQ(String ppath, String key) {

        MultipartBody.Part file = null;
        DocumentFile documentFile = DocumentFile.fromSingleUri(this, Uri.parse(ppath));
        ProgressRequestBody reqFile = new ProgressRequestBody(this, documentFile, new ProgressRequestBody.UploadCallbacks() {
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
        file = MultipartBody.Part.createFormData(key, documentFile.getName(), reqFile);
        return file;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    void deleteImage(String ddd) {
        File file = new File(ddd);
        if (file.exists())
            file.delete();
    }

    /**
     * Worked example: bounds of 4000 by 3000 with a 1280 by 960 request give round(3.125) = 3 for
     * both sides, so 3. The cap is 1280 * 960 * 2 = 2,457,600 pixels, and 12,000,000 / 9 is about
     * 1,333,333, which is under the cap, so the loop leaves 3. An image within the request on both
     * sides starts at 1, and only the pixel cap can raise it.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Despite the names, these are rounded size ratios rather than halves, so 3.4 rounds
            // down to 3 and 3.5 rounds up to 4.
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into the memory allocated to our app,
        // so we check for that here.
        final float totalPixels = width * height;
        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // Each step raises the sample by one until the decoded pixel count, which is the total
        // divided by the square of the sample, fits within twice the requested area.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Decodes the picture behind fileUri once to learn its size, then picks a target that fits
     * within 1280 by 960 and keeps the aspect ratio. It decodes again with subsampling, scales the
     * result into a bitmap of exactly that target, rotates it by its EXIF orientation and saves it
     * as a JPEG in app storage. Returns the new file's path, or an empty string when decoding
     * fails.
     */
    public String compressBitmap(Context mContext, Uri fileUri) {
        Bitmap image = null;
        Bitmap newBitMap = null;
        String path = "";
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // On Android Q and later the stream is read with sRGB as the preferred color space and
            // is closed by the try-with-resources block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
                try (InputStream in = mContext.getContentResolver().openInputStream(fileUri)) {
                    image = BitmapFactory.decodeStream(in, null, options);
                }
            } else {
                image = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), fileUri);
                image = BitmapFactory.decodeFile(getFilePathNew(mContext, image), options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        options.inJustDecodeBounds = true;
        // These bounds come from the first full decode, read from the options it filled in.
        int realImageHeight = options.outHeight;
        int realImageWidth = options.outWidth;
        float realImageFloatWidth = realImageWidth;
        float realImageFloatHeight = realImageHeight;
        float reqImageWidth = realImageFloatWidth;
        float reqImageHeight = realImageFloatHeight;
        // Targets: a portrait 3000 by 4000 has ratio 0.75, below 1280/960, so height becomes 960
        // and width (int)(960 / 4000 * 3000) = 720. A 4000 by 2000 panorama has ratio 2, so width
        // becomes 1280 and height 640. A 4000 by 3000 picture matches 4:3 and gets exactly 1280 by
        // 960. Pictures already within 960 high and 1280 wide keep their size.
        float stdAspectRatio = realImageFloatWidth / realImageFloatHeight;
        float deviceImageHeight = 960;
        float deviceImageWidth = 1280;
        if (realImageHeight > deviceImageHeight || realImageWidth > deviceImageWidth) {
            if (stdAspectRatio < (deviceImageWidth / deviceImageHeight)) {
                reqImageHeight = deviceImageHeight;
                reqImageWidth = (int) (deviceImageHeight / realImageFloatHeight * realImageFloatWidth);
            } else if (stdAspectRatio > (deviceImageWidth / deviceImageHeight)) {
                reqImageWidth = deviceImageWidth;
                reqImageHeight = (int) (deviceImageWidth / realImageFloatWidth * realImageFloatHeight);
            } else {
                reqImageHeight = deviceImageHeight;
                reqImageWidth = deviceImageWidth;
            }
        }
        // For the 3000 by 4000 example the request is 720 by 960 and both rounded ratios are 4.
        // Since 12,000,000 / 16 = 750,000 is under the 1,382,400 cap, the picture decodes at 750
        // by 1000 rather than full size.
        options.inSampleSize = calculateInSampleSize(options, (int) reqImageWidth, (int) reqImageHeight); // Calculate inSampleSize
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        options.inTempStorage = new byte[16 * 1024];

        try {
            // The first stream has been consumed, so a fresh one is opened for the subsampled
            // decode; afterwards options.outWidth and outHeight hold the subsampled size.
            image = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(fileUri), null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // An unreadable picture gives no path, which the callers show as no picture
        if (image == null)
            return path;
        try {
            // The target bitmap has exactly the requested size, and the scaled picture is drawn
            // into it.
            newBitMap = Bitmap.createBitmap((int) reqImageWidth, (int) reqImageHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Scale factors map the subsampled size onto the target, for example 720 / 750 = 0.96 and
        // 960 / 1000 = 0.96.
        float wr = reqImageWidth / options.outWidth;
        float hr = reqImageHeight / options.outHeight;
        float middleX = reqImageWidth / 2.0f;
        float middleY = reqImageHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(wr, hr, middleX, middleY);

        Canvas canvas = new Canvas(newBitMap);
        canvas.setMatrix(scaleMatrix);
        // The picture is drawn centred on the target's middle, and the matrix scales about that
        // middle, so it ends up filling the target. In the example, the 750 by 1000 image starts
        // at -15, -20 and shrinks by 0.96 to cover 0 to 720 by 0 to 960.
        canvas.drawBitmap(image, middleX - image.getWidth() / 2, middleY - image.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        int orientation;
        try {
            // On Android N and later the orientation is read from the source URI's EXIF data; a
            // read error sets 0, which means no rotation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                orientation = getExifOrientation(mContext, fileUri);
            } else {
                ExifInterface exif = new ExifInterface(getFilePathNew(mContext, image));
                orientation = exif.getAttributeInt("Orientation", 0);
            }


        } catch (IOException e) {
            orientation = 0;
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        // EXIF orientation codes 6, 3 and 8 mean the stored picture must be turned 90, 180 and 270
        // degrees clockwise to be upright; any other value, including normal, leaves the identity
        // matrix.
        if (orientation == 6) {
            matrix.postRotate(90);
        } else if (orientation == 3) {
            matrix.postRotate(180);
        } else if (orientation == 8) {
            matrix.postRotate(270);
        }

        // With the identity matrix this copies the bitmap unchanged; a 90 or 270 degree turn swaps
        // its sides, so 720 by 960 becomes 960 by 720.
        Bitmap rotatedBitmap = Bitmap.createBitmap(newBitMap, 0, 0, newBitMap.getWidth(), newBitMap.getHeight(), matrix, true);
        // Saved at quality 90 through getFilePath, and the returned path becomes the slot's value.
        path = getFilePath(mContext, rotatedBitmap);

        return path;
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 into the app-private images directory, names it
     * by the current time in milliseconds, and returns the file's path.
     */
    public static String getFilePathNew(Context context, Bitmap btp) {

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        if (!directory.exists()) {
            directory.mkdir();
        }
        String str = "" + System.currentTimeMillis();
        File mypath = new File(directory, str + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            btp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Uri.fromFile followed by getPath gives back the plain file path, which callers hand to
        // File and to Glide.
        return Uri.fromFile(mypath).getPath();
    }

    /**
     * Works like getFilePathNew but at JPEG quality 90; compressBitmap stores its result as the
     * slot's path, so these are the files that get uploaded.
     */
    public String getFilePath(Context context, Bitmap btp) {

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        if (!directory.exists()) {
            directory.mkdir();
        }
        String str = "" + System.currentTimeMillis();
        File mypath = new File(directory, str + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            btp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return Uri.fromFile(mypath).getPath();
    }

    /**
     * Reads the EXIF orientation tag from a content URI and returns normal when the tag is absent.
     * Any failure closes the stream and is rethrown, with a close failure attached as suppressed.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected int getExifOrientation(Context context, Uri selectedImage) throws IOException {
        int orientation = 0;
        // openInputStream can return null, which is turned below into a FileNotFoundException so
        // callers handle every failure as an IOException.
        InputStream inputStream = context.getContentResolver().openInputStream(selectedImage);

        try {
            if (inputStream == null) {
                throw new FileNotFoundException("can't open input stream, uri: " + selectedImage);
            }
            ExifInterface exif = new ExifInterface(inputStream);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Throwable e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable suppressed) {
                    e.addSuppressed(suppressed);
                }
            }
            throw e;
        }
        // On success the stream is closed only after the tag has been read.
        inputStream.close();
        return orientation;
    }

    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
}
