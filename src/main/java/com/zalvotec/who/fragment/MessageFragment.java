/*
 * Shows the conversation list: a header with a recommended-friends entry carrying a badge and a
 * strip of nearby user avatars, followed by one row per conversation held in messages. The list is
 * filled from MessageEvent posts on EventBus, and network requests attach friends' current rooms,
 * load the avatars and look up users typed into the add-friend dialog. Row clicks open a
 * one-to-one or group chat, long clicks offer deleting the conversation, and the follow action
 * joins the friend's room through the host activity. Callbacks that update views reach the main
 * thread through EventBus main-thread handlers, a Handler, runOnUiThread or the Rx main-thread
 * scheduler.
 */
package com.zalvotec.who.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.beldavia.JsonParser;
import com.beldavia.Tool;
import com.beldavia.bean.NearbyData;
import com.beldavia.bean.NearbyUser;
import com.beldavia.request.FriendsCurrentRoomRequest;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.RecommendUserRequest;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.DensityUtil;
import com.zalvotec.common.util.LbsUtils;
import com.zalvotec.common.widget.badge.BadgeFactory;
import com.zalvotec.common.widget.badge.BadgeView;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.ChatModel;
import com.zalvotec.model.FriendModel;
import com.zalvotec.model.Message;
import com.zalvotec.model.MqttChatModel;
import com.zalvotec.model.PushModel;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.api.GetUserInfoRequest;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.iq.JoinPacketExtension;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.BaseActivity;
import com.zalvotec.who.activity.ChatActivity;
import com.zalvotec.who.activity.FriendListActivity;
import com.zalvotec.who.activity.PlayGameFragmentActivity;
import com.zalvotec.who.adapter.MessageAdapter;
import com.zalvotec.who.event.AddFriendEvent;
import com.zalvotec.who.event.ChangeGroupInfoEvent;
import com.zalvotec.who.event.MessageEvent;
import com.zalvotec.who.event.rx.BadgeEvent;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.listener.DialogFragmentCallback;
import com.zalvotec.who.widget.SimpleActionDialog;
import com.zalvotec.who.widget.WanbaActionBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as its own listener for the adapter's follow action, the add-friend dialog's confirm and
 * cancel, and the delete-conversation dialog's actions.
 */
