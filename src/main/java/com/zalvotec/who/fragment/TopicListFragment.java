/*
 * Lists every online topic in a vertical list and opens the topic's detail screen when a row is
 * tapped. onCreateView binds the view, sets up the adapter with a slide-from-bottom animation, and
 * requests the topics at once. On success the fetched topics replace the adapter's data. On
 * success, on a network error and on a result error alike, a parent that is a
 * FeedCollectionFragment is told refreshComplete.
 */
package com.zalvotec.who.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.beldavia.bean.TopicData;
import com.beldavia.bean.TopicModel;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.AnimationType;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.adapter.TopicListAdapter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicListFragment extends BaseFragment {

    @InjectView(R.id.common_rv)
    RecyclerView commonRv;

    private TopicListAdapter adapter;


    /**
     * The arguments bundle is empty; nothing is configured per instance.
     */
    public static TopicListFragment newInstance() {
        Bundle args = new Bundle();
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common_list, container, false);
        ButterKnife.inject(this, v);
        // The adapter must exist before loadTopics, because its callback writes the topics into
        // it.
        initRecyclerView();
        loadTopics();
        return v;
    }


    private void initRecyclerView() {
        adapter = new TopicListAdapter(getActivity());
        commonRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        commonRv.setAdapter(adapter);
        adapter.setAnimationType(AnimationType.SLIDE_FROM_BOTTOM);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<TopicModel>() {
            @Override
            public void onItemClick(View v, TopicModel topicModel, int position) {
                // The detail screen is opened by topic id.
                startActivity(IntentManager.getTopicDetailIntent(getActivity(), topicModel.id));
            }
        });
    }


    /**
     * Called once from onCreateView; the request runs on an io thread and its callbacks come back
     * on the main thread.
     */
    public void loadTopics() {
        subscriptions.add(apiService.getAllOnlineTopics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack<HttpResult<TopicData>>() {

                    @Override
                    protected void onError(ApiException apiException) {
                        // On a network failure the list keeps whatever it already shows; only the
                        // parent's refresh is completed.
                        if (getParentFragment() instanceof FeedCollectionFragment) {
                            ((FeedCollectionFragment) getParentFragment()).refreshComplete();
                        }
                    }

                    @Override
                    protected void onResultError(ResultException e) {
                        // A result-level error is handled the same way as a network failure.
                        if (getParentFragment() instanceof FeedCollectionFragment) {
                            ((FeedCollectionFragment) getParentFragment()).refreshComplete();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(HttpResult o) {
                        // onNext receives a raw HttpResult, so it is cast to the TopicData result
                        // before it is handled.
                        onTopicsLoaded((HttpResult<TopicData>) o);
                    }

                    public void onTopicsLoaded(HttpResult<TopicData> result) {
                        // Replaces the whole list with the topics in the response.
                        adapter.setData(result.getData().topics);
                        // Only when getParentFragment() returns a FeedCollectionFragment is it told that the list
                        // has loaded.
                        if (TopicListFragment.this.getParentFragment() instanceof FeedCollectionFragment) {
                            ((FeedCollectionFragment) TopicListFragment.this.getParentFragment()).refreshComplete();
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected commonRv reference once the view is gone.
        ButterKnife.reset(this);
    }


}
