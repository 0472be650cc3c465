/*
 * Shows one HonorsBean as a dialog whose window gravity and vertical offset come from its Builder.
 * Builder puts the badge, gravity and offset into the arguments, and build reads the badge back to
 * fill the views. onStart places the window. A tap on the claim button passes the badge to the
 * listeners from getViewClickListeners and closes the dialog.
 */
package com.zalvotec.who.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavia.bean.HonorsBean;
import com.bumptech.glide.Glide;
import com.zalvotec.who.R;

/**
 * One badge of the badge wall: its image, name and how it is earned. An earned badge whose prize
 * is not received yet has a button that hands the badge, under "honor", to the view click
 * listeners.
 */
public class BadgeDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private static final String ARG_HONOR = "honor";
    private static final String ARG_GRAVITY = "gravity";
    private static final String ARG_OFFSET_Y = "offset_y";

    private HonorsBean honor;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        View view = builder.getLayoutInflater().inflate(R.layout.dialog_badge, null);
        // Kept in a field so onClick can hand the same badge to the listeners.
        honor = (HonorsBean) getArguments().getSerializable(ARG_HONOR);
        ImageView badgeIv = (ImageView) view.findViewById(R.id.badge_iv);
        TextView nameTv = (TextView) view.findViewById(R.id.badge_name);
        TextView descTv = (TextView) view.findViewById(R.id.badge_desc);
        View getBadgeBtn = view.findViewById(R.id.get_badge_btn);
        // A badge with STATUS_NONE shows its dark image; every other status shows the light one.
        String image = honor.getStatus() == HonorsBean.STATUS_NONE ? honor.getDarkImg() : honor.getLightImg();
        Glide.with(this).load(image).into(badgeIv);
        nameTv.setText(honor.getName());
        descTv.setText(honor.getDesc());
        // Only STATUS_RECEIVABLE shows the button, the one view wired to onClick here.
        getBadgeBtn.setVisibility(honor.getStatus() == HonorsBean.STATUS_RECEIVABLE ? View.VISIBLE : View.GONE);
        getBadgeBtn.setOnClickListener(this);
        return builder.setView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, once the dialog has its window; gravity falls back to centre
        // and the offset to 0 when their arguments are missing.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = getArguments().getInt(ARG_GRAVITY, Gravity.CENTER);
        params.y = getArguments().getInt(ARG_OFFSET_Y);
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        Bundle data = new Bundle();
        data.putSerializable(ARG_HONOR, honor);
        // The target fragment is told first and the activity second, before the dialog closes.
        for (IDialogViewClickListener listener : getViewClickListeners()) {
            listener.onDialogViewClick(v, data);
        }
        dismiss();
    }

    public static class Builder extends BaseDialogBuilder<Builder> {
        /**
         * Centre unless setGravity changes it; offsetY stays 0 unless set.
         */
        private int gravity = Gravity.CENTER;
        private int offsetY;
        private HonorsBean honor;

        /**
         * Package-private, so code outside this package goes through createBuilder.
         */
        Builder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, BadgeDialogFragment.class);
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /**
         * Must be called before show(), since build reads the badge's status and images.
         */
        public Builder setHonor(HonorsBean honor) {
            this.honor = honor;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putSerializable(ARG_HONOR, honor);
            args.putInt(ARG_GRAVITY, gravity);
            args.putInt(ARG_OFFSET_Y, offsetY);
            return args;
        }
    }
}
