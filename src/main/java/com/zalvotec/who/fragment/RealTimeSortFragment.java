/*
 * Shows a ranked list of users fetched from the network and opens a user's profile when a row is
 * tapped. onCreateView builds the SortAdapter, sets it as the list adapter and starts
 * loadSortList. The network callback parses a JSON array, drops entries without a large icon URL
 * and hands the rest to refreshAdapter, which replaces the shared sortPeople list on the UI
 * thread. SortAdapter and onListItemClick both read sortPeople by position, so rows and taps
 * follow the filtered order. The hosting activity must implement OnFragmentInteractionListener, or
 * onAttach throws.
 */
package com.zalvotec.who.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.beldavia.Tool;
import com.beldavia.bean.SortPeopleInfo;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.michael.corelib.internet.core.util.JsonUtils;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.config.Config;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.api.RealTimeSortRequest;
import com.zalvotec.who.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RealTimeSortFragment extends ListFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled only from arguments set by newInstanceWithParams; after newInstance both stay null.
     */
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener listener;

    private SortAdapter adapter;
    /**
     * Backing list shared by the adapter and the click handler; it is only replaced inside
     * refreshAdapter on the UI thread, so getCount and getView see the same size.
     */
    private ArrayList<SortPeopleInfo> sortPeople = new ArrayList<SortPeopleInfo>();

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment RealTimeSortFragment.
     */
    public static RealTimeSortFragment newInstance() {
        RealTimeSortFragment fragment = new RealTimeSortFragment();
        return fragment;
    }
    //初始化参数
    public static RealTimeSortFragment newInstanceWithParams(String param1,String param2){
        RealTimeSortFragment fragment=new RealTimeSortFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RealTimeSortFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, null);

        // The adapter must exist before loadSortList runs, because the response path calls
        // adapter.notifyDataSetChanged.
        adapter = new SortAdapter();
        RealTimeSortFragment.this.setListAdapter(adapter);
        loadSortList();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface makes this cast fail, and the exception
            // is rethrown with a message naming the activity.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        listener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes sortPeople directly, so tapping the third row reads
        // sortPeople.get(2).
        SortPeopleInfo info = sortPeople.get(position);

        // Builds a UserInfo from the ranked entry, and both the large and small image URLs take
        // iconImgLarge.
        UserInfo userInfo = new UserInfo();
        userInfo.imageUrlLarge = info.iconImgLarge;
        userInfo.uid = info.uid;
        userInfo.name = info.username;

        userInfo.imgUrlSmall = info.iconImgLarge;

        AppRuntimeUtils.showUserInfo(getActivity(), userInfo);
    }

    /**
     * The callback may arrive off the UI thread, so the list is replaced and the change notice given
     * on it. When getActivity() returns null, nothing is refreshed.
     */
    private void refreshAdapter(final List<SortPeopleInfo> list){
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sortPeople.clear();
                    sortPeople.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Holds the row's five views after they are looked up once per inflated row, so recycled rows
     * skip the lookups.
     */
    static class ViewHolder{
        @InjectView(R.id.realtime_layout)   View realtimeLayout;
        @InjectView(R.id.user_header)       ImageView userIcon;
        @InjectView(R.id.position)          TextView position;
        @InjectView(R.id.user_name)         TextView userName;
        @InjectView(R.id.coin)              TextView coin;
    }

    private class SortAdapter extends BaseAdapter{

        /**
         * Medal drawables for the top three ranks; positions 0 to 2 index this array.
         */
        public int[] rankDrawables = {R.drawable.real_time_rank_1,R.drawable.real_time_rank_2,R.drawable.real_time_rank_3};

        @Override
        public int getCount() {

            return sortPeople.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled row already carries its holder in its tag, while a new row is inflated
            // and its views are injected once.
            if(convertView == null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.real_time_sort_item,null);
                holder = new ViewHolder();
                ButterKnife.inject(holder,convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Backgrounds alternate: positions 0, 2 and 4 get even_realtime_bg, and positions 1, 3
            // and 5 get odd_realtime_bg.
            if(position % 2 == 0){
                holder.realtimeLayout.setBackgroundResource(R.drawable.even_realtime_bg);
            }else{
                holder.realtimeLayout.setBackgroundResource(R.drawable.odd_realtime_bg);
            }

            SortPeopleInfo info = sortPeople.get(position);
            holder.userName.setText(info.username);
            holder.coin.setText("" + info.count);
            
            // Loads the entry's large icon, cropped to a circle, into the row's image view.
            Glide.with(getActivity())
                    .load(info.iconImgLarge)
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .into(holder.userIcon);
            
            // Positions 0 to 2 show a medal with blank text, and later positions show the 1-based
            // rank, so position 3 shows "4". Each branch clears what the other sets, because a
            // recycled row may still hold a medal or a number.
            if(position < rankDrawables.length){
                holder.position.setText("");
                holder.position.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(rankDrawables[position]),null,null,null);
            }else{
                holder.position.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                holder.position.setText("" + (position + 1));
            }

            return convertView;
        }
    }

    private void loadSortList() {
        // Builds the request from the parameter SettingManager holds, wraps it in a PublicRequest
        // and posts it; results come back through the callback below.
        RealTimeSortRequest request = new RealTimeSortRequest(SettingManager.getInstance().getRealTimeSortParam());
        PublicRequest publicRequest = new PublicRequest(request);
        InternetClient.getInstance(getActivity().getApplicationContext()).postRequest(publicRequest, new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase requestBase, Object response) {
                handleResponse(requestBase, (String) response);
            }

            // Parsing runs only when Tool.handleErrorResponse returns 0, and otherwise the rows
            // stay unchanged. Each array element is turned back into a JSON string and parsed into
            // a SortPeopleInfo, and null results are skipped. A JSONException stops the loop, but
            // the entries parsed so far are still filtered and shown. A null response leaves the
            // list empty, which clears the rows.
            public void handleResponse(RequestBase<String> requestBase, String response) {
                List<SortPeopleInfo> list = new ArrayList<>();
                if (Tool.handleErrorResponse(response) == 0) {
                    Config.logDebug("[[fetchRealSortList]] ret = " + response.toString());
                    try {
                        JSONArray array = null;
                        if (response != null) {
                            array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                SortPeopleInfo info = JsonUtils.parse(array.getJSONObject(i).toString(), SortPeopleInfo.class);
                                if (info != null) {
                                    list.add(info);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Entries whose iconImgLarge is null or empty are dropped; five parsed entries
                    // with two lacking icons leave three rows ranked 1 to 3.
                    List<SortPeopleInfo> filtered = new ArrayList<>();
                    //这里对接口数据做一下过滤,过滤掉无图标的条目
                    for(SortPeopleInfo sortPeopleInfo : list){
                        if(!TextUtils.isEmpty(sortPeopleInfo.iconImgLarge)){
                            filtered.add(sortPeopleInfo);
                        }
                    }
                    RealTimeSortFragment.this.refreshAdapter(filtered);
                }
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse errorResponse) {
                // On failure only a debug line is logged, and the current rows stay as they are.
                Config.logDebug("[[fetchRealSortList]] fectch failed");
            }

        });
    }

    /**
     * Callback interface that onAttach requires the host activity to implement.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);

    }
}
