/*
 * Plays the video named by the "path" extra in a full-screen dialog, on top of a transparent
 * activity. showPopUp builds the dialog and the ExoPlayer, binds a progressive media source and
 * prepares it; playback starts in onResume, which runs after onCreate. The close button, the
 * shrink button and cancel each release the player, finish the activity and dismiss the dialog.
 * onPause stops playing, onResume starts again, and onDestroy releases the player; because
 * releasePlayer nulls the field, repeated calls are harmless.
 */
package com.velralin.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velralin.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class Full_screen_video extends AppCompatActivity {
    Dialog dialog_yt ;
    /**
     * This is null after releasePlayer runs, so each use checks it first.
     */
    SimpleExoPlayer dialog_videoPlayer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent_layout);
        String path = getIntent().getStringExtra("path");

        showPopUp(path);
    }
    private void showPopUp(String path) {

        dialog_yt = new Dialog(this, R.style.ThemeDialogCustom);
        dialog_yt.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog_yt.setContentView(R.layout.activity_video_land);
        dialog_yt.setCancelable(true);
        // Back cancels the dialog and goes to onCancel, while outside touches are ignored.
        dialog_yt.setCanceledOnTouchOutside(false);
        ImageView close = dialog_yt.findViewById(R.id.img_close_yt);
        FrameLayout exo_fullscreen_button = dialog_yt.findViewById(R.id.exo_fullscreen_button);
        ImageView shrink_button = dialog_yt.findViewById(R.id.exo_fullscreen_icon);
        // The fullscreen icon shows the shrink drawable because this view is already full screen,
        // and tapping it leaves the screen.
        shrink_button.setImageDrawable( getResources().getDrawable(R.drawable.ic_fullscreen_skrink));
        PlayerView mPlayerView = dialog_yt.findViewById(R.id.video_player_view);
        dialog_videoPlayer = new SimpleExoPlayer.Builder(this).build();
        Uri uri = Uri.parse(path);

        // If preparing fails, the exception is swallowed and the dialog still opens, with no
        // video.
        try {
            mPlayerView.setPlayer(dialog_videoPlayer);
            MediaSource mediaSource = buildMediaSource(uri);
            dialog_videoPlayer.prepare(mediaSource);
        } catch (Exception e) {
            e.toString();
        }


        Window window = dialog_yt.getWindow();

        // Makes the dialog's window fill the screen in both width and height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                finish();
                dialog_yt.dismiss();
            }
        });

        shrink_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                finish();
                dialog_yt.dismiss();
            }
        });

        // Runs on back because the dialog is cancelable. It ends the screen in the same way as the
        // two buttons.
        dialog_yt.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                releasePlayer();
                finish();
                dialog_yt.dismiss();
            }
        });
        dialog_yt.show();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only clears play-when-ready, so the prepared media and the playback position are
        // kept for onResume.
        pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(dialog_videoPlayer!=null)
       dialog_videoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so its window does not outlive the activity; releasePlayer
        // does nothing if the player was already released.
        releasePlayer();
        dialog_yt.dismiss();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (dialog_videoPlayer != null) {
            dialog_videoPlayer.release();
            dialog_videoPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // This is reached only when the dialog is not taking the key. It finishes without calling
        // super.
        releasePlayer();

        finish();
        if(dialog_yt!=null){
            dialog_yt.dismiss();}
    }

    private void pausePlayer(){
        if(dialog_videoPlayer!= null){
            dialog_videoPlayer.setPlayWhenReady(false);
            dialog_videoPlayer.getPlaybackState();
        }
    }

    private void resumePlayer(){
        if(dialog_videoPlayer!= null){
            dialog_videoPlayer.setPlayWhenReady(true);
            dialog_videoPlayer.getPlaybackState();
        }
    }
    /**
     * Builds a progressive source that reads the URI as a single media file through
     * DefaultDataSourceFactory, using "sample" as the user agent.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,"sample");
        MediaItem mediaItem = MediaItem.fromUri(uri);

        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    }
}
