/*
 * Shows one picture over the whole screen. The GalleryItem passed under EXTRA_ITEM gives the URL
 * that Glide loads, with the app's placeholder shown until the image arrives, and the title used
 * as the image's content description.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvotec.who.App;
import com.zalvotec.who.R;

import java.io.Serializable;

/**
 * Shows one picture over the whole screen; a tap closes it.
 */
public class GalleryActivity extends BaseActivity {
    public static final String EXTRA_ITEM = "key_gallery_item";

    /**
     * GalleryItem is Serializable so it can travel as an Intent extra. Either field may be left
     * null.
     */
    public static class GalleryItem implements Serializable {
        public String url;
        public String title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        GalleryItem item = (GalleryItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        ImageView imageView = (ImageView) findViewById(R.id.gallery_iv);
        // Without an item the screen shows an empty image, and a tap on it still closes the
        // screen.
        if (item != null) {
            imageView.setContentDescription(item.title);
            Glide.with(this).load(item.url).placeholder(App.sImagePlaceholder).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
