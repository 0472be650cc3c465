/*
 * Shows a group invitation, made up of the group name, the inviter and a nine-cell avatar grid,
 * and lets the user accept it once the declaration checkbox is ticked. Intent extras are read into
 * fields before the views are filled from them. Accepting calls agreeGroupInvite on the io
 * scheduler and handles the reply on the main thread. Code 0 opens the group chat and closes this
 * screen, and any other code shows the reply's desc. Tapping the declaration text opens the group
 * protocol page through AppRuntimeUtils.openWebPage.
 */
package com.zalvotec.who.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.NineGridImageView;
import com.zalvotec.who.widget.NineGridImageViewAdapter;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EnterGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * chId and groupId default to 0 when their extras are absent.
     */
    long chId;
    long groupId;
    String groupName;

    String inviteUserName;
    String inviteUid;

    /**
     * Avatar URLs for the nine-grid view. This is null when the extra is missing.
     */
    List<String> groupAvatars;

    @InjectView(R.id.avatar)
    NineGridImageView nineGridImageView;
    @InjectView(R.id.group_name)
    TextView groupNameTv;
    @InjectView(R.id.invite_desc)
    TextView inviteDescTv;
    @InjectView(R.id.declaration_tv)
    TextView declarationTv;
    @InjectView(R.id.checkbox)
    CheckBox checkBox;
    @InjectView(R.id.join_group_btn)
    Button joinGroupBtn;

    /**
     * Page opened when the declaration text is tapped.
     */
    public static final String groupProtocolUrl = "http://app.example/intro/web/groupProtocol.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_group);
        ButterKnife.inject(this);

        initToolbar();
        initActionBar();
        // Reads the intent extras. It has to run before initViews, which shows
        // groupName, the inviter and the avatars.
        readIntentExtras();
        initViews();
    }

    /**
     * Sets up the toolbar title, navigation icon and color
     */
    private void initActionBar() {
        setTitle(getResources().getString(R.string.title_group));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }

    private void initViews() {
        // The button starts out matching the checkbox and then follows each change through the
        // listener below, so joining is possible only while the box is ticked.
        joinGroupBtn.setEnabled(checkBox.isChecked());
        joinGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });

        groupNameTv.setText(groupName);
        // The inviter's name is put in front of a fixed invitation sentence.
        inviteDescTv.setText(inviteUserName + "邀请你加入群聊");
        nineGridImageView.setAdapter(new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String url) {
                // Glide is tied to this activity, so image loads follow its lifecycle.
                Glide.with(EnterGroupActivity.this).load(url).into(imageView);
            }
        });
        nineGridImageView.setImagesData(groupAvatars);

        declarationTv.setOnClickListener(this);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                joinGroupBtn.setEnabled(isChecked);
            }
        });
    }

    private void readIntentExtras() {
        chId = getIntent().getLongExtra("ch_id", 0);
        groupId = getIntent().getLongExtra("group_id", 0);
        groupName = getIntent().getStringExtra("group_name");

        inviteUserName = getIntent().getStringExtra("invite_user_name");
        inviteUid = getIntent().getStringExtra("invite_uid");

        // Unchecked cast: the extra is expected to be a serializable list of URL strings.
        groupAvatars = (List<String>)getIntent().getSerializableExtra("group_avatars");
    }

    private void joinGroup() {
        // The subscription is added to the base class's subscriptions. The request runs on the io
        // scheduler and the callbacks on the main thread, which lets handleResult start an
        // activity and show a toast.
        subscriptions.add(apiService.agreeGroupInvite(SettingManager.getInstance().getUid(), groupId, inviteUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ApiResultCallBack() {
                @Override
                protected void onError(ApiException e) {

                }

                @Override
                protected void onResultError(ResultException e) {

                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(Object o) {
                    handleResult((HttpResult) o);
                }

                public void handleResult(HttpResult httpResult) {
                    // Code 0 means accepted. It opens the chat with the ids and name from the
                    // intent, then finishes so that Back does not return to the invitation.
                    if (httpResult.getCode() == 0) {
                        AppRuntimeUtils.enterGroupChat(EnterGroupActivity.this, chId, groupId, groupName);
                        finish();
                    } else {
                        showToast(httpResult.getDesc());
                    }
                }
            }));
    }

    @Override
    public void onClick(View v) {
        // The declaration text is the only view given this listener.
        switch (v.getId()) {
            case R.id.declaration_tv:
                AppRuntimeUtils.openWebPage(this, groupProtocolUrl, getString(R.string.group_declaration));
                break;
        }
    }
}
