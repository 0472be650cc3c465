/*
 * Holds the typed text and an optional comment being answered. The send button passes both to the
 * listener and then resets them. setReply changes the hint to name the user being answered, and
 * clearReply puts the default hint back.
 */
package com.zalvotec.who.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.beldavia.bean.CommentModel;
import com.zalvotec.who.R;

/**
 * The comment input bar: a text field and a send button. A comment set with setReply is the one
 * the next text answers; without one the text comments on the feed.
 */
public class CommentLayout extends LinearLayout {
    private EditText inputEt;
    private CommentModel reply;
    private OnClickSendListener sendListener;

    public interface OnClickSendListener {
        void onClickSend(String content, @Nullable CommentModel reply);
    }

    public CommentLayout(Context context) {
        this(context, null);
    }

    public CommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_comment_input, this, true);
        inputEt = (EditText) findViewById(R.id.comment_input_et);
        findViewById(R.id.comment_send_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sendListener != null) {
                    // The text is passed as typed and may be empty. The reply is null when the
                    // text comments on the feed.
                    sendListener.onClickSend(inputEt.getText().toString(), reply);
                }
                // Clearing runs even when no listener is set, so every send empties the field and
                // drops the reply target.
                inputEt.setText("");
                clearReply();
            }
        });
    }

    public void setReply(CommentModel reply) {
        this.reply = reply;
        // reply must be non-null here, because its userName is read for the hint.
        inputEt.setHint(getResources().getString(R.string.str_reply) + " " + reply.userName);
    }

    public void clearReply() {
        reply = null;
        inputEt.setHint(R.string.comment_hint);
    }

    public EditText getFocusView() {
        return inputEt;
    }

    public void showCommentInput() {
        // Makes the bar visible and focuses its field. Nothing here calls the input method
        // manager.
        setVisibility(VISIBLE);
        onShow();
    }

    /**
     * Puts the cursor into the text field.
     */
    public void onShow() {
        inputEt.requestFocus();
    }

    public void setOnClickSendListener(OnClickSendListener sendListener) {
        this.sendListener = sendListener;
    }
}
