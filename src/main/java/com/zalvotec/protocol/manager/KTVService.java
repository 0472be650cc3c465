/*
 * Started service that plays one audio file, named by the musicPath extra, through a single reused
 * MediaPlayer and pauses it while the phone rings. A MusicEvent of type 0 from EventBus releases
 * the player and stops the service. onError drops a failed player, so the next start creates a new
 * one.
 */
package com.zalvotec.protocol.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalvotec.who.R;
import com.zalvotec.who.event.MusicEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class KTVService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private static final String TAG = KTVService.class.getSimpleName();
	private MediaPlayer mediaPlayer;
	//电话管理器
	private TelephonyManager telephonyManager;
	//是否是电话引起的暂停
	private boolean pausedByCall;

	@Override
	public void onCreate() {
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Guarded because onStartCommand runs on every start, while the service must be registered
		// only once.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}

		if (intent != null) {
			String musicPath = intent.getStringExtra("musicPath");
			if (!TextUtils.isEmpty(musicPath)) {
				try {
					Log.d(TAG, "onStartCommand");
					// reset returns a reused player to its idle state so a new data source can be
					// set. Preparation is asynchronous, and playback begins in onPrepared.
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setDataSource(musicPath);
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnErrorListener(this);
					mediaPlayer.prepareAsync();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Ringing pauses playback, and idle resumes it only when ringing caused the pause.
				// An answered call changes nothing here, so playback resumes once the call ends
				// and the state returns to idle.
				telephonyManager.listen(new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						switch (state) {
							case TelephonyManager.CALL_STATE_IDLE://挂断未接通
								if (pausedByCall) {
									resumePlayback();
									pausedByCall = false;
								}
								break;
							case TelephonyManager.CALL_STATE_RINGING://响铃
								pausePlayback();
								pausedByCall = true;
								break;
						}
						super.onCallStateChanged(state, incomingNumber);
					}
				}, PhoneStateListener.LISTEN_CALL_STATE);

			}

		}

		// START_STICKY asks the system to restart the service after it is killed; a restart with a
		// null intent skips playback because of the check above.
		return START_STICKY;
	}


	/**
	 * Called when MediaPlayer is ready
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		Toast.makeText(this, this.getResources().getString(R.string.str_tip_control_volume), Toast.LENGTH_SHORT).show();
		player.start();
	}

	/**
	 * Called when media error happened.
	 * */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		try{
			player.release();
		}catch (Exception e){
			e.printStackTrace();
		}
		// Clears the field only when the failed player is the current one, so the next
		// onStartCommand builds a fresh player. Returning false marks the error as not handled.
		if (player == mediaPlayer) {
			mediaPlayer = null;
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The MainThread suffix makes EventBus deliver this event on the main thread.
	 */
	public void onEventMainThread(MusicEvent event){
		if(event.getType() == 0){
			releasePlayer();
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void releasePlayer(){
		if(mediaPlayer != null){
			// Ensure no memory leak by releasing resources
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	private void pausePlayback() {
		if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}

	}

	private void resumePlayback() {
		if (mediaPlayer!=null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}
}