public class MessageFragment extends BaseFragment implements MessageAdapter.OnFollowFriendListener,
        DialogFragmentCallback, SimpleActionDialog.OnActionClickListener {
    private FrameLayout nearbyUserLayout;
    /**
     * Set in initListHeader; both the header click and showBadge toggle its visibility.
     */
    BadgeView rcmdFriendBadge;
    @InjectView(R.id.list_view)
    ListView mListView;
    private MessageAdapter adapter;
    private WanbaActionBar actionBar;
    /**
     * The conversation rows; the same list is handed to MessageAdapter, and every update in this
     * class edits it in place and then calls notifyDataSetChanged.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Size of messages before the last MessageEvent replaced it, used to tell whether the row
     * count changed.
     */
    private int previousMessageCount;
    /**
     * Gate for Utils.StatusEvent: true while setUserVisibleHint reports the fragment hidden, false
     * when it is visible and right after onCreateView.
     */
    private boolean joinRoomPending;
    /**
     * Bound to the looper of the thread that constructed the fragment; loadFriendsCurrentRoom
     * posts its parsing and list updates through it.
     */
    private Handler handler = new Handler();

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // Must run before initListHeader and initListListeners, which use mListView.
        ButterKnife.inject(this, view);
        initActionBar(view);
        initListHeader();
        initListListeners();
        // Registered here and unregistered in onDestroyView, so the EventBus handlers run only
        // while this view exists; registering before loadAllMessage lets any MessageEvent it
        // triggers reach onEventMainThread.
        EventBus.getDefault().register(this);
        ChatModel.getInstance().loadAllMessage();
        loadFriendsCurrentRoom();
        // Starts with the room-join gate closed; setUserVisibleHint opens it when the fragment is
        // hidden.
        joinRoomPending = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because adapter only exists once initListHeader has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in onCreateView, so each recreated view registers once again.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initActionBar(View view) {
        actionBar = (WanbaActionBar) view.findViewById(R.id.action_bar);
        actionBar.setLeftAction(R.drawable.new_add_friend);
        actionBar.setMiddleAction(WanbaActionBar.Type.TEXT, 0, getResources().getString(R.string.message),
                getResources().getColor(R.color.color_313131));
        actionBar.setRightAction(WanbaActionBar.Type.IMAGE, R.drawable.new_friend_list, "", 0);
        // The left nav icon opens the add-friend dialog and the right action opens
        // FriendListActivity.
        actionBar.getNavIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFriendDialog();
            }
        });
        actionBar.getRightAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FriendListActivity.class));
            }
        });
    }


    private void initListHeader() {
        View view = View.inflate(getActivity(), R.layout.message_header, null);
        rcmdFriendBadge = BadgeFactory.create(getContext()).bind(view.findViewById(R.id.iv_rcmd_friend));
        // Initial state comes from PushModel under key "3", the same key showBadge listens on as
        // an RxBus tag.
        rcmdFriendBadge.setVisibility(PushModel.getInstance().hasBadge("3") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.notification_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the badge and its dot and posts an empty MessageEvent (null messages), which
                // the handler in this class ignores.
                PushModel.getInstance().badgeClicked("3");
                rcmdFriendBadge.setVisibility(View.GONE);
                MessageEvent event = new MessageEvent();
                EventBus.getDefault().post(event);
                startActivity(IntentManager.getRecommendUsersIntent(getActivity()));
            }
        });

        nearbyUserLayout = (FrameLayout) view.findViewById(R.id.nearby_user_layout);
        view.findViewById(R.id.nearby_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentManager.getNearbyIntent(getActivity()));
            }
        });

        // Added before setAdapter, which older ListView versions require; the header then takes
        // position 0, shifting every conversation down by one.
        mListView.addHeaderView(view);

        // Runs after nearbyUserLayout is assigned, because the result adds avatar views to it.
        loadNearbyUsers();

        adapter = new MessageAdapter(getActivity(), messages);
        adapter.setOnFollowFriendListener(this);
        mListView.setAdapter(adapter);
        // Passes "0" and "1" through as the request's page size and page number.
        loadRecommendUser("0", "1");
    }


    private void initListListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // getItemAtPosition goes through the header-aware adapter, so tapping the header
                // at position 0 yields null and is ignored.
                Message message = (Message) adapterView.getItemAtPosition(index);
                if (message != null) {
                    ChatModel.getInstance().clearUnread(message);
                    // Chat type 1 opens a one-to-one ChatActivity with the user id and name; type
                    // 2 enters the group chat; other types only clear the unread count.
                    if (message.getChatType() == 1) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("user_id", message.getUserId());
                        intent.putExtra("user_name", message.getUserName());
                        startActivity(intent);
                    } else if (message.getChatType() == 2) {
                        // For group rows the user id must parse as an integer, or Integer.valueOf
                        // throws.
                        AppRuntimeUtils.enterGroupChat(getActivity(), Integer.valueOf(message.getUserId()), message.getGroupId(), message.getUserName());
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
                Message friend = (Message) adapterView.getItemAtPosition(index);
                if (friend != null) {
                    showDeleteConversationDialog(friend);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    private void showDeleteConversationDialog(Message message) {
        List<SimpleActionDialog.DialogAction> actions = new ArrayList<>();
        SimpleActionDialog.DialogAction action = new SimpleActionDialog.DialogAction();
        // Action id 1 is the only id onActionClick handles; the row's user id travels in the
        // extras bundle.
        action.setActionId(1);
        action.setText(getResources().getString(R.string.str_delete_conversation));
        Bundle bundle = new Bundle();
        bundle.putString("userId", message.getUserId());
        action.setExtras(bundle);
        actions.add(action);

        SimpleActionDialog dialog = new SimpleActionDialog(getActivity(), actions);
        dialog.setOnActionClickListener(this);
        dialog.show();
    }


    /**
     * The host activity must be a BaseActivity, since fetchGameAndJoin is reached through a cast;
     * it receives the row's room, which loadFriendsCurrentRoom sets.
     */
    @Override
    public void onFollowFriend(Message message) {
        ((BaseActivity) getActivity()).fetchGameAndJoin(getActivity(), message.getRoom());
    }

    /**
     * Replaces the whole list with the event's messages whenever it carries a list, even an empty
     * one, which clears every row.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.messages != null) {
            previousMessageCount = messages.size();
            messages.clear();
            if (event.messages != null) {
                for (int i = 0; i < event.messages.size(); i++) {
                    // With the MQTT feature off, group conversations (chat type 2) are dropped, so
                    // a 5-message event with 2 group rows shows 3 rows.
                    if (!MqttUtils.isFeatureEnabled()) {
                        if (event.messages.get(i).getChatType() == 2) {
                            continue;
                        }
                    }
                    messages.add(event.messages.get(i));
                }
            }
            adapter.notifyDataSetChanged();
            // A changed row count, for example 4 before and 5 after, triggers a reload of all
            // friends from FriendModel; a same-size replacement does not.
            if (messages.size() != previousMessageCount) {
                FriendModel.getInstance().getAllFriend();
            }
        }
    }

    /**
     * Ends any progress dialog and shows the event's text, if any, as a short toast.
     */
    public void onEventMainThread(AddFriendEvent event) {
        dismissProgressDialog();
        if (event.message != null)
            Toast.makeText(getActivity(), event.message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Renames only the first conversation whose group id matches, then stops; with no match
     * nothing is redrawn.
     */
    public void onEventMainThread(ChangeGroupInfoEvent event) {
        for (Message message : messages) {
            if (message.getGroupId() == event.groupId) {
                message.setUserName(event.groupName);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Reacts to join-room replies only while joinRoomPending is set; the reply's extraObj must be
     * a JoinPacketExtension, or the cast throws.
     */
    public void onEventMainThread(Utils.StatusEvent event) {
        if (joinRoomPending && event.status == Utils.STATUS.JOIN_ROOM_RETURN) {
            JoinPacketExtension extension = (JoinPacketExtension) event.extraObj;

            // A non-empty room id is saved as the current room and opens PlayGameFragmentActivity
            // in entry mode; an empty one shows the deny reason instead.
            if (!TextUtils.isEmpty(extension.roomId)) {
                SettingManager.getInstance().setCurrentRoomId(extension.roomId);
                Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(), PlayGameFragmentActivity.class);

                intent.putExtra("action", "entry");
                intent.putExtra("roomId", extension.roomId);

                startActivityForResult(intent, 2000);
                dismissProgressDialog();
            } else {
                Toast.makeText(getActivity(), extension.denyReason, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hiding the fragment sets joinRoomPending and refreshes friends' rooms; showing it clears the
     * flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            joinRoomPending = false;
        } else {
            joinRoomPending = true;
            // This hint can arrive before the fragment is attached, and loadFriendsCurrentRoom
            // needs getActivity() to build its client.
            if (getActivity() != null) {
                loadFriendsCurrentRoom();
            }
        }
    }

    /**
     * 获取好友所在房间
     */
    private void loadFriendsCurrentRoom() {
        // Requires an attached activity; failures are ignored and the rows keep their current
        // rooms.
        InternetClient client = InternetClient.getInstance(getActivity().getApplicationContext());
        FriendsCurrentRoomRequest request = new FriendsCurrentRoomRequest();
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase base, Object data) {
                handleResponse(base, (String) data);
            }

            @Override
            public void onFailed(RequestBase base, NetworkResponse response) {

            }

            public void handleResponse(RequestBase<String> request, final String responseBody) {
                // Only a result of 0 from Tool.handleErrorResponse leads to parsing.
                int error = Tool.handleErrorResponse(responseBody);

                if (error == 0) {
                    // The parse and the edits to messages are posted to handler, so they run on
                    // its looper, where notifyDataSetChanged is then called.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a body starting with "{" is read, as an object whose keys are
                            // matched against row user ids and whose values are room strings.
                            if (responseBody.substring(0, 1).equals("{")) {
                                try {
                                    Map<String, String> friendsIdRoom = new HashMap();
                                    JSONObject obj = new JSONObject(responseBody);
                                    JSONArray jsonArray = obj.names();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String name = jsonArray.getString(i);
                                        friendsIdRoom.put(name, obj.getString(name));
                                    }
                                    // For each row, every pass clears the room before comparing,
                                    // so a row ends with its matching room or null; e.g.
                                    // {"42":"r7","9":"r3"} gives user 42 room r7 and user 5 null,
                                    // while an empty object leaves every room unchanged.
                                    for (int i = 0; i < messages.size(); i++) {
                                        for (Map.Entry<String, String> f : friendsIdRoom.entrySet()) {
                                            messages.get(i).setRoom(null);
                                            if (messages.get(i).getUserId().equals(f.getKey())) {
                                                messages.get(i).setRoom(f.getValue());
                                                break;
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActionClick(SimpleActionDialog.DialogAction action) {
        // The user id saved in the dialog extras by showDeleteConversationDialog.
        String userId = action.getExtras().getString("userId");

        if (action.getActionId() == 1) {
            // Deletes the conversation and all its chat records from ChatModel and the MQTT
            // messages for that user, whose id must parse as an integer.
            ChatModel.getInstance().deleteConversation(userId);
            ChatModel.getInstance().deleteAllSomeoneChat(userId);
            MqttChatModel.getInstance().delMessage(Integer.valueOf(userId));

            // Keeps the last row index whose user id matches, so only that row leaves the list;
            // with no match the list is left as is.
            int deletePos = -1;
            for (int i = 0; i < messages.size(); i++) {
                if (userId.equals(messages.get(i).getUserId())) {
                    deletePos = i;
                }
            }
            if (deletePos >= 0) {
                messages.remove(deletePos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadRecommendUser(String pagesize, String pagenum) {
        InternetClient client = InternetClient.getInstance(getActivity());
        RecommendUserRequest request = new RecommendUserRequest(pagesize, pagenum);
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase base, Object data) {
                handleResponse(base, (String) data);
            }

            @Override
            public void onFailed(RequestBase base, NetworkResponse response) {

            }

            public void handleResponse(RequestBase<String> request, final String responseBody) {
                int error = Tool.handleErrorResponse(responseBody);

                if (error == 0) {
                    try {
                        // Expects a JSON array; only the first element's headUrl is used, and an
                        // empty array posts nothing.
                        JSONArray array = new JSONArray(responseBody);
                        if (array != null && array.length() > 0) {
                            JSONObject object = array.getJSONObject(0);
                            String headUrl = object.getString("headUrl");
                            // Posted from the network callback; EventBus hands it to
                            // onEventMainThread(RcmdHeaderEvent) on the main thread.
                            EventBus.getDefault().post(new RcmdHeaderEvent(headUrl));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public void onEventMainThread(RcmdHeaderEvent event) {
    }

    /**
     * 显示输入玩吧ID的对话框
     */
    public void showAddFriendDialog() {
        // Removes any fragment already tagged "dialog" in the same transaction that shows the new
        // one, so at most one such dialog is added.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment previous = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            fragmentTransaction.remove(previous);
        }
        DialogFragment fragment = EditDialogFragment.newInstance(getResources().getString(R.string.str_input_wanba_id), 2);
        // Makes this fragment the dialog's target with request code 1, so the dialog can reach it
        // through getTargetFragment.
        fragment.setTargetFragment(this, 1);
        fragment.show(fragmentTransaction, "dialog");
    }


    @Override
    public void onDialogConfirm(String result, String tag, Bundle extra) {
        // An empty entry sends no request; otherwise the text is looked up with
        // GetUserInfoRequest.
        if (!TextUtils.isEmpty(result)) {
            InternetClient client = InternetClient.getInstance(getActivity());
            GetUserInfoRequest request = new GetUserInfoRequest(result);
            client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback() {
                @Override
                public void onSuccess(RequestBase base, Object data) {
                    handleResponse(base, (String) data);
                }

                @Override
                public void onFailed(RequestBase base, NetworkResponse response) {
                    // A network failure shows the str_input_wanbaid_correct toast, skipped when
                    // the fragment is detached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getResources().getString(R.string.str_input_wanbaid_correct), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                public void handleResponse(RequestBase<String> request, final String responseBody) {
                    int error = Tool.handleErrorResponse(responseBody);

                    if (error == 0) {
                        // Parsed in the callback, then shown on the UI thread; a detached fragment
                        // drops the result.
                        final UserInfo userInfo = JsonParser.parseUserInfo(responseBody);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppRuntimeUtils.showUserInfo(getActivity(), userInfo);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDialogCancel() {
        // Cancelling the dialog only dismisses any progress dialog.
        dismissProgressDialog();
    }


    /**
     * Fired through RxBus with tag "3". rcmdFriendBadge is null until initListHeader has run.
     */
    @Subscribe(tags = {@Tag("3")})
    public void showBadge(BadgeEvent event) {
        if (rcmdFriendBadge != null) {
            rcmdFriendBadge.setVisibility(event.visible ? View.VISIBLE : View.GONE);
        }
    }

    private void loadNearbyUsers() {
        // Avatars are 32dp wide but spaced 28dp apart, so neighbours overlap by 4dp.
        final int itemSize = DensityUtil.dip2px(getActivity(), 32);
        final int interval = DensityUtil.dip2px(getActivity(), 28);
        // The request subscribes on the io scheduler and results arrive on the main thread, where
        // adding views is allowed; the subscription is kept in subscriptions.
        subscriptions.add(apiService.getNearUserSimple(LbsUtils.longitude, LbsUtils.latitude, 3, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback() {
                    @Override
                    protected void onSuccess(Object t) {
                        handleResult((HttpResult<NearbyData>) t);
                    }

                    @Override
                    protected void onFailure(ApiException e) {

                    }

                    protected void handleResult(HttpResult<NearbyData> result) {
                        NearbyData nearbyData = result.getData();
                        List<NearbyUser> nearbyUsers = nearbyData.lbs;
                        if (nearbyUsers != null && nearbyUsers.size() > 0) {
                            for (int i = 0; i < nearbyUsers.size(); i++) {
                                ImageView userView = new ImageView(getActivity());
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize, itemSize);
                                // Avatar i sits 28dp times i from the left, so with three users
                                // they start at 0, 28 and 56dp.
                                params.leftMargin = interval * i;
                                userView.setLayoutParams(params);
                                nearbyUserLayout.addView(userView);
                                // Glide with the fragment ties the load to its lifecycle; the
                                // circle crop turns each icon into a round avatar.
                                Glide.with(MessageFragment.this).load(nearbyUsers.get(i).iconImg)
                                        .bitmapTransform(new CropCircleTransformation(getActivity())).into(userView);
                            }
                        }
                    }
                })
        );
    }

    /**
     * Carries the first recommended user's head image url from loadRecommendUser; as an inner
     * class, each instance refers to this fragment.
     */
    public class RcmdHeaderEvent {
        private String headUrl;

        public RcmdHeaderEvent(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getHeadUrl() {
            return headUrl;
        }
    }
}
