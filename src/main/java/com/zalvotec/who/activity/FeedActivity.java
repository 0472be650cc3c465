/*
 * Hosts one user's feed, the personal album home page. It reads the user id and name from the
 * intent, titles the toolbar with the name, and places a FeedFragment for that id in the
 * container. The toolbar menu opens AlbumActivity for the same user.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalvotec.common.util.ActivityUtils;
import com.zalvotec.who.R;
import com.zalvotec.who.fragment.FeedFragment;

/**
 * @Description 个人相册主页
 */
public class FeedActivity extends BaseActivity {

    private String userName;
    private String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        initToolbar();
        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("user_name");
        // Runs after the extras are read because the title is the user name.
        initActionBar();
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    FeedFragment.newInstance(userId), R.id.fragment_container);
        }
    }

    private void initActionBar() {
        setTitle(userName);
        setTitleTextColor(getResources().getColor(R.color.white));
        setNavigationIconRes(R.drawable.new_back);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_pic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so any menu item opens the album.
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        startActivity(intent);

        return true;
    }
}
