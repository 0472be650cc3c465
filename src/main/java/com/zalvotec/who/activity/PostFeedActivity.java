/*
 * Lets the user write a post in one of three modes, chosen by an intent extra: a plain status, a
 * forward of an existing feed, or a status with an image. onCreate reads the extras and then sets
 * the title and shows or hides the layout sections by mode. The menu's send item calls submitPost,
 * which takes one of three request paths. Each path posts a PublishFeedEvent on EventBus and
 * finishes the screen on success, and the isPosting flag blocks a second send until a failure
 * clears it. A forward with the checkbox ticked also sends a comment and, when the feed's author
 * is a friend, a chat command to that author.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.beldavia.Tool;
import com.beldavia.bean.CommentModel;
import com.beldavia.bean.FeedModel;
import com.beldavia.bean.TopicModel;
import com.beldavia.request.ForWardFeedRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.zalvotec.common.util.QiniuUtils;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.api.PostImageInTopicRequest;
import com.zalvotec.protocol.network.api.PostTopicStateRequest;
import com.zalvotec.protocol.network.api.PublishImageRequest;
import com.zalvotec.protocol.network.api.PublishImageResponse;
import com.zalvotec.protocol.network.api.PublishStatusRequest;
import com.zalvotec.protocol.network.api.PublishStatusResponse;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.event.PublishFeedEvent;
import com.zalvotec.who.fragment.dialog.TopicTagDialogFragment;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 发布状态
 */
public class PostFeedActivity extends BaseActivity {
    /**
     * Intent extra keys. They are read only once, in readIntentExtras, so later changes to
     * the intent are not picked up.
     */
    public static final String KEY_FORWARD_FEED = "key_forward_feed";
    public static final String KEY_FORWARD_NAME = "key_forward_name";
    public static final String KEY_FORWARD_CONTENT = "key_forward_content";
    /**
     * The value becomes imagePath, which is used both for the Glide preview and as the file handed
     * to the uploader in image mode.
     */
    public static final String KEY_IMAGE_URL = "key_image_url";
    public static final String KEY_POST_TYPE = "key_post_type";
    /**
     * When this extra carries a topic with a name, the tag is shown fixed and the picker is never
     * wired up.
     */
    public static final String KEY_TOPIC = "key_topic";

    /**
     * Every mode branch in initActionBar, initViews and submitPost compares postType against these
     * three values.
     */
    public static final int TYPE_PUBLISH_STATUS = 1; //直接发布状态
    public static final int TYPE_FORWARD = 2; //转发一个feed
    public static final int TYPE_PUBLISH_IMAGE = 3; //带图发布

    private static final String TAG = "PostFeedActivity";
    @InjectView(R.id.forward_content)
    EditText forwardContent;
    @InjectView(R.id.forward_checkbox)
    AppCompatCheckBox forwardCheckbox;

