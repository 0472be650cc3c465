/*
 * Renders one comment as styled text in a single TextView, with each name as a clickable span. A
 * tap on the rest of the text goes to the reply listener. Taps are dropped until setCommentData
 * has bound a comment. Both name spans share one two-element uid array, and each span's index
 * tells it which user it names.
 */
package com.zalvotec.who.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldavia.bean.CommentModel;
import com.zalvotec.common.widget.spannable.CommentMovementMethod;
import com.zalvotec.common.widget.spannable.NameClickListener;
import com.zalvotec.common.widget.spannable.NameClickable;
import com.zalvotec.who.R;

/**
 * One comment: "name: text", or "name 回复 name: text" for a reply. A name opens its user; a tap
 * elsewhere answers the comment.
 */
public class CommentContentLayout extends FrameLayout {
    private TextView contentTv;
    private CommentModel comment;
    private OnReplyListener replyListener;

    public interface OnReplyListener {
        void onReply(CommentModel comment);
    }

    public CommentContentLayout(Context context) {
        this(context, null);
    }

    public CommentContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_comment_content, this, true);
        contentTv = (TextView) findViewById(R.id.comment_content_tv);
        // The custom movement method lets taps reach the name spans and gives pressed names the
        // selector color.
        contentTv.setMovementMethod(new CommentMovementMethod(R.color.name_selector_color, R.color.name_selector_color));
        contentTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks are needed: no listener may be set, and a tap can come before any
                // comment is bound.
                if (replyListener != null && comment != null) {
                    replyListener.onReply(comment);
                }
            }
        });
    }

    public void setCommentData(CommentModel comment) {
        this.comment = comment;
        // Index 0 holds the author's uid and index 1 the replied user's uid. Each name span gets
        // the index of its own uid, so the replied name passes 1.
        String[] uids = new String[]{comment.uid, comment.repliedUid};
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(createNameSpan(comment.userName, uids, 0));
        // An empty or null repliedUid marks a top-level comment, so the text is just the author's
        // name, a colon and the content.
        if (!TextUtils.isEmpty(comment.repliedUid)) {
            builder.append(" ").append(getResources().getString(R.string.str_reply)).append(" ");
            builder.append(createNameSpan(comment.repliedUserName, uids, 1));
        }
        builder.append(": ");
        // Null content leaves the text ending at ": ".
        if (comment.content != null) {
            builder.append(comment.content);
        }
        contentTv.setText(builder);
    }

    private SpannableString createNameSpan(String name, String[] uids, int index) {
        // A null name is shown as empty text rather than read directly.
        SpannableString span = new SpannableString(name == null ? "" : name);
        span.setSpan(new NameClickable(new NameClickListener(getContext(), span, uids), index),
                0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public void setOnReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }
}
