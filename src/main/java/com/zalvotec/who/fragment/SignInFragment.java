/*
 * Shows one month of a sign-in calendar: a themed header with counts and a constellation, a
 * 7-column day grid driven by the injected MonthAdapter, and a row of reward-day cells. Grid taps
 * come back through onConstellationClick, which either toasts, offers a paid resign popup, or
 * calls requestSignIn, and reward cells call requestRewardClaim. Both requests run on the io
 * scheduler and deliver on the main thread. A successful sign-in copies the server's counts into
 * the shared monthBean and rebinds the header, reward row and grid from it. Every popup dims the
 * window through dimBackground, and onDismiss undoes that.
 */
package com.zalvotec.who.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.bean.SignData;
import com.beldavia.bean.SignResult;
import com.zalvotec.common.widget.ScratchView.ScratchImageView;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.SignInActivity;
import com.zalvotec.who.adapter.MonthAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own listener for view clicks, for popup dismissal and for grid taps reported by
 * MonthAdapter.
 */
public class SignInFragment extends BaseFragment  implements View.OnClickListener, PopupWindow.OnDismissListener, MonthAdapter.OnConstellationClickListener {

    /**
     * Joined with a reward day number, e.g. "award_view:7", to tag each reward cell so
     * findOrCreateRewardView can find a cell that is still attached instead of inflating a new
     * one.
     */
    public static final String awardViewTagPrefix = "award_view:";
    TextView signInDayCountView;
    TextView resignCountDescView;
    ImageView constellationView;
    TextView constellationNameView;
    TextView showSignDataView;
    RecyclerView monthRecyclerView;

    @Inject
    MonthAdapter monthAdapter;

    /**
     * The single model every bind method reads and handleSignResult overwrites, so a rebind after
     * a response shows the server's latest counts.
     */
    SignData.MonthsBean monthBean;

    /**
     * The month travels as a Serializable argument under "month" and is read back in onCreate.
     */
    public static SignInFragment newInstance(SignData.MonthsBean monthsBean) {
        Bundle args = new Bundle();
        args.putSerializable("month",monthsBean);
        SignInFragment fragment = new SignInFragment();
        fragment.setArguments(args);
        return  fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be created through newInstance, otherwise getArguments()
        // is null and this line throws.
        monthBean = (SignData.MonthsBean) getArguments().getSerializable("month");
    }

    @Override
    protected void initViews() {
        // monthAdapter stays null until this injection runs, and initMonthGrid dereferences it.
        fragmentComponent.injectSignInFragment(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin,container,false);
        // Color.parseColor throws IllegalArgumentException for a theme color it cannot parse, so
        // the month's themeColor must be a valid color string.
        view.setBackgroundColor(Color.parseColor(monthBean.getThemeColor()));
        monthRecyclerView= (RecyclerView) view.findViewById(R.id.month_view);
        signInDayCountView= (TextView) view.findViewById(R.id.sign_in_day_count);
        showSignDataView= (TextView) view.findViewById(R.id.show_sign_data);
        resignCountDescView= (TextView) view.findViewById(R.id.resign_count_desc_tv);
        constellationView= (ImageView) view.findViewById(R.id.constellation);
        constellationNameView= (TextView) view.findViewById(R.id.constellation_name);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three binds rely on the view fields found in onCreateView, and the reward row is
        // rebuilt from the passed view rather than looked up later.
        bindMonthHeader();
        initMonthGrid();
        bindRewardViews(view);

    }

    private void bindMonthHeader() {
        // The constellation is looked up by English name in the activity's static map, so an
        // unknown name yields null here and the logoRes access throws.
        constellationView.setImageResource(SignInActivity.constellations.get(monthBean.getConsEnglishName()).logoRes);
        String temp = String.format(getString(R.string.sign_day_count), monthBean.getSignInCount());
        // The count line and the month's time zone share one TextView, separated by a newline.
        String text = temp+"\n"+monthBean.getTimeZone();
        signInDayCountView.setText(text);
        resignCountDescView.setText(String.format(getString(R.string.resign_count_desc),monthBean.getResignInLeftCount()));
        constellationNameView.setText(monthBean.getConsName());
        showSignDataView.setOnClickListener(this);


    }

    private void initMonthGrid() {
        // Seven columns give one column per weekday; firstDayWeek is shifted to zero-based before
        // reaching the adapter, so 1 gives offset 0 and 3 gives offset 2.
        monthRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        monthAdapter.setOffset(monthBean.getFirstDayWeek() - 1);
        monthAdapter.setConstellation(SignInActivity.constellations.get(monthBean.getConsEnglishName()));
        monthAdapter.setDays(monthBean.getDays());
        monthAdapter.setClickListener(this);
        monthRecyclerView.setAdapter(monthAdapter);
    }


