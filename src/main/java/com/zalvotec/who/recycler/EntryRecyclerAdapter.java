/*
 * Binds a home list of game entries, in which each Game's gameType picks one of six row layouts: a
 * profile header, a banner carousel, a recommended-room grid, a horizontal strip of nearby users,
 * three room-action tiles, or a plain game card. onCreateViewHolder maps the numeric type to a
 * holder class, and onBindViewHolder branches on the holder class to fill it. Two rows load their
 * data lazily over the network and write it into fields shared by every bind: recommendRooms backs
 * a grid adapter, and nearbyUsers feeds a nested user adapter. Clicks are forwarded to an
 * OnEntryActionClickListener as a numeric action code or as the tapped Game.
 */
package com.zalvotec.who.recycler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.gson.reflect.TypeToken;
import com.beldavia.Tool;
import com.beldavia.bean.NearbyData;
import com.beldavia.bean.NearbyUser;
import com.beldavia.bean.RecommendRoom;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.RecommendRoomsRequest;
import com.jakewharton.rxbinding.view.RxView;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.LbsUtils;
import com.zalvotec.common.widget.badge.BadgeFactory;
import com.zalvotec.common.widget.badge.BadgeView;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.Banner;
import com.zalvotec.model.Game;
import com.zalvotec.model.PushModel;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.CaiCaiActivity;
import com.zalvotec.who.activity.CoinPayActivity;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.adapter.RecommendUserAdapter;
import com.zalvotec.who.listener.OnUserUpdateListener;
import com.zalvotec.who.widget.rollpager.RollPagerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements OnUserUpdateListener so that an emptied user list can force a full rebind. The item
 * type Game and the holder base come from BaseRecyclerAdapter, which supplies the context,
 * inflater and dataList used below.
 */
public class EntryRecyclerAdapter extends BaseRecyclerAdapter<Game, RecyclerView.ViewHolder> implements OnUserUpdateListener {
    private static final String TAG = EntryRecyclerAdapter.class.getSimpleName();

    /**
     * Optional receiver of all row clicks; every click handler checks it for null, so rows still
     * bind and taps are simply dropped while it is unset.
     */
    private OnEntryActionClickListener entryActionListener;
    /**
     * Starts true and is set true again by onUserListEmpty; nothing else in this adapter reads or
     * changes it.
     */
    private boolean needsRefresh = true;


    /**
     * Single list that backs recommendRoomAdapter; loadRecommendRooms clears and refills this same
     * instance so the adapter sees the new rooms without being rebuilt.
     */
    private List<RecommendRoom> recommendRooms = new ArrayList<>();
    /**
     * Null means the nearby users have not been loaded yet; the recommend-user branch uses that to
     * tell "fetch now" apart from "loaded, copy into adapter".
     */
    private List<NearbyUser> nearbyUsers;
    /**
     * Field initializers run after the superclass constructor returns, so this adapter gets
     * whatever context that constructor stored; it is created once and reused by every
     * recommended-room row.
     */
    private RecommendRoomAdapter recommendRoomAdapter = new RecommendRoomAdapter(context, recommendRooms, R.layout.item_room);
    /**
     * Shared by every recommend-user row, so its data survives recycling and is filled only when
     * it is found empty.
     */
    private RecommendUserAdapter recommendUserAdapter = new RecommendUserAdapter(context);

    public EntryRecyclerAdapter(Context context) {
        super(context);
    }

    /**
     * Can be set or replaced at any time, because the click handlers read the field when clicked
     * rather than capturing it at bind time.
     */
    public void setOnEntryActionClickListener(OnEntryActionClickListener entryActionListener) {
        this.entryActionListener = entryActionListener;
    }

