/*
 * Shows one user's roster of slaves: it fetches a SlaveBean for ownerUid and fills the owner
 * avatar, the master panel and a grid of slaves, then runs a one-second countdown over each
 * slave's timeLeft. loadSlaves posts the request, parses the reply with Gson and posts a
 * SlaveEvent on the default EventBus; the main-thread handler for that event either rebuilds the
 * whole screen through bindData or only notifies the adapter. Taps from the grid (onSlaveClick)
 * and from the input dialogs (onDialogViewClick) send nickname, task, bonus, rob, remove and mute
 * requests, and most of these reload the list on success. slaveBean is shared by all of these
 * paths: a refresh load replaces it, while later loads copy into it in place so the adapter keeps
 * the same list. A load with refresh true must bind data before any in-place reload, because
 * bindData is what creates slaveAdapter.
 */
package com.zalvotec.who.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.beldavia.Tool;
import com.beldavia.bean.SlaveBean;
import com.beldavia.request.AssignRequest;
import com.beldavia.request.CollectBonusRequest;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.RemoveSlaveRequest;
import com.beldavia.request.RobSlaveRequest;
import com.beldavia.request.SetNicknameRequest;
import com.beldavia.request.SetProtectedMute2Request;
import com.beldavia.request.SlaveRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.WeakHandler;
import com.zalvotec.common.widget.flake.FlakeView;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.ActionBarCastActivity;
import com.zalvotec.who.activity.BaseActivity;
import com.zalvotec.who.adapter.SlaveAdapter;
import com.zalvotec.who.fragment.dialog.IDialogViewClickListener;
import com.zalvotec.who.fragment.dialog.SlaveDialogFragment;
import com.zalvotec.who.widget.SimpleAlertDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets grid actions through SlaveAdapter.OnSlaveClickListener and dialog results through
 * IDialogViewClickListener. The onEventMainThread methods receive its own EventBus posts on the
 * main thread. Each instance registers on the default bus, so every registered SlaveFragment
 * receives every event posted here.
 */
public class SlaveFragment extends BaseFragment implements SlaveAdapter.OnSlaveClickListener, IDialogViewClickListener {

    private static final String TAG = SlaveFragment.class.getSimpleName();

    /**
     * The uid whose roster is shown. onCreate reads it from the arguments. It is the target of
     * SlaveRequest and CollectBonusRequest, and the fight button passes it to robSlave.
     */
    private String ownerUid;

    /**
     * Null until the first successful load with refresh true. Later loads with refresh false copy
     * master and slaves into this same object rather than replacing it, so the adapter's list
     * reference stays valid.
     */
    private SlaveBean slaveBean;

    /**
     * Created only in bindData, so it is null until the first refresh SlaveEvent has been handled.
     */
    private SlaveAdapter slaveAdapter;
    /**
     * Shown only to a viewer who is neither the owner nor the owner's current master.
     */
    @InjectView(R.id.fight_for_lover)
    TextView mFight;
    @InjectView(R.id.master_layout)
    View mMasterLayout;
    @InjectView(R.id.owner_avatar)
    ImageView mOwnerAvatar;
    @InjectView(R.id.master_avatar)
    ImageView mMasterAvatar;
    @InjectView(R.id.master_name)
    TextView mMasterName;
    @InjectView(R.id.slave_gridview)
    GridView mSlaveGridView;
    /**
     * uiHandler carries one-shot UI updates. timerHandler carries only the repeating timerTask.
     * onDestroy clears both.
     */
    private WeakHandler uiHandler = new WeakHandler();
    private WeakHandler timerHandler = new WeakHandler();

    /**
     * True only when ownerUid equals the logged-in uid from SettingManager. It hides the fight
     * button and switches the adapter into owner mode.
     */
    private boolean isOwner;
    /**
     * Keeps timerTask scheduled once, even though bindData runs again on every refresh load.
     */
    private boolean firstLoad = true;

    /**
     * Assigned in onCreateView before loadSlaves is called, because the response handler parses
     * with it.
     */
    private Gson gson;

