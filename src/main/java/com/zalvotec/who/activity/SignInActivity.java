/*
 * Shows a sign-in screen: the SignData passed in the intent gives the reward text and is handed to
 * an injected adapter that backs a ViewPager opened on page index 1. Once the window first gets
 * focus, a single burst of confetti rains over the container. requestSignData fetches sign records
 * for the current uid on an IO thread and delivers them on the main thread. onNext replaces
 * signData and passes it to the adapter, and onCompleted refreshes the pager and the reward text.
 * A static map links twelve lowercase sign names to four drawable ids each.
 */
package com.zalvotec.who.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.beldavia.bean.SignData;
import com.github.jinatonic.confetti.CommonConfetti;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.SignInAdapter;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @class 签到
 */
public class SignInActivity extends BaseActivity {

    /**
     * Parent view for the confetti; initViews also looks it up again by the same id.
     */
    @InjectView(R.id.container)
    RelativeLayout container;

    @InjectView(R.id.view_pager)
    ViewPager viewPager;


    /**
     * Filled by activityComponent.inject in setupViews, not by ButterKnife; setupViewPager
     * dereferences it, so that injection must have happened before initViews.
     */
    @Inject
    SignInAdapter adapter;

    @InjectView(R.id.sign_desc_tv)
    TextView signDescTv;

    /**
     * Set from the intent in readIntentExtras and replaced in requestSignData.
     * initViews dereferences it, so it must be non-null by then.
     */
    private SignData signData;

    /**
     * Guards playConfetti so the effect runs once per activity instance, although focus changes
     * can arrive many times.
     */
    private boolean hasPlayedConfetti = false;

    /**
     * Four drawable resource ids for one sign: logo, border, and two images.
     */
    public static class Constellation {
        public int logoRes;
        public int borderRes;
        public int firstImageRes;
        public int secondImageRes;

        public Constellation(int logoRes, int borderRes, int firstImageRes, int secondImageRes) {
            this.logoRes = logoRes;
            this.borderRes = borderRes;
            this.firstImageRes = firstImageRes;
            this.secondImageRes = secondImageRes;
        }
    }

    /**
     * Static and shared by every instance; keys are lowercase English sign names, so any other
     * spelling or casing finds no entry and get returns null.
     */
    public static Map<String, Constellation> constellations = new HashMap<>();

    static {
        constellations.put("aries", new Constellation(R.drawable.constellation_aries_logo, R.drawable.constellation_aries_border, R.drawable.constellation_aries_1, R.drawable.constellation_aries_2));
        constellations.put("taurus", new Constellation(R.drawable.constellation_taurus_logo, R.drawable.constellation_taurus_border, R.drawable.constellation_taurus_1, R.drawable.constellation_taurus_2));
        constellations.put("gemini", new Constellation(R.drawable.constellation_gemini_logo, R.drawable.constellation_gemini_border, R.drawable.constellation_gemini_1, R.drawable.constellation_gemini_2));
        constellations.put("cancer", new Constellation(R.drawable.constellation_cancer_logo, R.drawable.constellation_cancer_border, R.drawable.constellation_cancer_1, R.drawable.constellation_cancer_2));
        constellations.put("leo", new Constellation(R.drawable.constellation_leo_logo, R.drawable.constellation_leo_border, R.drawable.constellation_leo_1, R.drawable.constellation_leo_2));
        constellations.put("virgo", new Constellation(R.drawable.constellation_virgo_logo, R.drawable.constellation_virgo_border, R.drawable.constellation_virgo_1, R.drawable.constellation_virgo_2));
        constellations.put("libra", new Constellation(R.drawable.constellation_libra_logo, R.drawable.constellation_libra_border, R.drawable.constellation_libra_1, R.drawable.constellation_libra_2));
        constellations.put("scorpio", new Constellation(R.drawable.constellation_scorpio_logo, R.drawable.constellation_scorpio_border, R.drawable.constellation_scorpio_1, R.drawable.constellation_scorpio_2));
        constellations.put("sagittarius", new Constellation(R.drawable.constellation_sagittarius_logo, R.drawable.constellation_sagittarius_border, R.drawable.constellation_sagittarius_1, R.drawable.constellation_sagittarius_2));
        constellations.put("capricorn", new Constellation(R.drawable.constellation_capricorn_logo, R.drawable.constellation_capricorn_border, R.drawable.constellation_capricorn_1, R.drawable.constellation_capricorn_2));
        constellations.put("aquarius", new Constellation(R.drawable.constellation_aquarius_logo, R.drawable.constellation_aquarius_border, R.drawable.constellation_aquarius_1, R.drawable.constellation_aquarius_2));
        constellations.put("pisces", new Constellation(R.drawable.constellation_pisces_logo, R.drawable.constellation_pisces_border, R.drawable.constellation_pisces_1, R.drawable.constellation_pisces_2));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // Binds the @InjectView fields; it must come before initViews, which uses signDescTv and
        // viewPager.
        ButterKnife.inject(this);
        initToolbar();
        // Order matters: signData is read from the intent before initViews uses it.
        initActionBar();
        readIntentExtras();
        initViews();
    }

