/*
 * Runs a draw-and-guess game screen with up to six player seats. Commands arrive on the main
 * thread as EventBus status events: incoming strokes from other players are queued in strokeQueue
 * and replayed one every 500 ms by DrawRunnable on a dedicated HandlerThread, while guess results,
 * hints, round ends, eggs and game over update per-seat views kept in parallel lists indexed by
 * seat. onGameStart and onGameEnd follow the fragment's visibility and view lifetime, and
 * onNewRound, called from outside, picks the drawer and either offers the word list or enables
 * guessing. Saving is a two-step exchange: submitSave sends a request, and the PAINT_ID_RESP reply
 * drives savePaint, which composes an image, writes it, uploads it and publishes it.
 */
package com.zalvotec.who.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.beldavia.Tool;
import com.beldavia.bean.PaintPoint;
import com.beldavia.bean.PaintUserInfo;
import com.beldavia.bean.Stroke;
import com.beldavia.request.PublicRequest;
import com.beldavia.tools.AnimUtils;
import com.beldavia.view.PaintView;
import com.jakewharton.rxbinding.view.RxView;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.BitmapUtils;
import com.zalvotec.common.util.ImageLoaderUtils;
import com.zalvotec.common.util.QiniuUtils;
import com.zalvotec.common.util.TimeFormatter;
import com.zalvotec.common.util.WeakHandler;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.util.sound.SoundPoolManager;
import com.zalvotec.common.widget.SquareImageView;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.api.PublishImageRequest;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension.CMDData;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PlayGameFragmentActivity;
import com.zalvotec.who.event.PublishFeedEvent;
import com.zalvotec.who.event.TimeLimitEvent;
import com.zalvotec.who.fragment.dialog.ShareDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.functions.Action1;

import timber.log.Timber;

public class PaintGameFragment extends BaseFragment {
    private static final String TAG = PaintGameFragment.class.getSimpleName();

    @InjectView(R.id.iv_color_plate_bar)
    ImageView ivColorPlateBar;


    @InjectView(R.id.rl_brush)
    RelativeLayout rlBrush;
    @InjectView(R.id.rl_user1)
    RelativeLayout rlUser1;
    @InjectView(R.id.rl_user2)
    RelativeLayout rlUser2;
    @InjectView(R.id.rl_user3)
    RelativeLayout rlUser3;
    @InjectView(R.id.rl_user4)
    RelativeLayout rlUser4;
    @InjectView(R.id.rl_user5)
    RelativeLayout rlUser5;
    @InjectView(R.id.rl_user6)
    RelativeLayout rlUser6;
    @InjectView(R.id.iv_status1)
    ImageView ivStatus1;
    @InjectView(R.id.iv_status2)
    ImageView ivStatus2;
    @InjectView(R.id.iv_status3)
    ImageView ivStatus3;
    @InjectView(R.id.iv_status4)
    ImageView ivStatus4;
    @InjectView(R.id.iv_status5)
    ImageView ivStatus5;
    @InjectView(R.id.iv_status6)
    ImageView ivStatus6;
    @InjectView(R.id.tv_result1)
    TextView tvResult1;
    @InjectView(R.id.tv_result2)
    TextView tvResult2;
    @InjectView(R.id.tv_result3)
    TextView tvResult3;
    @InjectView(R.id.tv_result4)
    TextView tvResult4;
    @InjectView(R.id.tv_result5)
    TextView tvResult5;
    @InjectView(R.id.tv_result6)
    TextView tvResult6;
    /**
     * Loaded once in onCreateView and reused for every wrong-guess label.
     */
    private Animation resultAnim;
    @InjectView(R.id.pv)
    PaintView pv;
    @InjectView(R.id.ll_color_plate)
    LinearLayout llColorPlate;
    @InjectView(R.id.rg_color1)
    RadioGroup rgColor1;
    @InjectView(R.id.rg_color2)
    RadioGroup rgColor2;
    @InjectView(R.id.rg_width)
    RadioGroup rgWidth;

    private PlayGameFragmentActivity gameActivity;
    private SoundPoolManager soundPoolManager;

    @InjectView(R.id.siv1)
    SquareImageView siv1;
    @InjectView(R.id.siv2)
    SquareImageView siv2;
    @InjectView(R.id.siv3)
    SquareImageView siv3;
    @InjectView(R.id.siv4)
    SquareImageView siv4;
    @InjectView(R.id.siv5)
    SquareImageView siv5;
    @InjectView(R.id.siv6)
    SquareImageView siv6;
    @InjectView(R.id.tv_name1)
    TextView tvName1;
    @InjectView(R.id.tv_name2)
    TextView tvName2;
    @InjectView(R.id.tv_name3)
    TextView tvName3;
    @InjectView(R.id.tv_name4)
    TextView tvName4;
    @InjectView(R.id.tv_name5)
    TextView tvName5;
    @InjectView(R.id.tv_name6)
    TextView tvName6;
    @InjectView(R.id.tv_score1)
    TextView tvScore1;
    @InjectView(R.id.tv_score2)
    TextView tvScore2;
    @InjectView(R.id.tv_score3)
    TextView tvScore3;
    @InjectView(R.id.tv_score4)
    TextView tvScore4;
    @InjectView(R.id.tv_score5)
    TextView tvScore5;
    @InjectView(R.id.tv_score6)
    TextView tvScore6;
    @InjectView(R.id.btn_answer)
    Button btnAnswer;

    @InjectView(R.id.rl_game_over)
    RelativeLayout rlGameOver;
    @InjectView(R.id.winner1)
    ImageView ivWinner1;
    @InjectView(R.id.winner2)
    ImageView ivWinner2;
    @InjectView(R.id.winner3)
    ImageView ivWinner3;
    @InjectView(R.id.winner4)
    ImageView ivWinner4;
    @InjectView(R.id.winner5)
    ImageView ivWinner5;
    @InjectView(R.id.winner6)
    ImageView ivWinner6;
    @InjectView(R.id.loser1)
    ImageView ivLoser1;
    @InjectView(R.id.loser2)
    ImageView ivLoser2;
    @InjectView(R.id.loser3)
    ImageView ivLoser3;
    @InjectView(R.id.loser4)
    ImageView ivLoser4;
    @InjectView(R.id.loser5)
    ImageView ivLoser5;
    @InjectView(R.id.loser6)
    ImageView ivLoser6;

    @InjectView(R.id.tv_add_score1)
    TextView tvAddScore1;
    @InjectView(R.id.tv_add_score2)
    TextView tvAddScore2;
    @InjectView(R.id.tv_add_score3)
    TextView tvAddScore3;
    @InjectView(R.id.tv_add_score4)
    TextView tvAddScore4;
    @InjectView(R.id.tv_add_score5)
    TextView tvAddScore5;
    @InjectView(R.id.tv_add_score6)
    TextView tvAddScore6;

    @InjectView(R.id.iv_myicon)
    ImageView ivMyIcon;

