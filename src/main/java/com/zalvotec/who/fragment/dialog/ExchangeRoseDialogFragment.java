/*
 * Converts roses into coins at five roses per coin, capped by the rose total given to newInstance.
 * While the user types, a TextWatcher shows the coin amount. When the entry exceeds the total, the
 * watcher rewrites it to the largest multiple of five not above the total. submit() sends the
 * amount to changeRoseToMoney off the main thread and handles the reply on it. On success it shows
 * a toast, reloads the host ProfileSettingActivity's user info and dismisses.
 */
package com.zalvotec.who.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalvotec.common.util.DisplayUtil;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.ProfileSettingActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExchangeRoseDialogFragment extends com.zalvotec.who.base.BaseDialogFragment {
    private static final String ROSE_COUNT_KEY = "rose_count";
    @InjectView(R.id.rose_input_et)
    EditText roseInputEt;
    @InjectView(R.id.coin_amount_tv)
    TextView coinAmountTv;

    /**
     * totalRose is the cap enforced while typing; a value of 0 or less switches the cap off.
     */
    public static ExchangeRoseDialogFragment newInstance(int totalRose) {
        Bundle args = new Bundle();
        args.putInt(ROSE_COUNT_KEY, totalRose);
        ExchangeRoseDialogFragment fragment = new ExchangeRoseDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        ButterKnife.inject(this, view);
        // Read once and captured for the watcher; a missing argument gives 0, which disables
        // clamping.
        final int roseCount = getArguments().getInt(ROSE_COUNT_KEY, 0);
        roseInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().length() > 0) {
                    long roseCount = Long.parseLong(charSequence.toString());
                    // Integer division drops the remainder: typing 23 shows 4 coins.
                    coinAmountTv.setText(roseCount / 5 + " 金币");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    long roseAmount = Long.parseLong(editable.toString());
                    // With a total of 23 and 30 typed, the text becomes "20" and the label shows 4
                    // coins. setText re-enters this watcher, but 20 does not exceed 23, so the
                    // second pass changes nothing. setSelection keeps the cursor at the end.
                    if (roseCount > 0 && roseAmount > roseCount) {
                        String amountStr = String.valueOf(roseCount / 5 * 5);
                        roseInputEt.setText(amountStr);
                        roseInputEt.setSelection(amountStr.length());
                        coinAmountTv.setText(roseCount / 5 + " 金币");
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog is 70% of the screen width, e.g. 756 px on a 1080 px screen, and its height
        // wraps the content.
        int width = (int) (DisplayUtil.getScreenWidth(getActivity()) * 0.7f);
        setDialogSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Forces the keyboard open so the user can type the amount at once.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_exchange_rose;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the injected view references after the view hierarchy is gone.
        ButterKnife.reset(this);
    }

    @OnClick(R.id.confirm_btn)
    public void submit() {
        // Empty input and amounts of zero or less both end in the same toast, and no request is
        // sent.
        if (roseInputEt.getText().toString().length() > 0) {
            int amount = Integer.parseInt(roseInputEt.getText().toString());
            if (amount > 0) {
                // The request runs on the io scheduler and its callbacks arrive on the Android
                // main thread, so the toasts and dismiss below touch the UI on the right thread.
                ApplicationComponent.Instance.get().getApiService()
                        .changeRoseToMoney(amount)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ResultCallback() {

                            @Override
                            protected void onSuccess(Object result) {
                                handleResult((HttpResult) result);
                            }

                            @Override
                            protected void onFailure(ApiException apiException) {
                                // A null activity means the fragment is already detached, so the
                                // toast is skipped.
                                if (getActivity() != null) {
                                    ExchangeRoseDialogFragment.this.showToast("兑换失败");
                                }
                            }

                            protected void handleResult(HttpResult result) {
                                if (getActivity() == null) {
                                    return;
                                }
                                // A failed result shows the server's desc text. Success casts the
                                // host to ProfileSettingActivity, so this dialog must be shown
                                // from that activity.
                                if (result.isFailure()) {
                                    ExchangeRoseDialogFragment.this.showToast(result.desc);
                                } else {
                                    ExchangeRoseDialogFragment.this.showToast("兑换成功");
                                    ((ProfileSettingActivity) getActivity()).loadUserInfo();
                                    ExchangeRoseDialogFragment.this.dismiss();
                                }
                            }
                        });
            } else {
                showToast("请输入正确的玫瑰数量");
            }
        } else {
            showToast("请输入正确的玫瑰数量");
        }
    }

    @OnClick(R.id.cancel_btn)
    public void close() {
        dismiss();
    }
}
