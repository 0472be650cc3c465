/*
 * Shows a title-less dialog with one inflated button per action, in list order, followed by a
 * cancel button. The action list is stored as given and read only in onCreate, so the buttons
 * match the list as it is when the dialog is first created. Tapping an action button dismisses the
 * dialog before the listener hears of it. Cancel only dismisses.
 */
package com.zalvotec.who.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvotec.who.R;

import java.util.List;

/**
 * A list of actions, one button each, and a cancel button. Tapping an action closes the dialog
 * and hands that action to the listener.
 */
public class SimpleActionDialog extends Dialog {

    public interface OnActionClickListener {
        void onActionClick(DialogAction action);
    }

    /**
     * One action: its id, its button text and the extras the listener needs to carry it out.
     */
    public static class DialogAction {
        /**
         * actionId lets one listener tell the buttons apart; the dialog itself never reads it.
         */
        private int actionId;
        private String text;
        /**
         * The extras travel with the action to the listener; the dialog never touches them.
         */
        private Bundle extras;

        public int getActionId() {
            return actionId;
        }

        public void setActionId(int actionId) {
            this.actionId = actionId;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Bundle getExtras() {
            return extras;
        }

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }
    }

    private final List<DialogAction> actions;
    /**
     * This may stay null; taps on actions then only close the dialog.
     */
    private OnActionClickListener actionClickListener;

    public SimpleActionDialog(Context context, List<DialogAction> actions) {
        super(context);
        this.actions = actions;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        actionClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple_action);
        LinearLayout actionList = (LinearLayout) findViewById(R.id.action_list);
        // The loop variable is final, so each click handler keeps its own action.
        for (final DialogAction action : actions) {
            TextView button = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_simple_action, actionList, false);
            button.setText(action.text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (actionClickListener != null) {
                        actionClickListener.onActionClick(action);
                    }
                }
            });
            actionList.addView(button);
        }
        findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
