/*
 * Runs a chat input bar that switches between a text field and a hold-to-record button, and opens
 * a smiley or plugin panel in the host's SendPanel. Typed text leaves through the throttled send
 * handler. A recording goes from SoundMeterImpl to onRecordFinished, then to a Qiniu upload whose
 * completion callback sends the voice message. Both paths route by chatType and by the class of
 * the host activity; room chats (chatType 2) publish over MQTT using SPMetaData, which is parsed
 * on first use from the "control_meta_bundle" argument. When the "msg_interval" argument is
 * positive, each send clears sendAllowed until a Timer task sets it again, and record touches show
 * a tip during that time. onStart and onStop restore and save the per-user draft and voice mode,
 * so setChatTarget must run before onStart.
 */
package com.zalvotec.who.message.sendpanel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldavia.bean.RoomGameConfig;
import com.jakewharton.rxbinding.view.RxView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zalvotec.common.util.QiniuUtils;
import com.zalvotec.common.util.SoundMeterImpl;
import com.zalvotec.common.util.WeakHandler;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.util.sound.AMRSoundUtils;
import com.zalvotec.common.widget.emoji.EmojisFilter;
import com.zalvotec.common.widget.emoji.utils.EmojiFilter;
import com.zalvotec.common.widget.emoji.utils.EmojiKeyboardUtils;
import com.zalvotec.config.AppModule;
import com.zalvotec.config.Config;
import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.ChatActivity;
import com.zalvotec.who.activity.GroupChatActivity;
import com.zalvotec.who.container.RoomUtils;
import com.zalvotec.who.message.InputType;
import com.zalvotec.who.message.PluginsFragment;
import com.zalvotec.who.message.SPMetaData;
import com.zalvotec.who.message.interfaces.InputTextInteract;
import com.zalvotec.who.message.interfaces.MessageVoiceOnTouchEvent;
import com.zalvotec.who.message.interfaces.PluginInteract;
import com.zalvotec.who.message.utils.EditLeaveStringStorage;
import com.zalvotec.who.message.utils.VoiceModeStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Input bar that switches between typing, voice recording and an extra panel of smileys or
 * plugins. It sends text or voice to the current chat target, routed by chatType and by the type
 * of the object getActivity() returns. recordState is 1 while idle and 2 while a recording is held.
 */
