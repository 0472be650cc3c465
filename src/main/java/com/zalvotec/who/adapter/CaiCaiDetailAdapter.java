/*
 * Lists the options of one CaiCaiDetail entry. Each row shows a letter label, the option text, its
 * rate and the user's own stake, with colors and a right-hand badge chosen from the state string
 * and the winning option id. setShowOpen switches every row between the right-hand badge and an
 * open button, then redraws the list. Confirming the dialog behind the open button posts an
 * OpenCaiCaiRequest for lotteryId and that option. On a zero error code the response's desc is
 * toasted, and the LotteryDetailActivity closes when answer is "success"; the context must be that
 * activity, because the callbacks cast it.
 */
package com.zalvotec.who.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.Tool;
import com.beldavia.bean.CaiCaiDetail;
import com.beldavia.request.OpenCaiCaiRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.LotteryDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaiCaiDetailAdapter extends android.widget.BaseAdapter {
    private Context context;
    private List<CaiCaiDetail.Option> options;
    private LayoutInflater inflater;
    /**
     * Compared with "2", "1" and "-1" in getView. It must be non-null, because equals is called on
     * it.
     */
    private String state;
    private String winnerId;

    /**
     * Labels rows by position, which covers positions 0 to 25; position 2, for example, gets "C、"
     * before its content.
     */
    private String[] letters={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    /**
     * When true, every row shows the open button and hides the right badge. Only setShowOpen
     * changes it.
     */
    private boolean showOpen=false;
    private String lotteryId;

    public CaiCaiDetailAdapter(Context context,List<CaiCaiDetail.Option> options,String state,String winnerId,String lotteryId){
        this.context=context;
        this.options=options;
        this.state=state;
        this.winnerId=winnerId;
        this.lotteryId=lotteryId;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null option list counts as empty rather than failing.
        return options!=null?options.size():0;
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
        final ViewHolder holder;
        if(view==null){
            view=inflater.inflate(R.layout.item_lv_caicai_detail,null);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        // Only the first row shows the top divider. The else branch clears the divider on recycled
        // rows.
        if(position==0){
            holder.divider.setVisibility(View.VISIBLE);
        }else{
            holder.divider.setVisibility(View.GONE);
        }
        final CaiCaiDetail.Option option=options.get(position);
        // The string "0" is treated as no stake and hides the money line. Any other value is shown
        // in the "you bet N coins" text, and the row gets a different background.
        if(option.myMoney.equals("0")){
            holder.itemBg.setBackgroundColor(Color.parseColor("#F4A923"));
            holder.myMoneyView.setVisibility(View.GONE);
        }else{
            holder.itemBg.setBackgroundColor(Color.parseColor("#FEAE0F"));
            holder.myMoneyView.setVisibility(View.VISIBLE);
            holder.myMoneyView.setText("你已下注"+option.myMoney+"金币");
        }
        // Sets the default visibility of the badge and the open button. The state checks below run
        // after this and can hide the badge again.
        if(showOpen){
            holder.rightView.setVisibility(View.INVISIBLE);
            holder.openView.setVisibility(View.VISIBLE);
        }else {
            holder.rightView.setVisibility(View.VISIBLE);
            holder.openView.setVisibility(View.INVISIBLE);
        }
        //根据是否已开奖修改每一项的UI
        if(state.equals("2")){
            // In state "2" the winning option gets the finish drawable and its own background, and
            // every other option hides its badge. With winnerId "7", for example, only the row
            // whose option id is "7" keeps a visible badge.
            if(option.id.equals(winnerId)){
                holder.rightView.setText("");
                holder.rightView.setBackgroundResource(R.drawable.caicai_finish);
                holder.itemBg.setBackgroundColor(Color.parseColor("#FFAE0F"));
            }else{
                holder.rightView.setVisibility(View.INVISIBLE);
                holder.itemBg.setBackgroundColor(Color.parseColor("#F1A50E"));
            }
        }else if(state.equals("1")){
            // In state "1" every badge has its text cleared and shows the lock drawable.
            holder.rightView.setText("");
            holder.rightView.setBackgroundResource(R.drawable.caicai_lock_bitmap);
        }else if(state.equals("-1")){
            // In state "-1" the badges are hidden. Any other state keeps the badge as it was set
            // from showOpen.
            holder.rightView.setVisibility(View.INVISIBLE);
        }
        holder.contentView.setText(letters[position]+"、"+option.content);
        holder.percentView.setText(option.rate);

        holder.openView.setOnClickListener(new View.OnClickListener() {
            // Captures the bound position, so the dialog text and the request read the option at
            // that index when the button is clicked.
            int itemPosition=position;
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                        .setMessage("["+options.get(itemPosition).content+"]"+"确定么？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openOption(lotteryId,options.get(itemPosition).id);
                            }
                        })
                        .setNegativeButton("取消",null)
                        .create()
                        .show();
            }
        });
        return view;
    }
    static class ViewHolder {
        TextView contentView;
        TextView percentView;
        TextView rightView;
        TextView myMoneyView;
        View divider;
        RelativeLayout itemBg;
        TextView openView;
        public ViewHolder(View view){
            divider=view.findViewById(R.id.v_top);
            contentView= (TextView) view.findViewById(R.id.tv_content);
            percentView= (TextView) view.findViewById(R.id.tv_percent);
            myMoneyView = (TextView) view.findViewById(R.id.tv_my_money);
            itemBg= (RelativeLayout) view.findViewById(R.id.rl_item_bg);
            rightView= (TextView) view.findViewById(R.id.tv_right);
            openView= (TextView) view.findViewById(R.id.tv_open);
        }
    }

    /**
     * Flips all rows at once. notifyDataSetChanged makes the ListView rebind them so the new
     * visibility appears.
     */
    public void setShowOpen(boolean showOpen){
        this.showOpen=showOpen;
        notifyDataSetChanged();
    }

    /**
     * Posts an OpenCaiCaiRequest with the two ids through the shared InternetClient.
     */
    private void openOption(String lotteryId,String optionId){
        InternetClient client=InternetClient.getInstance(context.getApplicationContext());
        OpenCaiCaiRequest request=new OpenCaiCaiRequest(lotteryId,optionId);
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String responseStr) {
                // A nonzero error code ends here with no message. On zero, both the "answer" and
                // "desc" keys are required; if one is missing, JSONException is thrown and only
                // printed, so no toast appears.
                int errorCode= Tool.handleErrorResponse(responseStr);
                if(errorCode==0){
                    try {
                        JSONObject jsonObject=new JSONObject(responseStr);
                        final String answer=jsonObject.getString("answer");
                        final String desc=jsonObject.getString("desc");
                        ((LotteryDetailActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // desc is shown for any answer, but the activity closes only when
                                // answer equals "success".
                                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                                if(answer.equals("success")){
                                    ((LotteryDetailActivity)context).finish();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {
                ((LotteryDetailActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,"网络请求失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
