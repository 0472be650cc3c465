/*
 * Hosts a SlaveFragment for the owner uid passed as the ownerUid extra, under a white toolbar with
 * back navigation. A help menu item opens SlaveHelperActivity. If a fragment is already in
 * contentFrame it is reused; otherwise a new one is created. For one fixed uid, a dialog that
 * cannot be cancelled is shown, and both of its buttons close the screen.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalvotec.common.util.ActivityUtils;
import com.zalvotec.who.R;
import com.zalvotec.who.fragment.SlaveFragment;
import com.zalvotec.who.widget.SimpleAlertDialog;

public class SlaveActivity extends BaseActivity {

    /**
     * Intent extra key that callers use to pass the owner uid.
     */
    public static final String OWNER_UID_KEY = "ownerUid";


    private final static String TAG = SlaveActivity.class.getSimpleName();


    private String ownerUid, fallbackUid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slave);

        // Must run before the fragment is created, because newInstance needs ownerUid; it may also
        // open the dialog.
        readIntentExtras();
        initToolbar();
        initActionBar();


        // After recreation the FragmentManager has already restored the fragment into
        // contentFrame, so this lookup finds it and no second copy is added.
        SlaveFragment fragment = (SlaveFragment) getSupportFragmentManager().findFragmentById(
                R.id.contentFrame);
        if (fragment == null) {
            fragment = SlaveFragment.newInstance(ownerUid);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment,
                    R.id.contentFrame);
        }


    }


    private void readIntentExtras() {
        // Null when the extra is absent, and that null is passed on to SlaveFragment.newInstance.
        ownerUid = getIntent().getStringExtra(OWNER_UID_KEY);
        showWangcaiDialog(ownerUid); //显示旺财消息提示框
    }


    public void initActionBar() {
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_slave, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only item_help is handled here; any other item, and a null item, goes to the superclass.
        boolean isHandled = false;
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.item_help:
                    startActivity(new Intent(this, SlaveHelperActivity.class));
                    isHandled = true;
                    break;
            }
        }
        if (!isHandled) {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }


    /**
     * 展示旺财提示消息框
     */
    private void showWangcaiDialog(String ownerUid) {
        String wangcai = "10000002";
        // Calling equals on the constant means a null ownerUid just gives false.
        if (wangcai.equals(ownerUid)) {
            SimpleAlertDialog dialog = new SimpleAlertDialog(this, getResources().getString(R.string.str_tips), getResources().getString(R.string.str_wangcai_tips));
            // Because the dialog cannot be cancelled, only its two buttons close it, and both end
            // the activity through onBackPressed.
            dialog.setCancelable(false);
            dialog.setOnConfirmListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });
            dialog.setOnCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly and does not run the superclass back handling.
        finish();
    }
}
