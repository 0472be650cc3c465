/*
 * Shows a list of CaiCai.Lotter entries in a ListView. Each row gives an optional type label, a
 * user name, content, description text and a round user icon. Tapping an icon requests that user's
 * info from the server. On a zero error code it parses the reply and shows it through
 * AppRuntimeUtils on the hosting CaiCaiActivity. The context passed in must be that activity,
 * because the network callback casts it.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldavia.JsonParser;
import com.beldavia.Tool;
import com.beldavia.bean.CaiCai;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.ImageLoaderUtils;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.network.api.GetUserInfoRequest;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.CaiCaiActivity;

import java.util.List;

public class CaiCaiAdapter extends android.widget.BaseAdapter {
    private Context context;
    /**
     * The adapter stores the caller's list reference itself, so changes the caller makes appear
     * once the list is redrawn.
     */
    private List<CaiCai.Lotter> lotters;
    private LayoutInflater inflater;
    public CaiCaiAdapter(Context context,List<CaiCai.Lotter> lotters){
        this.context=context;
        this.lotters=lotters;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // The count comes straight from the list, so lotters must not be null.
        return lotters.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when the ListView offers no recycled view. The holder stored in
        // the tag then spares the findViewById calls on reuse.
        if(view==null){
            view=inflater.inflate(R.layout.item_lv_caicai,null);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        CaiCai.Lotter lotter=lotters.get(position);
        // A recycled row may still show an older label, so the type view is set to VISIBLE or GONE
        // on every bind.
        if(lotter.type!=null){
            holder.typeView.setVisibility(View.VISIBLE);
            holder.typeView.setText(lotter.type);
        }else{
            holder.typeView.setVisibility(View.GONE);
        }
        holder.nameView.setText(lotter.username);
        holder.contentView.setText(lotter.content);
        holder.timeView.setText(lotter.desc);
        ImageLoaderUtils.loadCircleImage(context, Glide.with(context),lotter.iconImg,holder.iconView);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            // Keeps the bound position and reads the list at click time, so the uid comes from
            // whatever entry sits at that index when the icon is tapped.
            int itemPosition=position;
            @Override
            public void onClick(View view) {
                loadUserInfo(lotters.get(itemPosition).host_uid);
            }
        });
        return view;
    }
    static class ViewHolder {
        TextView typeView;
        TextView contentView;
        TextView nameView;
        TextView timeView;
        ImageView iconView;
        public ViewHolder(View view){
            typeView= (TextView) view.findViewById(R.id.tv_head);
            nameView= (TextView) view.findViewById(R.id.tv_name);
            contentView= (TextView) view.findViewById(R.id.tv_content);
            timeView= (TextView) view.findViewById(R.id.tv_time);
            iconView= (ImageView) view.findViewById(R.id.iv_user_icon);
        }
    }

    /**
     * Wraps a GetUserInfoRequest for host_uid in a PublicRequest and posts it. A failed request is
     * ignored and nothing is shown.
     */
    private void loadUserInfo(String host_uid){
        InternetClient client=InternetClient.getInstance(context.getApplicationContext());
        GetUserInfoRequest request=new GetUserInfoRequest(host_uid);
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, final String userInfoJson) {
                // Only an error code of 0 proceeds. Parsing and display then run through
                // runOnUiThread, so the dialog work happens on the UI thread whichever thread
                // delivers this callback.
                int error= Tool.handleErrorResponse(userInfoJson);
                if(error==0){
                    ((CaiCaiActivity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserInfo userInfo=JsonParser.parseUserInfo(userInfoJson);
                            AppRuntimeUtils.showUserInfo((CaiCaiActivity) context,userInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

            }
        });
    }
}
