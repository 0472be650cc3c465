/*
 * Feed list adapter for RecyclerView that picks a row layout and holder class from each Feed's
 * feed type, then fills the shared header from that Feed. getItemViewType returns the feed type,
 * RecyclerView hands that value to onCreateViewHolder, and createFeedViewHolder inflates the
 * matching layout. onBindViewHolder stores the item as the row view's tag before calling the
 * holder's bind, which reads the Feed back from that tag. Every holder receives the one Glide
 * RequestManager created from the adapter's context. Types with no matching case get a holder that
 * hides its header and footer.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.beldavia.bean.RecommendUser;
import com.zalvotec.common.util.TimeFormatter;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.Feed;
import com.zalvotec.who.R;
import com.zalvotec.who.recycler.BaseRecyclerAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class FeedRecyclerAdapter extends BaseRecyclerAdapter {

    private RequestManager requestManager;


    /**
     * The list is assigned as given, so changes made to it elsewhere show up on the next bind.
     */
    public FeedRecyclerAdapter(Context context, List<Feed> list) {
        super(context);

        this.data = list;
        this.requestManager = Glide.with(context);

        // users is handed to the RecommendUserAdapter built on the next line, so both objects
        // refer to this same list.
        users = new CopyOnWriteArrayList<>();
        recommendUserAdapter = new com.zalvotec.who.recycler.RecommendUserAdapter(this.context, users, R.layout.item_user);
        recommendUserAdapter.setType(2);


    }

    /**
     * RecyclerView passes this value to onCreateViewHolder, so it must equal one of the cases in
     * createFeedViewHolder; any other value gets the default holder.
     */
    @Override
    public int getItemViewType(int position) {
        return ((Feed) getItem(position)).getFeedType();
    }

    /**
     * Its bind is empty and does not call super.bind, so none of the row's views are filled from
     * its Feed; the caicai, broadcast, recommend and image holders below do the same.
     */
    public static class SystemViewHolder extends BaseViewHolder {


        public SystemViewHolder(View itemView, RequestManager requestManager) {
            super(itemView, requestManager);
        }

        @Override
        public void bind(BaseViewHolder holder, int position) {
        }

    }

    public static class CaicaiViewHolder extends BaseViewHolder {

        public CaicaiViewHolder(View itemView, RequestManager requestManager) {
            super(itemView, requestManager);

        }

        @Override
        public void bind(BaseViewHolder holder, int position) {

        }

    }

    public static class BroadCastViewHolder extends BaseViewHolder {

        public BroadCastViewHolder(View itemView, RequestManager requestManager) {
            super(itemView, requestManager);

        }

        @Override
        public void bind(BaseViewHolder holder, int position) {

        }

    }

    public static class RecommendViewHolder extends BaseViewHolder {


        public RecommendViewHolder(View itemView, RequestManager requestManager) {
            super(itemView, requestManager);
        }

        @Override
        public void bind(BaseViewHolder holder, int position) {
        }
    }

    public static class StatusViewHolder extends BaseViewHolder {

        @InjectView(R.id.text)
        TextView statusTv;

        public StatusViewHolder(View itemView, RequestManager requestManager) {
            super(itemView, requestManager);
        }

        @Override
        public void bind(BaseViewHolder holder, int position) {
            // super.bind must run first, because it reads the Feed from the row tag into feed;
            // without it feed would be null or still hold the item this recycled holder showed
            // before.
            super.bind(holder, position);

            statusTv.setText(feed.getSignature());
        }
    }

    public static class ImageViewHolder extends BaseViewHolder {

        public ImageViewHolder(View itemView, RequestManager requestManager) {
            super(itemView, requestManager);
        }

        @Override
        public void bind(BaseViewHolder holder, int position) {

        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set from itemView's tag at the start of each bind, so subclasses can read it only after
         * super.bind has run.
         */
        protected Feed feed;

        private RequestManager glideManager;

        protected Context context;

        @InjectView(R.id.ib_more)
        ImageButton ibMore;

        @InjectView(R.id.rl_header)
        @Optional
        RelativeLayout rlHeader;

        @InjectView(R.id.user_name)
        @Optional
        TextView headerUserName;

        @InjectView(R.id.desc)
        TextView desc;

        @InjectView(R.id.desc_tips)
        TextView descTips;

        @InjectView(R.id.time)
        TextView time;

        @InjectView(R.id.feed_operate_layout)
        @Optional
        LinearLayout llFeet;


        /**
         * The RequestManager is the adapter's single Glide instance, so image loads for all rows
         * follow the lifecycle of the context the adapter was built with.
         */
        public BaseViewHolder(View itemView, RequestManager requestManager) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            this.glideManager = requestManager;
        }


        /**
         * Reads the Feed from itemView's tag, so bindViewHolder must set the tag first; this base
         * version does not read its holder or position arguments.
         */
        public void bind(BaseViewHolder holder, int position) {
            feed = (Feed) itemView.getTag();

            // Header fields are filled only when the layout has rl_header; the avatar goes into
            // the user_icon view found inside that header, cropped to a circle.
            if (rlHeader != null) {
                glideManager.load(feed.getUserIcon())
                        .bitmapTransform(new Transformation[]{new CropCircleTransformation(itemView.getContext())})
                        .into((ImageView) rlHeader.findViewById(R.id.user_icon));
                headerUserName.setText(feed.getUserName());

                desc.setText(feed.getDesc());

                // The insert time is parsed by Feed.parseDateTime and the result is turned into
                // display text by TimeFormatter.
                time.setText(TimeFormatter.formatTime(Feed.parseDateTime(feed.getInsertTime())));
            }

            if (llFeet != null) {

            }
        }

        /**
         * Both visibility setters do nothing when the layout lacks the view; GONE is used so a
         * hidden part takes no space.
         */
        public void setHeaderVisible(boolean visible) {
            if (rlHeader != null) {
                rlHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public void setFeetVisible(boolean visible) {
            if (llFeet != null) {
                llFeet.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Both are set once in the constructor; recommendUserAdapter is built over users and given
     * setType(2) there.
     */
    private List<RecommendUser> users;
    private com.zalvotec.who.recycler.RecommendUserAdapter recommendUserAdapter;

    /**
     * Every holder createFeedViewHolder returns extends BaseViewHolder, so this cast holds for all
     * view types.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((BaseViewHolder) holder, position);

    }

    /**
     * Tagging the row with its item before bind is what lets BaseViewHolder.bind find the Feed;
     * swapping these two steps would bind whatever item a recycled view last showed.
     */
    public void bindViewHolder(BaseViewHolder holder, int position) {

        holder.itemView.setTag(getItem(position));

        holder.bind(holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        return createFeedViewHolder(parent, position);
    }

    /**
     * Maps a feed type to a layout and holder. For example, type 0 inflates item_feed_status with
     * a StatusViewHolder, 9999 gives the broadcast holder, and an unlisted type such as 5 falls to
     * default. Layouts are inflated with attachToRoot false because RecyclerView attaches rows
     * itself.
     */
    public BaseViewHolder createFeedViewHolder(ViewGroup parent, int position) {
        BaseViewHolder baseViewHolder = null;

        switch (position) {

            case 0:

                baseViewHolder = new StatusViewHolder(inflater.inflate(R.layout.item_feed_status, parent, false), requestManager);
                break;
            case 1:

                baseViewHolder = new ImageViewHolder(inflater.inflate(R.layout.item_feed_image, parent, false), requestManager);
                break;
            case 9999:
                baseViewHolder = new BroadCastViewHolder(inflater.inflate(R.layout.item_feed_broadcast, parent, false), requestManager);
                break;
            case 3:
                baseViewHolder = new CaicaiViewHolder(inflater.inflate(R.layout.item_feed_guess, parent, false), requestManager);
                break;
            case 4:
                baseViewHolder = new RecommendViewHolder(inflater.inflate(R.layout.item_feed_recommend, parent, false), requestManager);
                break;
            case 2:
                baseViewHolder = new SystemViewHolder(inflater.inflate(R.layout.item_feed_system, parent, false), requestManager);
                break;
            default:
                // Fallback holder for unlisted feed types: its bind skips super.bind, so no Feed
                // is read, and it only hides the header and footer.
                baseViewHolder = new BaseViewHolder(inflater.inflate(R.layout.item_feed_null, parent, false), requestManager) {
                    @Override
                    public void bind(BaseViewHolder holder, int position) {
                        holder.setHeaderVisible(false);
                        holder.setFeetVisible(false);
                    }

                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                break;
        }
        return baseViewHolder;
    }

}
