/*
 * Builds the in-game settings dialog from its arguments Bundle: a room label, the coin count, a
 * music volume slider and, depending on flags, a sound toggle, a follow toggle for VIP rooms and a
 * quit row. Sound and follow changes leave the dialog as EventBus events (SoundOnEvent,
 * FollowEvent). A follow change also sends a follow or unfollow request through the injected
 * ApiService, and the reply can switch the toggle back. Clicks on the cancel icon, rule row, quit
 * button and VIP info go to the listeners from getViewClickListeners(). The nested CommonBuilder
 * collects the settings and writes the Bundle read here, and RuleDialogFragment reuses it.
 */
package com.zalvotec.who.fragment.dialog;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.bean.MetaBean;
import com.zalvotec.common.widget.Slider;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.service.ApiService;
import com.zalvotec.who.R;
import com.zalvotec.who.event.FollowEvent;
import com.zalvotec.who.event.SoundOnEvent;
import com.zalvotec.who.widget.ToggleButton;

import java.util.List;

import javax.inject.Inject;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;

public class PlayGameSettingDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Tag marking views whose click also dismisses the dialog; onClick compares it with
     * TextUtils.equals, and only the rule row carries it.
     */
    public static final String DISMISS_DIALOG_TAG = "DISMISS_DIALOG_WHEN_CLICK";

    /**
     * Filled by the injection at the start of build(); followRoom uses it, so build() must have
     * run before any follow toggle can fire.
     */
    @Inject
    ApiService apiService;
    /**
     * Collects the follow requests started by followRoom.
     */
    CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * Entry point for callers: returns a CommonBuilder bound to this dialog class, whose setters
     * choose what build() shows.
     */
    public static CommonBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new CommonBuilder(context, fragmentManager, PlayGameSettingDialog.class);
    }

    @Override
    protected Builder build(Builder builder) {
        // Injection comes first so apiService is set before the follow listener below can call
        // followRoom.
        ApplicationComponent.Instance.get().inject(this);
        LayoutInflater inflater = builder.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_set, null);
        TextView tv_room = (TextView) view.findViewById(R.id.tv_room);
        TextView tv_coin = (TextView) view.findViewById(R.id.tv_coin);
        // With no room id, the room label and the sound row keep their layout defaults and the
        // sound toggle is not seeded from SOUND_KEY.
        if (getArguments().getString(CommonBuilder.ROOM_ID_KEY) != null) {
            String room_id = getArguments().getString(CommonBuilder.ROOM_ID_KEY);
            // For ids containing '@', the shown room number is the part before '@' without its first character
            if (getArguments().getBoolean(CommonBuilder.ROOM_VIP_KEY)) {
                // Example: an id of "a123@b" splits to "a123", loses its first character and shows
                // "123" before the room suffix; an id "123" with no '@' is shown whole.
                if (room_id.contains("@")) {
                    tv_room.setText("VIP " + room_id.split("@")[0].substring(1) + "房间");
                } else {
                    tv_room.setText("VIP " + room_id + "房间");
                }
            } else {
                if (room_id.contains("@")) {
                    tv_room.setText(room_id.split("@")[0].substring(1) + "房间");
                } else {
                    tv_room.setText(room_id + "房间");
                }
            }
            // The sound row is shown only for ids without '@'; for ids with '@' it is hidden and
            // its toggle is not seeded.
            if (!room_id.contains("@")) {
                view.findViewById(R.id.sound_layout).setVisibility(View.VISIBLE);
                if (getArguments().getBoolean(CommonBuilder.SOUND_KEY)) {
                    ((ToggleButton) view.findViewById(R.id.sound)).setToggleOn();
                } else {
                    ((ToggleButton) view.findViewById(R.id.sound)).setToggleOff();
                }
            } else {
                view.findViewById(R.id.sound_layout).setVisibility(View.GONE);
            }
        }
        tv_coin.setText(SettingManager.getInstance().getCoin());
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.rl_rule).setTag(DISMISS_DIALOG_TAG);
        view.findViewById(R.id.rl_rule).setOnClickListener(this);
        view.findViewById(R.id.btn_quit).setOnClickListener(this);
        ((ToggleButton) view.findViewById(R.id.sound)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggleChanged(boolean on) {
                // Posted on each change of the toggle; this listener is attached after the initial
                // setToggleOn/Off above, so that initial state does not reach it.
                EventBus.getDefault().post(new SoundOnEvent(on));
            }
        });
        // Volume is read and written on the music stream only.
        final AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        final Slider slider = (Slider) view.findViewById(R.id.rl_music).findViewById(R.id.slider);
        final TextView music_indicator = (TextView) view.findViewById(R.id.rl_music).findViewById(R.id.music_indicator);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The slider value maps linearly onto the music stream volume
        slider.setValue(slider.getMax() * currentVolume / maxVolume);
        // Example with a slider max of 100 and a stream max of 15: a current volume of 7 gives 700
        // / 15 = 46 after integer truncation, for both the slider and the indicator.
        music_indicator.setText(String.valueOf(currentVolume * slider.getMax() / maxVolume));
        slider.setOnValueChangedListener(new Slider.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                // Inverse mapping, also truncated: slider 50 sets 50 * 15 / 100 = 7, and flags 0
                // change the volume without the system volume UI; the indicator shows the raw
                // slider value, not the stream volume.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        value * maxVolume / slider.getMax(), 0);
                music_indicator.setText(String.valueOf(value));
            }
        });
        // VIP rooms get the info row, routed through onClick, and a follow toggle seeded from
        // IS_FOLLOWER_KEY; other rooms hide both rows.
        if (getArguments().getBoolean(CommonBuilder.ROOM_VIP_KEY)) {
            view.findViewById(R.id.vip_room_info).setVisibility(View.VISIBLE);
            view.findViewById(R.id.vip_room_info).setOnClickListener(this);
            view.findViewById(R.id.follow_room).setVisibility(View.VISIBLE);
            if (getArguments().getBoolean(CommonBuilder.IS_FOLLOWER_KEY)) {
                ((ToggleButton) view.findViewById(R.id.follow)).setToggleOn();
            } else {
                ((ToggleButton) view.findViewById(R.id.follow)).setToggleOff();
            }
            // Kept final so followRoom can revert this same toggle when the server answers fail.
            final ToggleButton button = (ToggleButton) view.findViewById(R.id.follow);
            ((ToggleButton) view.findViewById(R.id.follow)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggleChanged(boolean on) {
                    // The id is re-read from the arguments at toggle time and trimmed like the
                    // label, so "a123@b" follows room "123"; with no id the change sends nothing.
                    if (getArguments().getString(CommonBuilder.ROOM_ID_KEY) != null) {
                        if (getArguments().getString(CommonBuilder.ROOM_ID_KEY).contains("@")) {
                            followRoom(on, getArguments().getString(CommonBuilder.ROOM_ID_KEY).split("@")[0].substring(1), button);
                        } else {
                            followRoom(on, getArguments().getString(CommonBuilder.ROOM_ID_KEY), button);
                        }
                    }
                }
            });
        } else {
            view.findViewById(R.id.vip_room_info).setVisibility(View.GONE);
            view.findViewById(R.id.follow_room).setVisibility(View.GONE);
        }
        // QUIT_KEY only decides the quit row's visibility; the quit button's click listener is set
        // either way.
        if (getArguments().getBoolean(CommonBuilder.QUIT_KEY)) {
            view.findViewById(R.id.quit_layout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.quit_layout).setVisibility(View.GONE);
        }
        builder.setView(view);
        return builder;
    }

    @Override
    public void onClick(View v) {
        // Each click goes to every registered listener with a null second argument, so listeners
        // tell the source apart by the view itself.
        List<IDialogViewClickListener> listeners = getViewClickListeners();
        for (IDialogViewClickListener listener : listeners) {
            // dismiss() sits inside the loop, so with no listeners registered the tagged rule row
            // does not dismiss the dialog, and with several listeners it is called once per
            // listener.
            if (TextUtils.equals((CharSequence) v.getTag(), DISMISS_DIALOG_TAG)) {
                dismiss();
            }
            listener.onDialogViewClick(v, null);
        }
    }

    /**
     * Sends follow or unfollow for the given room with the current uid in both user slots; the
     * request runs on the io scheduler and its reply is handled on the main thread.
     */
    private void followRoom(final boolean on, String room_id, final ToggleButton button) {
        compositeSubscription.add(apiService.followRoom(SettingManager.getInstance().getUid(), SettingManager.getInstance().getUid(), on ? "follow" : "unfollow", room_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onCompleted() {

                    }

                    // Network errors and result errors are ignored: no event, no toast, and the
                    // toggle stays where the user left it.
                    @Override
                    protected void onError(ApiException e) {

                    }

                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The reply is cast to MetaBean; its answer picks the branch below and its
                        // desc becomes the toast.
                        MetaBean result = (MetaBean) o;
                        handleResult(result);
                    }

                    public void handleResult(MetaBean result) {
                        // An answer of "fail" means the change did not take: FollowEvent(false) is
                        // posted and the toggle is turned back off.
                        if (result.answer.equals("fail")) {
                            EventBus.getDefault().post(new FollowEvent(false));
                            // The listener is removed before setToggleOff so the revert cannot
                            // fire another followRoom request, and an equivalent listener is
                            // attached again afterwards.
                            button.setOnToggleChanged(null);
                            button.setToggleOff();
                            button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                                @Override
                                public void onToggleChanged(boolean on) {
                                    if (getArguments().getString(CommonBuilder.ROOM_ID_KEY) != null) {
                                        if (getArguments().getString(CommonBuilder.ROOM_ID_KEY).contains("@")) {
                                            followRoom(on, getArguments().getString(CommonBuilder.ROOM_ID_KEY).split("@")[0].substring(1), button);
                                        } else {
                                            followRoom(on, getArguments().getString(CommonBuilder.ROOM_ID_KEY), button);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Any other answer confirms the requested state, so the event carries
                            // the value the user chose.
                            if (on) {
                                EventBus.getDefault().post(new FollowEvent(true));
                            } else {
                                EventBus.getDefault().post(new FollowEvent(false));
                            }
                        }
                        // The server's desc is shown in both cases, while the dialog is still
                        // attached.
                        if (PlayGameSettingDialog.this.getActivity() != null) {
                            Toast.makeText(PlayGameSettingDialog.this.getActivity(), result.desc, Toast.LENGTH_SHORT).show();
                        }

                    }
                })
        );
    }

    /**
     * Fluent builder for the dialog arguments. Each setter stores one field and returns this
     * builder, and prepareArguments copies every field into a new Bundle. It serves both this
     * dialog and RuleDialogFragment.
     */
    public static class CommonBuilder extends BaseDialogBuilder {
        /**
         * Argument keys read by build() here; GAME_TYPE_KEY is read by RuleDialogFragment.
         */
        public static final String GAME_TYPE_KEY = "game_type";
        public static final String ROOM_VIP_KEY = "room_vip";
        public static final String IS_FOLLOWER_KEY = "is_follower";
        public static final String ROOM_ID_KEY = "room_id";
        public static final String QUIT_KEY = "quit";
        public static final String SOUND_KEY = "sound";

        private int gravity;
        private int windowY;
        private String gameType;
        private boolean roomVip;
        private boolean isFollower;
        private String roomId;
        private boolean quit;
        private boolean sound;

        public CommonBuilder(Context context, FragmentManager fragmentManager,
                             Class dialog) {
            super(context, fragmentManager, dialog);
        }

        /**
         * Returns this typed as CommonBuilder, so chained setters keep the subclass type.
         */
        protected CommonBuilder self() {
            return this;
        }

        /**
         * Returns the same instance typed as BaseDialogBuilder.
         */
        protected BaseDialogBuilder asBaseBuilder() {
            return self();
        }

        public CommonBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return self();
        }

        public CommonBuilder setWindowY(int windowY) {
            this.windowY = windowY;
            return self();
        }

        public CommonBuilder setGameType(String gameType) {
            this.gameType = gameType;
            return self();
        }

        public CommonBuilder setRoomVip(boolean roomVip) {
            this.roomVip = roomVip;
            return self();
        }

        public CommonBuilder setFollower(boolean follower) {
            isFollower = follower;
            return self();
        }

        public CommonBuilder setRoomId(String roomId) {
            this.roomId = roomId;
            return self();
        }

        public CommonBuilder setQuit(boolean quit) {
            this.quit = quit;
            return self();
        }

        public CommonBuilder setSound(boolean sound) {
            this.sound = sound;
            return self();
        }

        @Override
        protected Bundle prepareArguments() {
            // Fields never set go in as false, 0 or null; gravity and window y use literal keys
            // rather than the constants above.
            Bundle bundle = new Bundle();
            bundle.putInt("arg_dialog_gravity", gravity);
            bundle.putInt("window_attributes_y", windowY);
            bundle.putString(GAME_TYPE_KEY, gameType);
            bundle.putBoolean(ROOM_VIP_KEY, roomVip);
            bundle.putBoolean(IS_FOLLOWER_KEY, isFollower);
            bundle.putString(ROOM_ID_KEY, roomId);
            bundle.putBoolean(QUIT_KEY, quit);
            bundle.putBoolean(SOUND_KEY, sound);
            return bundle;
        }
    }
}
