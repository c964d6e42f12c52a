/*
 * Pager adapter that turns a list of media items into swipeable pages, each loaded by Glide into a
 * zoomable PhotoView, except that position 1 becomes an ExoPlayer video page when that item is a
 * video. The video page's player, view and fullscreen button live in static fields, so the click
 * listener, pausePlayer and destroyItem all act on the one most recently built player. The
 * fullscreen button pauses playback and opens Full_screen_video with the stored path. destroyItem
 * releases the player when the video page leaves the pager.
 */
package com.velralin.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velralin.R;
import com.velralin.main.models.Images;
import com.velralin.util.photoview.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ZoomSliderAdapter extends PagerAdapter {
    private Activity _activity;
    private ArrayList<Images> imagesList;
    private LayoutInflater inflater;
    /**
     * Static, so it is shared by every adapter instance and replaced each time the video page is
     * instantiated.
     */
    public static SimpleExoPlayer videoPlayer;
    public static PlayerView playerView;
    public static FrameLayout mFullScreenButton;
    public static ImageView mFullScreenIcon;
    /**
     * Holds the path of the last video page built, which the fullscreen click listener reads.
     */
    String path="";

    public ZoomSliderAdapter(Activity activity,
                             ArrayList<Images> imagesList) {
        this._activity = activity;
        this.imagesList = imagesList;
    }

    @Override
    public int getCount() {
        return this.imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the root view returned by instantiateItem, so the casts assume the image
        // layout's root is a PhotoView and the video layout's root is a LinearLayout.
        if(object instanceof PhotoView) {
        return view == ((PhotoView) object); // image
        }else {
            return view == ((LinearLayout) object); // video
        }
    }

    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        View viewLayout = null;
        // The inflater is looked up again on every call rather than once in the constructor.
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only index 1 can become a video page. With three items where item 1 is a video, pages 0
        // and 2 are images and page 1 plays video; a video at any other index goes through the
        // image branch.
        if(position==1 && imagesList.get(1).isVideo()) {
            // its a video
            viewLayout = inflater.inflate(R.layout.layout_video, container,
                    false);
            playerView=viewLayout.findViewById(R.id.video_player_view);
            mFullScreenButton=viewLayout.findViewById(R.id.exo_fullscreen_button);
            Uri videoURI = Uri.parse(imagesList.get(position).getImagepath());
            path=imagesList.get(position).getImagepath();
            // Create the player
            videoPlayer = new SimpleExoPlayer.Builder(_activity).build();
            // Bind the player to the view.
            playerView.setPlayer(videoPlayer);
            MediaSource mediaSource = buildMediaSource(videoURI);
            videoPlayer.prepare(mediaSource);
            // Starts playback as soon as the source is buffered.
            videoPlayer.setPlayWhenReady(true);
            initFullscreenButton();
        }else {
            // its a image
            viewLayout = inflater.inflate(R.layout.layout_zoom_image, container,false);
            PhotoView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
            try {
                Glide.with(_activity)
                        .load((imagesList.get(position).getImagepath()))
                        .signature(new ObjectKey(imagesList.get(position).getImagepath()))
                        .placeholder(R.drawable.no_image_gallery)
                        .fitCenter().centerInside()
                        .into(imgDisplay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }
    private void initFullscreenButton(){

        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses first so this page's audio does not keep playing behind the fullscreen
                // activity.
                pausePlayer();
                Intent intent = new Intent(_activity, Full_screen_video.class);
                intent.putExtra("path", path);
                _activity.startActivity(intent);
                _activity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_exit);
            }
        });

    }
    private void pausePlayer() {
        // Does nothing once destroyItem has released and nulled the player.
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.getPlaybackState();
        }
    }
    private void resumePlayer() {
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(true);
            videoPlayer.getPlaybackState();
        }
    }

    /**
     * Builds a progressive media source for the given uri.
     */
    private MediaSource buildMediaSource(Uri uri) {
        // The factory reads both local and http(s) URIs, and "sample" is sent as the user agent
        // for network requests.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(_activity, "sample");
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            if (object instanceof PhotoView) {
                ((ViewPager) container).removeView((PhotoView) object);
            } else {
                ((ViewPager) container).removeView((LinearLayout) object);
                // The video page is built anew with its own player when it comes back
                if (videoPlayer != null) {
                    // Nulling the field after release keeps pausePlayer and resumePlayer from
                    // calling into a released player.
                    videoPlayer.release();
                    videoPlayer = null;
                }
            }
        } catch (Exception e) {
            // Errors from removing the page or releasing the player are only logged, so paging
            // continues.
            e.printStackTrace();
        }
    }
}
