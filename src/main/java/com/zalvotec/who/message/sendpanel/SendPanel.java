/*
 * Hosts the chat input area as a vertical layout whose content is built from support fragments
 * instead of child views. When the panel is attached, the input fragment is placed in
 * R.id.operation_panel under a fixed tag. Every text, input-mode, touch and settings call then
 * looks that fragment up by its tag and skips the fragment step when it is missing. An optional
 * extra fragment is swapped in and out of R.id.extra_panel, and plugin factories can add headless
 * fragments. The chat target and extras are read when showInputPanel runs, which first happens on
 * attachment.
 */
package com.zalvotec.who.message.sendpanel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zalvotec.config.AppModule;
import com.zalvotec.who.R;
import com.zalvotec.who.event.InputPanelEvent;
import com.zalvotec.who.message.InputType;
import com.zalvotec.who.message.interfaces.InputTextInteract;
import com.zalvotec.who.message.interfaces.PluginsInteractFragmentFactory;
import com.zalvotec.who.message.interfaces.SendPanelSwitch;

import de.greenrobot.event.EventBus;

public class SendPanel extends LinearLayout implements InputTextInteract,SendPanelSwitch{

    /**
     * Panel type codes. TYPE_PLUGIN_LEGACY has the same value 2 as TYPE_PLUGIN, so a comparison
     * against either one matches both.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_VOICE = 1;
    public static final int TYPE_PLUGIN = 2;
    public static final int TYPE_EXTRA = 3;
    public static final int TYPE_PLUGIN_LEGACY = 2;

    /**
     * Fragment tags are built from this prefix, giving "MessageInteract:input",
     * "MessageInteract:menu" and "MessageInteract:extra"; lookups must use exactly these strings.
     */
    public static final String INTERACT_TAG_PREFIX = "MessageInteract:";
    public static final String EXTRA_TAG = INTERACT_TAG_PREFIX + "extra";
    public static final String CONTROL_META_BUNDLE_KEY = "control_meta_bundle";


    private static final String PLUGINS_INTERACT_TAG_PREFIX = "PluginsInteract:";
    private static final String INPUT_FRAGMENT_TAG = INTERACT_TAG_PREFIX + "input";
    private static final String MENU_FRAGMENT_TAG = INTERACT_TAG_PREFIX + "menu";
    private static final String TAG = SendPanel.class.getSimpleName();


    private FragmentManager fragmentManager;

    private String targetId;
    private int targetType;
    private Bundle extraBundle;

    public SendPanel(Context context) {
        super(context);
        setup(context);
    }

    public SendPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SendPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * The context is cast to FragmentActivity, so the panel can only be created inside such an
     * activity; any other context throws ClassCastException here.
     */
    private void setup(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
    }

    /**
     * Stored only, not pushed anywhere; the values reach the input fragment on the next
     * showInputPanel, so set them before the panel is attached.
     */
    public void setChatTarget(String id, int type) {
        targetId = id;
        targetType = type;
    }

    public void setExtras(Bundle bundle) {
        this.extraBundle = bundle;
    }

    /**
     * Acts only when the bundle is null. Each factory may return a fragment, and the tag index
     * counts only the non-null results. For example, factories returning A, null and B give the
     * tags PluginsInteract:0 and PluginsInteract:1.
     */
    public void addPluginFragments(Bundle bundle) {
        if (bundle == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            int index = 0;
            for (PluginsInteractFragmentFactory factory : AppModule.pluginFactories) {
                Fragment fragment = factory.createFragment();
                if (fragment != null) {
                    ft.add(fragment, getPluginFragmentTag(index));
                    index++;
                }
            }

            // The transaction is committed only if it holds at least one fragment. It is then
            // executed at once, so the plugin fragments can be found by tag right after this call.
            if (!ft.isEmpty()) {
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Open input panel initially
        showInputPanel(false);
        // Posted after showInputPanel has executed its transaction, so subscribers that receive
        // the event can already find the input fragment.
        EventBus.getDefault().post(new InputPanelEvent());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void insertText(CharSequence data) {
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.insertText(data);
        }
    }

    @Override
    public void appendText(CharSequence data) {
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.appendText(data);
        }
    }

    @Override
    public void deleteLastChar() {
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.deleteLastChar();
        }
    }

    @Override
    public CharSequence getText() {
        CharSequence ret = null;
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment != null) {
            ret = fragment.getText();
        }

        return ret;
    }

    @Override
    public void setText(CharSequence text) {
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.setText(text);
        }
    }

    @Override
    public void showInputPanel(boolean savePreviousMode) {
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new InputPanelFragment();
        }

        fragment.setChatTarget(targetId, targetType);
        fragment.loadMetaData(extraBundle);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.operation_panel, fragment, INPUT_FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void showMenuPanel(boolean savePrevInput) {

    }

    @Override
    public void showExtra(Fragment fragment) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.extra_panel, fragment, EXTRA_TAG);
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public Fragment getExtra() {
        return fragmentManager.findFragmentByTag(EXTRA_TAG);
    }

    @Override
    public boolean hasExtra() {
        return getExtra() != null;
    }

    @Override
    public void closeExtra() {
        Fragment extra = getExtra();
        Log.d("usertrack", "close");
        if (extra != null) {
            Log.d("usertrack", "not empty");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(extra);
            ft.commitAllowingStateLoss();

            Log.d("usertrack", "commit result:" + fragmentManager.executePendingTransactions());

        }
    }

    @Override
    public void updateInputMode(InputType inputType) {
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.updateInputMode(inputType);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.handleRecordTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * For example, index 2 gives "PluginsInteract:2", matching the tags used in
     * addPluginFragments.
     */
    public static String getPluginFragmentTag(int index) {
        return PLUGINS_INTERACT_TAG_PREFIX + index;
    }

    // 设置发送信息的频次
    public void setMsgFrequence(int msg_interval) {
        // Takes effect only once the input fragment exists. Earlier calls are dropped, not queued.
        // The same holds for the room switch setter below; the metadata is kept for the panel.
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.getArguments().putInt("msg_interval", msg_interval);
        }
    }

    /**
     * Writes the key "room_func_switch" into the live fragment's arguments.
     */
    public void setRoomFuncSwitch(int func_switcher) {
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.getArguments().putInt("room_func_switch", func_switcher);
        }
    }

    /**
     * Keeps the bundle for the next showInputPanel and also places it under
     * CONTROL_META_BUNDLE_KEY in the current input fragment's arguments, so both an existing and a
     * future fragment see it.
     */
    public void setMetaData(Bundle bundle) {
        setExtras(bundle);
        InputPanelFragment fragment = (InputPanelFragment) fragmentManager.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.getArguments().putBundle(CONTROL_META_BUNDLE_KEY, bundle);
        }
    }
}