    /**
     * Anchor for the full-screen coin popup shown after collecting a bonus.
     */
    private View rootView;

    public SlaveFragment() {

    }


    /**
     * Stores ownerUid under the "ownerUid" key, which onCreate reads back. The fragment is meant
     * to be built this way rather than through the empty constructor.
     */
    public static SlaveFragment newInstance(String ownerUid) {
        SlaveFragment sf = new SlaveFragment();

        Bundle args = new Bundle();
        args.putString("ownerUid", ownerUid);
        sf.setArguments(args);
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, ownerUid stays null and isOwner stays false.
        if (getArguments() != null) {
            ownerUid = getArguments().getString("ownerUid");
            // A null ownerUid fails this check, so a missing uid counts as another user's page.
            if (ownerUid != null && ownerUid.equals(SettingManager.getInstance().getUid())) {
                isOwner = true;
            } else {
                isOwner = false;
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slave, container, false);

        // Binds the annotated view fields, which bindData and the event handlers use once the
        // first response arrives.
        ButterKnife.inject(this, rootView);

        // The guard skips a second registration when the view is recreated, since unregister
        // happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        gson = new Gson();

        // Passing true makes the response replace slaveBean and post a refresh SlaveEvent, which
        // runs bindData.
        loadSlaves(true);

        return rootView;
    }

    /**
     * Rebuilds the whole screen from slaveBean: title, owner avatar, fight button, master panel
     * and a new adapter. It runs only from the refresh branch of the SlaveEvent handler. It casts
     * the host to ActionBarCastActivity, so the host activity must be of that type.
     */
    private void bindData() {

        // The title is the owner's username followed by the R.string.str_is_hougong text.
        String tip = slaveBean.owner.username + getResources().getString(R.string.str_is_hougong);

        ((ActionBarCastActivity)getActivity()).setTitle(tip);

        Glide.with(getActivity())
                .load(slaveBean.owner.iconImg)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(getActivity())})
                .into(mOwnerAvatar);


