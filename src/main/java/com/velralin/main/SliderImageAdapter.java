/*
 * Pages through an auction's images in a ViewPager. Each image is loaded with Glide into a
 * full-screen layout, and taps go to an OnPagerClick listener with the page position. Only the
 * page at position 1 can show a play overlay, and only when that item is a video. Pages are added
 * to and removed from the pager directly, and both steps assume the layout root is a
 * RelativeLayout.
 */
package com.velralin.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velralin.R;
import com.velralin.main.models.Images;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;

public class SliderImageAdapter extends PagerAdapter {

    private Activity _activity;
    private List<Images> imagesList;
    private String auctionId;
    private LayoutInflater inflater;
    private OnPagerClick pagerClick;

    public SliderImageAdapter(Activity activity, List<Images> imagesList, String id, OnPagerClick pagerClickListner) {
        this._activity = activity;
        this.imagesList = imagesList;
        this.auctionId = id;
        this.pagerClick= pagerClickListner;
    }


    @Override
    public int getCount() {
        return this.imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity; the cast assumes the object returned by instantiateItem
        // is a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgDisplay;
        ImageView imgPlay;

        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false);

        imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
        imgPlay = viewLayout.findViewById(R.id.img_play);

        // Because of short-circuiting, imagesList.get(1) is read only when position is 1.
        if (position == 1 && imagesList.get(1).isVideo()) {
            imgPlay.setVisibility(View.VISIBLE);
            // The auction id is used as the Glide signature, so cached images are keyed per
            // auction as well as per path.
            Glide.with(_activity).load(imagesList.get(position).getImagepath())
                    .signature(new ObjectKey(auctionId)).placeholder(R.drawable.no_image_gallery).centerCrop()
                    .into(imgDisplay);
        } else {
            imgPlay.setVisibility(View.GONE);
            try {
                Glide.with(_activity)
                        .load(imagesList.get(position).getImagepath())
                        .signature(new ObjectKey(auctionId))
                        .placeholder(R.drawable.no_image_gallery)
                        .centerCrop()
                        .into(imgDisplay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        ViewPager vp = (ViewPager) container;
        // This method must add the page to the container itself; the pager keeps the returned view
        // only as the page's key.
        vp.addView(viewLayout);

        viewLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Reports the page position captured when this page was created.
                pagerClick.onClick(position,v);
            }
        });

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }


}
