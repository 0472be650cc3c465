/*
 * Shows a share dialog as a three-column grid of platform items, built from the arguments
 * ShareBuilder packs, plus an optional forward item. Tapping a platform builds a Umeng ShareAction
 * from the stored media type (text, image or web link) and sends it. Tapping forward opens the
 * feed-posting screen instead. shareListener handles start, success, error and cancel by toasting,
 * toggling the shared ProgressDialog and posting a ShareStatus on the default EventBus. The
 * hosting activity must pass its activity results through dispatchActivityResult. The dialog
 * closes on that result, on any resume after the first, or after a WeChat share callback.
 */
package com.zalvotec.who.fragment.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.beldavia.bean.FeedModel;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PostFeedActivity;
import com.zalvotec.who.adapter.ShareAdapter;
import com.zalvotec.who.adapter.ShareAdapter.ShareItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分享的时候弹出的 Dialog
 */
public class ShareDialogFragment extends BaseDialogFragment implements ShareAdapter.ShareItemClickListener {

    /**
     * Tag under which ShareBuilder registers the fragment; dispatchActivityResult and
     * dismissAfterWeixinShare find the live dialog through it.
     */
    public static final String TAG = "share_dialog";

    /**
     * Values for KEY_MEDIA_TYPE read in onItemClick. Values 2, 3 and any other unlisted value hit
     * the switch's default branch, so the share carries no media and only the content text, if
     * that is non-empty.
     */
    public static final int MEDIA_TYPE_TEXT = 0; // 纯文字
    public static final int MEDIA_TYPE_IMAGE = 1; // 纯图片
    public static final int MEDIA_TYPE_RESERVED_2 = 2;
    public static final int MEDIA_TYPE_RESERVED_3 = 3;
    public static final int MEDIA_TYPE_WEB = 4; // 纯链接

    private RecyclerView shareRecyclerView;
    private ProgressDialog progressDialog;

    /**
     * Platforms to show, in display order after the optional forward item; read from the arguments
     * in build.
     */
    ArrayList<SHARE_MEDIA> mediaList;
    ShareAdapter shareAdapter;

    // 当前需要分享的平台
    public SHARE_MEDIA currentPlatform;

    /**
     * False until the first onResume. Any later resume means something covered this screen in
     * between, and the dialog then closes along with its spinner.
     */
    private boolean resumed = false;

    /**
     * Returns a ShareBuilder bound to this class; chain its with* setters to fill the arguments
     * that build and onItemClick read back.
     */
    public static ShareBuilder newBuilder(Context pContext, FragmentManager fragmentManager) {
        return new ShareBuilder(pContext, fragmentManager, ShareDialogFragment.class);
    }

