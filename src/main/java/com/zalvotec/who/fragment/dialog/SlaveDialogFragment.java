/*
 * Shows an input dialog with a title, a text field that takes focus with the soft keyboard up, an
 * OK button and, for TYPE_RANDOM_TASK, a button that fills the field with a task fetched from the
 * server. The type, title, uid and position come from the bundle CommonBuilder prepares and are
 * read once in build. Pressing OK hands every registered click listener a bundle with the type,
 * uid, typed text and position, so the caller decides what to do with the input.
 */
package com.zalvotec.who.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.RecommendTaskRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.who.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class SlaveDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "SlaveDialogFragment";
    private int dialogType;
    private String slaveUid;
    private EditText inputEditText;
    /**
     * Passed through unchanged in the OK bundle.
     */
    private int position;

    /**
     * TYPE_RANDOM_TASK shows the random-task button; any other value, including TYPE_NORMAL, hides
     * it.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_RANDOM_TASK = 2;

    public static CommonBuilder newBuilder(Context context, FragmentManager fm) {
        return new CommonBuilder(context, fm, SlaveDialogFragment.class);
    }
    /*
  * 这里处理了弹窗中带有title显示与点击动作
  *
  */
    @Override
    protected Builder build(Builder par) {
        View view = par.getLayoutInflater().inflate(R.layout.dialog_slave, null);
        dialogType = getArguments().getInt(CommonBuilder.KEY_TYPE);
        slaveUid = getArguments().getString(CommonBuilder.KEY_SLAVE_UID);
        position = getArguments().getInt(CommonBuilder.KEY_POSITION);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(getArguments().getString(CommonBuilder.KEY_TITLE));
        inputEditText = (EditText) view.findViewById(R.id.dialog_input);
        inputEditText.requestFocus();
        // Asks for the soft keyboard to be visible for the focused input when the dialog window
        // shows.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView ok = (TextView) view.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(this);
        ImageView randomTask = (ImageView) view.findViewById(R.id.random_task);
        if (dialogType == TYPE_RANDOM_TASK) {
            randomTask.setVisibility(View.VISIBLE);
        } else {
            randomTask.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden, but a GONE view receives no
        // clicks.
        randomTask.setOnClickListener(this);
        par.setView(view);
        return par;
    }

    /**
     * Posts a RecommendTaskRequest wrapped in a PublicRequest. On success the returned text
     * replaces whatever the user typed; a network failure lands in the empty onFailed and leaves
     * the field unchanged.
     */
    private void requestRandomTask() {
        InternetClient client = InternetClient.getInstance(getActivity());
        RecommendTaskRequest request = new RecommendTaskRequest();
        PublicRequest randomTaskRequest = new PublicRequest(request);
        client.postRequest(randomTaskRequest, new InternetClient.NetworkCallback<String>() {

            @Override
            public void onSuccess(RequestBase requestBase, String data) {
                handleResponse(requestBase, data);
            }

            public void handleResponse(RequestBase<String> request, String data) {
                // Only an error code of 0 from Tool.handleErrorResponse continues. The JSON must
                // then hold both answer and desc; otherwise the JSONException is printed and the
                // field is left alone.
                int errcode = Tool.handleErrorResponse(data);
                if (errcode == 0) {
                    try {
                        JSONObject json = new JSONObject(data);
                        final String answer = json.getString("answer");
                        final String desc = json.getString("desc");
                        // Skips the update if the activity is gone by the time the response
                        // arrives. setText is posted with runOnUiThread because views may only be
                        // changed on the main thread.
                        if ("success".equals(answer) && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    inputEditText.setText(desc);
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The button handling sits inside the listener loop, so with no listeners registered
        // neither button does anything. With several listeners, the random-task request is sent
        // once per listener.
        Iterator<IDialogViewClickListener> listeners = getViewClickListeners().iterator();
        while (listeners.hasNext()) {
            IDialogViewClickListener listener = listeners.next();
            if (v.getId() == R.id.dialog_ok) {
                Bundle args = new Bundle();
                args.putInt(CommonBuilder.KEY_TYPE, dialogType);
                args.putString(CommonBuilder.KEY_SLAVE_UID, slaveUid);
                // The typed text goes under the plain key "input", which has no KEY_ constant.
                args.putString("input", inputEditText.getText().toString());
                args.putInt(CommonBuilder.KEY_POSITION, position);
                listener.onDialogViewClick(v, args);
            } else if (v.getId() == R.id.random_task) {
                requestRandomTask();
            }
        }
    }
    /*
   * 常规弹窗的样式
   *
   */
    public static class CommonBuilder extends BaseDialogBuilder<CommonBuilder> {
        /**
         * Bundle keys shared by prepareArguments, build and onClick: build reads all four, and
         * onClick writes type, uid and position back out for listeners.
         */
        public static final String KEY_TYPE = "type";
        public static final String KEY_TITLE = "title";
        public static final String KEY_SLAVE_UID = "slave_uid";
        public static final String KEY_POSITION = "position";

        /**
         * Unset fields go into the bundle as 0 or null; a type of 0 hides the random-task button.
         */
        private int type;
        private String title;
        private String slaveUid;
        private int position;

        public CommonBuilder(Context context, FragmentManager fm, Class needBuildClass) {
            super(context, fm, needBuildClass);
        }

        protected CommonBuilder thisBuilder() {
            return this;
        }

        public CommonBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public CommonBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public CommonBuilder withSlaveUid(String slaveUid) {
            this.slaveUid = slaveUid;
            return this;
        }

        public CommonBuilder withPosition(int position) {
            this.position = position;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            // Only these four values are stored, and the dialog reads nothing else from its
            // arguments.
            Bundle argument = new Bundle();
            argument.putInt(KEY_TYPE, type);
            argument.putString(KEY_TITLE, title);
            argument.putString(KEY_SLAVE_UID, slaveUid);
            argument.putInt(KEY_POSITION, position);
            return argument;
        }

        @Override
        protected CommonBuilder self() {
            return thisBuilder();
        }
    }
}
