/*
 * Lists yesterday's ranking for the current user id. Only entries with a non-empty large icon are
 * kept, and they are laid out as first place alone, second and third together, then three per row.
 * onCreate installs the adapter and subscribes to the request on the io scheduler, with callbacks
 * delivered on the main thread. onNext replaces the shared sortPeopleList, and onCompleted redraws
 * the list. The adapter and the click listeners read sortPeopleList by index, and a click opens
 * the chosen user through AppRuntimeUtils.showUserInfo. The hosting activity must implement
 * OnFragmentInteractionListener, which onAttach checks.
 */
package com.zalvotec.who.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.beldavia.bean.SortPeopleInfo;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.who.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows yesterday's ranking list.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class YesterdaySortFragment extends BaseListFragment {

    /**
     * Bundle keys written by newInstanceWithParams and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;

    private OnFragmentInteractionListener listener;
    private ArrayList<SortPeopleInfo> sortPeopleList = new ArrayList<>();
    private SortAdapter sortAdapter;

    /**
     * Creates the fragment without arguments, so onCreate skips reading the params and both values
     * stay null.
     */
    public static YesterdaySortFragment inject() {
        YesterdaySortFragment fragment = new YesterdaySortFragment();
        return fragment;
    }

    /**
     * Puts both strings into the fragment's arguments bundle, which Android keeps when the
     * fragment is recreated.
     */
    public static YesterdaySortFragment newInstanceWithParams(String param1, String param2) {
        YesterdaySortFragment fragment = new YesterdaySortFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }

        // The adapter is attached before the request starts, so the notifyDataSetChanged call in
        // onCompleted reaches the adapter the list is showing.
        sortAdapter = new SortAdapter();
        setListAdapter(sortAdapter);

        // The request runs on the io scheduler, and its results arrive on the main thread. This
        // means sortPeopleList is changed and the adapter notified only on the UI thread. The
        // subscription is kept in the base class's subscriptions collection.
        subscriptions.add(apiService
                .getYesterdayBillboard(SettingManager.getInstance().getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object o) {
                        // The payload arrives as Object and is cast unchecked to a list of
                        // entries.
                        updateSortList((List<SortPeopleInfo>) o);
                    }

                    @Override
                    public void onCompleted() {
                        // The list is redrawn once, on completion, not after each onNext.
                        sortAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onError(ApiException error) {

                    }

                    @Override
                    protected void onResultError(ResultException exception) {

                    }

                    // Keeps only the entries that have a large icon.
                    public void updateSortList(List<SortPeopleInfo> sortList) {
                        // Clearing first replaces the previous ranking instead of appending to it.
                        // TextUtils.isEmpty is true for both null and "", so from 5 entries where
                        // two lack a large icon, 3 are kept.
                        sortPeopleList.clear();
                        for (SortPeopleInfo info : sortList) {
                            if (!TextUtils.isEmpty(info.iconImgLarge)) {
                                sortPeopleList.add(info);
                            }
                        }
                    }
                }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A divider height of 0 removes the gap between ranking rows.
        getListView().setDividerHeight(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the activity, so attaching to the
            // wrong host fails at once.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once the fragment is detached.
        listener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }

    private class SortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is size / 3 + 1, or 0 when the list is empty. For 6 entries this gives
            // 3 rows, holding indexes 0, then 1–2, then 3–5. For 4 entries it gives 2 rows, which
            // cover indexes 0 to 2.
            return sortPeopleList.size() == 0 ? 0 : sortPeopleList.size() / 3 + 1;
        }

        @Override
        public Object getItem(int i) {
            // Rows do not map to single entries, so no item or id is exposed. Clicks are handled
            // by ItemOnClickListener on each region instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        // Row 0 shows first place, row 1 second and third place, every later row three entries.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A view is inflated and injected only when none is offered for reuse, and its holder
            // is stored in the tag. Because recycled views keep their earlier state, every branch
            // below sets visibility and drawables again.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.yestody_sort_item, null);
                viewHolder = new ViewHolder();
                ButterKnife.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Row 0 hides the second and third regions and both rank icons, showing only first
            // place.
            if (position == 0) {
                viewHolder.twoRegion.setVisibility(View.GONE);
                viewHolder.threeRegion.setVisibility(View.GONE);
                viewHolder.rankIcon1.setVisibility(View.GONE);
                viewHolder.rankIcon2.setVisibility(View.GONE);
                SortPeopleInfo info1 = sortPeopleList.get(0);
                Glide.with(getActivity()).load(info1.getIconImgLarge()).placeholder(R.drawable.rank_default_bg).into(viewHolder.user_header_one);
                // The trophy drawable is set above the text only for first place. The other
                // branches clear it, because a recycled view may still carry it.
                viewHolder.content_one.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.yestoday_rank_1), null, null);
                // sort_tips is formatted with the rank, which is the list index plus one, followed
                // by the username.
                viewHolder.content_one.setText(String.format(getString(R.string.sort_tips), 1, info1.username));
                viewHolder.oneRegion.setOnClickListener(new ItemOnClickListener(0));
            } else if (position == 1) {
                viewHolder.twoRegion.setVisibility(View.VISIBLE);
                viewHolder.threeRegion.setVisibility(View.GONE);
                viewHolder.rankIcon1.setVisibility(View.VISIBLE);
                viewHolder.rankIcon2.setVisibility(View.VISIBLE);
                SortPeopleInfo info1 = sortPeopleList.get(1);
                Glide.with(getActivity()).load(info1.getIconImgLarge()).placeholder(R.drawable.rank_default_bg).into(viewHolder.user_header_one);
                viewHolder.content_one.setText(String.format(getString(R.string.sort_tips), 2, info1.username));
                viewHolder.content_one.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                viewHolder.oneRegion.setOnClickListener(new ItemOnClickListener(1));
                viewHolder.rankIcon1.setBackgroundResource(R.drawable.yestoday_rank_2);

                SortPeopleInfo info2 = sortPeopleList.get(2);
                Glide.with(getActivity()).load(info2.getIconImgLarge()).placeholder(R.drawable.rank_default_bg).into(viewHolder.user_header_two);
                viewHolder.content_two.setText(String.format(getString(R.string.sort_tips), 3, info2.username));
                viewHolder.rankIcon2.setBackgroundResource(R.drawable.yestoday_rank_3);
                viewHolder.twoRegion.setOnClickListener(new ItemOnClickListener(2));

            } else {
                viewHolder.twoRegion.setVisibility(View.VISIBLE);
                viewHolder.threeRegion.setVisibility(View.VISIBLE);
                viewHolder.rankIcon1.setVisibility(View.GONE);
                viewHolder.rankIcon2.setVisibility(View.GONE);

                // From row 2 on, each row starts at 3 + (position - 2) * 3. Position 2 gives index
                // 3 (ranks 4–6), and position 3 gives index 6 (ranks 7–9).
                int curIndex = 3 + (position - 2) * 3;
                SortPeopleInfo info1 = sortPeopleList.get(curIndex);
                Glide.with(getActivity()).load(info1.getIconImgLarge()).placeholder(R.drawable.rank_default_bg).into(viewHolder.user_header_one);
                viewHolder.content_one.setText(String.format(getString(R.string.sort_tips), curIndex + 1, info1.username));
                viewHolder.content_one.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                viewHolder.oneRegion.setOnClickListener(new ItemOnClickListener(curIndex));

                SortPeopleInfo info2 = sortPeopleList.get(curIndex + 1);
                Glide.with(getActivity()).load(info2.getIconImgLarge()).placeholder(R.drawable.rank_default_bg).into(viewHolder.user_header_two);
                viewHolder.content_two.setText(String.format(getString(R.string.sort_tips), curIndex + 2, info2.username));
                viewHolder.twoRegion.setOnClickListener(new ItemOnClickListener(curIndex + 1));

                SortPeopleInfo info3 = sortPeopleList.get(curIndex + 2);
                Glide.with(getActivity()).load(info3.getIconImgLarge()).placeholder(R.drawable.rank_default_bg).into(viewHolder.user_header_three);
                viewHolder.content_three.setText(String.format(getString(R.string.sort_tips), curIndex + 3, info3.username));
                viewHolder.threeRegion.setOnClickListener(new ItemOnClickListener(curIndex + 2));
            }
            return convertView;
        }

    }

    /**
     * ButterKnife.inject fills these fields by id through the injector class. Regions one, two and
     * three are each a clickable slot holding an avatar and a caption.
     */
    static class ViewHolder {
        @InjectView(R.id.one_region)
        View oneRegion;
        @InjectView(R.id.two_region)
        View twoRegion;
        @InjectView(R.id.three_region)
        View threeRegion;

        @InjectView(R.id.user_header_one)
        ImageView user_header_one;
        @InjectView(R.id.content_one)
        TextView content_one;
        @InjectView(R.id.user_header_two)
        ImageView user_header_two;
        @InjectView(R.id.content_two)
        TextView content_two;
        @InjectView(R.id.user_header_three)
        ImageView user_header_three;
        @InjectView(R.id.content_three)
        TextView content_three;

        @InjectView(R.id.rank_icon_1)
        ImageView rankIcon1;
        @InjectView(R.id.rank_icon_2)
        ImageView rankIcon2;

    }

    /**
     * Holds an index into sortPeopleList and reads the entry only when clicked, so it sees
     * whatever the list holds at that moment.
     */
    private class ItemOnClickListener implements View.OnClickListener {

        private int position;

        public ItemOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            SortPeopleInfo info = sortPeopleList.get(position);
            UserInfo userInfo = new UserInfo();
            userInfo.imageUrlLarge = info.iconImgLarge;
            userInfo.uid = info.uid;
            userInfo.name = info.username;
            // Both the large and small image URLs are set from the entry's large icon.
            userInfo.imgUrlSmall = info.iconImgLarge;
            AppRuntimeUtils.showUserInfo(getActivity(), userInfo);
        }
    }

    /**
     * Posts an adapter refresh to the UI thread. It does nothing when getActivity() is null, that
     * is, when the fragment is not attached.
     */
    private void initComponent() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sortAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