    /**
     * Copied from forwardedFeed.id, so it stays null when no feed extra is given; forwardFeed
     * sends it as the feed to forward.
     */
    private String forwardFeedId;
    private String forwardName;
    private String forwardText;
    private String imagePath;
    /**
     * Its id picks the plain request class or the topic request class. It is set from the intent
     * or by setTopic, and set to null when the user taps the tag text.
     */
    private TopicModel topic;
    private FeedModel forwardedFeed;
    private int postType;
    /**
     * Set in submitPost before any request goes out and cleared on every failure path. It stays
     * set on success because the screen finishes then.
     */
    private boolean isPosting = false;
    @InjectView(R.id.forward_image)
    ImageView forwardImage;
    @InjectView(R.id.forward_message)
    TextView forwardMessage;
    @InjectView(R.id.topic_tag_layout)
    LinearLayout topicTagLayout;
    @InjectView(R.id.topic_tag_text)
    TextView topicTagText;
    @InjectView(R.id.arrow_right_icon)
    ImageView arrowRightIcon;
    @InjectView(R.id.topic_tag_tip_text)
    TextView topicTagTipText;
    @InjectView(R.id.forward_content_layout)
    LinearLayout forwardContentLayout;
    @InjectView(R.id.forward_check_layout)
    LinearLayout forwardCheckLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views must be injected, and postType read from the intent, before
        // initActionBar and initViews branch on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        ButterKnife.inject(this);
        readIntentExtras();
        initToolbar();
        initActionBar();
        initViews();
    }

    /**
     * Any postType other than the three known values keeps the default title. The navigation icon,
     * back binding and toolbar color apply in every mode.
     */
    private void initActionBar() {
        if (postType == PostFeedActivity.TYPE_PUBLISH_STATUS) {
            setTitle(getResources().getString(R.string.publish_status));
        } else if (postType == PostFeedActivity.TYPE_FORWARD) {
            setTitle(getResources().getString(R.string.str_forward));
        } else if (postType == PostFeedActivity.TYPE_PUBLISH_IMAGE) {
            setTitle(getResources().getString(R.string.str_add_describe));
        }
        setNavigationIconRes(R.drawable.cancel);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }

    private void readIntentExtras() {
        forwardedFeed = (FeedModel) getIntent().getSerializableExtra(KEY_FORWARD_FEED);
        forwardName = getIntent().getStringExtra(KEY_FORWARD_NAME);
        imagePath = getIntent().getStringExtra(KEY_IMAGE_URL);
        forwardText = getIntent().getStringExtra(KEY_FORWARD_CONTENT);
        // A missing post type falls back to TYPE_PUBLISH_STATUS, so a bare intent opens the plain
        // status screen.
        postType = getIntent().getIntExtra(KEY_POST_TYPE, TYPE_PUBLISH_STATUS);
        topic = (TopicModel) getIntent().getSerializableExtra(KEY_TOPIC);
        if (forwardedFeed != null) {
            forwardFeedId = forwardedFeed.id;
        }
    }

    /**
     * Shows the sections for each mode: status shows only the topic tag; forward shows the quoted
     * content and the notify checkbox; image shows the quoted content and the topic tag.
     */
    private void initViews() {
        if (postType == PostFeedActivity.TYPE_PUBLISH_STATUS) {
            forwardContentLayout.setVisibility(View.GONE);
            topicTagLayout.setVisibility(View.VISIBLE);
            forwardCheckLayout.setVisibility(View.GONE);
        } else if (postType == PostFeedActivity.TYPE_FORWARD) {
            forwardContentLayout.setVisibility(View.VISIBLE);
            topicTagLayout.setVisibility(View.GONE);
            forwardCheckLayout.setVisibility(View.VISIBLE);
        } else if (postType == PostFeedActivity.TYPE_PUBLISH_IMAGE) {
            forwardContentLayout.setVisibility(View.VISIBLE);
            topicTagLayout.setVisibility(View.VISIBLE);
            forwardCheckLayout.setVisibility(View.GONE);
        }
        // An empty or null imagePath hides the preview instead of letting Glide load nothing.
        if (!TextUtils.isEmpty(imagePath)) {
            forwardImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(imagePath).placeholder(App.sImagePlaceholder).into(forwardImage);
        } else {
            forwardImage.setVisibility(View.GONE);
        }
        // With forwardName "Ann" and forwardText "hi" this shows "//@Ann:hi". With only the name
        // it shows "//@Ann". With neither, the view keeps its layout text.
        if (!TextUtils.isEmpty(forwardText)) {
            forwardMessage.setText("//@" + forwardName + ":" + forwardText);
        } else if (!TextUtils.isEmpty(forwardName)){
            forwardMessage.setText("//@" + forwardName);
        }
        // The picker and clear listeners are attached only when no named topic was passed in, so a
        // preset topic can't be changed or removed.
        if (topic == null || TextUtils.isEmpty(topic.name)) {
            topicTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets 1 for plain status posts and 2 for every other mode.
                    TopicTagDialogFragment.newInstance(postType == PostFeedActivity.TYPE_PUBLISH_STATUS ? 1 : 2)
                            .show(getSupportFragmentManager(), "TopicTagDialogFragment");
                }
            });
            topicTagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing topic here makes the next submit send no topic id, so the plain
                    // request class is used.
                    topicTagText.setVisibility(View.GONE);
                    topicTagTipText.setVisibility(View.VISIBLE);
                    topic = null;
                }
            });
        } else {
            // A preset topic is shown as read-only text: the arrow is hidden and the compound
            // drawables are removed.
            topicTagText.setText(topic.name);
            topicTagText.setVisibility(View.VISIBLE);
            topicTagTipText.setVisibility(View.GONE);
            arrowRightIcon.setVisibility(View.GONE);
            topicTagText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_forward, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a post is in flight the tap falls through to super, so a second tap sends nothing.
        if (item != null && item.getItemId() == R.id.item_forward) {
            if (!isPosting) {
                submitPost();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitPost() {
        String content = forwardContent.getText().toString();
        // Only status mode needs text. Forward and image posts may be empty, and whitespace-only
        // text counts as empty because of trim(). For example, "  " is rejected in status mode,
        // while the untrimmed content is sent in the other modes.
        if (TextUtils.isEmpty(content.trim()) && postType == PostFeedActivity.TYPE_PUBLISH_STATUS) {
            Toast.makeText(this, getResources().getString(R.string.str_content_not_null), Toast.LENGTH_SHORT).show();
        } else {
            showLoading();
            // A null topic, or one cleared by the user, leaves topicId null and selects the plain
            // request in the publish paths. Forward mode ignores it.
            String topicId = null;
            if (topic != null) {
                topicId = topic.id;
            }
            // The flag is raised before the mode branch, so it is already set when any
            // asynchronous callback runs.
            isPosting = true;
            if (postType == PostFeedActivity.TYPE_PUBLISH_STATUS) {
                publishStatus(content, topicId);
            } else if (postType == PostFeedActivity.TYPE_FORWARD) {
                forwardFeed(forwardFeedId, content);
            } else if (postType == PostFeedActivity.TYPE_PUBLISH_IMAGE) {
                publishWithImage(content, topicId);
            }
        }

    }

    /**
     * Runs in two stages: first the file at imagePath is uploaded through QiniuUtils, then the
     * returned key is turned into image URLs that are sent with the text in a publish request.
     */
    private void publishWithImage(final String    content, final String topicId) {
        QiniuUtils.uploadFile(imagePath, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // If the upload gives no info or fails info.isOK(), a failure event is posted and the
                // screen closes. Later request failures keep the screen open instead.
                if (info == null || !info.isOK()) {
                    PublishFeedEvent event = new PublishFeedEvent();
                    event.type = 1;
                    event.success = false;
                    event.message = getResources().getString(R.string.publish_failed);
                    EventBus.getDefault().post(event);
                    isPosting = false;
                    hideSoftKeyboard();
                    finish();
                    return;
                }
                // The same upload key gives both URLs; the small one is passed first and the large
                // one second to the request constructors.
                final String imageUri = QiniuUtils.getSmallImageUrl(key);
                final String imageUrl = QiniuUtils.getLargeImageUrl(key);
                PublicRequest request;
                // An empty or null topicId posts a plain image status; otherwise the image goes
                // into that topic.
                if (TextUtils.isEmpty(topicId)) {
                    request = new PublicRequest(new PublishImageRequest(imageUri, imageUrl, content));
                } else {
                    request = new PublicRequest(new PostImageInTopicRequest(imageUri, imageUrl, content, topicId));
                }

                InternetClient client = InternetClient.getInstance(PostFeedActivity.this);
                client.postRequest(request, new InternetClient.NetworkCallback() {
                    @Override
                    public void onSuccess(RequestBase netRequest, Object object) {
                        handleResponse(netRequest, (String)object);
                    }

                    public void handleResponse(RequestBase<String> netRequest, String result) {
                        // Only errorType 0 is parsed here. Any other value fails as onFailed does.
                        int errorType = Tool.handleErrorResponse(result);
                        if (errorType == 0) {
                            PublishImageResponse response = new Gson().fromJson(result, PublishImageResponse.class);
                            // A parsed response counts as success only if answer equals "success".
                            // Otherwise the server's desc becomes the event message when it is
                            // present, and the generic failure string is used when it is not.
                            if (response == null || !"success".equals(response.answer)) {
                                PublishFeedEvent event = new PublishFeedEvent();
                                event.type = 1;
                                event.success = false;
                                event.message = response != null && !TextUtils.isEmpty(response.desc) ? response.desc : getResources().getString(R.string.publish_failed);
                                EventBus.getDefault().post(event);
                                // hideLoading is wrapped in runOnUiThread so it runs on the main
                                // thread whichever thread delivers this callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                });
                                isPosting = false;
                            } else {
                                // Success events for image posts carry type 1, and failure events
                                // here carry no message.
                                PublishFeedEvent event = new PublishFeedEvent();
                                event.type = 1;
                                event.success = true;
                                EventBus.getDefault().post(event);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        showToast("发布成功");
                                    }
                                });
                                // The keyboard is hidden before finish so it doesn't stay up over
                                // the screen underneath.
                                hideSoftKeyboard();
                                finish();
                            }
                        } else {
                            onFailed(netRequest, null);
                        }
                    }

                    @Override
                    public void onFailed(RequestBase netRequest, NetworkResponse error) {
                        // Transport failures and non-zero error types both end here: a type-1
                        // failure event, isPosting cleared, and the screen kept open so the user
                        // can retry.
                        PublishFeedEvent event = new PublishFeedEvent();
                        event.type = 1;
                        event.success = false;
                        event.message = getResources().getString(R.string.publish_failed);
                        EventBus.getDefault().post(event);
                        isPosting = false;
                        hideSoftKeyboard();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same request, parse and event pattern as the image path, but with no upload step and with
     * events tagged type 2.
     */
    private void publishStatus(String content, String topicId) {
        PublicRequest request;
        if (TextUtils.isEmpty(topicId)) {
            request = new PublicRequest(new PublishStatusRequest(content));
        } else {
            request = new PublicRequest(new PostTopicStateRequest(content, topicId));
        }

        InternetClient client = InternetClient.getInstance(this);
        client.postRequest(request, new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase netRequest, Object object) {
                handleResponse(netRequest, (String)object);
            }

            public void handleResponse(RequestBase<String> netRequest, String result) {
                // Only errorType 0 goes on to JSON parsing; any other value is handled like a
                // network failure through onFailed.
                int errorType = Tool.handleErrorResponse(result);
                if (errorType == 0) {
                    PublishStatusResponse response = new Gson().fromJson(result, PublishStatusResponse.class);
                    // Success needs a non-null response whose answer is "success". For example, a
                    // reply with answer "fail" and desc set shows that desc in the failure event.
                    if (response == null || !"success".equals(response.answer)) {
                        PublishFeedEvent event = new PublishFeedEvent();
                        event.type = 2;
                        event.success = false;
                        event.message = response != null && !TextUtils.isEmpty(response.desc) ? response.desc : getResources().getString(R.string.publish_failed);
                        EventBus.getDefault().post(event);
                        isPosting = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    } else {
                        // On success the event is posted before finish, so any subscriber gets it
                        // while this screen is still closing.
                        PublishFeedEvent event = new PublishFeedEvent();
                        event.type = 2;
                        event.success = true;
                        EventBus.getDefault().post(event);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showToast("发布成功");
                            }
                        });
                        hideSoftKeyboard();
                        finish();
                    }
                } else {
                    onFailed(netRequest, null);
                }
            }

            @Override
            public void onFailed(RequestBase netRequest, NetworkResponse error) {
                // The failure event carries the generic message, and isPosting is cleared so the
                // send item works again.
                PublishFeedEvent event = new PublishFeedEvent();
                event.type = 2;
                event.success = false;
                event.message = getResources().getString(R.string.publish_failed);
                EventBus.getDefault().post(event);
                hideSoftKeyboard();
                isPosting = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        });
    }


    /**
     * Returns false to turn off the base activity's sliding behavior for this screen.
     */
    @Override
    public boolean isSlidingEnabled() {
        return false;
    }

    //转发一条状态
    private void forwardFeed(String feedId, String content) {
        // The forward request sends only the feed id and the user's text; the checkbox is read
        // after the request is queued.
        InternetClient client = InternetClient.getInstance(this);
        ForWardFeedRequest forWardFeedRequest = new ForWardFeedRequest(feedId, content);
        client.postRequest(new PublicRequest(forWardFeedRequest), new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase netRequest, Object object) {
                handleResponse(netRequest, (String)object);
            }

            public void handleResponse(RequestBase<String> netRequest, String result) {
                int errorType = Tool.handleErrorResponse(result);
                // Success work runs on the main thread: a success event is posted with no type
                // set, then a toast, hiding the loader and keyboard, and finishing.
                if (errorType == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PublishFeedEvent event = new PublishFeedEvent();
                            event.success = true;
                            EventBus.getDefault().post(event);
                            Toast.makeText(PostFeedActivity.this, getResources().getString(R.string.str_forward_success), Toast.LENGTH_SHORT).show();
                            hideLoading();
                            hideSoftKeyboard();
                            finish();
                        }
                    });
                } else {
                    onFailed(netRequest, null);
                }
            }

            @Override
            public void onFailed(RequestBase netRequest, NetworkResponse error) {
                // A failed forward shows a request-failed toast, not an EventBus event, and keeps
                // the screen open.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PostFeedActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
                isPosting = false;
            }
        });
        // The notification is started as soon as the forward request is queued, without waiting
        // for that request's result.
        if (forwardCheckbox.isChecked()) {
            notifyFriends(forwardedFeed, content, null);
        }
    }

    /**
     * Sends the forward text as a comment on the feed. When the comment request succeeds, it may
     * also push a chat command to the feed's author, or to the comment's author when a comment is
     * given.
     */
    private void notifyFriends(final FeedModel feed, final String content, @Nullable final CommentModel comment) {
        // The reply-target uid is null when no comment is given. The work runs on the io scheduler
        // and the result is delivered on the main thread.
        subscriptions.add(apiService.commentFeed(feed.id, content, SettingManager.getInstance().getUid(), comment == null ? null : comment.uid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<HttpResult>() {
                    @Override
                    protected void onSuccess(HttpResult data) {
                        handleResult(data);
                    }

                    // Failures are ignored, so a failed comment sends no chat command and shows
                    // nothing to the user.
                    @Override
                    protected void onFailure(ApiException apiException) {
                    }

                    protected void handleResult(HttpResult result) {
                        String targetUid;
                        if (comment == null) {
                            targetUid = feed.uid;
                        } else {
                            targetUid = comment.uid;
                        }

                        // A command is sent only when the target isn't the current user and is in
                        // the friend list. Forwarding your own feed, or a stranger's, sends
                        // nothing.
                        if (!TextUtils.equals(SettingManager.getInstance().getUid(), targetUid) && FriendModel.getInstance().isFriend(targetUid)) {
                            ChatPacketExtension.PCData data = new ChatPacketExtension.PCData();
                            data.v = 1;
                            data.content = feed.getContent();
                            data.feedId = feed.id;
                            String domain = null;
                            String large = null;
                            // The image fields stay null unless the feed has a non-empty icon
                            // image. When it does, the small image goes both into the payload and
                            // into the domain argument.
                            if (feed.imageInfo != null && !TextUtils.isEmpty(feed.imageInfo.iconImg)) {
                                domain = feed.imageInfo.iconImg;
                                large = feed.imageInfo.iconImgLarge;
                                data.imgUrl = feed.imageInfo.iconImg;
                            }
                            // A reply wraps the text as "[<reply label>:text]", while a plain
                            // notification sends the text unchanged.
                            if (comment != null) {
                                data.comment = "[" + getResources().getString(R.string.str_reply) + ":" + content + "]";
                            } else {
                                data.comment = content;
                            }
                            // Sends command "4" to the target uid, with a null fourth argument and
                            // the two image URLs beside the payload.
                            XMPPCmdHelper.sendCommand(PostFeedActivity.this, targetUid, "4", null,
                                    domain, large, data);
                        }
                    }
                }));
    }

    /**
     * A null topic is ignored. This updates the text and the tip, but leaves the arrow icon and
     * the click listeners as they are.
     */
    public void setTopic(TopicModel topic) {
        if (topic != null) {
            this.topic = topic;
            topicTagText.setText(this.topic.name);
            topicTagText.setVisibility(View.VISIBLE);
            topicTagTipText.setVisibility(View.GONE);
        }
    }
}