    private void bindRewardViews(View view) {
        List<SignData.MonthsBean.RewardDaysBean> days = monthBean.getRewardDays();
        ViewGroup layout = (ViewGroup) view.findViewById(R.id.reward_layout);
        // Clearing first means the row is rebuilt from the current rewardDays list, so calling
        // this again after a sign-in does not append a second row.
        layout.removeAllViews();
        // LinearLayout params with weight 1 split the row equally among the reward cells.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
        for (final SignData.MonthsBean.RewardDaysBean day : days) {
            // findOrCreateRewardView returns null when the fragment has no view, so this loop
            // relies on being called while the view exists.
            ViewGroup dayView = findOrCreateRewardView(day.getNumber());
            ImageView iconView = (ImageView) dayView.findViewById(R.id.reward_iv);
            TextView descView = (TextView) dayView.findViewById(R.id.reward_tv);
            // gotIt picks the cell look: 0 shows the empty icon, 1 turns the label yellow, makes
            // the cell clickable and starts the pulse, 2 hides the label and shows the got icon;
            // any other value leaves the cell as inflated.
            switch (day.getGotIt()) {
                case 0:
                    // The label is the day number followed by a fixed suffix, e.g. 7 shows "7天".
                    descView.setText(day.getNumber() + "天");
                    iconView.setImageResource(R.drawable.signin_reward_empty_bg);
                    break;
                case 1:
                    descView.setText(day.getNumber() + "天");
                    descView.setTextColor(Color.parseColor("#FFCD00"));
                    iconView.setImageResource(R.drawable.sign_award_can_got);
                    dayView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // day is captured as final, so each cell claims its own reward number.
                            requestRewardClaim(day.getNumber(), monthBean.getConsEnglishName());
                        }
                    });
                    animateScale(dayView);

