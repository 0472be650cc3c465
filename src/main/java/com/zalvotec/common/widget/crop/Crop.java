package com.zalvotec.common.widget.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Takes a picture with the camera, and copies a picked picture to its destination as a JPEG, cut
 * to a centred square when asked (CropImageActivity).
 */
public class Crop {
    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_SQUARE = "crop_square";

    private final Intent cropIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_SOURCE, source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * Cut to a square; the same as enableCrop when true.
     */
    public Crop asSquare(boolean square) {
        cropIntent.putExtra(EXTRA_SQUARE, square);
        return this;
    }

    public Crop enableCrop() {
        return asSquare(true);
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(cropIntent.setClass(activity, CropImageActivity.class), requestCode);
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(cropIntent.setClass(context, CropImageActivity.class), requestCode);
    }

    /**
     * The destination of a finished crop.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static void captureImage(Activity activity, String path, int requestCode) {
        activity.startActivityForResult(cameraIntent(path), requestCode);
    }

    public static void captureImage(Activity activity, Fragment fragment, String path, int requestCode) {
        fragment.startActivityForResult(cameraIntent(path), requestCode);
    }

    private static Intent cameraIntent(String path) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
    }
}
