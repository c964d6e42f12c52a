/*
 * Drives the vehicle request flow under Robolectric against an auction server started fresh from
 * its seed data for each test. request() opens home for dealer1, opens the request screen from the
 * drawer and raises a request of the given type. addPicture() answers the picture chooser as the
 * gallery or the camera would, and submitted() taps submit and waits for the result screen. The
 * tests chain these steps in that order, because each helper takes the activity the previous step
 * started. They then check what the server recorded under the returned id, or, in one test, walk
 * the RC refund form's field checks one failure at a time.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velralin.home.HomePager;
import com.velralin.myrequests.RaiseRequest;
import com.velralin.myrequests.RequestResult;
import com.velralin.myrequests.RequestUpload;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RequestsTest {

    /**
     * Starts the auction server before each test and stops it after, so nothing one test records
     * reaches the next; the tests read its market through server.server.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * From home's drawer to the upload screen of a request for the vehicle.
     */
    static RequestUpload request(String type, String regNo) {
        HomePager home = HomeTest.home("dealer1", "Velra@123");
        // Gives the app camera and media-image permission up front, ahead of the picture flows
        // that addPicture drives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        HomeTest.select(home, R.id.nav_myreqeust);
        // The drawer item starts RaiseRequest, and its intent is waited for (up to 2 s) and built
        // here by hand, since Robolectric does not launch started activities itself.
        RaiseRequest raise = Robolectric.buildActivity(RaiseRequest.class, TestSupport.nextStartedActivity(2000)).setup().get();
        ((EditText) raise.findViewById(R.id.et_reg_no)).setText(regNo);
        ((RadioButton) raise.findViewById(type.equals("RC Refund") ? R.id.radio_rc_refund : R.id.radio_sale_letter)).setChecked(true);
        raise.findViewById(R.id.btn_raise_request).performClick();
        Intent upload = TestSupport.nextStartedActivity(2000);
        // Raising must start RequestUpload with the chosen type in its requestType extra; this
        // fails at once if the wrong type was sent.
        assertEquals(type, upload.getStringExtra("requestType"));
        return Robolectric.buildActivity(RequestUpload.class, upload).setup().get();
    }

    /**
     * Fetches a placeholder PNG from the server's /files and saves it in the app's cache dir under
     * the given name, replacing an older copy, so the app can read it through a file Uri.
     */
    static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = new URL("http://localhost:8089/files/" + name).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Taps the picture, picks the source and answers as the gallery or the camera would.
     */
    static void addPicture(RequestUpload upload, int imageId, boolean camera) throws Exception {
        upload.findViewById(imageId).performClick();
        // Waits up to 10 s for the latest showing dialog that holds select_gallery; the same
        // dialog also holds select_camera.
        Dialog source = TestSupport.dialog(R.id.select_gallery);
        source.findViewById(camera ? R.id.select_camera : R.id.select_gallery).performClick();
        // The app's pick request for the chosen source; receiveResult below answers exactly this
        // intent.
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        Intent result = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
            Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // For the camera the app chooses its own output Uri, so the picture is written under
            // filesDir/VelraLin with that Uri's last segment as its name, and the result intent
            // stays empty.
            File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VelraLin/" + output.getLastPathSegment());
            Files.copy(picture("camera.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // For the gallery the picked file goes back as the result's data Uri; imageId in the
            // name gives each slot its own file.
            result.setData(Uri.fromFile(picture("gallery_" + imageId + ".png")));
        }
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, result);
        ImageView image = upload.findViewById(imageId);
        // The picture loads asynchronously, so the main looper runs for up to 5 s until the
        // ImageView has a drawable.
        TestSupport.await(() -> image.getDrawable() != null, 5000);
    }

    static String submitted(RequestUpload upload, int submitId) {
        upload.findViewById(submitId).performClick();
        // The upload finishes off the main thread, so the started-activity queue is polled for up
        // to 10 s; each intent taken that is not for RequestResult is dropped.
        Intent result = TestSupport.await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(RequestResult.class.getName()) ? started : null;
        }, 10000);
        RequestResult screen = Robolectric.buildActivity(RequestResult.class, result).setup().get();
        String id = result.getStringExtra("request_id");
        // The screen must show the id the intent carries: an id "RC12" gives "Request ID: RC12".
        assertEquals("Request ID: " + id, ((TextView) screen.findViewById(R.id.tv_request_id)).getText().toString());
        return id;
    }

    @Test
    public void saleLetterWithTheBuyersIdProof() throws Exception {
        RequestUpload upload = request("Sale Letter", "TN09AB1234");
        assertEquals("Sale letter: (TN09AB1234)", ((TextView) upload.findViewById(R.id.title_saleletter)).getText().toString());
        Spinner proof = upload.findViewById(R.id.spinner_id_proof);
        // Index 2 must be PAN Card before it is selected, so the server record below names that
        // proof type.
        assertEquals("PAN Card", proof.getAdapter().getItem(2));
        proof.setSelection(2);
        addPicture(upload, R.id.img_id_front, false);
        // The back picture comes from the camera and the front from the gallery, so both sources
        // are covered.
        addPicture(upload, R.id.img_id_back, true);
        String id = submitted(upload, R.id.btn_submit_sale_letter);
        String request = server.server.market.request(id);
        // The record's prefix holds dealer, type, reg_no and proof type in that order; the message
        // shows the whole record on failure.
        assertTrue(request, request.startsWith("dealer1 sale letter reg_no=TN09AB1234 proof_type=PAN Card buyer_proof_front="));
        assertTrue(request.contains("buyer_proof_back="));
    }

    @Test
    public void rcRefundWithBankDetailsAndThreePictures() throws Exception {
        RequestUpload upload = request("RC Refund", "KA03CD5678");
        ((EditText) upload.findViewById(R.id.edt_ifsc)).setText("HDFC0001234");
        ((EditText) upload.findViewById(R.id.edt_account_number)).setText("50100123456789");
        ((EditText) upload.findViewById(R.id.edt_acholder_name)).setText("Arun Kumar");
        addPicture(upload, R.id.rc_img_front, false);
        addPicture(upload, R.id.rc_img_back, false);
        addPicture(upload, R.id.rc_cancelled_cheque, true);
        String id = submitted(upload, R.id.btn_rc_doc_submit);
        assertTrue(id.startsWith("RC"));
        assertNotNull(server.server.market.request(id));
        assertTrue(server.server.market.request(id).contains("ifsc_code=HDFC0001234 bank_acc_no=50100123456789 acc_holder_name=Arun Kumar"));
    }

    @Test
    public void rcRefundFieldChecks() throws Exception {
        RequestUpload upload = request("RC Refund", "KA03CD5678");
        EditText ifsc = upload.findViewById(R.id.edt_ifsc);
        EditText account = upload.findViewById(R.id.edt_account_number);
        EditText holder = upload.findViewById(R.id.edt_acholder_name);
        // HDFC1001234, with 1 as its fifth character, fails here, and HDFC0001234 gets past to the
        // next check; this error shows on the field, not as a toast.
        ifsc.setText("HDFC1001234");
        upload.findViewById(R.id.btn_rc_doc_submit).performClick();
        assertEquals("Please enter valid IFSC code", ifsc.getError().toString());
        ifsc.setText("HDFC0001234");
        // Seven digits fail the account check and eight pass; this check and the name check report
        // by toast.
        account.setText("1234567");
        upload.findViewById(R.id.btn_rc_doc_submit).performClick();
        assertEquals("Please enter valid account number", ShadowToast.getTextOfLatestToast());
        account.setText("12345678");
        // A three-letter holder name fails and a four-letter one passes.
        holder.setText("Ann");
        upload.findViewById(R.id.btn_rc_doc_submit).performClick();
        assertEquals("Please enter valid name as per account", ShadowToast.getTextOfLatestToast());
        holder.setText("Anna");
        upload.findViewById(R.id.rc_img_front).performClick();
        TestSupport.dialog(R.id.select_gallery).findViewById(R.id.select_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        // The file is never written, so the gallery answer points at nothing the app can read, and
        // submit still finds no RC front picture.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        upload.findViewById(R.id.btn_rc_doc_submit).performClick();
        // Every text field now passes, so the first missing picture, RC front, is what submit
        // reports.
        assertEquals("Please capture RC Front image", ShadowToast.getTextOfLatestToast());
    }
}