    // the view type is the game type of the item
    @Override
    public int getItemViewType(int position) {
        // The string gameType is parsed on each call, so a non-numeric value throws
        // NumberFormatException. onCreateViewHolder relies on the same value to choose the layout.
        return Integer.valueOf(dataList.get(position).gameType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Fetched once and marked final so the anonymous click and load callbacks below can
        // capture it.
        final Game game = getItem(position);

        if (holder instanceof HeaderViewHolder) {
            // The header holder is only ever created for type -9999, so this check repeats the
            // onCreateViewHolder mapping.
            if (getItemViewType(position) == -9999) {
                // The avatar URL, name, level and coin count come from SettingManager rather than
                // from the Game item; the item only supplies the slave red-dot flag.
                Glide.with(context).load(SettingManager.getInstance().getIconUrl()).bitmapTransform(new CropCircleTransformation(context)).into(((HeaderViewHolder) holder).userIcon);
                ((HeaderViewHolder) holder).userName.setText(SettingManager.getInstance().getUserName());
                ((HeaderViewHolder) holder).level.setText(" Lv" + SettingManager.getInstance().getLevel());
                ((HeaderViewHolder) holder).coin.setText(" " + SettingManager.getInstance().getCoin());
                // Only the exact string "1" shows the dot; any other value hides it with GONE so
                // it takes no space.
                if (game.getSlaveRedDot().equals("1")) {
                    ((HeaderViewHolder) holder).slaveRedDot.setVisibility(View.VISIBLE);
                } else {
                    ((HeaderViewHolder) holder).slaveRedDot.setVisibility(View.GONE);
                }

                // One badgeView field is shared by all header binds. It is created on the first
                // bind that finds badge 1005 pending and is only re-shown later. When the badge is
                // not pending, this bind leaves any existing badge as it is; only the sign click
                // hides it.
                if (PushModel.getInstance().hasBadge("1005")) {
                    if (null == badgeView) {
                        // Binds an 8 by 8 badge to the sign icon; the badge is kept in the field
                        // so later binds and the sign click can toggle it.
                        badgeView = BadgeFactory.create(context).setSize(8, 8).bind(((HeaderViewHolder) holder).signIcon);
                    } else {
                        badgeView.setVisibility(View.VISIBLE);
                    }
                }
                ((HeaderViewHolder) holder).userIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Casts context to Activity, so the adapter must be built with an Activity
                        // context or this tap throws ClassCastException.
                        AppRuntimeUtils.openUserInfo(((Activity) context), SettingManager.getInstance().getUid());
                    }
                });

                ((HeaderViewHolder) holder).buyCoinIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, CoinPayActivity.class);
                        context.startActivity(i);
                    }
                });
                ((HeaderViewHolder) holder).caicaiLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, CaiCaiActivity.class);
                        context.startActivity(i);
                    }
                });
                ((HeaderViewHolder) holder).slaveLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (entryActionListener != null) {
                            entryActionListener.onActionClick(OnEntryActionClickListener.CLICK_TYPE_THREE);
                        }
                    }
                });

                ((HeaderViewHolder) holder).signLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks badge 1005 as seen before hiding the view, so the next hasBadge
                        // check during the rebind does not show it again.
                        PushModel.getInstance().badgeClicked("1005");
                        if (badgeView != null) {
                            badgeView.setVisibility(View.GONE);
                            // Rebinds every row, not just the header, after the badge is hidden.
                            notifyDataSetChanged();
                        }
                        if (entryActionListener != null) {
                            entryActionListener.onActionClick(OnEntryActionClickListener.CLICK_TYPE_FOUR);
                        }
                    }
                });
            }

        } else if (holder instanceof BannerViewHolder) {
            // The Game duration is in seconds and the pager delay is in milliseconds, so a
            // duration of 3 gives a 3000 ms delay between pages.
            int time = game.duration * 1000;
            ((BannerViewHolder) holder).bannerPager.setPlayDelay(time);
            ((BannerViewHolder) holder).bannerPager.setAnimationDurtion(500);
            // Built fresh on each bind from the item, so a recycled pager never keeps banners from
            // an earlier item.
            final List<Banner> banners = new ArrayList<>();
            // a 9999 item shows its own image as the first banner page
            if (getItemViewType(position) == 9999) {
                Banner banner = new Banner();
                // Type 1 marks the item's own image, and type 2 marks entries taken from
                // bannerList.
                banner.setType(1);
                if (!TextUtils.isEmpty(game.desc)) {
                    banner.setDesc(game.desc);
                }
                banner.setImgUrl(game.imageUrl);
                banners.add(banner);
            }

            if (game.bannerList != null && game.bannerList.length() > 0) {
                // bannerList holds JSON; its string form is parsed into Banner objects through the
                // shared Gson instance, and each one is then tagged type 2.
                List<Banner> banners1 = ApplicationComponent.Instance.get().getGson().fromJson(game.bannerList.toString(), new TypeToken<List<Banner>>() {
                }.getType());
                for (int i = 0; i < banners1.size(); i++) {
                    banners1.get(i).setType(2);
                }
                banners.addAll(banners1);
            }

            // Two or more banners use the looping adapter. Zero or one, for example a 9996 item
            // with a single bannerList entry, gets the translucent hint and the non-looping
            // adapter, including the empty case.
            if (banners.size() > 1) {
                ((BannerViewHolder) holder).bannerPager.setAdapter(new WinLoopAdapter(((BannerViewHolder) holder).bannerPager, banners));
            } else {
                ((BannerViewHolder) holder).bannerPager.setTranslucentHintView();
                ((BannerViewHolder) holder).bannerPager.setAdapter(new WinDynamicAdapter(((BannerViewHolder) holder).bannerPager, banners));
            }
        } else if (holder instanceof ContentViewHolder) {
            // A resource id of 0 means there is no bundled icon, so the icon is loaded from the
            // gameIcon URL instead.
            if (game.getGameIconResId() == 0) {
                Glide.with(context).load(game.gameIcon).into(((ContentViewHolder) holder).gameIcon);
            } else {
                // Clearing cancels any Glide load still pending on this recycled ImageView, so a
                // late network image cannot overwrite the bundled icon set next.
                Glide.clear(((ContentViewHolder) holder).gameIcon);
                ((ContentViewHolder) holder).gameIcon.setImageResource(game.getGameIconResId());
            }
            ((ContentViewHolder) holder).gameName.setText(game.gameName);
            ((ContentViewHolder) holder).gameDesc.setText(game.desc);
            if (!TextUtils.isEmpty(game.bgUrl)) {
                // Loads into a ViewTarget tied to bgLayout so the image becomes its background
                // rather than an ImageView source; ARGB_8888 asks for full-colour decoding.
                Glide.with(context).load(game.bgUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(new ViewTarget<RelativeLayout, Bitmap>(((ContentViewHolder) holder).bgLayout) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        BitmapDrawable drawable = new BitmapDrawable(null, resource);
                        // setBackground exists only from API 16, so older devices fall back to
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < 16) {
                            ((ContentViewHolder) holder).bgLayout.setBackgroundDrawable(drawable);
                        } else {
                            ((ContentViewHolder) holder).bgLayout.setBackground(drawable);
                        }
                    }
                });

            } else {
                // Cancels any pending background load on this view before applying the item's
                // bundled background resource.
                Glide.clear(((ContentViewHolder) holder).bgLayout);
                ((ContentViewHolder) holder).bgLayout.setBackgroundResource(game.getGameBackground());
            }

            ((ContentViewHolder) holder).gameStart.setText(context.getResources().getString(R.string.str_start_game));

            // bgView and bgLayout are found by the same id, so the tap area is the card
            // background. throttleFirst passes only the first click in each 500 ms window, so a
            // double tap opens the game once.
            RxView.clicks(((ContentViewHolder) holder).bgView)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            handleClick(aVoid);
                        }

                        public void handleClick(Void aVoid) {
                            if (entryActionListener != null) {
                                entryActionListener.onEntryClick(game);
                            }
                        }
                    });

        } else if (holder instanceof RecommendRoomViewHolder) {
            ((RecommendRoomViewHolder) holder).roomGrid.setAdapter(recommendRoomAdapter);
            // Fetches only while isRefresh is "1"; the load callback resets it to "0", so later
            // binds reuse the rooms already in the shared list.
            if (game.isRefresh.equals("1")) {
                // Asks the server for 4 rooms.
                loadRecommendRooms(game, String.valueOf(4), holder, position);
            }
        } else if (holder instanceof RecommendUserViewHolder) {
            RecyclerView recyclerView = ((RecommendUserViewHolder) holder).userList;
            // A recycled row keeps its LinearLayoutManager and adapter, so both are set only the
            // first time this inner RecyclerView is bound.
            if (recyclerView.getLayoutManager() == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setNestedScrollingEnabled(true);
            }
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(recommendUserAdapter);
            }

            // First bind: nearbyUsers is null, so a fetch starts. Its success sets the list and
            // calls notifyItemChanged, which rebinds this row; the adapter is still empty, so the
            // users are copied in once. If the response has no lbs list, nearbyUsers stays null
            // and every bind fetches again.
            if (null == nearbyUsers) {
                loadNearbyUsers(position);
            } else if (recommendUserAdapter.getData().isEmpty()) {
                recommendUserAdapter.addItems(nearbyUsers);
            }
            recommendUserAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<NearbyUser>() {
                @Override
                public void onItemClick(View view, NearbyUser data, int position) {
                    // An entry with a uid opens that user's profile; an entry without one opens
                    // the nearby-users screen.
                    if (!TextUtils.isEmpty(data.uid)) {
                        context.startActivity(IntentManager.getUserInfoIntent(context, data.uid));
                    } else {
                        context.startActivity(IntentManager.getNearbyIntent(context));
                    }
                }
            });
        } else if (holder instanceof RoomRelatedViewHolder) {
            // Without uiInfo the tiles keep whatever titles and images the layout or an earlier
            // bind left, but the click handlers below are still attached.
            if (game.uiInfo != null) {
                bindRoomRelatedViews(game, holder);
            }

            ((RoomRelatedViewHolder) holder).vipRoomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (entryActionListener != null) {
                        // The three tiles map to action codes 5, 1 and 2 in layout order: vip
                        // room, temporary room and assigned room.
                        entryActionListener.onActionClick(OnEntryActionClickListener.CLICK_TYPE_FIVE);
                    }
                }
            });

            ((RoomRelatedViewHolder) holder).temporaryRoomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (entryActionListener != null) {
                        entryActionListener.onActionClick(OnEntryActionClickListener.CLICK_TYPE_ONE);
                    }
                }
            });

            ((RoomRelatedViewHolder) holder).assignedRoomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (entryActionListener != null) {
                        entryActionListener.onActionClick(OnEntryActionClickListener.CLICK_TYPE_TWO);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Each view type used in getItemViewType picks a layout; 9999 and 9996 share the banner
        // layout, and any unlisted type, including ordinary game types, falls to the game card.
        switch (viewType) {
            case -9999:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.item_game_list_head, parent, false));
                break;

            case 9999:
            case 9996:
                holder = new BannerViewHolder(inflater.inflate(R.layout.item_game_list_banner, parent, false));
                break;
            case 9995:
                holder = new RecommendRoomViewHolder(inflater.inflate(R.layout.item_recommend_room, parent, false));
                break;
            case 9997:
                holder = new RecommendUserViewHolder(inflater.inflate(R.layout.item_recommend_user, parent, false));
                break;
            case 9998:
                holder = new RoomRelatedViewHolder(inflater.inflate(R.layout.item_room_related, parent, false));
                break;
            default:
                holder = new ContentViewHolder(inflater.inflate(R.layout.item_game_list, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Only num is sent with the request. The game is captured so its isRefresh flag can be cleared
     * once rooms arrive; holder and position are accepted but not read.
     */
    private void loadRecommendRooms(final Game game, String num, final RecyclerView.ViewHolder holder, final int position) {
        InternetClient internetClient = InternetClient.getInstance(context);
        RecommendRoomsRequest recommendRoomsRequest = new RecommendRoomsRequest(num);
        // A failed request is ignored, so the grid keeps its previous rooms and isRefresh stays
        // "1", allowing a later bind to retry.
        internetClient.postRequest(new PublicRequest(recommendRoomsRequest), new InternetClient.NetworkCallback() {
            @Override
            public void onFailed(RequestBase request, NetworkResponse response) {
            }

            @Override
            public void onSuccess(RequestBase request, Object response) {
                handleRecommendRooms(request, (String) response);
            }

            public void handleRecommendRooms(RequestBase<String> request, final String response) {
                // The response is parsed only when Tool.handleErrorResponse returns 0; any other
                // code leaves the shared room list unchanged.
                int error = Tool.handleErrorResponse(response);
                if (error == 0) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first makes the list hold exactly the rooms in this
                            // response; an empty array leaves the grid empty.
                            recommendRooms.clear();
                            try {
                                JSONArray roomsArray = new JSONArray(response);
                                if (roomsArray.length() > 0) {
                                    for (int i = 0; i < roomsArray.length(); i++) {
                                        recommendRooms.add(new RecommendRoom(roomsArray.getJSONObject(i)));
                                    }
                                }
                                // If parsing throws partway, this notify is skipped even though
                                // the list has already been cleared or partly refilled.
                                recommendRoomAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs whether or not parsing succeeded, so a malformed response is
                            // not fetched again by later binds.
                            if ("1".equals(game.isRefresh)) {
                                game.isRefresh = "0";
                            }
                        }
                    });
                }

            }

        });
    }

    /**
     * position is captured at bind time and is the row refreshed when the data arrives.
     */
    private void loadNearbyUsers(final int position) {
        ApplicationComponent.Instance.get()
                .getApiService()
                .getNearUserSimple(LbsUtils.longitude, LbsUtils.latitude, 5, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback() {
                    @Override
                    protected void onSuccess(Object response) {
                        HttpResult<NearbyData> result = (HttpResult<NearbyData>) response;
                        handleNearbyResult(result);
                    }

                    @Override
                    protected void onFailure(ApiException e) {

                    }

                    protected void handleNearbyResult(HttpResult<NearbyData> result) {
                        // Only a non-null lbs list is stored; an empty list is stored too, and
                        // after the rebind nothing is added because the list is empty.
                        if (result.getData().lbs != null) {
                            nearbyUsers = result.getData().lbs;
                            EntryRecyclerAdapter.this.notifyItemChanged(position);
                        }
                    }

                });
    }

    /**
     * Called through OnUserUpdateListener; sets needsRefresh and rebinds every row.
     */
    @Override
    public void onUserListEmpty() {
        needsRefresh = true;
        notifyDataSetChanged();
    }

    /**
     * Fills the three tiles from the uiInfo objects under the keys "myRoom", "create" and "join",
     * each supplying title, bgUrl and iconUrl. A missing key or field throws JSONException, which
     * is caught at the end, so tiles already filled stay filled and later ones are skipped.
     */
    private void bindRoomRelatedViews(final Game game, final RecyclerView.ViewHolder holder) {
        try {
            JSONObject uiInfo = game.uiInfo.getJSONObject("myRoom");
            ((RoomRelatedViewHolder) holder).vipRoomTitle.setText(uiInfo.getString("title"));

            // A SimpleTarget is used because the bitmap becomes the tile layout's background
            // rather than an image in a view.
            Glide.with(context).load(uiInfo.getString("bgUrl")).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable drawable = new BitmapDrawable(null, resource);
                    // Same API 16 split as the game card: setBackground first exists in API 16.
                    if (Build.VERSION.SDK_INT < 16) {
                        ((RoomRelatedViewHolder) holder).vipRoomLayout.setBackgroundDrawable(drawable);
                    } else {
                        ((RoomRelatedViewHolder) holder).vipRoomLayout.setBackground(drawable);
                    }
                }
            });
            Glide.with(context).load(uiInfo.getString("iconUrl")).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(((RoomRelatedViewHolder) holder).vipRoomIcon);

            // The same local variable is reused for each section, so keys are read from the
            // "create" object from here on.
            uiInfo = game.uiInfo.getJSONObject("create");
            ((RoomRelatedViewHolder) holder).createRoomTitle.setText(uiInfo.getString("title"));

            Glide.with(context).load(uiInfo.getString("bgUrl")).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable drawable = new BitmapDrawable(null, resource);
                    if (Build.VERSION.SDK_INT < 16) {
                        ((RoomRelatedViewHolder) holder).temporaryRoomLayout.setBackgroundDrawable(drawable);
                    } else {
                        ((RoomRelatedViewHolder) holder).temporaryRoomLayout.setBackground(drawable);
                    }
                }
            });
            Glide.with(context).load(uiInfo.getString("iconUrl")).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(((RoomRelatedViewHolder) holder).createRoomIcon);

            // From here, title, bgUrl and iconUrl come from the "join" object and fill the
            // assigned-room tile.
            uiInfo = game.uiInfo.getJSONObject("join");
            ((RoomRelatedViewHolder) holder).joinRoomTitle.setText(uiInfo.getString("title"));
            Glide.with(context).load(uiInfo.getString("bgUrl")).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable drawable = new BitmapDrawable(null, resource);
                    if (Build.VERSION.SDK_INT < 16) {
                        ((RoomRelatedViewHolder) holder).assignedRoomLayout.setBackgroundDrawable(drawable);
                    } else {
                        ((RoomRelatedViewHolder) holder).assignedRoomLayout.setBackground(drawable);
                    }
                }
            });
            Glide.with(context).load(uiInfo.getString("iconUrl")).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(((RoomRelatedViewHolder) holder).joinRoomIcon);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the header's views once at creation so each bind avoids repeated findViewById
     * lookups.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView userIcon;
        TextView userName;
        TextView level;
        TextView coin;
        ImageView buyCoinIcon;
        LinearLayout caicaiLayout;
        LinearLayout slaveLayout;
        ImageView slaveRedDot;
        LinearLayout signLayout;
        ImageView signIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            userIcon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            level = (TextView) itemView.findViewById(R.id.tv_level);
            coin = (TextView) itemView.findViewById(R.id.tv_coin);
            buyCoinIcon = (ImageView) itemView.findViewById(R.id.ivBuyCoin);
            caicaiLayout = (LinearLayout) itemView.findViewById(R.id.ll_caicai);
            slaveLayout = (LinearLayout) itemView.findViewById(R.id.rl_slave);
            slaveRedDot = (ImageView) itemView.findViewById(R.id.iv_slave_reddot);
            signLayout = (LinearLayout) itemView.findViewById(R.id.rl_sign);
            signIcon = (ImageView) itemView.findViewById(R.id.iv_sign);
        }
    }

    /**
     * bgView and bgLayout both refer to the rl_game_bg view; one takes the click and the other the
     * background.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        View bgView;
        ImageView gameIcon;
        TextView gameName;
        TextView gameDesc;
        ImageView startGameIcon;
        RelativeLayout bgLayout;
        TextView gameStart;

        public ContentViewHolder(View itemView) {
            super(itemView);

            bgView = itemView.findViewById(R.id.rl_game_bg);
            gameIcon = (ImageView) itemView.findViewById(R.id.game_icon);
            gameName = (TextView) itemView.findViewById(R.id.game_name);
            gameDesc = (TextView) itemView.findViewById(R.id.game_desc);
            startGameIcon = (ImageView) itemView.findViewById(R.id.start_game);
            bgLayout = (RelativeLayout) itemView.findViewById(R.id.rl_game_bg);
            gameStart = (TextView) itemView.findViewById(R.id.game_start);
        }
    }

    /**
     * Holds only the carousel; the banner list is rebuilt on every bind.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        RollPagerView bannerPager;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerPager = (RollPagerView) itemView.findViewById(R.id.roll_pager);
        }
    }

    /**
     * The grid's adapter is the shared recommendRoomAdapter, attached on each bind.
     */
    public static class RecommendRoomViewHolder extends RecyclerView.ViewHolder {
        GridView roomGrid;

        public RecommendRoomViewHolder(View itemView) {
            super(itemView);
            roomGrid = (GridView) itemView.findViewById(R.id.room_view);
        }
    }

    /**
     * The inner RecyclerView gets its layout manager and adapter on the first bind only.
     */
    public static class RecommendUserViewHolder extends RecyclerView.ViewHolder {
        RecyclerView userList;

        public RecommendUserViewHolder(View itemView) {
            super(itemView);
            userList = (RecyclerView) itemView.findViewById(R.id.recommend_user_list_view);
        }
    }

    /**
     * Three tiles, each with a layout, an icon and a title, filled from the uiInfo sections
     * myRoom, create and join in that order.
     */
    public static class RoomRelatedViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout vipRoomLayout;
        ImageView vipRoomIcon;
        TextView vipRoomTitle;
        RelativeLayout temporaryRoomLayout;
        ImageView createRoomIcon;
        TextView createRoomTitle;
        RelativeLayout assignedRoomLayout;
        ImageView joinRoomIcon;
        TextView joinRoomTitle;

        public RoomRelatedViewHolder(View itemView) {
            super(itemView);
            vipRoomLayout = (RelativeLayout) itemView.findViewById(R.id.vip_room_layout);
            vipRoomIcon = (ImageView) itemView.findViewById(R.id.vip_room_icon);
            vipRoomTitle = (TextView) itemView.findViewById(R.id.vip_room_title);

            temporaryRoomLayout = (RelativeLayout) itemView.findViewById(R.id.temporary_room_layout);
            createRoomIcon = (ImageView) itemView.findViewById(R.id.create_room_icon);
            createRoomTitle = (TextView) itemView.findViewById(R.id.create_room_title);

            assignedRoomLayout = (RelativeLayout) itemView.findViewById(R.id.assigned_room_layout);
            joinRoomIcon = (ImageView) itemView.findViewById(R.id.join_room_icon);
            joinRoomTitle = (TextView) itemView.findViewById(R.id.join_room_title);

        }
    }

    /**
     * Implemented by the host to receive row taps: game cards call onEntryClick with their Game,
     * and every other tap calls onActionClick with one of the codes below.
     */
    public interface OnEntryActionClickListener {
        /**
         * Codes as sent here: 1 temporary room tile, 2 assigned room tile, 3 slave layout, 4 sign
         * layout, 5 vip room tile.
         */
        int CLICK_TYPE_ONE = 1;
        int CLICK_TYPE_TWO = 2;
        int CLICK_TYPE_THREE = 3;
        int CLICK_TYPE_FOUR = 4;
        int CLICK_TYPE_FIVE = 5;

        void onActionClick(int type);

        void onEntryClick(Game game);
    }

    /**
     * One badge shared by every header bind; it stays null until badge 1005 is first seen pending.
     */
    BadgeView badgeView;

}
