/*
 * Shared base for the room screens that show seated players and observers, both while preparing
 * and during a game. onCreate registers on the EventBus and reads roomId and the JSON game config
 * from the arguments; a subclass then calls bindViews, initObserverView and initListeners, and
 * must itself provide seats and presenter. Incoming MQTT messages arrive as MqttRevMessageEvent on
 * the main thread and drive the countdown, the observer count label and room-info updates through
 * the presenter. Taps on an empty seat or on the own observer slot send a selectPosition request
 * over MQTT, while taps on a person open that user's profile.
 */
package com.zalvotec.who.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.beldavia.bean.RoomBody;
import com.beldavia.bean.RoomGameConfig;
import com.beldavia.bean.RoomSeat;
import com.beldavia.bean.RoomUser;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.bean.MqttRevMessage;
import com.zalvotec.protocol.presenter.PreparePresenter;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.PrepareAdapter;
import com.zalvotec.who.adapter.PrepareObserverAdapter;
import com.zalvotec.who.container.RoomUtils;
import com.zalvotec.who.event.MqttRevMessageEvent;
import com.zalvotec.who.event.ReceivePositionEvent;
import com.zalvotec.who.event.RoomPositionEvent;
import com.zalvotec.who.listener.RecyclerItemClickListener;
import com.zalvotec.who.recycler.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作为房间准备及游戏中头像的基类
 */
public class BasePrepareFragment extends BaseFragment implements PrepareAdapter.OnAvatarClickListener {
    protected RecyclerView seatView;
    protected LinearLayoutManager layoutManager;
    protected GridLayoutManager gridLayoutManager;
    /**
     * The seat list is supplied by a subclass; RoomPositionEvent handling and avatar clicks index
     * into it, so it must be set before either can occur.
     */
    protected List<RoomSeat> seats;

    protected String roomId;
    /**
     * Parsed from the rgConfig argument; it supplies the publish topic and the game name for every
     * selectPosition message.
     */
    protected RoomGameConfig gameConfig;

    protected RecyclerView observerView;
    protected PrepareObserverAdapter observerAdapter;
    /**
     * Created by initObserverView and shared with the adapter, so changes to the list appear after
     * refreshObservers.
     */
    protected List<RoomUser> observers;
    protected TextView observerNumView;
    protected ImageView mineAvatarView;

    /**
     * Must be set by a subclass before countDown or roominfo messages arrive and before onDestroy(), which
     * calls release() unconditionally.
     */
    protected PreparePresenter presenter;

    /**
     * Set by updateMineAvatar and read by the own-avatar click listener to choose between opening
     * the profile and requesting a seat.
     */
    protected boolean isMyself;
    protected RoomUser myUser;

    /**
     * Must be called with the inflated layout before initObserverView, initListeners or any method
     * that touches these views; a null root throws IllegalStateException.
     */
    protected void bindViews(View rootView) {
        if (rootView == null) {
            throw new IllegalStateException("Layout is required to include a root View");
        }
        observerNumView = (TextView) rootView.findViewById(R.id.num_observer);
        mineAvatarView = (ImageView) rootView.findViewById(R.id.img_mine);
        observerView = (RecyclerView) rootView.findViewById(R.id.observer_view);
        seatView = (RecyclerView) rootView.findViewById(R.id.seat_view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy(), so no events reach this fragment after onDestroy().
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            roomId = getArguments().getString("roomId");
            // Gson returns null for a missing rgConfig string, which leaves gameConfig null.
            gameConfig = new Gson().fromJson(getArguments().getString("rgConfig"), RoomGameConfig.class);
        }
    }

