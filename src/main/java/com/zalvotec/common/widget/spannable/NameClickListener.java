package com.zalvotec.common.widget.spannable;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import com.zalvotec.who.IntentManager;

/**
 * Opens the profile of the user a tapped name stands for: uids holds the users of one text, a
 * name's span holds its index.
 */
public class NameClickListener {
    private final Context context;
    private final String[] uids;

    public NameClickListener(Context context, SpannableString name, String[] uids) {
        this.context = context;
        this.uids = uids;
    }

    public void onClick(int position) {
        String uid = uids[position];
        if (!TextUtils.isEmpty(uid)) {
            context.startActivity(IntentManager.getUserInfoIntent(context, uid));
        }
    }
}
