/*
 * Shows a titled list of WBAction entries as a dialog. CommonBuilder stores the title and the
 * actions in the fragment's arguments. build reads them back under the same keys, fills the list
 * through ActionAdapter and routes taps to the listener set with setOnWBActionClickListener.
 */
package com.zalvotec.who.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavia.bean.WBAction;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.ViewHolder;
import com.zalvotec.who.adapter.WanbaBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of actions under a title; a tap on one goes to the listener.
 */
public class ActionDialogFragment extends BaseDialogFragment {

    /**
     * Held only in this field, not in the arguments, so taps are dropped whenever it is null.
     */
    private OnWBActionClickListener listener;

    public void setOnWBActionClickListener(OnWBActionClickListener listener) {
        this.listener = listener;
    }

    public static CommonBuilder newBuilder(Context context, FragmentManager fm) {
        // Passing this class makes the builder create an ActionDialogFragment, which the cast in
        // CommonBuilder.show() relies on.
        return new CommonBuilder(context, fm, ActionDialogFragment.class);
    }

    @Override
    protected Builder build(Builder builder) {
        View parent = builder.getLayoutInflater().inflate(R.layout.dialog_action, null);
        TextView titleView = (TextView) parent.findViewById(R.id.action_title);
        String title = getArguments().getString(CommonBuilder.TITLE_KEY);
        // A null or empty title hides the title view rather than leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        ArrayList<WBAction> actions = getArguments().getParcelableArrayList(CommonBuilder.ACTIONS_KEY);
        ListView listView = (ListView) parent.findViewById(R.id.action_list_view);
        listView.setAdapter(new ActionAdapter(getContext(), actions, R.layout.item_action));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The item comes from the adapter, so it is the WBAction at that row.
                    listener.onWBActionClick((WBAction) parent.getItemAtPosition(position));
                }
            }
        });
        builder.setView(parent);
        return builder;
    }

    static class ActionAdapter extends WanbaBaseAdapter<WBAction> {

        public ActionAdapter(Context context, List<WBAction> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, WBAction action, int position) {
            // Each row shows only the action's name.
            holder.setText(R.id.action_name, action.getName());
        }
    }

    public interface OnWBActionClickListener {
        void onWBActionClick(WBAction action);
    }

    public static class CommonBuilder extends BaseDialogBuilder<CommonBuilder> {

        public static final String TITLE_KEY = "title";
        public static final String ACTIONS_KEY = "actions";
        private String title;
        private ArrayList<WBAction> actions;

        public CommonBuilder(Context context, FragmentManager fm, Class dialogFragmentClass) {
            super(context, fm, dialogFragmentClass);
        }

        @Override
        protected CommonBuilder self() {
            return this;
        }

        /**
         * Setters return the builder so calls can be chained before show().
         */
        public CommonBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CommonBuilder setActions(ArrayList<WBAction> actions) {
            this.actions = actions;
            return this;
        }

        @Override
        public ActionDialogFragment show() {
            return (ActionDialogFragment) super.show();
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putString(TITLE_KEY, title);
            args.putParcelableArrayList(ACTIONS_KEY, actions);
            return args;
        }
    }
}