                    break;
                case 2:
                    descView.setVisibility(View.GONE);
                    iconView.setImageResource(R.drawable.sign_got_it_icon);
                    break;
            }
            layout.addView(dayView, params);
        }
    }

    /**
     * Looks up a cell by its tag inside the fragment's view and inflates a fresh one only when
     * none is attached; the tag is set either way so a later lookup for the same number finds it.
     */
    private ViewGroup findOrCreateRewardView(int number) {
        ViewGroup dayLayout = null;
        if (getView() == null)
            return null;
        dayLayout = (ViewGroup) getView().findViewWithTag(awardViewTagPrefix + number);
        if (dayLayout == null) {
            // Inflated with no parent, so the caller supplies the layout params when adding it.
            dayLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_reward_day, null);
        }
        dayLayout.setTag(awardViewTagPrefix + number);
        return dayLayout;

    }

    @Override
    public void onConstellationClick(SignData.MonthsBean.DaysBean dayBean) {
        // Only statuses 0, 1 and 3 react; any other value, including 2 and 4 that handleSignResult
        // assigns after a success, ignores the tap.
        int status = dayBean.getStatus();
        Log.d("usertrack", "onclick + date:" + dayBean.getDate() + "\n" + "status:" + dayBean.getStatus());
        switch (status) {
            case 0:
                Toast.makeText(getActivity(), "时光机坏咯,不能带你飞~", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // The check uses the cached count in monthBean, which each successful sign-in
                // response refreshes.
                if (monthBean.getResignInLeftCount() > 0) {
                    showResignPopup(dayBean);
                } else {
                    Toast.makeText(getActivity(), R.string.resign_no_left_count, Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // Status 3 signs in at once, with no confirmation popup.
                requestSignIn(dayBean);
                break;
        }
    }

    /**
     * The day's current status goes with the request, so the same call serves a direct sign-in
     * from status 3 and a resign from status 1 via showResignPopup.
     */
    private void requestSignIn(final SignData.MonthsBean.DaysBean dayBean) {
        // Work is subscribed on the io scheduler and observed on the main thread, so the callbacks
        // below can touch views directly.
        subscriptions.add(apiService.signInMission(
                SettingManager.getInstance().getUserId(),
                monthBean.getConsEnglishName(),
                dayBean.getStatus(),
                dayBean.getDate())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the emitted item is an HttpResult carrying a
                        // SignResult.
                        handleSignResult((HttpResult<SignResult>) o);
                    }

                    @Override
                    protected void onError(ApiException e) {

                    }


                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Only code 0 updates the model and views; the message, if non-empty, is
                    // toasted for success and failure alike.
                    public void handleSignResult(HttpResult<SignResult> result) {
                        SignResult data = result.getData();
                        if (result.getCode() == 0) {
                            monthBean.setResignInLeftCount(data.getResignInLeftCount());
                            monthBean.setRewardDays(data.getRewardDays());
                            monthBean.setSignInCount(data.getSignInCount());
                            monthBean.setResignInMoney(data.getResignInMoney());
                            // The status is still the value sent with the request: 3 becomes 4,
                            // while a resign from 1, or any other value, becomes 2.
                            if(dayBean.getStatus()==3){
                                dayBean.setStatus(4);
                            }else{
                                dayBean.setStatus(2);
                            }

                            // Header and reward row are rebuilt from the updated monthBean, and
                            // notifyDataSetChanged redraws the grid with the day's new status.
                            bindMonthHeader();
                            bindRewardViews(getView());
                            monthAdapter.notifyDataSetChanged();
                            // The popup shows the new total from the response, not the old count.
                            showSignSuccessPopup(data.getSignInCount(), data.getAwardDesc());
                        }
                        if(!TextUtils.isEmpty(result.getMsg())){
                            Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }


                }));
    }

    /**
     * Unlike requestSignIn, the emitted item is treated as a raw JSON string and parsed by hand.
     */
    private void requestRewardClaim(final int rewardDay, String consEnglishName) {
        subscriptions.add(apiService.awardMission(SettingManager.getInstance().getUserId(), rewardDay, consEnglishName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object o) {
                        parseAwardResponse((String) o);
                    }

                    @Override
                    protected void onError(ApiException e) {

                    }


                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    public void parseAwardResponse(String o) {
                        try {
                            // getInt, getString and getJSONObject throw JSONException when a key
                            // is missing or has the wrong type; the outer catch then skips both
                            // the view update and the toast.
                            JSONObject response = new JSONObject(o);
                            int code = response.getInt("code");
                            String msg = response.getString("msg");
                            JSONObject data = response.getJSONObject("data");
                            if (code == 0) {
                                // The claimed cell is still attached, so the tag lookup finds it
                                // and it is updated in place; monthBean's reward list is not
                                // changed here and keeps its earlier state until a sign-in
                                // response replaces it.
                                View rewardDayView = findOrCreateRewardView(rewardDay);
                                ImageView iconView = (ImageView) rewardDayView.findViewById(R.id.reward_iv);
                                TextView descView = (TextView) rewardDayView.findViewById(R.id.reward_tv);
                                descView.setVisibility(View.GONE);
                                // Matches the look that case 2 of bindRewardViews gives a claimed
                                // reward.
                                iconView.setImageResource(R.drawable.sign_got_it_icon);
                                // A missing awardDesc only skips the scratch popup; the cell has
                                // already been marked as claimed.
                                try {
                                    showScratchPopup(data.getString("awardDesc"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }));

    }

    /**
     * All three popups register this listener, so any way of closing them brings the window back
     * to full alpha.
     */
    @Override
    public void onDismiss() {
        restoreBackground();
    }


    /**
     * A focusable wrap-content popup at the top left of the fragment view, whose confirm button
     * dismisses it and so triggers onDismiss.
     */
    private void showSignSuccessPopup(int signInCount, String desc) {


        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sign_in_popwindow, null, false);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOutsideTouchable(false);
        Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        TextView awardDescView = (TextView) view.findViewById(R.id.award_desc);
        TextView signDescView = (TextView) view.findViewById(R.id.signin_desc);
        String temp = String.format(getString(R.string.sign_day_count), signInCount);
        // indexOf returns the first match, e.g. a count of 12 colors the first "12" in the
        // formatted text, two characters long.
        int start = temp.indexOf(String.valueOf(signInCount));
        int color = Color.RED;
        SpannableStringBuilder style = new SpannableStringBuilder(temp);
        style.setSpan(new ForegroundColorSpan(color), start, start + String.valueOf(signInCount).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        signDescView.setText(style);
        awardDescView.setText(desc);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(this);
        dimBackground();
    }

    /**
     * A full-screen scratch card: the first reveal change hides the hint, and once more than half
     * is scratched the card hides and the confirm button appears.
     */
    private void showScratchPopup(String awardDesc) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sign_in_scratch, null, false);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOutsideTouchable(false);
        ScratchImageView scratchView = (ScratchImageView) view.findViewById(R.id.scratch_view);
        TextView awardDescView = (TextView) view.findViewById(R.id.award_desc);
        final TextView aboveDescView = (TextView) view.findViewById(R.id.above_desc);
        final Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        scratchView.setRevealListener(new ScratchImageView.IRevealListener() {
            @Override
            public void onRevealed(ScratchImageView iv) {
            }

            @Override
            public void onRevealPercentChanged(ScratchImageView iv, float percent) {
                aboveDescView.setVisibility(View.GONE);
                // The threshold is strict, so 0.51 passes and exactly 0.5 does not.
                if (percent > 0.5) {
                    iv.setVisibility(View.GONE);
                    confirmBtn.setVisibility(View.VISIBLE);
                    onRevealed(iv);

                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // dismiss also runs onDismiss, so restoreBackground runs twice here and the second
                // call writes the same alpha again.
                restoreBackground();

            }
        });

        awardDescView.setText(awardDesc);
        popupWindow.setOnDismissListener(this);
        dimBackground();
    }

    /**
     * Shows the resign cost and the remaining resign count from monthBean; confirming closes the
     * popup, which undims via onDismiss, and then sends the sign-in with the day's current status.
     */
    private void showResignPopup(final SignData.MonthsBean.DaysBean dayBean) {
        // With a null root, the attach flag has no effect and the view is returned unattached.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sign_in_resign, null, true);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOutsideTouchable(false);

        TextView resignDescView = (TextView) view.findViewById(R.id.resign_desc);
        TextView resignLeftView = (TextView) view.findViewById(R.id.resign_left_count);
        Button resignBtn = (Button) view.findViewById(R.id.resign_btn);
        ImageView closeIv= (ImageView) view.findViewById(R.id.close_btn);
        resignDescView.setText(String.format(getString(R.string.resign_money), monthBean.getResignInMoney()));
        resignLeftView.setText(String.format(getString(R.string.resign_left_count), monthBean.getResignInLeftCount()));
        resignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                requestSignIn(dayBean);
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(this);
        dimBackground();

    }

    /**
     * Pairs with restoreBackground. This call dims the activity window to alpha 0.2, and
     * restoreBackground restores 1.0 without clearing FLAG_DIM_BEHIND.
     */
    private void dimBackground() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.2f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // getAttributes returns the window's params, and setAttributes must be called for the
        // changed alpha to take effect.
        getActivity().getWindow().setAttributes(lp);
    }

    private void restoreBackground() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1.0f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }


    /**
     * Emits a single burst of 100 random bitmaps from a line spanning the view's width, placed one
     * flower size above the top edge so pieces fall into view; emission duration 0 means no
     * further pieces after the burst.
     */
    private void showConfetti() {
        final List<Bitmap> colorList = loadConfettiBitmaps();
        ConfettoGenerator confettoGenerator = new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random random) {
                Bitmap bitmap = colorList.get(random.nextInt(colorList.size()));
                return new BitmapConfetto(bitmap);
            }
        };
        // getView() must be laid out, since its width sets the source line's length.
        ConfettiSource confettiSource = new ConfettiSource(0, -getResources().getDimensionPixelSize(R.dimen.normal_flower_size), getView().getWidth(), -getResources().getDimensionPixelSize(R.dimen.normal_flower_size));
        new ConfettiManager(getActivity(), confettoGenerator, confettiSource, (ViewGroup) getView().findViewById(R.id.content))
                .setNumInitialCount(100)
                .setEmissionDuration(0L)
                .animate();
    }

    private List<Bitmap> loadConfettiBitmaps() {
        int[] resList = new int[]{R.drawable.color_paper1, R.drawable.color_paper2, R.drawable.color_paper3, R.drawable.color_paper4, R.drawable.color_paper4, R.drawable.color_paper5, R.drawable.color_paper6, R.drawable.color_paper7};
        // Every resource is decoded up front, so the generator only picks from ready bitmaps.
        List<Bitmap> bitmapList = new ArrayList<>();
        for (int res : resList) {
            bitmapList.add(BitmapFactory.decodeResource(getResources(), res));
        }
        return bitmapList;
    }

    /**
     * Pulses the view from 1.0 to 1.1 and back in both axes; the set's 2000 ms duration applies to
     * each child, and 100 repeats make 101 cycles, about 202 seconds in total.
     */
    private void animateScale(View view) {
        AnimatorSet set= new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f,1.0f);
        scaleX.setRepeatCount(100);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f,1.0f);
        scaleY.setRepeatCount(100);
        set.playTogether(scaleX,scaleY);
        set.setDuration(2000).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