public class InputPanelFragment extends Fragment implements SensorEventListener,
        TextWatcher, View.OnClickListener,
        SoundMeterImpl.SoundStrengthListener, InputTextInteract, MessageVoiceOnTouchEvent {
    private static final String TAG = InputPanelFragment.class.getSimpleName();

    /**
     * Chat target id, set by setChatTarget or read from the saved state's "uid" key. It keys the
     * stored draft and voice mode and is the receiver for one-to-one sends.
     */
    private String userId;

    /**
     * Routing selector: 2 sends through the room MQTT path, and other values use the XMPP or group
     * paths. When the plugin panel opens, values 0 to 3 also decide which plugins are offered.
     */
    private int chatType;

    /**
     * Starts as INIT so that the first updateInputMode call from onStart shows the text field
     * without requesting focus.
     */
    private InputType inputType = InputType.INIT;

    /**
     * 录音状态
     */
    private int recordState = 1;

    /**
     * Bound in onViewCreated. Every InputTextInteract method reads or edits this field.
     */
    private EditText inputEditText;

    /**
     * Posts the delayed record tasks. handleRecordTouch removes both resetRecordButtonTask and
     * hideRecordWarnTask from it at the points where they must not fire.
     */
    private final WeakHandler handler = new WeakHandler();

    /**
     * Only checked, and stopped if playing, when a new recording starts.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Filled in onViewCreated. onTextChanged runs each filter on the edit box when the text did
     * not shrink.
     */
    private List<EmojiFilter> emojiFilters = new ArrayList<>();

    /**
     * Created at the end of onViewCreated. IntervalTask instances are scheduled on it after each
     * send when an interval is configured.
     */
    private Timer intervalTimer;

    /**
     * Volatile because IntervalTask sets it on the Timer's background thread while the touch
     * handler reads it on the UI thread.
     */
    private volatile boolean sendAllowed = true;

    /**
     * Length of the text just before a change, taken in beforeTextChanged, so onTextChanged can
     * tell growth from deletion.
     */
    int lastTextLength;

    /**
     * Set true by resetRecordButtonTask at the 60 s cap and reset on each ACTION_DOWN that starts
     * a recording. onRecordFinished reads it to choose the too-long path.
     */
    private boolean recordTimedOut;

    /**
     * Stays null until loadMetaData receives a non-null bundle. Each lazy-load site checks it and,
     * while it is null, tries the "control_meta_bundle" argument again.
     */
    private Bundle metaBundle;

    /**
     * Parsed from the "metaData" JSON string. Room sends use it only when its type is 1, and then
     * its config string is parsed again as a RoomGameConfig.
     */
    private SPMetaData spMetaData;

    /**
     * When the host activity implements this, the send button passes it the raw text and this
     * fragment does no routing, draft clearing or interval of its own.
     */
    public interface OnSendClickListener {
        void onSendClick(String message);
    }

    /**
     * An empty arguments Bundle is set here so the later getArguments().getInt and getBundle calls
     * never run on null; missing keys read as 0 or null.
     */
    public InputPanelFragment() {
        super();
        setArguments(new Bundle());

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the target only when the fragment is being recreated; otherwise userId and
        // chatType come from setChatTarget.
        if (null != savedInstanceState) {
            userId = savedInstanceState.getString("uid");
            chatType = savedInstanceState.getInt("type");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_panel_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emojiFilters.add(new EmojisFilter());
        inputEditText = (EditText) view.findViewById(R.id.edit_chat);
        view.findViewById(R.id.send).setOnClickListener(this);
        view.findViewById(R.id.open_plugins).setOnClickListener(this);
        view.findViewById(R.id.open_smiley).setOnClickListener(this);
        view.findViewById(R.id.change_input_mode).setOnClickListener(this);
        view.findViewById(R.id.input_panel).setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        // Taps accepted within 500 ms of an earlier accepted tap are dropped, so a double tap
        // sends at most once.
        RxView.clicks(view.findViewById(R.id.send))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        String message = inputEditText.getText().toString();
                        // When the host does not take the message, chatType 2 maps to sendMode 1
                        // (room) and every other chatType maps to sendMode 0.
                        if (getActivity() instanceof OnSendClickListener) {
                            ((OnSendClickListener) getActivity()).onSendClick(message);
                            inputEditText.setText(null);
                        } else {
                            if (2 == chatType) {
                                sendMessage(message, userId, 1);
                            } else {
                                sendMessage(message, userId, 0);
                            }
                            // Removes the stored draft for this target, so the sent text is not
                            // restored later as a leftover draft.
                            EditLeaveStringStorage.getInstance().remove(userId);
                            inputEditText.setText(null);
                            // Example: msg_interval 3 schedules IntervalTask after 3000 ms, and
                            // until it runs record touches show the interval tip. A value of 0 or
                            // a missing key leaves sending unrestricted.
                            if (getArguments().getInt("msg_interval") > 0) {
                                intervalTimer.schedule(new IntervalTask(), getArguments().getInt("msg_interval") * 1000);
                                sendAllowed = false;
                            }
                        }
                    }
                });

        // While sending is blocked the listener returns false, so on ACTION_DOWN the button does
        // not take the gesture and its later events do not reach this listener.
        view.findViewById(R.id.record_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sendAllowed) {
                    return handleRecordTouch(event);
                } else {
                    showSendIntervalTip();
                }
                return false;
            }
        });

        intervalTimer = new Timer("Message Interval");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restores the saved draft for this target and puts the cursor at its end. A null userId
        // or empty draft leaves the field as is.
        if (null != userId && !TextUtils.isEmpty(EditLeaveStringStorage.getInstance().get(userId))) {
            inputEditText.setText(EditLeaveStringStorage.getInstance().get(userId));
            inputEditText.setSelection(inputEditText.getText().length());
        }
        // The watcher is attached after the draft is restored, so the restore itself does not run
        // the emoji filters or the send-button toggle.
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger down in the text field the extra panel closes and text mode is set.
                // Returning false lets the EditText still place the cursor and handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((SendPanel) getActivity().findViewById(R.id.send_panel)).closeExtra();
                    updateInputMode(InputType.TEXT);
                }
                return false;
            }
        });
        // A stored voice-mode flag for this target wins. Otherwise the current inputType is
        // reapplied, which is INIT on the first start.
        updateInputMode(VoiceModeStorage.getInstance().isVoiceMode(userId) ? InputType.VOICE : inputType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listener is attached here and detached in onPause(), so volume and finish callbacks arrive
        // only between those two calls.
        SoundMeterImpl.getInstance().setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any recording in progress, so leaving the screen mid-press does not keep
        // recording.
        SoundMeterImpl.getInstance().cancel();
        SoundMeterImpl.getInstance().setListener(null);
    }

    @Override
    public void onStop() {
        // onStart() adds this watcher each time it runs, so removing it here keeps it from being
        // attached twice. The draft and voice mode are saved per userId; a null userId saves
        // nothing.
        inputEditText.removeTextChangedListener(this);
        if (null != userId) {
            EditLeaveStringStorage.getInstance().put(userId, inputEditText.getText().toString());
            if (inputType == InputType.VOICE) {
                VoiceModeStorage.getInstance().setVoiceMode(userId);
            } else {
                VoiceModeStorage.getInstance().clearVoiceMode(userId);
            }
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only stores the values. The UI reads them on the next onStart, send or panel opening.
     */
    public void setChatTarget(String userId, int chatType) {
        this.userId = userId;
        this.chatType = chatType;
    }

    /**
     * A null bundle leaves spMetaData unchanged and metaBundle null, so the lazy loaders try again
     * on their next call. Gson returns null for a null JSON string.
     */
    public void loadMetaData(Bundle meta) {
        this.metaBundle = meta;
        if (meta != null) {
            String metadata = meta.getString("metaData");
            Gson gson = new Gson();
            spMetaData = gson.fromJson(metadata, SPMetaData.class);
        }
    }

    /**
     * Requires the fragment's view to exist, since every view is looked up through getView(). The
     * toggle button shows the level of the mode it would switch to: in VOICE mode it shows the
     * TEXT level, and in the other modes the VOICE level.
     */
    public void updateInputMode(InputType type) {
        inputType = type;
        ImageView changeInputMode = (ImageView) getView().findViewById(R.id.change_input_mode);
        View editText = getView().findViewById(R.id.edit_chat);
        View recBtn = getView().findViewById(R.id.record_btn);
        switch (inputType) {
            // Hides the text field and the keyboard and shows the hold-to-record button.
            case VOICE:
                changeInputMode.setImageLevel(InputType.TEXT.getLevel());
                editText.setVisibility(View.GONE);
                recBtn.setVisibility(View.VISIBLE);
                EmojiKeyboardUtils.hideKeyboard(getActivity());
                break;
            // Keeps the text field visible and focused but hides the keyboard, so the smiley or
            // plugin panel is not covered by it.
            case PLUGIN:
                changeInputMode.setImageLevel(InputType.VOICE.getLevel());
                editText.setVisibility(View.VISIBLE);
                recBtn.setVisibility(View.GONE);
                inputEditText.requestFocus();
                EmojiKeyboardUtils.hideKeyboard(getActivity());
                break;
            default:
                changeInputMode.setImageLevel(InputType.VOICE.getLevel());
                editText.setVisibility(View.VISIBLE);
                recBtn.setVisibility(View.GONE);
                // INIT skips requestFocus, so the first layout from onStart does not focus the
                // field; TEXT does request it.
                if (inputType != InputType.INIT)
                    inputEditText.requestFocus();
                break;
        }
    }

    /**
     * Trims first, so whitespace-only input such as "   " becomes empty and nothing is sent.
     * sendMode 0 routes by host: ChatActivity gets a one-to-one message to receiver, and any other
     * host gets sendMessage without a receiver. sendMode 1 sends to the room.
     */
    private void sendMessage(String message, String receiver, int sendMode) {
        String msg = message.trim();
        if (!TextUtils.isEmpty(msg)) {
            if (0 == sendMode) {
                if (getActivity() instanceof ChatActivity)
                    XMPPCmdHelper.sendChatMessage(getActivity().getApplicationContext(), receiver, "0", msg, null, null, null);
                else
                    XMPPCmdHelper.sendMessage(getActivity().getApplicationContext(), msg, "0");
            } else if (1 == sendMode) {// 房间聊天
                // Loads the room metadata from the arguments on first use. If that argument is
                // absent, spMetaData stays null and nothing is sent.
                if (metaBundle == null) {
                    Bundle controlMetaBundle = getArguments().getBundle("control_meta_bundle");
                    loadMetaData(controlMetaBundle);
                }

                if (spMetaData != null) {
                    // Only metadata of type 1 is published, on the topic derived from the game
                    // config, under "gChat" with the room id and game name. Other types send
                    // nothing.
                    if (1 == spMetaData.type) {
                        Gson gson = new Gson();
                        RoomGameConfig gameConfig = gson.fromJson(spMetaData.config, RoomGameConfig.class);
                        MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "gChat"
                                , RoomUtils.buildTextMessage(gameConfig.getGameName(), msg)
                                , spMetaData.roomId
                                , gameConfig.getGameName());
                    }
                }
            }
        }
    }

    /**
     * Replaces the current selection with str. min and max cover a selection made backwards: start
     * 7 and end 3 replace characters 3 to 7. With a bare cursor both ends are equal, so str is
     * inserted there.
     */
    @Override
    public void insertText(CharSequence str) {
        int index1 = inputEditText.getSelectionStart();
        int index2 = inputEditText.getSelectionEnd();
        inputEditText.getText().replace(Math.min(index1, index2), Math.max(index1, index2), str, 0, str.length());
    }

    /**
     * Appends at the end and moves the cursor to the new end, whatever the previous selection was.
     */
    @Override
    public void appendText(CharSequence str) {
        inputEditText.append(str);
        inputEditText.setSelection(inputEditText.getText().length());
    }

    @Override
    public void deleteLastChar() {
        // Dispatches a DEL key-down, so the EditText applies its normal delete handling at the
        // cursor or selection. No key-up event is sent.
        inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Returns a String copy of the content, not the live Editable.
     */
    @Override
    public CharSequence getText() {
        return inputEditText.getText().toString();
    }

    @Override
    public void setText(CharSequence text) {
        inputEditText.setText(text);
        inputEditText.setSelection(inputEditText.getText().length());
    }

    @Override
    public void onClick(View v) {
        // Clicks on send, input_panel and the edit box have no case here and do nothing in this
        // method.
        switch (v.getId()) {
            // Toggles between voice and text and always closes any open extra panel.
            case R.id.change_input_mode:
                if (inputType == InputType.VOICE) {
                    updateInputMode(InputType.TEXT);
                } else {
                    updateInputMode(InputType.VOICE);
                }
                ((SendPanel) getActivity().findViewById(R.id.send_panel)).closeExtra();
                break;
            // Acts as a toggle: if the extra panel already holds smileys it closes. Otherwise it
            // opens a new smileys panel that gets the interval, the room_func_switch flag and,
            // when present, the raw metaData JSON.
            case R.id.open_smiley:
                updateInputMode(InputType.PLUGIN);
                SendPanel smileySendPanel = (SendPanel) getActivity().findViewById(R.id.send_panel);
                Fragment smileyFragment = smileySendPanel.getExtra();
                if (null != smileyFragment && null != smileyFragment && smileyFragment instanceof SmileysContainerFragment)
                    smileySendPanel.closeExtra();
                else {
                    Bundle smileyBundle = new Bundle();

                    smileyBundle.putInt("msg_interval", getArguments().getInt("msg_interval"));
                    smileyBundle.putInt("room_func_switch", getArguments().getInt("room_func_switch"));

                    if (metaBundle == null) {
                        Bundle controlMetaBundle = getArguments().getBundle("control_meta_bundle");
                        loadMetaData(controlMetaBundle);
                    }
                    if (metaBundle != null) {
                        String info = metaBundle.getString("metaData");
                        smileyBundle.putString("metaData", info);
                    }
                    smileySendPanel.showExtra(SmileysContainerFragment.newInstance(userId, smileyBundle));
                }
                break;
            // Same toggle pattern for plugins: an open PluginsFragment is closed, otherwise the
            // plugin buttons are gathered and a new panel is shown.
            case R.id.open_plugins:
                updateInputMode(InputType.PLUGIN);
                SendPanel pluginSendPanel = (SendPanel) getActivity().findViewById(R.id.send_panel);
                Fragment plugin = pluginSendPanel.getExtra();
                if (null != plugin && null != plugin && plugin instanceof PluginsFragment) {
                    pluginSendPanel.closeExtra();
                } else {

                    // Collected in factory-index order. The contains check keeps one fragment from
                    // being added twice.
                    List<PluginInteract> buttons = new ArrayList<>();

                    // Index i is both the position in AppModule.pluginFactories and the id matched against
                    // the room's chatItems. When chatItems is non-null, only listed indices are
                    // kept.
                    for (int i = 0; i < AppModule.pluginFactories.size(); i++) {
                        if (metaBundle == null) {
                            Bundle controlMetaBundle = getArguments().getBundle("control_meta_bundle");
                            loadMetaData(controlMetaBundle);
                        }
                        if (spMetaData != null) {
                            Gson gson = new Gson();
                            RoomGameConfig gameConfig = gson.fromJson(spMetaData.config, RoomGameConfig.class);
                            if (gameConfig.getInputBoxConfig().getChatItems() != null) {
                                List<Integer> itemIds = gameConfig.getInputBoxConfig().getChatItems();
                                boolean contains = listContains(itemIds, i);
                                // 只显示房间配置中的输入项
                                if (!contains) continue;
                            }
                        }

                        // Only plugin fragments already added to the fragment manager under the
                        // SendPanel tag for index i are offered. setIndex stores the factory index
                        // on each one.
                        String tag = SendPanel.getPluginFragmentTag(i);
                        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
                        if (null != fragment && fragment instanceof PluginInteract && !buttons.contains(fragment)) {
                            PluginInteract plugInActBtn = ((PluginInteract) fragment);
                            plugInActBtn.setIndex(i);
                            // Filters by chatType: 0 drops plugins of type 1, 1 drops type 0, 2
                            // keeps all, and 3 keeps only the four plugins whose titles equal the
                            // listed string resources. Any other chatType adds nothing.
                            switch (chatType) {
                                case 0:
                                    if (plugInActBtn.getType() != 1) {
                                        buttons.add(plugInActBtn);
                                    }
                                    break;
                                case 1:
                                    if (plugInActBtn.getType() != 0) {
                                        buttons.add(plugInActBtn);
                                    }
                                    break;
                                case 2:
                                    buttons.add(plugInActBtn);
                                    break;
                                case 3:
                                    if (plugInActBtn.getTitle().equals(getString(R.string.str_shaizi))
                                            || plugInActBtn.getTitle().equals(getString(R.string.str_xiangce))
                                            || plugInActBtn.getTitle().equals(getString(R.string.str_paizhao))
                                            || plugInActBtn.getTitle().equals(getString(R.string.str_rcmd_card)))
                                        buttons.add(plugInActBtn);
                                    break;
                            }

                        }
                    }

                    // Carries the same interval, switch and metaData keys as the smileys bundle.
                    Bundle bundle = new Bundle();

                    bundle.putInt("msg_interval", getArguments().getInt("msg_interval"));
                    bundle.putInt("room_func_switch", getArguments().getInt("room_func_switch"));

                    if (metaBundle == null) {
                        Bundle controlMetaBundle = getArguments().getBundle("control_meta_bundle");
                        loadMetaData(controlMetaBundle);
                    }
                    if (metaBundle != null) {
                        String info = metaBundle.getString("metaData");
                        bundle.putString("metaData", info);
                    }

                    // The panel receives the target, chatType, that bundle and the filtered button
                    // list.
                    PluginsFragment pluginsFragment = new PluginsFragment();
                    pluginsFragment.setChatInfo(userId, chatType, bundle);
                    pluginsFragment.setPlugins(buttons);
                    pluginSendPanel.showExtra(pluginsFragment);
                }
                break;
        }
    }

    /**
     * Linear scan that compares unboxed values. Example: list [0, 3] gives true for index 3 and
     * false for index 1. An empty list gives false.
     */
    private boolean listContains(List<Integer> targetList, int index) {
        boolean contains = false;
        for (int i = 0; i < targetList.size(); i++) {
            if (index == targetList.get(i)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Saves the pre-change length for onTextChanged.
        if (null != s) lastTextLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs the filters only when the text did not shrink. Typing after "hi" gives 2 <= 3 and
        // runs them; a backspace from 3 to 2 characters skips them, so deletions are not filtered.
        if (null != s && lastTextLength <= s.length())
            for (EmojiFilter filter : emojiFilters)
                filter.filter(inputEditText, s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text, even whitespace only, swaps the plugin button for the send button.
        // Empty text swaps them back.
        if (s.toString().length() > 0) {
            getView().findViewById(R.id.open_plugins).setVisibility(View.GONE);
            getView().findViewById(R.id.send).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.send).setVisibility(View.GONE);
            getView().findViewById(R.id.open_plugins).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sensor callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Uses the meter's volume value directly as the image level of the activity's volume view.
     */
    @Override
    public void onVolumeChanged(int volume) {
        ((ImageView) getActivity().findViewById(R.id.volume)).setImageLevel(volume);
    }

    /**
     * Ends the too-short warning: hides the warning and popup and enables the record button again.
     * It is posted 1000 ms after the warning appears and removed when the next recording starts.
     */
    private Runnable hideRecordWarnTask = new Runnable() {
        @Override
        public void run() {
            getActivity().findViewById(R.id.record_warn).setVisibility(View.GONE);
            getActivity().findViewById(R.id.record_popup).setVisibility(View.GONE);
            getActivity().findViewById(R.id.record_btn).setEnabled(true);
        }
    };

    /**
     * A null recorder only hides the popup and any visible warning. A recording under one second
     * returns without uploading, since handleRecordTouch already showed the too-short warning. A
     * timed-out recording shows the too-long warning for 1000 ms and then uploads. Any other
     * recording hides the popup and uploads at once.
     */
    @Override
    public void onRecordFinished(SoundMeterImpl.Recorder r) {
        // The parameter r and the call getActivity() are distinct: Java resolves getActivity() to the method, not the
        // Recorder.
        final View popupView = getActivity().findViewById(R.id.record_popup);
        final View warnView = getActivity().findViewById(R.id.record_warn);
        if (null != r) {
            // Integer division truncates: 800 ms gives 0 and returns early, and 1500 ms gives 1
            // and continues.
            int seconds = (int) (SoundMeterImpl.getInstance().getDuration() / 1000L);
            if (seconds < 1) {
                return;
            }
            final View btnView = getActivity().findViewById(R.id.record_btn);
            final TextView tip = (TextView) getActivity().findViewById(R.id.warn_tips);
            final String filePath = r.file.getAbsolutePath();
            View voice = getActivity().findViewById(R.id.record_volume);
            View cancel = getActivity().findViewById(R.id.record_cancel);
            // The button stays disabled while the too-long warning shows. The upload still happens
            // after the delay, so a capped recording is sent.
            if (recordTimedOut) {//录音超时
                voice.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                warnView.setVisibility(View.VISIBLE);
                tip.setText(R.string.voice_recording_too_long);
                btnView.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        warnView.setVisibility(View.GONE);
                        popupView.setVisibility(View.GONE);
                        btnView.setEnabled(true);
                        uploadAmrToQiniu(filePath);
                    }
                }, 1000);
            } else {
                popupView.setVisibility(View.GONE);
                uploadAmrToQiniu(filePath);
            }
        } else {
            if (null != warnView && warnView.getVisibility() == View.VISIBLE) {
                warnView.setVisibility(View.GONE);
            }
            if (null != popupView)
                popupView.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the local AMR file under a new key with the stored token. Only the completion
     * callback sends the chat message, using the URL built from that key and the duration read
     * from the file.
     */
    private void uploadAmrToQiniu(final String filePath) {
        Config.logDebug("[[ChatActivity::uploadAMRToQiniu]] >>>>>>>>>>>>");
        UploadManager uploadManager = QiniuUtils.getUploadManager();
        String token = SettingManager.getInstance().getQiniuToken();
        String key = QiniuUtils.createKey();
        // Options with null params, mime type and callbacks and checkCrc false.
        UploadOptions uploadOptions = new UploadOptions(null, null, false, null, null);
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                // A null or failed response sends nothing and shows nothing to the user.
                if (null != respInfo && respInfo.isOK()) {
                    // chatType 2 sends a room voice message only when spMetaData has type 1. Other
                    // chat types route by host type, and nothing is sent when getActivity() returns null.
                    if (2 == chatType) {
                        if (metaBundle == null) {
                            Bundle controlMetaBundle = getArguments().getBundle("control_meta_bundle");
                            loadMetaData(controlMetaBundle);
                        }
                        if (spMetaData != null) {
                            if (1 == spMetaData.type) {
                                Gson gson = new Gson();
                                RoomGameConfig gameConfig = gson.fromJson(spMetaData.config, RoomGameConfig.class);
                                // The room voice body is built from the game name, the uploaded
                                // file's URL and the duration read from the local file.
                                MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "gChat"
                                        , RoomUtils.buildVoiceMessage(gameConfig.getGameName(), QiniuUtils.getLargeImageUrl(key), AMRSoundUtils.getInstance().getDuration(filePath))
                                        , spMetaData.roomId
                                        , gameConfig.getGameName());
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            if (getActivity() instanceof ChatActivity) {
                                // A one-to-one voice message to userId. GroupChatActivity sends to
                                // that activity's channelId and groupId over MQTT, and any other
                                // host uses sendVoiceMessage with no receiver.
                                XMPPCmdHelper.sendChatVoiceMessage(getActivity().getApplicationContext(), userId, "1", null, QiniuUtils.getLargeImageUrl(key), AMRSoundUtils.getInstance().getDuration(filePath));
                            } else if (getActivity() instanceof GroupChatActivity) {
                                try {
                                    // On any of these exceptions the voice message is only logged and
                                    // dropped, with no retry.
                                    MqttChatModel.getInstance().sendVoiceMessage(QiniuUtils.getLargeImageUrl(key), AMRSoundUtils.getInstance().getDuration(filePath), ((GroupChatActivity) getActivity()).channelId, ((GroupChatActivity) getActivity()).groupId, 2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (MqttInitException | MqttException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                XMPPCmdHelper.sendVoiceMessage(getActivity().getApplicationContext(), QiniuUtils.getLargeImageUrl(key), AMRSoundUtils.getInstance().getDuration(filePath));
                            }
                        }
                    }
                }
            }
        }, uploadOptions);
    }

    /**
     * Converts raw screen coordinates to button-local ones to test whether a press starts inside
     * the button. Example: button top at screen y 1800 and a press at raw y 1820 gives local y 20.
     * ACTION_DOWN inside the button starts recording, ACTION_UP ends it, and any other event
     * during a recording switches between the volume and cancel views.
     */
    boolean handleRecordTouch(MotionEvent event) {
        View btn = getActivity().findViewById(R.id.record_btn);
        TextView tips = (TextView) btn.findViewById(R.id.tips);
        View popup = getActivity().findViewById(R.id.record_popup);
        View warnView = getActivity().findViewById(R.id.record_warn);

        View voiceView = getActivity().findViewById(R.id.record_volume);
        View cancelView = getActivity().findViewById(R.id.record_cancel);
        int[] positionXY = new int[2];
        btn.getLocationOnScreen(positionXY);
        int x = (int) event.getRawX() - positionXY[0];
        int y = (int) event.getRawY() - positionXY[1];
        Rect rect = new Rect();
        rect.set(0, 0, btn.getWidth(), btn.getHeight());

        // Starts only from idle (state 1) and only when the press lands inside the button. A down
        // outside it just reaches the final return true.
        if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
            if (rect.contains(x, y)) {
                // Removes a pending hide of an earlier too-short warning so that it cannot hide
                // the popup of this new recording.
                handler.removeCallbacks(hideRecordWarnTask);
                btn.setBackgroundResource(R.drawable.btn_voice_pressed);
                tips.setTextColor(Color.parseColor("#FF666666"));
                tips.setText(R.string.voice_record_btn_cancel);
                recordState = 2;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                popup.setVisibility(View.VISIBLE);

                warnView.setVisibility(View.GONE);
                cancelView.setVisibility(View.INVISIBLE);
                voiceView.setVisibility(View.VISIBLE);

                recordTimedOut = false;
                SoundMeterImpl.getInstance().start();
                // Caps a recording at 60000 ms. When the cap fires, the state returns to 1, so the
                // later ACTION_UP of the same press no longer matches the branch below.
                handler.postDelayed(resetRecordButtonTask, 60000);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2) {
            btn.setBackgroundResource(R.drawable.btn_voice_normal);
            tips.setTextColor(getActivity().getResources().getColor(R.color.black));
            tips.setText(R.string.voice_record_btn);
            handler.removeCallbacks(resetRecordButtonTask);
            recordState = 1;

            // Releasing above the button's top edge cancels the recording and returns before the
            // interval is started. Example: top at 1800 and release at raw y 1700.
            if (event.getRawY() < positionXY[1]) {
                popup.setVisibility(View.GONE);
                SoundMeterImpl.getInstance().cancel();
                return true;
            }
            SoundMeterImpl.getInstance().stop();
            // Under one second shows the too-short warning, disables the button and posts
            // hideRecordWarnTask to clear both after 1000 ms.
            int seconds = (int) (SoundMeterImpl.getInstance().getDuration() / 1000L);
            if (seconds < 1) {
                voiceView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                warnView.setVisibility(View.VISIBLE);
                TextView tip = (TextView) getActivity().findViewById(R.id.warn_tips);
                tip.setText(R.string.voice_recording_too_short);
                btn.setEnabled(false);
                handler.postDelayed(hideRecordWarnTask, 1000);
            }
            // The send interval starts after every stopped recording, including ones too short to
            // upload.
            if (getArguments().getInt("msg_interval") > 0) {
                intervalTimer.schedule(new IntervalTask(), getArguments().getInt("msg_interval") * 1000);
                sendAllowed = false;
            }
            return true;
        }
        // Moving above the top edge shows the cancel hint in place of the volume view, and moving
        // back restores it. This matches the release check above.
        if (recordState == 2) {
            if (event.getRawY() < positionXY[1]) {
                warnView.setVisibility(View.GONE);
                voiceView.setVisibility(View.INVISIBLE);
                cancelView.setVisibility(View.VISIBLE);
            } else {
                warnView.setVisibility(View.GONE);
                cancelView.setVisibility(View.INVISIBLE);
                voiceView.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    /**
     * Runs on the Timer's own thread and only sets the volatile flag, touching no views.
     */
    private class IntervalTask extends TimerTask {
        @Override
        public void run() {
            sendAllowed = true;
        }
    }

    /**
     * Fires 60 s after recording starts unless ACTION_UP removes it first. Stopping the meter here
     * leads to onRecordFinished with recordTimedOut set, which takes the too-long path.
     */
    private Runnable resetRecordButtonTask = new Runnable() {
        @Override
        public void run() {
            // Skipped when the fragment has no activity. In that case the state and timeout flag
            // are also left as they were.
            if (getActivity() != null) {
                View btn = getActivity().findViewById(R.id.record_btn);
                if (null != btn) {
                    btn.setBackgroundResource(R.drawable.btn_voice_normal);
                    TextView tips = (TextView) btn.findViewById(R.id.tips);
                    tips.setText(R.string.voice_record_btn);
                }
                recordState = 1;
                recordTimedOut = true;
                SoundMeterImpl.getInstance().stop();
            }
        }
    };

    /**
     * Returns false so the caller does not treat the event as consumed; voice touches are handled
     * by handleRecordTouch instead.
     */
    @Override
    public boolean onVoiceTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Returns early when there is no activity, since the toast needs a context.
     */
    private void showSendIntervalTip() {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), getResources().getString(R.string.str_send_msg_interval), Toast.LENGTH_SHORT).show();

    }
}