    public void readIntentExtras() {
        // Requires the "sign_data" extra. Without it signData stays null and initViews
        // throws NullPointerException.
        signData = (SignData) getIntent().getSerializableExtra("sign_data");
    }

    @Override
    protected void setupViews() {
        // Fills the @Inject field adapter from activityComponent.
        activityComponent.inject(this);
    }

    private void initActionBar() {
        setNavigationIconRes(R.drawable.rank_back_icon);
        bindBackNavigation(this);
        // A transparent toolbar lets the layout behind it show through.
        setToolbarColor(getResources().getColor(R.color.transparent));
        setTitle(R.string.sign_title);
        setTitleTextColor(Color.WHITE);
    }

    public void initViews() {
        container = (RelativeLayout) findViewById(R.id.container);
        signDescTv.setText(signData.getRewardStr());
        setupViewPager();
    }

    private void setupViewPager() {
        // The adapter gets the data before it is attached, so the first pages it builds already
        // see signData.
        adapter.setSignData(signData);
        viewPager.setAdapter(adapter);
        // Starts on the second page (index 1) instead of the first.
        viewPager.setCurrentItem(1);
    }


    public void playConfetti() {
        if (!hasPlayedConfetti) {
            // oneShot plays a single rain of confetti in one colour, white_33bg, inside container.
            CommonConfetti.rainingConfetti(container, new int[]{getResources().getColor(R.color.white_33bg)})
                    .oneShot();
            hasPlayedConfetti = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change calls this, and the hasPlayedConfetti flag turns every call after the
        // first into a no-op.
        playConfetti();
    }

    private void requestSignData() {
        // The network call runs on Schedulers.io, and callbacks arrive on the main thread, so they
        // can touch views; the subscription is kept in subscriptions.
        subscriptions.add(apiService.getSignRecords(SettingManager.getInstance().getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object data) {
                        // Cast to the raw HttpResult so it can be passed to saveSignData, which
                        // expects HttpResult<SignData>.
                        HttpResult httpResult = (HttpResult) data;
                        saveSignData(httpResult);
                    }

                    // Errors are ignored: signData, the adapter and the views keep their current
                    // values.
                    @Override
                    protected void onError(ApiException e) {

                    }

                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onCompleted() {
                        // Runs after onNext has stored the new data; it redraws the pages, returns
                        // to page index 1 and shows the new reward text.
                        adapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(1);
                        signDescTv.setText(signData.getRewardStr());
                    }

                    // Replaces the activity's signData and gives it to the adapter; views change
                    // only in onCompleted.
                    public void saveSignData(HttpResult<SignData> res) {
                        signData = res.getData();
                        adapter.setSignData(signData);
                    }
                }));
    }

}
