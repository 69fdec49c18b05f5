package com.evvivan.photoview;

import android.widget.ImageView;

/**
 * Adds zoom to an ImageView; hands on to the PhotoView library (uk.co.senab.photoview).
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
