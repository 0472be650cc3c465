/*
 * Runs with no screen of its own: onCreate reads the source and destination URIs from the intent,
 * decodes, optionally crops, writes a JPEG at quality 90 and finishes with RESULT_OK carrying the
 * destination, or with RESULT_CANCELED if reading or writing fails.
 */
package com.zalvotec.common.widget.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the source picture to the destination as a JPEG, cut to a centred square when asked,
 * and returns the destination; a picture that can't be read cancels.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(Crop.EXTRA_SOURCE);
        Uri destination = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                // Turns an undecodable stream into the same canceled result as a read error.
                throw new IOException("not a picture: " + source);
            }
            if (intent.getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // Example: 400 by 300 gives size 300 and offsets 50 and 0, keeping the middle 300
                // by 300.
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            }
            try (OutputStream out = getContentResolver().openOutputStream(destination)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Reached only after the inner try has closed the output stream.
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        } catch (IOException | SecurityException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
