/*
 * Pinch gestures scale the whole view between 1x and 4x around the gesture's focus point. The zoom
 * works through the view's scale and pivot properties, not through an image matrix.
 */
package com.velralin.util.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that the dealer zooms with two fingers (1x to 4x, about the fingers' focus).
 */
public class PhotoView extends AppCompatImageView {

    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // Multiplies the running scale by this step's factor and clamps the result, so 3.5
                // times a factor of 1.5 gives 5.25, which is held at 4.
                scale = Math.max(1f, Math.min(4f, scale * gesture.getScaleFactor()));
                setPivotX(gesture.getFocusX());
                setPivotY(gesture.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // While a pinch is in progress or the view is zoomed in, the event is consumed here, so
        // the base view's own touch handling, such as clicks, runs only at 1x.
        return detector.isInProgress() || scale > 1f || super.onTouchEvent(event);
    }
}
