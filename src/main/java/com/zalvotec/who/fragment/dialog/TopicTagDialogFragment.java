/*
 * Shows a topic picker dialog sized to 70% of the screen width and 80% of its height. On creation
 * it binds the layout, then loads topics of the type given to newInstance from the API on an IO
 * thread. While loading, a separate progress dialog fragment sits in the activity's fragment
 * manager until results or an error arrive. Results are padded with blank entries to at least ten
 * rows before reaching the adapter. Picking a topic under PostFeedActivity passes it to setTopic
 * and closes the dialog, and tapping around the content also closes it.
 */
package com.zalvotec.who.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.beldavia.bean.TopicModel;
import com.zalvotec.common.util.DisplayUtil;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PostFeedActivity;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.adapter.TopicTagAdapter;
import com.zalvotec.who.widget.DividerItemDecoration;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicTagDialogFragment extends DialogFragment {

    /**
     * Passed to ProgressDialogFragment.newInstanceWithTimeout whenever the loading spinner is
     * shown.
     */
    public static final int PROGRESS_TYPE_TOPIC = 10000;

    private static final String KEY_TOPIC_TYPE = "key_topic_type";
    /**
     * Minimum number of rows the list shows; shorter results are padded up to it.
     */
    private static final int TOPIC_PAGE_SIZE = 10;
    /**
     * Tag of the progress dialog in the activity's fragment manager; showing and dismissing both
     * find it by this tag.
     */
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";

    private TopicTagAdapter topicAdapter;

    @InjectView(R.id.content_layout)
    LinearLayout contentLayout;
    @InjectView(R.id.root_layout)
    FrameLayout rootLayout;

    @InjectView(R.id.topic_rv)
    RecyclerView topicRv;

    /**
     * Stores the topic type in the arguments, where onCreateDialog reads it (0 when absent).
     */
    public static TopicTagDialogFragment newInstance(int topicType) {
        Bundle args = new Bundle();
        args.putInt(KEY_TOPIC_TYPE, topicType);
        TopicTagDialogFragment fragment = new TopicTagDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateDialog has built the dialog. FEATURE_NO_TITLE must be requested
        // before content is shown. Example: a 1080 x 1920 screen gives a 756 x 1536 window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.7f);
        int height = (int) (DisplayUtil.getScreenHeight(getContext()) * 0.8f);
        getDialog().getWindow().setLayout(width, height);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_topic_tag, null);
        dialogBuilder.setView(view);
        // Views are injected before setupViews and loadTopics, which use topicRv, rootLayout and
        // contentLayout.
        ButterKnife.inject(this, view);

        setupViews();
        loadTopics(getArguments().getInt(KEY_TOPIC_TYPE, 0));

        return dialogBuilder.create();
    }

    private void setupViews() {
        topicRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        topicRv.addItemDecoration(new DividerItemDecoration(getContext()));
        topicAdapter = new TopicTagAdapter(getActivity());
        topicRv.setAdapter(topicAdapter);
        topicAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<TopicModel>() {
            @Override
            public void onItemClick(View view, TopicModel data, int position) {
                // Only a PostFeedActivity host takes the topic; under any other activity the click
                // does nothing and the dialog stays open.
                if (getActivity() instanceof PostFeedActivity) {
                    ((PostFeedActivity) getActivity()).setTopic(data);
                    dismiss();
                }


            }
        });

        // Taps on the root frame outside the content close the dialog. The content layout's empty
        // listener consumes taps inside it, so those never reach this one.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ~~~~~~~
                // ~~This is to prevent from clicking behind the dialog.
                // ~~~~~~~
            }
        });
    }

    /**
     * Shows the spinner before subscribing. onNext, onError and onResultError each remove it,
     * onCompleted does nothing, and only onNext fills the adapter.
     */
    private void loadTopics(int topicType) {
        // 进度条需要展示的地方
        showProgressDialog();
        // The request runs on an IO thread and results are observed on the main thread, so the
        // adapter can be updated directly in the callbacks.
        ApplicationComponent
                .Instance
                .get()
                .getApiService().getTopicNameList(topicType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiResultCallBack<List<TopicModel>>() {
                    @Override
                    public void onNext(List<TopicModel> list) {
                        populateTopics(list);
                    }

                    // API and result errors leave the list unfilled and only remove the spinner.
                    @Override
                    protected void onError(ApiException ex) {
                        dismissProgressDialog();
                    }

                    @Override
                    protected void onResultError(ResultException ex) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    /**
                     * 进度条取消展示的地方
                     */
                    public void populateTopics(List<TopicModel> list) {
                        // Pads in place with empty TopicModel objects, so the list must accept
                        // add. For example, 7 topics get 3 blanks for 10 rows, while 10 or more
                        // are left unchanged.
                        if (list.size() < TOPIC_PAGE_SIZE) {
                            int missing = TOPIC_PAGE_SIZE - list.size();
                            for (int index = 0; index < missing; index++) {
                                list.add(new TopicModel());
                            }
                        }
                        topicAdapter.setData(list);
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Skipped when detached. Any older progress fragment with the same tag is removed in the same
     * transaction, so only one stays on screen; show commits the transaction.
     */
    private void showProgressDialog() {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
            if (fragment != null) {
                transaction.remove(fragment);
            }
            ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstanceWithTimeout(PROGRESS_TYPE_TOPIC);
            progressDialogFragment.show(transaction, PROGRESS_DIALOG_TAG);
        }
    }

    /**
     * 进度条取消展示的地方
     */
    private void dismissProgressDialog() {
        // With no activity the fragment is detached and there is no fragment manager to search.
        if (getActivity() == null) {
            return;
        }
        DialogFragment progressDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view references once the dialog's view is destroyed.
        ButterKnife.reset(this);
    }
}
