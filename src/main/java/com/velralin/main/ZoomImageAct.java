/*
 * Reads a title, an Images list and a start index from the intent and pages them through
 * ZoomSliderAdapter. On destroy it releases the player held in the adapter's static fields.
 */
package com.velralin.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.velralin.R;
import com.velralin.main.models.Images;

import java.util.ArrayList;

/**
 * The auction's pictures full screen, zoomable, with the engine video as the second page; opens on the
 * slide that was tapped.
 */
public class ZoomImageAct extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        // The intent must carry "title", "images" as an ArrayList of Images, and
        // "currentSelectedCar".
        Bundle extras = getIntent().getExtras();
        AppCompatTextView title = findViewById(R.id.txt_zoom_title);
        title.setText(extras.getString("title"));
        ViewPager pager = findViewById(R.id.viewpager_zoom);
        pager.setAdapter(new ZoomSliderAdapter(this, (ArrayList<Images>) extras.getSerializable("images")));
        pager.setCurrentItem(extras.getInt("currentSelectedCar"));
        findViewById(R.id.img_zoom_close).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super, as the activity finishes, so the close button and the
        // back key animate the same way.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields outlive this activity, so the player is released and every reference
        // cleared before the next opening.
        if (ZoomSliderAdapter.videoPlayer != null) {
            ZoomSliderAdapter.videoPlayer.release();
            ZoomSliderAdapter.videoPlayer = null;
        }
        ZoomSliderAdapter.playerView = null;
        ZoomSliderAdapter.mFullScreenButton = null;
    }
}
