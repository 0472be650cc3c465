/*
 * Shows one tips dialog at a time through a single shared instance: each show method first
 * dismisses the current dialog, then builds a new CustomDialog, sets its message and shows it. The
 * setters act on the current dialog and do nothing when there is none. A nonzero duration makes
 * the dialog close itself after that many milliseconds.
 */
package com.zalvotec.common.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.who.R;

import java.util.Timer;
import java.util.TimerTask;

public class TipsDialog {

	private static TipsDialog instance = new TipsDialog();
	
	public static final int DEFAULT_DURATION = 10000;
	
	public static TipsDialog getInstance(){
		if(instance == null){
			instance = new TipsDialog();
		}
		return instance;
	}
	
	private TipsDialog(){};
	
	private CustomDialog dialog;
	
	public void dismiss(){
		// The field is cleared only while the dialog is showing; a dialog that closed by itself
		// stays referenced until the next show.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public void setMessageRes(int resId){
		if(dialog != null){
			dialog.setMessageRes(resId);
		}
	}
	
	public void setMessage(String resId){
		if(dialog != null){
			dialog.setMessage(resId);
		}
	}
	
	public void show(Context activity, String msg) {
		dismiss();
		dialog = new CustomDialog(activity);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public void showWithDuration(final Context activity, String msg, long durationMs) {
		dismiss();
		dialog = new CustomDialog(activity);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		// A duration of 0 means no automatic close, because onStart schedules a timer only for
		// nonzero values.
		dialog.setDuration(durationMs);
		dialog.show();
	}
	
	public void showWithCancelable(final Context activity, String msg, boolean cancelable) {
		dismiss();
		dialog = new CustomDialog(activity);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		// Overrides the non-cancelable default set in the constructor.
		dialog.setCancelable(cancelable);
		dialog.show();
	}
	

	class CustomDialog extends Dialog implements View.OnClickListener {

		private long durationMs = 0;
		private Timer timer = null;
		
		CustomDialog(Context context) {
			super(context, R.style.tips_dialog);

			getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			View contentView = LayoutInflater.from(context)
					.inflate(R.layout.tips_layout, null);
			setContentView(contentView);

			setCanceledOnTouchOutside(false);
			setCancelable(false);
		}

		void setMessageRes(int resId) {
			
		}

		void setMessage(String message) {
			TextView mTextView = (TextView) findViewById(R.id.tips);
			if (!TextUtils.isEmpty(message)) {
				mTextView.setText(message);
			} else {
				// Empty or null text hides the view instead of leaving a blank line.
				mTextView.setVisibility(View.GONE);
			}
		}
		

		void setDuration(long durationMs){
			this.durationMs = durationMs;
		}
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				
			default:
				break;
			}
		}
		
		@Override
		public void onStart() {
			super.onStart();
			if(durationMs != 0){
				// The timer fires on a background thread, so the task only sends a message and the
				// handler does the dismiss on its own thread.
				timer = new Timer();
				TimerTask task = new TimerTask() {
					
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						handler.sendMessage(msg);
					}
				};
				timer.schedule(task, durationMs);
			}
		}
		
		@Override
		public void onStop() {
			super.onStop();
			if(timer!=null){
				// Cancelling here drops a pending automatic close when the dialog is closed early.
				timer.cancel();
				timer = null;
			}
		}
		
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				// Resolves to this dialog's own Dialog.dismiss, not TipsDialog.dismiss, so the
				// outer dialog field is left set.
				dismiss();
			};
		};

	}
}