    /**
     * Requires bindViews first, since it configures observerView; it also replaces observers with
     * a new empty list.
     */
    protected void initObserverView() {
        observers = new ArrayList<>();
        observerAdapter = new PrepareObserverAdapter(getActivity(), observers);
        layoutManager = new LinearLayoutManager(getActivity());
        // Observers scroll horizontally in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        observerView.setLayoutManager(layoutManager);
        observerView.setAdapter(observerAdapter);
        observerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.shape_divider_decoration)));
    }

    protected void initListeners() {
        mineAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMyself) {
                    //查看个人信息
                    AppRuntimeUtils.openUserInfo(getActivity(), myUser.uid, 1);
                } else {
                    // Here the body is built from roomId alone, whereas seat taps in onAvatarClick
                    // also send the chosen seat's positionId.
                    MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig),
                            "selectPosition", RoomUtils.buildPositionBody(roomId), roomId, gameConfig.getGameName());
                }
            }
        });

        observerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Null entries in observers are ignored.
                if (observers.get(position) != null) {
                    AppRuntimeUtils.openUserInfo(getActivity(), observers.get(position).uid, 1);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Looks for the seat held by the current user and replies with its positionId, or with null
     * when the user holds no seat; if several seats match, the last one wins.
     */
    public void onEventMainThread(RoomPositionEvent event) {
        String receivePos = null;
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).userInfo != null && SettingManager.getInstance().getUid().equals(seats.get(i).userInfo.uid)) {
                receivePos = seats.get(i).positionId;
            }
        }
        EventBus.getDefault().post(new ReceivePositionEvent(receivePos));
    }

    public void onEventMainThread(MqttRevMessageEvent event) {
        MqttRevMessage message = event.getMessage();
        // Each of the three commands below is handled only when cd is 0, and each is checked
        // independently; other cmd values are ignored here.
        if (TextUtils.equals(message.cmd, "countDown")
                && TextUtils.equals(message.cd, "0")) {
            try {
                JSONObject jsonObject = new JSONObject(message.getBodyString());
                // A missing roomId or limitTime key throws JSONException, which is printed and
                // ends handling of this countdown message.
                if (!TextUtils.isEmpty(jsonObject.getString("roomId"))) {
                    int lessTime = jsonObject.getInt("limitTime");
                    // Example: limitTime 30 calls onCountDownStart, then starts and shows a
                    // countdown of 30 through the presenter; limitTime 0 or below stops the
                    // countdown and then calls onCountDownEnd, so the hooks run before a start and
                    // after a stop.
                    if (lessTime > 0) {
                        onCountDownStart();
                        presenter.startCountDown(lessTime);
                        presenter.showCountDown(lessTime);
                    } else {
                        presenter.stopCountDown();
                        onCountDownEnd();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //更新观察者数量
        if (TextUtils.equals(message.cmd, "getObserverNum")
                && TextUtils.equals(message.cd, "0")) {
            try {
                JSONObject object = new JSONObject(message.getBodyString());
                int observerNum = object.getInt("observerNum");
                updateObserverNum(observerNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.equals(message.cmd, "roominfo")
                && TextUtils.equals(message.cd, "0")) {
            // The parsed RoomBody goes to the presenter together with the current seat and
            // observer lists.
            presenter.updateRoomInfo(message.getBody(RoomBody.class), seats, observers);
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy first unsubscribes the Rx subscriptions; after that, the bus stops
        // delivering and the presenter is released.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.release();
    }

    /**
     * Uses the same format resource as setObserverNum, so both produce the same label.
     */
    private void updateObserverNum(int num) {
        observerNumView.setText(getResources().getString(R.string.str_observer_num, num));
    }

    /**
     * Called just before the presenter starts a countdown.
     */
    public void onCountDownStart() {
        //implement in subclass
    }

    /**
     * Called right after the presenter stops the countdown.
     */
    public void onCountDownEnd() {
        //implement in subclass
    }

    public void showObserverSeatDisabled() {
        mineAvatarView.setImageResource(R.drawable.img_observer_seat_unenable);
    }

    public void showObserverSeat() {
        mineAvatarView.setImageResource(R.drawable.img_observer_seat);
    }

    public void refreshObservers() {
        observerAdapter.notifyDataSetChanged();
    }

    /**
     * Only the own-user case loads an image, cropping the avatar to a circle and giving it the
     * ring background. The other case clears the background and keeps the current image, which
     * showObserverSeat or showObserverSeatDisabled sets.
     */
    public void updateMineAvatar(RoomUser myUser, boolean isMyself) {
        this.isMyself = isMyself;
        this.myUser = myUser;
        if (isMyself) {
            //update mine avatar
            Glide.with(getActivity()).load(myUser.avatarUrl)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(getActivity())})
                    .into(mineAvatarView);
            mineAvatarView.setBackgroundResource(R.drawable.mine_obsr_circle);
        } else {
            // setBackground exists from API 16 on; older versions use setBackgroundDrawable
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mineAvatarView.setBackground(null);
            } else {
                mineAvatarView.setBackgroundDrawable(null);
            }
        }
    }

    public void setObserverNum(int num) {
        observerNumView.setText(getResources().getString(R.string.str_observer_num, num));
    }

    @Override
    public void onAvatarClick(int position) {
        // An occupied seat opens that player's profile; an empty one requests that seat by its
        // positionId for this room.
        if (seats.get(position).userInfo != null) {
            //查看个人信息
            AppRuntimeUtils.openUserInfo(getActivity(), seats.get(position).userInfo.uid, 1);
        } else {
            MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig),
                    "selectPosition", RoomUtils.buildPositionBody(seats.get(position).positionId,roomId), roomId, gameConfig.getGameName());
        }
    }
}
