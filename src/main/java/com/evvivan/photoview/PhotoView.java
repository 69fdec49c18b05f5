package com.evvivan.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable ImageView; hands on to the PhotoView library (uk.co.senab.photoview).
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
