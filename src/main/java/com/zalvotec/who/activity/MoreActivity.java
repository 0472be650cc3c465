/*
 * Shows another user's name and round avatar, looked up by the userId in the intent, and offers
 * removing that user when the intent marks them as a friend. Removal takes two steps. Confirming
 * the dialog shows a cancelable tips dialog and calls FriendModel.removeFriend. The screen closes
 * only when a RemoveFriendEvent for the same id arrives on EventBus, and registration spans
 * onCreate to onDestroy.
 */
package com.zalvotec.who.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.TipsDialog;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.network.api.GetUserInfoRequest;
import com.zalvotec.who.R;
import com.zalvotec.who.event.RemoveFriendEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

    private static final String TAG = MoreActivity.class.getSimpleName();

    private ImageView avatarView;
    private TextView nameView;
    private TextView blockButton;
    /**
     * Read once from the intent, defaulting to false when the extra is absent, which hides the
     * removal button.
     */
    private boolean isFriend;
    /**
     * Null if the intent lacks the extra; it is sent as is in the info request and compared
     * against incoming removal events.
     */
    private String userId;

    /**
     * readIntentExtras reads isFriend and userId from the intent first, because initViews and
     * loadUserInfo both depend on them. The EventBus call here is paired with the one in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        EventBus.getDefault().register(this);
        readIntentExtras();
        initToolbar();
        initActionBar();
        initViews();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void readIntentExtras() {
        isFriend = getIntent().getBooleanExtra("isFriend", false);
        userId = getIntent().getStringExtra("userId");
    }

    private void initActionBar() {
        setTitle(getResources().getString(R.string.str_more));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.header);
        nameView = (TextView) findViewById(R.id.name);
        blockButton = (TextView) findViewById(R.id.lahei);

        // The removal button gets a listener only when isFriend is true; otherwise it is gone.
        if (isFriend) {
            blockButton.setVisibility(View.VISIBLE);
            blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveFriendDialog();
                }
            });
        } else {
            blockButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a user info request through InternetClient. On failure nothing happens, and the name
     * and avatar views stay as they were.
     */
    private void loadUserInfo() {
        InternetClient client = InternetClient.getInstance(this);
        final GetUserInfoRequest request = new GetUserInfoRequest(userId);
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase requestObj, Object obj) {
                handleUserInfo((RequestBase<String>) requestObj, (String) obj);
            }

            @Override
            public void onFailed(RequestBase requestObj, NetworkResponse response) {

            }

            // Parses the reply only when Tool.getResultCode gives 0. Both username and iconImg are
            // optional. Each one found is applied through runOnUiThread, so views are touched on
            // the main thread whatever thread this callback runs on. If parsing throws, the
            // exception is printed, and any field posted before it still applies.
            public void handleUserInfo(RequestBase<String> requestObj, String result) {
                if (Tool.getResultCode(result) == 0) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("username")) {
                            final String username = object.getString("username");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    nameView.setText(username);
                                }
                            });
                        }
                        if (object.has("iconImg")) {
                            final String avatarUrl = object.getString("iconImg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the Glide load once the activity is finishing, so no
                                    // image is requested for a closing screen.
                                    if (!isFinishing()) {
                                        Glide.with(MoreActivity.this)
                                                .load(avatarUrl)
                                                .bitmapTransform(new CropCircleTransformation(MoreActivity.this))
                                                .into(avatarView);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The positive button starts removal; the negative button has no listener and only closes the
     * dialog.
     */
    private void showRemoveFriendDialog() {
        new AlertDialog.Builder(this)
                .setTitle("真的不能一起玩耍了么？")
                .setMessage("再也无法互相发消息、看新鲜事啦！")
                .setPositiveButton("立即执行", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This tips dialog stays up until onEventMainThread dismisses it on the
                        // matching removal event.
                        TipsDialog.getInstance().showWithCancelable(MoreActivity.this, "", true);
                        FriendModel.getInstance(getApplicationContext()).removeFriend(userId);
                    }
                })
                .setNegativeButton("饶你一次", null)
                .create().show();
    }

    /**
     * EventBus delivers this on the main thread because of the method's name. Events with a null
     * id or another user's id are ignored; a match dismisses the tips dialog and closes the
     * screen.
     */
    public void onEventMainThread(RemoveFriendEvent event) {
        if (event.friendId != null && event.friendId.equals(userId)) {
            TipsDialog.getInstance().dismiss();
            finish();
        }
    }
}