    /**
     * Must be called from the host activity's onActivityResult so Umeng gets the result. The
     * result reaches this fragment only when one is registered under TAG; with none found it is
     * dropped.
     */
    public static void dispatchActivityResult(FragmentManager fragmentManager, int requestCode, int resultCode,
                                              Intent data) {
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (dialogFragment != null) {
            dialogFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the progress spinner, lets UMShareAPI deliver the result to its listener, then closes
     * the dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        progressDialog.dismiss();
        UMShareAPI.get(getActivity()).onActivityResult(
                requestCode, resultCode, data);
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window tweaks apply only when the fragment is shown as a dialog with a window: the
        // default background is cleared to transparent and ScaleAnimation is set as the window
        // animation.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().getAttributes().windowAnimations = R.style.ScaleAnimation;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is the dialog appearing. Only a later resume closes both the spinner
        // and the dialog.
        if (resumed) {
            progressDialog.dismiss();
            dismiss();
        }
        resumed = true;
    }

    /**
     * The progress dialog is created first because the share callbacks and onActivityResult use
     * it. Then the grid is inflated and bound to items built from the display list.
     */
    @Override
    protected Builder build(Builder par) {
        initProgressDialog();
        mediaList = (ArrayList<SHARE_MEDIA>) getArguments().getSerializable(ShareBuilder.KEY_DISPLAY_LIST);
        View view = par.getLayoutInflater().inflate(R.layout.dialog_share, null);
        shareRecyclerView = (RecyclerView) view.findViewById(R.id.share_grid_view);
        // The display list must be in the arguments (set with withMedias), since buildShareItems
        // iterates it.
        shareAdapter = new ShareAdapter(getActivity(), buildShareItems(mediaList));
        shareAdapter.setItemClickListener(this);
        shareRecyclerView.setAdapter(shareAdapter);
        shareRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        par.setView(view);
        return par;
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("\u5206\u4eab\u4e2d...");
    }

    /**
     * Umeng callback shared by every ShareAction. Each outcome hides the spinner, toasts, and
     * posts a ShareStatus; the dialog is closed only for WeChat platforms.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            progressDialog.setMessage("\u5206\u4eab\u4e2d...");
            progressDialog.show();
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            progressDialog.dismiss();

            // WeChat favorites get a different toast text from every other platform.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(getActivity(), " \u6536\u85cf\u6210\u529f\u5566", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), " \u5206\u4eab\u6210\u529f\u5566", Toast.LENGTH_SHORT).show();
            }
            // Subscribers on the default EventBus receive the platform and the outcome.
            EventBus.getDefault().post(new ShareStatus(platform, ShareStatus.RESULT.SUCCESS));
            dismissAfterWeixinShare();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            progressDialog.dismiss();
            Log.d("plat", "onError" + platform);
            Toast.makeText(getActivity(), " \u5206\u4eab\u5931\u8d25\u5566", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
            EventBus.getDefault().post(new ShareStatus(platform, ShareStatus.RESULT.ERROR));
            dismissAfterWeixinShare();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            progressDialog.dismiss();
            Log.d("plat", "onCancel" + platform);
            Toast.makeText(getActivity(), " \u5206\u4eab\u53d6\u6d88\u4e86", Toast.LENGTH_SHORT).show();

            EventBus.getDefault().post(new ShareStatus(platform, ShareStatus.RESULT.CANCEL));
            dismissAfterWeixinShare();
        }
    };


    /**
     * 处理分享项的点击
     *
     * 内部分为图文分享和转发
     */
    @Override
    public void onItemClick(ShareAdapter.ShareItem key, View view) {
        int mediaType = getArguments().getInt(ShareBuilder.KEY_MEDIA_TYPE);
        String linkUrl = getArguments().getString(ShareBuilder.KEY_LINK_URL);
        String title = getArguments().getString(ShareBuilder.KEY_TITLE);
        String content = getArguments().getString(ShareBuilder.KEY_CONTENT);
        String weiboText = getArguments().getString(ShareBuilder.KEY_WEIBO_TEXT);
        String imgUrl = getArguments().getString(ShareBuilder.KEY_IMG_URL);

        // The forward item uses the fixed key "forward"; every other key is a SHARE_MEDIA constant
        // name produced in buildShareItems.
        if(TextUtils.equals(key.key,"forward")){
            shareFeedForward();
        }else{
            // Remembered for dismissAfterWeixinShare, which runs later from the share callbacks.
            currentPlatform = SHARE_MEDIA.valueOf(key.key);
            ShareAction shareAction = new ShareAction(getActivity());

            switch (mediaType) {
                case MEDIA_TYPE_TEXT:
                    //纯文字
                    shareAction.withText(content);
                    break;
                case MEDIA_TYPE_IMAGE:
                    //纯图片
                    Bitmap wbBitmap = getArguments().getParcelable(ShareBuilder.KEY_WEIBO_BITMAP);
                    Bitmap bitmap = getArguments().getParcelable(ShareBuilder.KEY_BITMAP);
                    UMImage image = null;
                    if(!TextUtils.isEmpty(imgUrl)){
                          image = new UMImage(getActivity(), imgUrl);
                    }else if(bitmap != null){
                        image = new UMImage(getActivity(), bitmap);
                    }
                    UMImage image_wb = (SHARE_MEDIA.valueOf(key.key) == SHARE_MEDIA.SINA && wbBitmap != null)
                            ? new UMImage(getActivity(), wbBitmap) : image;
                    shareAction.withMedia(image_wb);
                    // Sina and QZone get a fixed text here, but non-empty content is set again
                    // after the switch, so that later call follows this one.
                    if(SHARE_MEDIA.valueOf(key.key) == SHARE_MEDIA.SINA || SHARE_MEDIA.valueOf(key.key) == SHARE_MEDIA.QZONE){
                        shareAction.withText("\u5206\u4eab");
                    }
                    break;
                case MEDIA_TYPE_WEB:
                    //纯链接分享
                    UMWeb web = new UMWeb(linkUrl);
                    // Title falls back to the content when empty; for example, title "" and
                    // content "Hi" gives a card titled "Hi".
                    web.setTitle(TextUtils.isEmpty(title) ? content : title);
                    // Thumbnail comes from the image URL if given, otherwise from the stored
                    // bitmap.
                    if(TextUtils.isEmpty(imgUrl)){
                        web.setThumb(new UMImage(getActivity(), (Bitmap) getArguments().getParcelable(ShareBuilder.KEY_BITMAP)));
                    }else{
                        web.setThumb(new UMImage(getActivity(), imgUrl));
                    }
                    // Sina's description also carries the link, appended directly after the
                    // content with no separator.
                    if(SHARE_MEDIA.valueOf(key.key) == SHARE_MEDIA.SINA){
                        web.setDescription(content + linkUrl);
                    }else{
                        web.setDescription(content);
                    }
                    shareAction.withMedia(web);
                    break;
                default:
                    break;

            }
            // Runs after the switch for every media type, so text shares call withText(content)
            // twice, and for image shares to Sina or QZone it follows the fixed text.
            if (!TextUtils.isEmpty(content)) {
                shareAction.withText(content);
            }
            // Called last so that, for Sina, the dedicated weibo text is the final text given to
            // the action.
            if(SHARE_MEDIA.valueOf(key.key) == SHARE_MEDIA.SINA && !TextUtils.isEmpty(weiboText)){
                    shareAction.withText(weiboText);
            }

            // The callback is set before share() so the start and the outcome both reach
            // shareListener.
            shareAction.setPlatform(SHARE_MEDIA.valueOf(key.key));
            shareAction.setCallback(shareListener);
            shareAction.share();
        }
    }

    /**
     * 转发
     */
    public void shareFeedForward(){
        // Forward needs a FeedModel in the arguments; without one nothing happens and the dialog
        // stays open.
        FeedModel feedModelP = (FeedModel) getArguments().getSerializable(ShareBuilder.KEY_FEED_MODEL);
        if(feedModelP != null){
            // The feed type picks the avatar and text for the forward screen. STATE uses the user
            // icon and signature, IMAGE the image's icon and message, LOTTERY the user icon and
            // message. Other types start nothing but still close the dialog.
            switch (feedModelP.getFeedType()) {
                case STATE:
                    startForwardActivity(feedModelP,feedModelP.username,feedModelP.userIcon,feedModelP.signature);
                    break;
                case IMAGE:
                    startForwardActivity(feedModelP,feedModelP.username,feedModelP.imageInfo.iconImg,feedModelP.message);
                    break;
                case LOTTERY:
                    startForwardActivity(feedModelP,feedModelP.username,feedModelP.userIcon,feedModelP.message);
                    break;
            }
            dismiss();
        }
    }

    /**
     * The username arrives as iconName. createFeedIntent takes message before userIcon, so the
     * argument order differs from this method's parameters.
     */
    private void startForwardActivity(FeedModel feedModel ,String iconName ,String userIcon,String message){
        getActivity().startActivity(IntentManager.createFeedIntent(getActivity(), PostFeedActivity.TYPE_FORWARD, feedModel, iconName, message, userIcon));
    }

    /**
     * The forward item, when enabled, comes first, then one item per listed platform in list
     * order. Keys come from media.toString(), and onItemClick parses them back with
     * SHARE_MEDIA.valueOf. Platforms other than the five handled get no item, and a platform
     * listed twice gives two items.
     */
    private List<ShareItem> buildShareItems(ArrayList<SHARE_MEDIA> mediaList) {
        List<ShareItem> items = new ArrayList<>();
        boolean hasForward = getArguments().getBoolean(ShareBuilder.KEY_HAS_FORWARD);
        if (hasForward) {
            ShareItem item = new ShareItem(R.mipmap.ic_forward_light, "forward", "\u8f6c\u53d1");
            items.add(item);
        }
        for (SHARE_MEDIA media : mediaList) {
            switch (media) {
                case WEIXIN:
                    items.add(new ShareItem(R.mipmap.ic_wechat_light, media.toString(), "\u5fae\u4fe1"));
                    break;
                case WEIXIN_CIRCLE:
                    items.add(new ShareItem(R.mipmap.ic_wechat_timeline_light, media.toString(), "\u670b\u53cb\u5708"));
                    break;
                case QQ:
                    items.add(new ShareItem(R.mipmap.ic_qq_light, media.toString(), "QQ"));
                    break;
                case QZONE:
                    items.add(new ShareItem(R.mipmap.ic_qzone_light, media.toString(), "QQ\u7a7a\u95f4"));
                    break;
                case SINA:
                    items.add(new ShareItem(R.mipmap.ic_weibo_light, media.toString(), "\u5fae\u535a"));

                    break;
            }
        }
        return items;
    }

    /**
     * Event posted once per share outcome, carrying the platform and whether it succeeded, failed
     * or was cancelled.
     */
    public static class ShareStatus {
        public enum RESULT {
            SUCCESS,
            ERROR,
            CANCEL
        }

        public SHARE_MEDIA media;
        public RESULT result;

        public ShareStatus(SHARE_MEDIA media, RESULT result) {
            this.media = media;
            this.result = result;
        }
    }

    /**
     * Collects share parameters in public fields and with* setters, then packs them under the KEY_
     * constants into the bundle the fragment reads back.
     */
    public static class ShareBuilder extends BaseDialogBuilder {

        public static final String KEY_DISPLAY_LIST = "display_list";
        public static final String KEY_MEDIA_TYPE = "media_type";
        public static final String KEY_LINK_URL = "link_url";
        public static final String KEY_TITLE = "title";
        public static final String KEY_CONTENT = "content";
        public static final String KEY_WEIBO_TEXT = "weibo_text";//分享至新浪文案
        public static final String KEY_IMG_URL = "img_url";
        public static final String KEY_BITMAP = "bitmap";
        public static final String KEY_WEIBO_BITMAP = "weibo_bitmap";
        public static final String KEY_HAS_FORWARD = "has_forward";
        public static final String KEY_FEED_MODEL = "key_feed_model";

        /**
         * Fields left unset stay null, 0 or false and are written to the bundle as such; a
         * mediaType of 0 means a text share.
         */
        public ArrayList<SHARE_MEDIA> mediaList;
        public int mediaType;
        public String linkUrl;
        public String title;
        public String content;
        public String weiboText;
        public String imgUrl;
        public Bitmap bitmap;
        public Bitmap weiboBitmap;
        public boolean hasForward = false;
        public FeedModel feedModel;

        public ShareBuilder(Context pContext, FragmentManager pFragmentManager, Class pClass) {
            super(pContext, pFragmentManager, pClass);
        }

        protected ShareBuilder thisBuilder() {
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_DISPLAY_LIST, mediaList);
            bundle.putInt(KEY_MEDIA_TYPE, mediaType);
            bundle.putString(KEY_LINK_URL, linkUrl);
            bundle.putString(KEY_TITLE, title);
            bundle.putParcelable(KEY_BITMAP, bitmap);
            bundle.putBoolean(KEY_HAS_FORWARD,hasForward);
            bundle.putSerializable(KEY_FEED_MODEL,feedModel);
            bundle.putString(KEY_IMG_URL,imgUrl);
            bundle.putString(KEY_CONTENT,content);
            bundle.putString(KEY_WEIBO_TEXT,weiboText);
            bundle.putParcelable(KEY_WEIBO_BITMAP,weiboBitmap);

            // Tagging with TAG is what lets dispatchActivityResult and dismissAfterWeixinShare
            // find this dialog in the FragmentManager.
            setTag(TAG);
            return bundle;
        }

        @Override
        protected BaseDialogBuilder self() {
            return thisBuilder();
        }

        /**
         * Replaces any earlier list; the argument order becomes the display order.
         */
        public ShareBuilder withMedias(SHARE_MEDIA... mediaList) {
            this.mediaList = new ArrayList<>();
            Collections.addAll(this.mediaList, mediaList);
            return this;
        }

        public ShareBuilder withMediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public ShareBuilder withLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        public ShareBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareBuilder withContent(String content) {
            this.content = content;
            return this;
        }
        public ShareBuilder withWeiboText(String weiboText){
            this.weiboText = weiboText;
            return this;
        }

        public ShareBuilder withBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public ShareBuilder withFeedModel(FeedModel feedModel) {
            this.feedModel = feedModel;
            return this;
        }

        public ShareBuilder withImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        public ShareBuilder withHasForward(boolean hasForward) {
            this.hasForward = hasForward;
            return this;
        }

        public ShareBuilder withWeiboBitmap(Bitmap weiboBitmap) {
            this.weiboBitmap = weiboBitmap;
            return this;
        }
    }

    /**
     * 分享到微信或朋友圈后关闭分享弹窗
     */
    public void dismissAfterWeixinShare(){
        // Only WeChat and WeChat Moments shares close the dialog from the callback. For other
        // platforms it stays open until onActivityResult or a later onResume closes it.
        if (currentPlatform ==SHARE_MEDIA.WEIXIN || currentPlatform ==SHARE_MEDIA.WEIXIN_CIRCLE) {
            DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(TAG);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }

    }
}
