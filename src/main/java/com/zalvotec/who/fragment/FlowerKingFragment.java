/*
 * Fetches a list of SortPeopleInfo entries with the session key and shows them in a three-column
 * grid. Each cell has an avatar, a name and a vertically stacked date, and a tap on the avatar
 * opens that user's profile. The request starts in onCreate, before any view exists, so the parsed
 * list is kept in kingList. It reaches the adapter from whichever of onViewCreated and the
 * response handler runs second. Failed requests show nothing and leave the grid empty.
 */
package com.zalvotec.who.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldavia.Tool;
import com.beldavia.bean.SortPeopleInfo;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.widget.SquareImageView;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.api.FlowerKingRequest;
import com.zalvotec.who.R;

import java.util.List;

public class FlowerKingFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private FlowerKingAdapter adapter;
    private List<SortPeopleInfo> kingList;

    public static FlowerKingFragment newInstance() {
        Bundle args = new Bundle();
        FlowerKingFragment fragment = new FlowerKingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFlowerKings();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flowerking_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.flower_king_list_view);
        adapter = new FlowerKingAdapter(this);
        // Covers the case where the response arrived before the view was created.
        if (kingList != null) adapter.setData(kingList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity() , 3));
    }

    public void loadFlowerKings(){
        // getActivity is dereferenced right away, so this must run while the fragment is attached,
        // as it is when called from onCreate.
        FlowerKingRequest request = new FlowerKingRequest(SettingManager.getInstance().getSessionKey());
        PublicRequest publicRequest = new PublicRequest(request);
        InternetClient.getInstance(getActivity().getApplicationContext()).postRequest(publicRequest, new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase base, Object o) {
                handleResponse(base, (String)o);
            }

            @Override
            public void onFailed(RequestBase base, NetworkResponse networkResponse) {
            }

            // Parsing and assignment run on the main thread, so kingList and adapter are only
            // touched there. The whole response must be a JSON array of SortPeopleInfo, and a
            // detached fragment drops the result.
            public void handleResponse(RequestBase<String> request, final String response){
                int rv = Tool.handleErrorResponse(response);
                if (rv == 0) {
                    if (getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kingList = new Gson().fromJson(response,new TypeToken<List<SortPeopleInfo>>() {}.getType());
                                if (adapter != null) adapter.setData(kingList);
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Keeps the fragment so that Glide loads follow its lifecycle and clicks can reach its
     * activity.
     */
    public static class FlowerKingAdapter extends RecyclerView.Adapter<FlowerKingAdapter.FlowerViewHolder> {

        public List<SortPeopleInfo> people;
        private Fragment fragment;

        public FlowerKingAdapter(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Replaces the list reference and redraws every cell; a null list gives an empty grid
         * through getItemCount.
         */
        public void setData(List<SortPeopleInfo> people) {
            this.people = people;
            notifyDataSetChanged();
        }

        @Override
        public FlowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FlowerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flower_king,parent,false));
        }

        @Override
        public void onBindViewHolder(FlowerViewHolder holder, int position) {
            final SortPeopleInfo person = people.get(position);
            Glide.with(fragment).load(person.getIconImgLarge()).into(holder.avatar);
            holder.nameText.setText(person.username);
            holder.dateText.setText(stackDigits(person.statDate));
            // An isWeekStar value of 1 picks the week background; any other value picks the
            // default one.
            holder.dateText.setBackgroundResource(person.isWeekStar == 1
                    ? R.drawable.flower_king_date_week : R.drawable.flower_king_date_bg);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The large icon URL fills both image fields of the UserInfo passed to
                    // showUserInfo.
                    UserInfo userInfo = new UserInfo();
                    userInfo.imageUrlLarge = person.iconImgLarge;
                    userInfo.uid = person.uid;
                    userInfo.name = person.username;
                    userInfo.imgUrlSmall = person.iconImgLarge;
                    AppRuntimeUtils.showUserInfo(fragment.getActivity(),userInfo);
                }
            });
        }

        @Override
        public int getItemCount() {
            return people == null ? 0 : people.size();
        }

        /**
         * Puts each non-digit character on a line of its own and keeps runs of digits together.
         * For example, "12/3" becomes "12", a line break, "/", a line break, "3". original must
         * not be null.
         */
        private String stackDigits(String original) {
            StringBuilder stringBuilder = new StringBuilder();
            char[] chars = original.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (!Character.isDigit(c)) {
                    stringBuilder.append("\n").append(c).append("\n");
                } else {
                    stringBuilder.append(c);
                }
            }
            return stringBuilder.toString();
        }

        /**
         * Non-static inner class that looks up the three cell views once for each inflated item.
         */
        public class FlowerViewHolder extends RecyclerView.ViewHolder {
            SquareImageView avatar;
            TextView nameText;
            TextView dateText;
            public FlowerViewHolder(View itemView) {
                super(itemView);
                avatar = (SquareImageView)itemView.findViewById(R.id.flower_king_img);
                nameText = (TextView)itemView.findViewById(R.id.name);
                dateText = (TextView)itemView.findViewById(R.id.date_txt);
            }
        }
    }
}
