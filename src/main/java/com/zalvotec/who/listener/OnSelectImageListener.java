package com.zalvotec.who.listener;

/**
 * The picked (and cropped) image, as a file path.
 */
public interface OnSelectImageListener {
    void onImageSelected(String path);
}