    /**
     * Rebuilt in each onGameStart from the playing users, skipping nulls; entry i belongs to seat
     * i of every view list, so more than six players would overrun those six-entry lists.
     */
    private List<PaintUserInfo> playerList;
    /**
     * Only carries the loop index into each avatar listener, which copies it into its own final
     * field when created.
     */
    private int playerIndex = 0;
    /**
     * Same role as playerIndex, for the four word buttons in onNewRound.
     */
    private int wordIndex = 0;
    /**
     * Read once when the fragment is constructed and used to turn dp values into pixels, e.g. 50
     * dp at density 3 gives 150 px.
     */
    private float density = SettingManager.density;
    private AlertDialog wordListDialog;
    private AlertDialog answerDialog;
    private AlertDialog gameOverDialog;
    private EditText answerEditText;
    private AnimUtils animUtils;

    @InjectView(R.id.rl_egg)
    RelativeLayout rlEgg;
    @InjectView(R.id.tv_save)
    TextView tvSave;
    @InjectView(R.id.tv_share)
    TextView tvShare;
    @InjectView(R.id.tv_egg)
    TextView tvEgg;
    @InjectView(R.id.tv_flower)
    TextView tvFlower;

    private int screenWidth;
    private HandlerThread drawThread;
    private Handler drawHandler;
    /**
     * Ten frames played at 100 ms each after an egg lands, about one second in total, before the
     * view is removed at 1500 ms.
     */
    private int[] eggFrames = new int[]{R.drawable.egg0, R.drawable.egg1, R.drawable.egg2, R.drawable.egg3, R.drawable.egg4,
            R.drawable.egg5, R.drawable.egg6, R.drawable.egg7,R.drawable.egg8,R.drawable.egg9};