        // Example: the viewer has uid "A" and views owner "B". If B's master is "A", the button is
        // hidden because A already holds B. If the master is "C" or there is none, it is shown. On
        // the owner's own page it is always hidden.
        if (isOwner) {
            mFight.setVisibility(View.GONE);
        } else {
            if (slaveBean.master != null && slaveBean.master.uid != null && slaveBean.master.uid.equals(SettingManager.getInstance().getUid())) {
                mFight.setVisibility(View.GONE);
            } else {
                mFight.setVisibility(View.VISIBLE);
            }

            // The confirmation shows the current master's slave_price. Confirming calls robSlave
            // with the page owner's uid, so the rob targets the owner rather than anyone in the
            // grid.
            mFight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SimpleAlertDialog alertDialog = new SimpleAlertDialog(getActivity(),
                            getResources().getString(R.string.str_tips),
                            getResources().getString(R.string.str_cost_slave,
                                    Integer.valueOf(Integer.valueOf(slaveBean.master.slave_price))));
                    alertDialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            robSlave(ownerUid);
                        }
                    });
                    alertDialog.show();
                }
            });
        }

        // The master panel shows only when a master with a uid exists.
        if (slaveBean == null || slaveBean.master == null || slaveBean.master.uid == null) {
            mMasterLayout.setVisibility(View.GONE);
        } else {
            mMasterLayout.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .load(slaveBean.master.iconImg)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(getActivity())})
                    .into(mMasterAvatar);

            mMasterName.setText(slaveBean.master.username);

            mMasterAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap can arrive after the fragment has been detached, so getActivity is
                    // checked before the user page is opened.
                    if (getActivity() != null) {
                        AppRuntimeUtils.showUserInfo(getActivity(), slaveBean.master.uid);
                    }
                }
            });
        }


        // The adapter wraps slaveBean.slaves itself. That is why in-place edits from
        // updateCountdown, onDialogViewClick and loadSlaves(false) appear after
        // notifyDataSetChanged.
        slaveAdapter = new SlaveAdapter(getActivity(), slaveBean.slaves, R.layout.item_gv_slave);
        slaveAdapter.setOwner(isOwner);
        slaveAdapter.setOnSlaveClickListener(this);
        slaveAdapter.setCountdownEnabled(true);
        mSlaveGridView.setAdapter(slaveAdapter);


        // timerTask reposts itself, so it is started once here. Starting it on every refresh would
        // add a parallel chain and speed up the countdown.
        if (firstLoad) {
            timerHandler.postDelayed(timerTask, 1000);
            firstLoad = false;
        }

    }

    /**
     * Runs updateCountdown and then reposts itself 1000 ms later. The chain continues until
     * onDestroy removes timerHandler's callbacks.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Treats timeLeft as a numeric string of seconds. Each tick parses it as a Double, subtracts
     * one and writes it back with String.valueOf. Example: "3" becomes 3.0, then "2.0", "1.0" and
     * "0.0"; on the next tick the value equals 0, so status becomes "2" and another adapter
     * refresh is posted after 1 s. Negative values are left unchanged. A value that never lands
     * exactly on 0, such as "0.5" stepping to "-0.5", never changes status.
     */
    private void updateCountdown() {
        // Ticks before the first load, or with no slaves list, do nothing.
        if (slaveBean == null || slaveBean.slaves == null) {
            return;
        }

        for (int i = 0; i < slaveBean.slaves.size(); i++) {
            // Slaves without a timer are skipped.
            if (slaveBean.slaves.get(i).timeLeft == null) {
                continue;
            }

            Double left = Double.valueOf(slaveBean.slaves.get(i).timeLeft);

            if (left > 0) {
                left--;
                slaveBean.slaves.get(i).timeLeft = String.valueOf(left);
            } else if (left == 0) {
                slaveBean.slaves.get(i).status = "2";
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slaveAdapter.notifyDataSetChanged();
                    }
                }, 1000l);
            }

        }

        // The grid is refreshed on every tick so that the displayed countdowns advance.
        uiHandler.post((new Runnable() {
            @Override
            public void run() {
                slaveAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Unregistering and clearing both handlers stops every timer tick and posted Runnable from
     * touching the adapter after destruction.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        uiHandler.removeCallbacksAndMessages((Object)null);
        timerHandler.removeCallbacksAndMessages((Object) null);
        super.onDestroy();
    }

    /**
     * Action codes from the adapter: 1 opens the nickname input (request code 100), 2 opens the
     * task input (request code 200), 3 collects the bonus, and 4 opens the three-dot menu. Any
     * other value does nothing. Both input dialogs report back through onDialogViewClick with the
     * slave uid and grid position.
     */
    @Override
    public void onSlaveClick(final SlaveBean.Slave slave, final int action, final int position, final boolean showPopupMenu) {

        if (action == 1) {
            SlaveDialogFragment.newBuilder(getActivity(), getActivity().getSupportFragmentManager())
                    .withType(1)
                    .setTag("SlaveDialogFragment")
                    .withTitle(getResources().getString(R.string.str_give_nickname))
                    .withSlaveUid(slave.slave_uid)
                    .withPosition(position)
                    .showForResult(this, 100);
        } else if (action == 2) {
            SlaveDialogFragment.newBuilder(getActivity(), getActivity().getSupportFragmentManager())
                    .withType(2)
                    .setTag("SlaveDialogFragment")
                    .withTitle(getResources().getString(R.string.str_arrange_task))
                    .withSlaveUid(slave.slave_uid)
                    .withPosition(position)
                    .showForResult(this, 200);

        } else if (action == 3) {
            collectBonus(slave.slave_uid, ownerUid, position);
        } else if (action == 4) {

            // The custom layout replaces the dialog's content only after show(), which sets up the
            // dialog window first.
            final AlertDialog aDialog = new AlertDialog.Builder(getActivity()).create();
            aDialog.show();
            Window window = aDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setContentView(R.layout.dialog_slave_three_dot);

            TextView tv1 = (TextView) window.findViewById(R.id.tv1);
            TextView tv2 = (TextView) window.findViewById(R.id.tv2);
            TextView cancel = (TextView) window.findViewById(R.id.cancel);
            View vLine = window.findViewById(R.id.v_line1);

            // showPopupMenu selects the owner's menu or a visitor's menu. The owner's menu
            // releases the slave and, when the slave is protected (is_protected not "0"), also
            // reveals the reminder option. The visitor's menu offers a rob, and includes the price
            // only when is_protected is "0".
            if (showPopupMenu) {
                if (slave.is_protected.equals("0")) {
                    tv1.setText("解除关系");
                } else {
                    tv1.setText("解除守护");
                    vLine.setVisibility(View.VISIBLE);
                    tv2.setVisibility(View.VISIBLE);
                    tv2.setText("设置上线提醒");
                }
            } else {
                if (slave.is_protected.equals("0")) {
                    tv1.setText("抢人(" + slave.slave_price + "金币)");
                } else {
                    tv1.setText("抢人");
                }
            }

            // The same first item removes the slave in the owner's menu and robs it in a visitor's
            // menu. The menu closes in either case.
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (showPopupMenu) {
                        removeSlave(slave.slave_uid);
                    } else {
                        robSlave(slave.slave_uid);
                    }
                    aDialog.dismiss();
                }
            });

            // Opens a second question dialog: the positive button sends mute "0" and the negative
            // button sends "1". The menu closes at once, while the question stays open.
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(getActivity())
                            .setTitle("上线是否提醒")
                            .setPositiveButton("提醒", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int button) {
                                    setProtectedMute(slave.slave_uid, "0");
                                }
                            })
                            .setNegativeButton("不提醒", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    setProtectedMute(slave.slave_uid, "1");

                                }
                            })
                            .create()
                            .show();

                    aDialog.dismiss();

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aDialog.dismiss();
                }
            });

        }

    }

    /**
     * Only the OK button is handled. Empty input sends nothing, but the dialog is still dismissed
     * below. For type 1, the new nickname is written into the list at the reported position right
     * away, without waiting for the server. For type 2, the grid changes only after the task
     * request succeeds and reloads.
     */
    @Override
    public void onDialogViewClick(View view, Bundle data) {

        switch (view.getId()) {
            case R.id.dialog_ok:

                if (!TextUtils.isEmpty(data.getString("input"))) {
                    if (data.getInt("type") == 1) {
                        setNickname(data.getString("slave_uid"), data.getString("input"));
                        slaveBean.slaves.get(data.getInt("position")).nickname = data.getString("input");
                        slaveAdapter.notifyDataSetChanged();
                    } else if (data.getInt("type") == 2) {
                        assignTask(data.getString("slave_uid"), data.getString("input"));
                    }
                }

                //close this dialog
                ((BaseActivity) getActivity()).dismissFragmentByTag("SlaveDialogFragment");
                // Reached after the dismissal above, whether or not anything was sent.
                break;
            default:
                break;
        }
    }

    /**
     * Sends an AssignRequest wrapped in a PublicRequest. Every request method in this class
     * follows the same pattern: onSuccess casts the result to a String and passes it to
     * handleResponse, which treats a Tool.handleErrorResponse result of 0 as success. Network
     * failures show a toast through uiHandler, and only while an activity is attached.
     */
    private void assignTask(String targetUid, String work) {
        final InternetClient internetClient = InternetClient.getInstance(getActivity());
        final AssignRequest slaveRequest = new AssignRequest(targetUid, work);
        PublicRequest publicRequest = new PublicRequest(slaveRequest);

        internetClient.postRequest(publicRequest, new InternetClient.NetworkCallback() {

            @Override
            public void onSuccess(RequestBase requestBase, Object object) {
                handleResponse(requestBase, (String) object);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse error) {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "指派任务失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            public void handleResponse(RequestBase<String> requestBase, String content) {
                int err = Tool.handleErrorResponse(content);

                // Reloads in place so the grid keeps its adapter and scroll state.
                if (err == 0) {
                    //刷新当前页面
                    loadSlaves(false);
                }
            }
        });

    }

    /**
     * The callback takes no action on either outcome. The grid already shows the new nickname,
     * which onDialogViewClick wrote before this call.
     */
    private void setNickname(String targetUid, String nickname) {
        final InternetClient internetClient = InternetClient.getInstance(getActivity());
        final SetNicknameRequest slaveRequest = new SetNicknameRequest(targetUid, nickname);
        PublicRequest publicRequest = new PublicRequest(slaveRequest);

        internetClient.postRequest(publicRequest, new InternetClient.NetworkCallback() {

            @Override
            public void onSuccess(RequestBase requestBase, Object object) {
                handleResponse(requestBase, (String) object);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse error) {

            }

            public void handleResponse(RequestBase<String> requestBase, String content) {
                int err = Tool.handleErrorResponse(content);

                if (err == 0) {

                }
            }
        });
    }

    /**
     * Reads the JSON keys answer, desc, leftBonus and bonus. When answer is "success", it stores
     * leftBonus on the slave at index and plays the "+bonus" coin animation. Any other answer
     * shows desc as a toast when desc is not empty. A missing key throws JSONException, which is
     * only logged, so nothing changes on screen.
     */
    private void collectBonus(String slaveId, String ownerUid, final int index) {
        final InternetClient internetClient = InternetClient.getInstance(getActivity());
        final CollectBonusRequest slaveRequest = new CollectBonusRequest(slaveId, ownerUid);
        PublicRequest publicRequest = new PublicRequest(slaveRequest);

        internetClient.postRequest(publicRequest, new InternetClient.NetworkCallback() {

            @Override
            public void onSuccess(RequestBase requestBase, Object object) {
                handleResponse(requestBase, (String) object);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse error) {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "抢金币失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            public void handleResponse(RequestBase<String> requestBase, String content) {
                int err = Tool.handleErrorResponse(content);

                if (err == 0) {
                    try {
                        JSONObject data = new JSONObject(content);
                        String answer = data.getString("answer");
                        final String desc = data.getString("desc");

                        if (answer.equals("success")) {
                            String leftBonus = data.getString("leftBonus");
                            final String bonus = data.getString("bonus");

                            // Example: with leftBonus "0" the list is reloaded as well; with "30"
                            // the value is only stored locally.
                            if (leftBonus.equals("0")) {
                                loadSlaves(false);
                            }

                            // index is the grid position from the original click, so the list must
                            // not have been reordered since that click.
                            slaveBean.slaves.get(index).bonus = leftBonus;
                            if (getActivity() != null) {
                                // Moved to the UI thread because showCoinDrop inflates views and
                                // shows a popup.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCoinDrop(rootView, "+" + bonus, false);
                                    }
                                });
                            }
                        } else {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null && !TextUtils.isEmpty(desc)) {
                                        Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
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
     * Called with the page owner's uid from the fight button, and with a grid slave's uid from the
     * menu.
     */
    private void robSlave(String targetUid) {
        final InternetClient internetClient = InternetClient.getInstance(getActivity());
        final RobSlaveRequest slaveRequest = new RobSlaveRequest(targetUid);
        PublicRequest publicRequest = new PublicRequest(slaveRequest);

        internetClient.postRequest(publicRequest, new InternetClient.NetworkCallback() {

            @Override
            public void onSuccess(RequestBase requestBase, Object object) {
                handleResponse(requestBase, (String) object);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse error) {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            public void handleResponse(RequestBase<String> requestBase, String content) {
                int err = Tool.handleErrorResponse(content);

                if (err == 0) {
                    // The RobSlaveEvent handler also calls loadSlaves(false), so together with the
                    // direct call below, a successful rob starts two reloads.
                    EventBus.getDefault().post(new RobSlaveEvent(true));

                    loadSlaves(false);
                    
                    try {
                        JSONObject data = new JSONObject(content);
                        String answer = data.getString("answer");
                        final String desc = data.getString("desc");

                        // Hides the fight button at once and shows the server's desc text.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mFight.setVisibility(View.GONE);
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    /**
     * With refresh true, the response replaces slaveBean and the SlaveEvent that follows runs
     * bindData. With refresh false, the response is parsed into temp and copied into the existing
     * slaveBean on uiHandler, and the SlaveEvent only notifies the adapter. The false mode
     * therefore requires slaveBean and slaveAdapter to exist already, that is, a refresh load must
     * have been bound first.
     */
    private void loadSlaves(final boolean refresh) {
        final InternetClient internetClient = InternetClient.getInstance(getActivity());
        final SlaveRequest slaveRequest = new SlaveRequest(ownerUid);
        PublicRequest publicRequest = new PublicRequest(slaveRequest);

        internetClient.postRequest(publicRequest, new InternetClient.NetworkCallback() {

            @Override
            public void onSuccess(RequestBase requestBase, Object object) {
                handleResponse(requestBase, (String) object);
            }

            // A failed load changes nothing, so the screen keeps its last data.
            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse error) {

            }

            public void handleResponse(RequestBase<String> requestBase, String content) {
                int err = Tool.handleErrorResponse(content);

                if (err == 0) {
                    try {
                        if (refresh) {
                            slaveBean = gson.fromJson(content, SlaveBean.class);
                        } else {
                            final SlaveBean temp =gson.fromJson(content, SlaveBean.class);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The existing list is cleared and refilled instead of
                                    // reassigned. The adapter holds that list, so assigning a new
                                    // one would leave the grid showing stale data.
                                    slaveBean.master = temp.master;
                                    // If the existing list is null, only master is updated.
                                    if (slaveBean.slaves != null) {
                                        slaveBean.slaves.clear();
                                        for (int i = 0; i < temp.slaves.size(); i++) {
                                            slaveBean.slaves.add(temp.slaves.get(i));
                                        }
                                    }
                                    slaveAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        // Posted in both modes. In the false mode it can arrive before the copy on
                        // uiHandler runs, which is one reason that copy ends with its own
                        // notifyDataSetChanged.
                        EventBus.getDefault().post(new SlaveEvent(refresh, slaveBean));
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * On success it posts RemoveSlaveEvent, whose handler reloads the list, and shows desc when it
     * is not empty.
     */
    private void removeSlave(String targetUid) {
        final InternetClient internetClient = InternetClient.getInstance(getActivity());
        final RemoveSlaveRequest slaveRequest = new RemoveSlaveRequest(targetUid);
        PublicRequest publicRequest = new PublicRequest(slaveRequest);

        internetClient.postRequest(publicRequest, new InternetClient.NetworkCallback() {

            @Override
            public void onSuccess(RequestBase requestBase, Object object) {
                handleResponse(requestBase, (String) object);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "解除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            public void handleResponse(RequestBase<String> requestBase, String content) {
                int err = Tool.handleErrorResponse(content);

                if (err == 0) {

                    EventBus.getDefault().post(new RemoveSlaveEvent(true));

                    try {
                        JSONObject data = new JSONObject(content);
                        String answer = data.getString("answer");
                        final String desc = data.getString("desc");

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && !TextUtils.isEmpty(desc)) {
                                    Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * mute is "0" to turn the online reminder on and "1" to turn it off, as chosen in the question
     * dialog. On success the list reloads, and a confirmation toast appears when answer is
     * "success".
     */
    private void setProtectedMute(String targetUid, String mute) {
        final InternetClient internetClient = InternetClient.getInstance(getActivity());
        final SetProtectedMute2Request slaveRequest = new SetProtectedMute2Request(targetUid, mute);
        PublicRequest publicRequest = new PublicRequest(slaveRequest);

        internetClient.postRequest(publicRequest, new InternetClient.NetworkCallback() {

            @Override
            public void onSuccess(RequestBase requestBase, Object object) {
                handleResponse(requestBase, (String) object);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            public void handleResponse(RequestBase<String> requestBase, String content) {
                int err = Tool.handleErrorResponse(content);

                if (err == 0) {
                    loadSlaves(false);

                    try {
                        JSONObject data = new JSONObject(content);
                        String answer = data.getString("answer");
                        String desc = data.getString("desc");

                        if (answer.equals("success")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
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
     * Shows a full-screen popup containing a FlakeView with 256 flakes and the coin text. The text
     * grows from 1x to 1.6x about its center while moving up 200 px over 3000 ms, and fill-after
     * holds its final state. When needDismiss is false, a worker thread waits the same 3000 ms and
     * then posts CoinDisappearEvent, which closes the popup on the main thread. When it is true,
     * the caller must dismiss the returned popup itself.
     */
    private PopupWindow showCoinDrop(View anchor, String num, boolean needDismiss) {
        FlakeView flakeView = new FlakeView(getActivity().getApplicationContext());

        AnimationSet set = new AnimationSet(true);

        ScaleAnimation scale = new ScaleAnimation(1, 1.6f, 1, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(scale);

        TranslateAnimation translate = new TranslateAnimation(0f, 0f, 0f, -200f);
        set.addAnimation(translate);
        set.setDuration(3000);
        set.setInterpolator(new AccelerateInterpolator());
        set.setFillAfter(true);

        final View popupView = getActivity().getLayoutInflater().inflate(R.layout.view_coin_drop, null);

        TextView textView = (TextView) popupView.findViewById(R.id.coin_num);
        textView.setText(num);
        textView.startAnimation(set);

        final LinearLayout container = (LinearLayout) popupView.findViewById(R.id.container);
        container.addView(flakeView);

        flakeView.addFlakes(256);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);

        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ColorDrawable color = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        popup.setBackgroundDrawable(null);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // The popup cannot be touched, and its touch interceptor consumes every event, so the
        // animation cannot be dismissed by tapping.
        popup.setTouchable(false);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // dismiss the coin animation after it has played
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    EventBus.getDefault().post(new CoinDisappearEvent(container, popup));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // The thread is started only when the popup should close itself. The only caller passes
        // false.
        if (!needDismiss) {
            thread.start();
        }

        return popup;
    }

    /**
     * Clears the container first so the flake view is detached, then dismisses the popup. Every
     * registered instance receives this event, including popups belonging to other instances.
     */
    public void onEventMainThread(final CoinDisappearEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.getContainer() != null) {
                        event.getContainer().removeAllViews();
                    }

                    event.getPopup().dismiss();
                }
            });
        }
    }

    /**
     * A refresh load triggers a full rebind; an in-place load only triggers a redraw. The bean
     * carried by the event is not read here.
     */
    public void onEventMainThread(SlaveEvent event) {
        if (event.isRefresh()) {
            bindData();
        } else {
            slaveAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A successful removal reloads the list in place.
     */
    public void onEventMainThread(RemoveSlaveEvent event) {
        if (event.isSuccess()) {
            loadSlaves(false);
        }
    }

    /**
     * A successful rob reloads the list in place.
     */
    public void onEventMainThread(RobSlaveEvent event) {
        if (event.isSuccess()) {
            loadSlaves(false);
        }
    }

    /**
     * Carries the popup and its container from the timer thread to the main-thread handler that
     * closes them.
     */
    static class CoinDisappearEvent {

        private LinearLayout container;
        private PopupWindow popup;

        public CoinDisappearEvent(LinearLayout container, PopupWindow popup) {
            this.container = container;
            this.popup = popup;
        }

        public LinearLayout getContainer() {
            return container;
        }

        public PopupWindow getPopup() {
            return popup;
        }
    }

    /**
     * Tells the main-thread handler whether the load replaced slaveBean (refresh true) or updated
     * it in place.
     */
    static class SlaveEvent {

        private boolean refresh;
        private SlaveBean slaveBean;

        public SlaveEvent(boolean refresh, SlaveBean slaveBean) {
            this.refresh = refresh;
            this.slaveBean = slaveBean;
        }

        public boolean isRefresh() {
            return refresh;
        }

        public SlaveBean getSlaveBean() {
            return slaveBean;
        }
    }

    /**
     * The code posts this only after a successful removal, always with success true.
     */
    static class RemoveSlaveEvent {

        private boolean success;

        public RemoveSlaveEvent(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * The code posts this only after a successful rob, always with success true.
     */
    static class RobSlaveEvent {

        private boolean success;

        public RobSlaveEvent(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