    /**
     * A single shared instance so removeCallbacks can find and drop queued passes of the replay
     * loop.
     */
    private DrawRunnable drawRunnable = new DrawRunnable();
    /**
     * Set only from the first round that arrives while it is empty, then sent with every save
     * request.
     */
    private String roundId;
    /**
     * Posts tied to this handler are cleared by onGameEnd. Message 999 is the save fallback from
     * savePaint and dismisses the progress dialog; any other message sets the current drawer's
     * status icon, what 0 choosing paint_status1 and anything else paint_status2.
     */
    private WeakHandler weakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 999){
                dismissProgressDialog();
            }else {
                if(msg.what == 0){
                    statusViews.get(drawerIndex).setImageResource(R.drawable.paint_status1);
                }else {
                    statusViews.get(drawerIndex).setImageResource(R.drawable.paint_status2);
                }
            }
            return false;
        }
    });

    /**
     * All nine lists are filled in seat order in onCreateView and are read by seat index
     * everywhere else.
     */
    private List<SquareImageView> avatarViews = new ArrayList<>();
    private List<TextView> nameViews = new ArrayList<>();
    private List<TextView> scoreViews = new ArrayList<>();
    private List<TextView> resultViews = new ArrayList<>();
    private List<ImageView> statusViews = new ArrayList<>();
    private List<RelativeLayout> userLayouts = new ArrayList<>();
    private List<ImageView> winnerViews = new ArrayList<>();
    private List<ImageView> loserViews = new ArrayList<>();
    private List<TextView> addScoreViews = new ArrayList<>();
    /**
     * Synchronized because the main thread appends in the event handler while the draw thread
     * reads and removes the head.
     */
    private List<Stroke> strokeQueue = Collections.synchronizedList(new ArrayList<Stroke>());
    private boolean isDrawer = false;
    /**
     * Seat of the current drawer; stays 0 until a round or a restored game sets it, and it indexes
     * playerList in the egg, flower, rose and save paths.
     */
    private int drawerIndex;

    private int[] scores = new int[6];
    private String hint = "";
    /**
     * strokeStarted makes only the first stroke of a round stamp startTime; startTime of -1 means
     * no stroke has arrived yet, and onNewRound puts it back to -1.
     */
    private boolean strokeStarted = false;
    private long  startTime = -1;
    /**
     * True only when a game is restored at roundNumber 2; it then makes onNewRound show the save,
     * share, egg and flower actions for every player.
     */
    private boolean canSave = false;

    private Animation colorPlateInAnim;
    private Animation colorPlateOutAnim;


    private Stroke currentStroke;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is created here; its sounds load on a separate thread.
        soundPoolManager = new SoundPoolManager(getActivity());
        // loadSounds runs on its own thread so onCreate does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                soundPoolManager.loadSounds();
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout params are not applied.
        View view = inflater.inflate(R.layout.fragment_paint_game, null);
        animUtils = new AnimUtils(getActivity());
        // screenWidth is the display width in pixels; it sizes the square paint area and is sent
        // with each stroke so receivers can rescale it.
        Point p = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(p);
        screenWidth = p.x;
        // Must run before any injected field is used; pv.setFragment right after lets the paint
        // view reach this fragment.
        ButterKnife.inject(this, view);

        pv.setFragment(this);

        // Every list is filled in seat order 1 to 6, which is what makes index i mean the same
        // seat in all of them.
        userLayouts.add(rlUser1);
        userLayouts.add(rlUser2);
        userLayouts.add(rlUser3);
        userLayouts.add(rlUser4);
        userLayouts.add(rlUser5);
        userLayouts.add(rlUser6);

        resultViews.add(tvResult1);
        resultViews.add(tvResult2);
        resultViews.add(tvResult3);
        resultViews.add(tvResult4);
        resultViews.add(tvResult5);
        resultViews.add(tvResult6);

        statusViews.add(ivStatus1);
        statusViews.add(ivStatus2);
        statusViews.add(ivStatus3);
        statusViews.add(ivStatus4);
        statusViews.add(ivStatus5);
        statusViews.add(ivStatus6);

        avatarViews.add(siv1);
        avatarViews.add(siv2);
        avatarViews.add(siv3);
        avatarViews.add(siv4);
        avatarViews.add(siv5);
        avatarViews.add(siv6);

        nameViews.add(tvName1);
        nameViews.add(tvName2);
        nameViews.add(tvName3);
        nameViews.add(tvName4);
        nameViews.add(tvName5);
        nameViews.add(tvName6);

        scoreViews.add(tvScore1);
        scoreViews.add(tvScore2);
        scoreViews.add(tvScore3);
        scoreViews.add(tvScore4);
        scoreViews.add(tvScore5);
        scoreViews.add(tvScore6);

        winnerViews.add(ivWinner1);
        winnerViews.add(ivWinner2);
        winnerViews.add(ivWinner3);
        winnerViews.add(ivWinner4);
        winnerViews.add(ivWinner5);
        winnerViews.add(ivWinner6);

        loserViews.add(ivLoser1);
        loserViews.add(ivLoser2);
        loserViews.add(ivLoser3);
        loserViews.add(ivLoser4);
        loserViews.add(ivLoser5);
        loserViews.add(ivLoser6);

        addScoreViews.add(tvAddScore1);
        addScoreViews.add(tvAddScore2);
        addScoreViews.add(tvAddScore3);
        addScoreViews.add(tvAddScore4);
        addScoreViews.add(tvAddScore5);
        addScoreViews.add(tvAddScore6);

        // Makes the paint view a screenWidth by screenWidth square placed 50 dp below the top,
        // e.g. 1080 x 1080 px with a 150 px margin at density 3.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        lp.setMargins(0, (int)(50*density),0,0);
        pv.setLayoutParams(lp);

        resultAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.paint_result_anim);

        colorPlateInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.paint_color_plate_in);
        colorPlateOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.paint_color_plate_out);

        // Has to precede onGameStart, which posts to drawHandler.
        startDrawThread();
        initWidthGroup();

        // The host activity must be PlayGameFragmentActivity; onGameStart below reads and writes
        // its game state, so this assignment has to come first.
        gameActivity = (PlayGameFragmentActivity)getActivity();
        gameActivity.applyGameTheme("画猜", "2");

        onGameStart();

        // Save taps are bound once per created view, not per game start.
        bindSaveClick();
        return view;
    }

    //------------------------------------------------------------------------------------------


    private void startDrawThread(){
        // The replay loop gets its own looper so its 500 ms sleeps never block the main thread;
        // the first post starts the loop.
        drawThread = new HandlerThread("paint_draw");
        drawThread.start();
        drawHandler = new Handler(drawThread.getLooper());
        drawHandler.post(drawRunnable);
    }


    /**
     * result 1 only plays the success sound; result 0 plays the error sound and shows the guessed
     * word in the seat's label for three seconds; any other value does nothing.
     */
    private void showResult(final int index,int result,String word){
        if(result == 1){
            soundPoolManager.playRight();
        }else if(result == 0){
            soundPoolManager.playWrong();
            resultViews.get(index).setBackgroundResource(R.drawable.new_paint_error_bg);
            resultViews.get(index).setText(word);
            resultViews.get(index).setVisibility(View.VISIBLE);
            resultViews.get(index).startAnimation(resultAnim);

            // A plain Handler created on the main thread, so this hide is not among the callbacks
            // onGameEnd removes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resultViews.get(index).setVisibility(View.INVISIBLE);
                }
            },3*1000);
        }
    }

    /**
     * Clears the canvas locally, closes the palette, brings the brush button back after 200 ms and
     * sends a clear command to the room.
     */
    @OnClick(R.id.btn_clear)
    protected void btnClear(){
        pv.clear();
        llColorPlate.setVisibility(View.GONE);
        llColorPlate.startAnimation(colorPlateOutAnim);
        ivColorPlateBar.setVisibility(View.GONE);
        ivColorPlateBar.startAnimation(colorPlateOutAnim);
        showBrushDelayed();
        XMPPCmdHelper.sendClearPaint(getActivity());
    }

    /**
     * Opens the palette and hides the brush button after 200 ms; each palette choice reverses this
     * through showBrushDelayed.
     */
    @OnClick(R.id.rl_brush)
    protected void changeBrush(){
        llColorPlate.setVisibility(View.VISIBLE);
        llColorPlate.startAnimation(colorPlateInAnim);
        ivColorPlateBar.setVisibility(View.VISIBLE);
        ivColorPlateBar.startAnimation(colorPlateInAnim);
        hideBrushDelayed();
    }


    /**
     * Closes the palette without changing colour or width.
     */
    @OnClick(R.id.iv_color_plate_bar)
    protected void colorPlateBar(){
        llColorPlate.setVisibility(View.GONE);
        llColorPlate.startAnimation(colorPlateOutAnim);
        ivColorPlateBar.setVisibility(View.GONE);
        ivColorPlateBar.startAnimation(colorPlateOutAnim);
        showBrushDelayed();
    }

    /**
     * Width choices map to 3, 6 and 18; an unknown id keeps the current width, but every change
     * closes the palette.
     */
    private void initWidthGroup(){
        rgColor1.setOnCheckedChangeListener(colorGroup1Listener);
        rgColor2.setOnCheckedChangeListener(colorGroup2Listener);
        rgWidth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_width1:
                        pv.setPaintWidth(3);
                        break;
                    case R.id.rb_width2:
                        pv.setPaintWidth(6);
                        break;
                    case R.id.rb_width3:
                        pv.setPaintWidth(18);
                        break;
                }
                llColorPlate.setVisibility(View.GONE);
                llColorPlate.startAnimation(colorPlateOutAnim);
                ivColorPlateBar.setVisibility(View.GONE);
                ivColorPlateBar.startAnimation(colorPlateOutAnim);
                showBrushDelayed();
            }
        });
    }


    /**
     * The two colour groups behave as one: the other group's listener is detached while it is
     * cleared, because clearCheck fires onCheckedChanged with -1 and would otherwise clear this
     * group back. The default branch absorbs ids such as -1.
     */
    RadioGroup.OnCheckedChangeListener colorGroup1Listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            rgColor2.setOnCheckedChangeListener(null);
            rgColor2.clearCheck();
            rgColor2.setOnCheckedChangeListener(colorGroup2Listener);

            switch (checkedId){
                case R.id.rb_erasers:
                    pv.setEraser();
                    break;
                case R.id.rb_color1:
                    pv.setPaintColor(getResources().getColor(R.color.paint_color1));
                    break;
                case R.id.rb_color2:
                    pv.setPaintColor(getResources().getColor(R.color.paint_color2));
                    break;
                case R.id.rb_color3:
                    pv.setPaintColor(getResources().getColor(R.color.paint_color3));
                    break;
                case R.id.rb_color4:
                    pv.setPaintColor(getResources().getColor(R.color.paint_color4));
                    break;
                default:
                    break;
            }
            llColorPlate.setVisibility(View.GONE);
            llColorPlate.startAnimation(colorPlateOutAnim);
            ivColorPlateBar.setVisibility(View.GONE);
            ivColorPlateBar.startAnimation(colorPlateOutAnim);
            showBrushDelayed();
        }
    };

    /**
     * Mirror of colorGroup1Listener for the second row of colours, which has no eraser.
     */
    RadioGroup.OnCheckedChangeListener colorGroup2Listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            rgColor1.setOnCheckedChangeListener(null);
            rgColor1.clearCheck();
            rgColor1.setOnCheckedChangeListener(colorGroup1Listener);

            switch (checkedId){
                case R.id.rb_color5:
                    pv.setPaintColor(getResources().getColor(R.color.paint_color5));
                    break;
                case R.id.rb_color6:
                    pv.setPaintColor(getResources().getColor(R.color.paint_color6));
                    break;
                case R.id.rb_color7:
                    pv.setPaintColor(getResources().getColor(R.color.paint_color7));
                    break;
                case R.id.rb_color8:
                    pv.setPaintColor(getResources().getColor(R.color.paint_color8));
                    break;
                case R.id.rb_color9:
                    pv.setPaintColor(getResources().getColor(R.color.paint_color9));
                    break;
                default:
                    break;
            }
            llColorPlate.setVisibility(View.GONE);
            llColorPlate.startAnimation(colorPlateOutAnim);
            ivColorPlateBar.setVisibility(View.GONE);
            ivColorPlateBar.startAnimation(colorPlateOutAnim);
            showBrushDelayed();
        }
    };




    /**
     * 在父亲layout中缩放坐标
     * @param points
     * @param strokeScreenWidth
     * @return
     */
    private List<PaintPoint> scalePoints(List<PaintPoint> points, int strokeScreenWidth){
        // Rescales points from the sender's width to this screen, e.g. sender 720 px and local
        // 1080 px gives ratio 1.5, turning (100, 200) into (150, 300). The caller only passes
        // positive widths.
        float ratio = screenWidth / (float)strokeScreenWidth;
        Tool.logPaint("screenWidth::::width:::" + screenWidth + "@" + strokeScreenWidth);

        int len = points.size();
        List<PaintPoint> scaledPoints = new ArrayList<>();
        for(int i = 0 ; i < len ; i++){
            PaintPoint p = new PaintPoint();
            p.x = points.get(i).x * ratio;
            p.y = points.get(i).y * ratio;
            scaledPoints.add(p);
        }
        return scaledPoints;
    }

    /**
     * Line width is scaled by local density, e.g. 6 at density 2 gives 12; the caller truncates
     * the result to int.
     */
    private float scaleLinewidth(float pw, int strokeScreenWidth){
        return pw * density;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            onGameStart();
        }else {
            onGameEnd();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onGameEnd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        drawThread.quit();
        drawThread = null;
    }

    /**
     * Resets seats, scores and actions, rebuilds playerList and restarts replay; it can run both
     * from onCreateView and from onHiddenChanged.
     */
    private void onGameStart(){
        Log.d(TAG, "Paint Game Start");
        canSave = false;
        tvEgg.setVisibility(View.GONE);
        tvFlower.setVisibility(View.GONE);
        tvSave.setVisibility(View.GONE);
        tvShare.setVisibility(View.GONE);

        // Tells the host activity which game mode is active.
        gameActivity.gameType = 3;

        gameActivity.setTimeText(SettingManager.getInstance().getPaintTime());

        // Guarded because onGameStart can run more than once, and EventBus rejects a second
        // registration of the same subscriber.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // All six seats start hidden with zero scores; the loop below shows only the seats that
        // have players.
        for(int i = 0 ; i < 6 ; i++){
            userLayouts.get(i).setVisibility(View.INVISIBLE);
            scores[i] = 0;
            scoreViews.get(i).setText("0");
        }
        rlGameOver.setVisibility(View.GONE);

        // 获取player列表
        playerList = new ArrayList<>();
        // Null users are skipped, so a seat index follows the order of the non-null users.
        List<UserInfo> users = UserInfoModel.getInstance().getPlayingUserList();
        for(UserInfo u : users){
            PaintUserInfo pUser = new PaintUserInfo();
            if(u != null) {
                pUser.userInfo = u;
                playerList.add(pUser);
            }
        }

        // Every avatar listener captures its own index through playerIndex, so a tap opens that
        // seat's user even after the loop has moved on.
        for(int i = 0 ; i < playerList.size() ; i++){
            playerIndex = i;
            if(playerList.get(i).userInfo.imgUrlSmall != null){
                loadAvatar(avatarViews.get(i), playerList.get(i).userInfo.imgUrlSmall);
            }

            nameViews.get(i).setText(playerList.get(i).userInfo.name);
            userLayouts.get(i).setVisibility(View.VISIBLE);

            avatarViews.get(i).setOnClickListener(new View.OnClickListener() {
                final int index = playerIndex;
                @Override
                public void onClick(View v) {
                    AppRuntimeUtils.showUserInfo(getActivity(), playerList.get(index).userInfo);
                }
            });
        }

        // With a nonzero roundNumber, the drawer and scores are restored from gameActivity instead
        // of starting at zero. The drawer is the player whose uid equals inputWord, and the scores
        // come from votedSeats in slot order.
        if(gameActivity.roundNumber != 0) {
            for (int i = 0; i < playerList.size(); i++) {
                if (playerList.get(i).userInfo.uid.equals(gameActivity.inputWord)) {
                    avatarViews.get(i).setBackgroundResource(R.drawable.new_paint_ing_bg);
                    drawerIndex = i;
                } else {
                    avatarViews.get(i).setBackgroundResource(0);
                }
                // Scores are read from votedSeats by seat index, which must hold at least as many
                // entries as there are players.
                scores[i] = gameActivity.votedSeats.get(i);
                scoreViews.get(i).setText(scores[i] + "");
            }
            // Round 1 restores guessing plus egg and flower; round 2 restores the save and share
            // actions and sets canSave so later rounds keep them.
            if(gameActivity.roundNumber == 1) {
                btnAnswer.setVisibility(View.VISIBLE);
                canSave = false;
                tvEgg.setVisibility(View.VISIBLE);
                tvFlower.setVisibility(View.VISIBLE);
            }else if(gameActivity.roundNumber == 2){
                canSave = true;
                tvEgg.setVisibility(View.VISIBLE);
                tvFlower.setVisibility(View.VISIBLE);
                tvSave.setVisibility(View.VISIBLE);
                tvShare.setVisibility(View.VISIBLE);
            }
        }else{
            canSave = false;
        }
        strokeStarted = false;
        // The replay loop that onGameEnd stopped starts again. It is restarted on the draw thread,
        // so a pass still running there cannot leave a second loop.
        drawHandler.post(new Runnable() {
            @Override
            public void run() {
                drawHandler.removeCallbacks(drawRunnable);
                drawHandler.post(drawRunnable);
            }
        });
        // Set last, once the seats and the replay loop are ready.
        gameActivity.paintRoundReady = true;
    }

    /**
     * Besides unregistering, removes queued replay passes and all delayed UI tasks such as brush
     * toggles, the round result dialog and the save fallback message.
     */
    private void onGameEnd(){
        Log.d(TAG, "end");
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        drawHandler.removeCallbacksAndMessages(null);
        weakHandler.removeCallbacksAndMessages(null);
    }


    /**
     * All avatars, winners and losers go through this circular loader bound to the fragment's
     * Glide lifecycle.
     */
    private void loadAvatar(ImageView imageView, String url){
        ImageLoaderUtils.loadCircleImage(getContext(), Glide.with(this), url, imageView);
    }


    /**
     * EventBus calls this on the main thread. Only events whose extra is exactly CMDData are
     * handled, and the branches below dispatch on status.
     */
    public void onEventMainThread(Utils.StatusEvent event){
        Log.d(TAG, "event : " + event.msg);
        if(event.status == Utils.STATUS.RECV_ROSE){
        }

        if(event != null && event.extraObj != null && event.extraObj.getClass() == CMDData.class) {
            final CMDData cmd = (CMDData) event.extraObj;
            Tool.logDebug("@@@@@@@" + cmd.toString());
            Tool.logError("game fragment rev bihua:" + event.status);
            // Second half of the save exchange started by submitSave: the server-assigned paint id
            // arrives and the image is built and uploaded.
            if(event.status == Utils.STATUS.PAINT_ID_RESP){
                dismissProgressDialog();
                savePaint(cmd.paintId);
            }

            // The first stroke of a round stamps startTime whoever drew it, but strokes from this
            // user are not queued because they were already drawn locally.
            if(event.status == Utils.STATUS.PAINT_STROKE) {
                Tool.logPaint("rev paint BH : "+cmd.stroke.toJsonString());
                if(!strokeStarted){
                    strokeStarted = true;
                    startTime = System.currentTimeMillis();
                }
                if(!cmd.paintUid.equals(SettingManager.getInstance().getUid())) {
                    currentStroke = cmd.stroke;
                    strokeQueue.add(currentStroke);
                }
            }else if(event.status == Utils.STATUS.PAINT_GUESS_RESULT){
                // Finds the guesser's seat. A result label is skipped for this user's own guess
                // while drawing, and for the drawer's seat. A right guess adds addScore and shows
                // a badge: medalType 1 gives the own badge on the drawer's seat and the more badge
                // elsewhere, any other type the less badge.
                for(int i = 0 ; i < playerList.size() ; i++){
                    if(cmd.guessUid.equals(playerList.get(i).userInfo.uid)){
                        if(cmd.guessUid.equals(SettingManager.getInstance().getUid()) && isDrawer){
                        } else if(i != drawerIndex){
                            showResult(i, cmd.isRight, cmd.word);
                        }

                        if(cmd.isRight == 1) {
                            scores[i] += cmd.addScore;
                            scoreViews.get(i).setText(scores[i] + "");

                            addScoreViews.get(i).setVisibility(View.VISIBLE);
                            addScoreViews.get(i).setText("+"+cmd.addScore);

                            if(cmd.medalType == 1){
                                if(drawerIndex == i){
                                    addScoreViews.get(i).setBackgroundResource(R.drawable.new_paint_add_score_own);
                                }else {
                                    addScoreViews.get(i).setBackgroundResource(R.drawable.new_paint_add_score_more);
                                }
                            }else {
                                addScoreViews.get(i).setBackgroundResource(R.drawable.new_paint_add_score_less);
                            }
                        }
                        break;
                    }
                }
                // A right guess by this user ends their guessing for the round and offers save and
                // share.
                if(cmd.isRight == 1 && cmd.guessUid.equals(SettingManager.getInstance().getUid())) {
                    btnAnswer.setVisibility(View.GONE);
                    tvSave.setVisibility(View.VISIBLE);
                    tvShare.setVisibility(View.VISIBLE);
                }
            }else if(event.status == Utils.STATUS.PAINT_FINISH_ROUND){
                // If the answer dialog is open its dismiss listener calls onPageReset 100 ms
                // later; otherwise it is called here, so the page resets once either way. Drawing
                // is locked until the next word is chosen.
                strokeStarted = false;
                if(answerDialog != null && answerDialog.isShowing()){
                    AppRuntimeUtils.hideKeyboard(getActivity(), answerEditText);
                    answerDialog.dismiss();
                } else {
                    gameActivity.onPageReset();
                }
                pv.canDraw = false;
                // After 500 ms shows the word and a snapshot of the canvas; getActivity is checked
                // because the fragment may have detached by then.
                weakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity()!=null){
                            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme).create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                            Window window = alertDialog.getWindow();
                            window.setContentView(R.layout.dialog_paint_result);
                            window.setGravity(Gravity.TOP);
                            WindowManager.LayoutParams wlp = window.getAttributes();
                            wlp.y = (int)(80*density);
                            window.setAttributes(wlp);
                            final TextView tv = (TextView) window.findViewById(R.id.tv);
                            final ImageButton ib = (ImageButton) window.findViewById(R.id.ib);
                            final ImageView iv = (ImageView) window.findViewById(R.id.iv_cut_screen);
                            final TextView tvSendRose = (TextView)window.findViewById(R.id.tv_send_rose);
                            Button btnSave = (Button)window.findViewById(R.id.btn_save);
                            Button btnShare = (Button)window.findViewById(R.id.btn_share);
                            //提示词语
                            tv.setText(cmd.paintWord);

                            final Bitmap bmp = Tool.captureView(pv);
                            if(bmp != null){
                                iv.setImageBitmap(bmp);
                            }

                            ib.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            //点击送花
                            tvSendRose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (getActivity() != null) {
                                        // A rose tap sends 3 roses to the current drawer's uid.
                                        int rosenum = 3;
                                        String recvUid = playerList.get(drawerIndex).userInfo.uid;
                                        XMPPCmdHelper.sendRose(getActivity(), recvUid, rosenum+"");
                                    }
                                }
                            });


                            // throttleFirst keeps only the first tap in any 500 ms window, so a
                            // double tap sends one save request.
                            RxView.clicks(btnSave).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
                                @Override
                                public void call(Void aVoid) {
                                    onSaveClick(aVoid);
                                }
                                public void onSaveClick(Void view) {
                                    submitSave();
                                }
                            });
                            btnShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                            // Closes the dialog after 5 s and recycles the snapshot only when it
                            // is still showing at that moment.
                            weakHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(alertDialog.isShowing()){
                                        alertDialog.dismiss();
                                        if(bmp != null){
                                            bmp.recycle();
                                        }
                                    }
                                }
                            },5000);
                        }
                    }
                },500);

            }else if(event.status == Utils.STATUS.PAINT_HINT){
                // The hint is kept for the saved image; the drawer's title keeps the chosen word
                // instead.
                hint = cmd.hint;
                if(!isDrawer) {
                    gameActivity.setTitleText(hint);
                }
            }else if(event.status == Utils.STATUS.LIAR_GAME_OVER){
                // This status ends the paint game as well and shows the game-over panel.
                onGameOver(cmd);
            }else if(event.status == Utils.STATUS.PAINT_CLEAN_ALL){
                pv.clear();
            }else if(event.status == Utils.STATUS.THROW_EGG){
                // The sender's seat drives the egg animation; a sender not in playerList is
                // ignored.
                int index = findPlayerIndex(cmd.fromid);
                if(index != -1) {
                    throwEgg(index);
                }
            }else if(event.status == Utils.STATUS.SHOW_ALERT){
                // A missing title or description is shown as an empty string.
                String title = "";
                String desc = "";
                if(!TextUtils.isEmpty(cmd.title)){
                    title = cmd.title;
                }
                if(!TextUtils.isEmpty(cmd.desc)){
                    desc = cmd.desc;
                }

                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(desc).show();
            }

        }
    }

    /**
     * Linear search by uid returning the first matching seat, or -1 when none matches.
     */
    private int findPlayerIndex(String uid){
        for(int i = 0 ; i < playerList.size() ; i++){
            if(playerList.get(i).userInfo.uid.equals(uid)){
                return i;
            }
        }
        return -1;
    }


    /**
     * Starts a round: hides per-round actions, resets the stroke clock, closes open dialogs, then
     * sets up the drawer or guesser view and marks the drawer's seat.
     */
    public void onNewRound(final CMDData cmd){
        tvEgg.setVisibility(View.GONE);
        tvFlower.setVisibility(View.GONE);
        tvSave.setVisibility(View.GONE);
        tvShare.setVisibility(View.GONE);

        if(TextUtils.isEmpty(roundId)){
            roundId = cmd.roundId;
        }
        startTime = -1;
        if(wordListDialog != null && wordListDialog.isShowing()){
            wordListDialog.dismiss();
        }
        if(answerDialog != null && answerDialog.isShowing()){
            answerDialog.dismiss();
        }

        // The drawer gets a dialog that cannot be cancelled, so a word must be picked;
        // cmd.wordList needs at least four entries.
        if(cmd.drawingUid.equals(SettingManager.getInstance().getUid())){
            isDrawer = true;
            Tool.logDebug("is i draw:");
            wordListDialog = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme).create();
            wordListDialog.setCancelable(false);
            wordListDialog.show();
            Window window = wordListDialog.getWindow();
            window.setContentView(R.layout.dialog_paint_wordlist);
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.y = (int)(120*density);
            window.setAttributes(wlp);
            Button btn1 = (Button) window.findViewById(R.id.btn1);
            Button btn2 = (Button)window.findViewById(R.id.btn2);
            Button btn3 = (Button)window.findViewById(R.id.btn3);
            Button btn4 = (Button)window.findViewById(R.id.btn4);

            Button[] btns = {btn1,btn2,btn3,btn4};
            // wordIndex carries each loop index into the button's own final field, so each button
            // sends its own word.
            for(int index = 0 ; index < btns.length ; index++){
                wordIndex = index;
                btns[index].setText(cmd.wordList.get(index));
                btns[index].setOnClickListener(new View.OnClickListener() {
                    final int index = wordIndex;
                    // Picking a word tells the room, shows the word as this user's title and only
                    // then enables drawing.
                    @Override
                    public void onClick(View v) {
                        sendWordChoice(cmd.wordList.get(index));
                        gameActivity.setTitleText(cmd.wordList.get(index));
                        wordListDialog.dismiss();
                        pv.canDraw = true;
                    }
                } );
            }

            rlBrush.setVisibility(View.VISIBLE);
            btnAnswer.setVisibility(View.GONE);
        }else {
            isDrawer = false;
            rlBrush.setVisibility(View.GONE);

            llColorPlate.setVisibility(View.GONE);
            ivColorPlateBar.setVisibility(View.GONE);

            // Guessers get the answer button except in round 2.
            if(gameActivity.roundNumber!=2) {
                btnAnswer.setVisibility(View.VISIBLE);
            }else {
                btnAnswer.setVisibility(View.GONE);
            }
        }

        // Marks the drawer's avatar, records drawerIndex and hides every seat's score badge left
        // from the last round.
        for(int i = 0 ; i < playerList.size() ; i++){
            if(playerList.get(i).userInfo.uid.equals(cmd.drawingUid)){
                avatarViews.get(i).setBackgroundResource(R.drawable.new_paint_ing_bg);
                drawerIndex = i;
            }else{
                avatarViews.get(i).setBackgroundResource(0);
            }
            addScoreViews.get(i).setVisibility(View.INVISIBLE);
        }
        // With canSave every player gets all four actions; otherwise guessers get only egg and
        // flower.
        if(canSave){
            tvEgg.setVisibility(View.VISIBLE);
            tvFlower.setVisibility(View.VISIBLE);
            tvSave.setVisibility(View.VISIBLE);
            tvShare.setVisibility(View.VISIBLE);
        }else if(!isDrawer){
            tvEgg.setVisibility(View.VISIBLE);
            tvFlower.setVisibility(View.VISIBLE);
        }
        strokeStarted = false;
        pv.clear();
    }


    /**
     * Closes open dialogs, clears the canvas and shows the game-over panel with each seat's winner
     * or loser avatar.
     */
    private void onGameOver(CMDData cmd){
        if(gameOverDialog != null && gameOverDialog.isShowing()){
            gameOverDialog.dismiss();
        }
        soundPoolManager.playGameOver();
        pv.clear();
        if(wordListDialog != null && wordListDialog.isShowing()){
            wordListDialog.dismiss();
        }
        if(answerDialog != null && answerDialog.isShowing()){
            answerDialog.dismiss();
        }
        rlGameOver.setVisibility(View.VISIBLE);

        String[] winnerUids = cmd.winnerList;
        String[] loserUids = cmd.loserList;
        for(int i = 0 ; i < playerList.size() ; i++){
            // A matching uid leaves the view visible and breaks; a seat not in the list ends
            // hidden, and an empty list leaves the view as it was.
            for(int j = 0 ; j < winnerUids.length ; j++){
                if(winnerUids[j].equals(playerList.get(i).userInfo.uid)){
                    winnerViews.get(i).setVisibility(View.VISIBLE);
                    loadAvatar(winnerViews.get(i), playerList.get(i).userInfo.imgUrlSmall);
                    break;
                }else {
                    winnerViews.get(i).setVisibility(View.GONE);
                }
            }
            for(int j = 0 ; j < loserUids.length ; j++){
                if(loserUids[j].equals(playerList.get(i).userInfo.uid)){
                    loserViews.get(i).setVisibility(View.VISIBLE);
                    loadAvatar(loserViews.get(i), playerList.get(i).userInfo.imgUrlSmall);
                    break;
                }else {
                    loserViews.get(i).setVisibility(View.GONE);
                }
            }
        }
        // The panel also shows this user's own avatar.
        loadAvatar(ivMyIcon, SettingManager.getInstance().getAvatarUrl());
    }

    /**
     * Builds the answer dialog; whichever way it closes, send, close button, background tap or
     * cancel, its dismiss listener resets the page 100 ms later.
     */
    @OnClick(R.id.btn_answer)
    protected void onAnswer(){
        answerDialog = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme).create();
        answerDialog.setCancelable(true);
        RelativeLayout dialogView = (RelativeLayout)((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_paint_answer, null);
        answerDialog.setView(dialogView);
        answerDialog.show();
        Window window = answerDialog.getWindow();
        window.setContentView(R.layout.dialog_paint_answer);
        answerEditText = (EditText) window.findViewById(R.id.et);
        Button btnOk = (Button) window.findViewById(R.id.ib_ok);
        Button btnClose = (Button)window.findViewById(R.id.btn_close);
        TextView tv = (TextView)window.findViewById(R.id.tv_hint);
        RelativeLayout root = (RelativeLayout)window.findViewById(R.id.root);
        answerEditText.setFocusable(true);
        answerEditText.setFocusableInTouchMode(true);
        // The hint label repeats the activity's current title text.
        tv.setText(gameActivity.getTitleText());


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The raw text is sent as typed; it is not checked for empty input.
                    XMPPCmdHelper.sendAnswer(getActivity(), answerEditText.getText().toString());
                    AppRuntimeUtils.hideKeyboard(getActivity(), answerEditText);
                }
                answerDialog.dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    AppRuntimeUtils.hideKeyboard(getActivity(), answerEditText);
                }
                answerDialog.dismiss();
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    AppRuntimeUtils.hideKeyboard(getActivity(), answerEditText);
                }
                answerDialog.dismiss();
            }
        });

        answerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                weakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gameActivity.onPageReset();
                    }
                }, 100);
            }
        });

        // The keyboard is requested 300 ms after the dialog is shown, once the field is on screen.
        weakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    AppRuntimeUtils.showKeyboard(getActivity(), answerEditText);
                }
            }
        }, 300);
    }


    /**
     * Packs a finished local stroke: each point becomes an [x, y] string pair, width carries this
     * screen's pixel width for rescaling, and color keeps only RGB, e.g. 0xFF336699 becomes
     * "#336699", which parseColor on a receiver reads back as opaque.
     */
    public void sendStroke(List<PaintPoint> am_point, String linewidth, int color) {
        Tool.logPaint("send Stroke......");
        Stroke stroke = new Stroke();
        List<List<String>> path = new ArrayList<>();
        List<String> point;
        for(int i = 0; i < am_point.size(); i++){
            point = new ArrayList<>();
            point.add(String.valueOf(am_point.get(i).x));
            point.add(String.valueOf(am_point.get(i).y));
            path.add(point);
        }
        stroke.path = path;
        stroke.width = String.valueOf(screenWidth);
        stroke.linewidth = linewidth;
        stroke.color = String.format("#%06X", (0xFFFFFF) & color);
        XMPPCmdHelper.sendStroke(getActivity(), SettingManager.getInstance().getUid(), stroke);
    }


    private void sendWordChoice(String word){
        XMPPCmdHelper.sendChosenWord(getActivity(), word);
    }


    // Draws one queued remote stroke every 500 ms on the draw thread
    class DrawRunnable implements Runnable{
        @Override
        public void run() {
            // While the local user is mid-stroke the queue is left alone and only the sleep runs.
            if(!pv.isDrawing()){
                if(strokeQueue.size()!=0) {
                    // The head is read, not removed; the remove below runs even when the stroke is
                    // malformed or skipped, so one bad stroke cannot stall the queue.
                    Stroke stroke = strokeQueue.get(0);
                    try {
                        if(stroke != null && stroke.path != null && stroke.width != null
                                && stroke.color != null && stroke.linewidth != null) {
                            List<PaintPoint> points = new ArrayList<>();
                            for(int i = 0 ; i < stroke.path.size() ; i++){
                                List<String> point = stroke.path.get(i);
                                // Points that are null or shorter than two coordinates are dropped
                                // one by one rather than rejecting the stroke.
                                if(point == null || point.size() < 2
                                        || point.get(0) == null || point.get(1) == null){
                                    continue;
                                }
                                PaintPoint p = new PaintPoint();

                                p.x = Float.parseFloat(point.get(0));
                                p.y = Float.parseFloat(point.get(1));
                                points.add(p);
                            }

                            int strokeWidth = Integer.parseInt(stroke.width);
                            int strokeColor = Color.parseColor(stroke.color);
                            float lineWidth = Float.parseFloat(stroke.linewidth);
                            // A width of zero or less would make the scaling ratio meaningless, so
                            // such strokes are dropped.
                            if(strokeWidth > 0) {
                                Log.d(TAG, "Paint View start draw");
                                pv.drawStroke(scalePoints(points, strokeWidth), strokeColor, (int)scaleLinewidth(lineWidth, strokeWidth));
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "Skip malformed stroke", e);
                    }
                    strokeQueue.remove(0);
                }
            }

            try {
                // The sleep blocks only the draw thread and spaces replay to about one stroke
                // every 500 ms.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The runnable posts itself again after each pass; once onDestroy() has nulled drawThread, or
            // the thread has quit, the loop ends.
            if(drawThread!=null && drawThread.isAlive()){
                drawHandler.post(drawRunnable);
            }
        }

    }

    public void onEventMainThread(TimeLimitEvent timeLimitEvent){
        if(timeLimitEvent.isRunning && timeLimitEvent.remainTime == 0){
        }
    }



    /**
     * An empty path does nothing, and a failed upload returns silently. On success the large image
     * URL is sent to the room with the paint id, then both URLs are published as an image post.
     */
    private void uploadPaint(String path, final String paintId){
        if(!TextUtils.isEmpty(path)) {
            QiniuUtils.uploadFile(path, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if(info == null || !info.isOK()){
                        return;
                    }
                    String url = QiniuUtils.getSmallImageUrl(key);
                    String urlLarge = QiniuUtils.getLargeImageUrl(key);
                    Timber.d("url: %s", url);
                    Timber.d("urlLarge: %s", urlLarge);
                    XMPPCmdHelper.sendPaintImage(getActivity(), paintId, urlLarge);

                    PublishImageRequest request = new PublishImageRequest(url, urlLarge, "");
                    PublicRequest publicRequest = new PublicRequest(request);
                    InternetClient.getInstance(getActivity()).postRequest(publicRequest, new InternetClient.NetworkCallback() {
                        @Override
                        public void onSuccess(RequestBase requestBase, Object responseObj) {
                            String result = (String)responseObj;
                            handleShareResult(requestBase, result);
                        }
                        public void handleShareResult(RequestBase<String> requestBase, String json){
                            int stateCode = Tool.handleErrorResponse(json);
                            // A zero state code means success; the toast goes through
                            // runOnUiThread because the callback thread is not guaranteed to be
                            // the main thread.
                            if(stateCode == 0 && getActivity()!=null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(),R.string.share_to_feed,Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }

                        @Override
                        public void onFailed(RequestBase requestBase, NetworkResponse errObj) {

                        }
                    });
                }
            });
        }
    }


    /**
     * Ends the save: shows success or the server message, then cancels the 1500 ms fallback and
     * closes the progress dialog at once.
     */
    public void onEventMainThread(PublishFeedEvent publishFeedEvent){
        if(publishFeedEvent.success){
            Toast.makeText(getActivity(),"保存成功", Toast.LENGTH_SHORT).show();
        }else if(!TextUtils.isEmpty(publishFeedEvent.message)){
            Toast.makeText(getActivity(),publishFeedEvent.message, Toast.LENGTH_SHORT).show();
        }
        weakHandler.removeMessages(999);
        dismissProgressDialog();
    }


    /**
     * Runs on weakHandler, so a pending show is cancelled by onGameEnd; hideBrushDelayed works the
     * same way.
     */
    private void showBrushDelayed(){
        weakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlBrush.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    private void hideBrushDelayed(){
        weakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlBrush.setVisibility(View.GONE);
            }
        }, 200);
    }


    /**
     * Adds a 180 x 300 dp egg view at a random spot in rlEgg, animates it in from offsets based on
     * the sender's avatar position, plays the splat frames and removes the view.
     */
    private void throwEgg(int userIndex){
        int layoutWidth = screenWidth;
        int layoutHeight = screenWidth;
        int viewWidth = (int)(180*density);
        int viewHeight = (int)(300*density);

        // random start position of the egg inside the paint area
        int left = 0 - (int)(80*density);
        int right = layoutWidth - (int)(0*density);
        int top = 0 - (int)(50*density);
        int bottom = layoutHeight - (int)(50*density);

        // With screenWidth 1080 and density 3: left -240, right 1080, so leftMargin =
        // nextInt(1080) - 240, which lies in -240 to 839; top -150, bottom 930 gives topMargin in
        // -150 to 779. nextInt needs a positive bound, so bottom must exceed 0.
        int leftMargin = new Random().nextInt(right) % (right - left + 1) +left;
        int topMargin = new Random().nextInt(bottom) % (bottom - top + 1) +top;
        final ImageView imageView = new ImageView(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        lp.setMargins(leftMargin, topMargin, 0, 0);
        imageView.setLayoutParams(lp);

        // The two-argument getDrawable with a theme exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.egg, null));
        } else {
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.egg));
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        rlEgg.addView(imageView);
        int[] location = animUtils.getLocation(avatarViews.get(userIndex));

        animUtils.startThrowAnimation(imageView,
                location[0]-leftMargin-(int)(80*density),0,
                location[1]-topMargin-(int)(150*density),0-(int)(30*density),
                50, 300, 500, 0, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        weakHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AnimationDrawable frameAnimation = new AnimationDrawable();
                                for(int f : eggFrames){
                                    // Frames are decoded through BitmapUtils with a 200 x 200
                                    // target size and shown for 100 ms each.
                                    Bitmap bmp = BitmapUtils.decodeBitmap(getResources(), f, 200, 200);
                                    frameAnimation.addFrame(new BitmapDrawable(getResources(), bmp), 100);
                                }
                                frameAnimation.isOneShot();
                                imageView.setImageDrawable(frameAnimation);
                                frameAnimation.start();
                            }
                        });
                        weakHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageDrawable(null);
                                rlEgg.removeView(imageView);
                            }
                        }, 1500);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
    }




    /**
     * The egg command targets the current drawer's uid through drawerIndex.
     */
    @OnClick(R.id.tv_egg)
    protected void onThrowEgg(){
        String uid = playerList.get(drawerIndex).userInfo.uid;
        XMPPCmdHelper.sendThrowEgg(getActivity(), uid);
    }

    /**
     * A flower tap sends 3 roses to the current drawer.
     */
    @OnClick(R.id.tv_flower)
    protected void onThrowFlower(){
        String uid = playerList.get(drawerIndex).userInfo.uid;
        XMPPCmdHelper.sendRose(getActivity(), uid, "3");
    }

    /**
     * Same 500 ms throttle as the dialog's save button, both ending in submitSave.
     */
    private void bindSaveClick(){
        RxView.clicks(tvSave).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onSaveClick(aVoid);
            }
            public void onSaveClick(Void view) {
                submitSave();
            }
        });
    }


    /**
     * Queues message 999 as a fallback that closes the progress dialog after 1500 ms if no
     * PublishFeedEvent arrives. The saved file is named uid-timestamp, and the upload path is
     * built from the same name.
     */
    private void savePaint(String paintId){
        weakHandler.sendEmptyMessageDelayed(999, 1500);
        Bitmap src = Tool.captureView(pv);
        Bitmap saveBmp = buildSaveImage(src, paintId);

        String fileName = SettingManager.getInstance().getUid()+"-"+System.currentTimeMillis();
        Tool.saveBitmap(getActivity(), saveBmp, fileName);
        uploadPaint(Tool.getSdcardPath()+"/wanba/paint/"+fileName+".png", paintId);
        // Both bitmaps are recycled once the upload has been started, since from there on the
        // upload works from the path.
        src.recycle();
        saveBmp.recycle();
    }

    /**
     * Sends the save request; its PAINT_ID_RESP reply reaches savePaint. Time cost is whole
     * seconds since the first stroke or 0 when none arrived, e.g. 83450 ms gives "83".
     */
    private void submitSave(){
        showProgressDialog(LONG_TIMEOUT, "保存中...");

        long end = System.currentTimeMillis();
        long timeCost = 0;
        if(startTime!=-1){
            timeCost = end -startTime;
        }

        XMPPCmdHelper
                .sendSavePaint(getActivity(),
                        String.valueOf(timeCost/1000),
                        playerList.get(drawerIndex).userInfo.uid,
                        String.valueOf(end), roundId);
    }


    /**
     * Shares a snapshot of the canvas through the share dialog, with this user's uid inserted in
     * the title and text.
     */
    @OnClick(R.id.tv_share)
    protected void onShare(){
        Bitmap bitmap = Tool.captureView(pv);
        ShareDialogFragment.newBuilder(getActivity(), getFragmentManager())
                .withMedias(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .withMediaType(1)
                .withLinkUrl("Http://www.drawguess.example")
                .withTitle("对法官说" + SettingManager.getInstance().getUid() + "加我一块玩，有惊喜礼物哦~")
                .withBitmap(bitmap)
                .withContent("猜猜这是什么？#玩吧#段王爷薛之谦推荐哦！和百万美女帅哥一起玩你画我猜、谁是卧底！对法官说"+SettingManager.getInstance().getUid()+"加我一块玩，有惊喜!")
                .show();
    }

    /**
     * Renders the save layout off-screen: measured with UNSPECIFIED so it takes its natural size,
     * laid out at that size, and its drawing cache returned as the image. Elapsed time uses
     * startTime, showing zero seconds when no stroke arrived.
     */
    private Bitmap buildSaveImage(Bitmap src, String paintId){
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.save_paint, null);
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl);
        ImageView iv = (ImageView) v.findViewById(R.id.iv);
        TextView tvWord = (TextView)v.findViewById(R.id.tv);
        TextView tvAuthor = (TextView)v.findViewById(R.id.tv_author);
        TextView tvTime = (TextView)v.findViewById(R.id.tv_time);
        TextView tvId = (TextView)v.findViewById(R.id.tv_paint_id);

        if(src!=null) {
            iv.setImageBitmap(src);
        }
        tvWord.setText("提示 | "+hint);
        if(startTime == -1){
            tvTime.setText("用时: 0秒");
        }else {
            tvTime.setText("用时: " + TimeFormatter.formatDuration(System.currentTimeMillis() - startTime));
        }
        tvAuthor.setText("By: "+playerList.get(drawerIndex).userInfo.name);
        tvId.setText(getResources().getString(R.string.str_paint_id) + ": "+paintId);

        rl.setDrawingCacheEnabled(true);
        rl.measure(View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        rl.layout(0, 0,
                rl.getMeasuredWidth(),
                rl.getMeasuredHeight());
        return rl.getDrawingCache();
    }
}
