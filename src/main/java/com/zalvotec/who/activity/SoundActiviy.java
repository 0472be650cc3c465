/*
 * Full-screen voice recorder: onCreate starts AMR recording, and a MyTimer thread polls the
 * amplitude level every 100 ms and shows the matching mic image on the UI thread. A tap on
 * root_layout stops recording and posts a SoundAMREvent with the file path and fromId through
 * EventBus, then closes the screen. The back key is swallowed, so that tap is the only way out
 * from the screen itself. The running flag is shared between the threads, and onDestroy uses it to
 * stop a recording that was never finished.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvotec.common.util.sound.AMRSoundUtils;
import com.zalvotec.who.R;
import com.zalvotec.who.event.SoundAMREvent;

import de.greenrobot.event.EventBus;

/**
 * @class 全界面录音;
 */
public class SoundActiviy extends BaseActivity {

    /**
     * Only changed inside runOnUiThread, since the poll loop runs on another thread.
     */
    private ImageView micView;
    private MyTimer timer;
    /**
     * Copied unchanged into the posted event.
     */
    private String fromId;

    public static final String FROM_ID_KEY = "from_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sound_activiy);
        micView = (ImageView) findViewById(R.id.iv);
        fromId = getIntent().getStringExtra(FROM_ID_KEY);
        // Connects the root_layout tap to finishRecording.
        ButterKnife.inject(this);
        AMRSoundUtils.getInstance().startRecord();
        // Polls the level on its own thread until finishRecording sets running to false.
        timer = new MyTimer();
        new Thread(timer).start();
    }

    @Override
    protected void onDestroy() {
        // If running is still true, finishRecording never ran, so the recorder is stopped here and
        // no event is posted.
        if (timer != null && timer.running) {
            timer.running = false;
            AMRSoundUtils.getInstance().stopRecord();
        }
        super.onDestroy();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key stops it from closing the screen while recording.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击结束录音并发送录音事件;
     */
    @OnClick(R.id.root_layout)
    public void finishRecording(){
        // stopRecord returns the path of the recorded file, which becomes the event's soundPath.
        String soundPath = AMRSoundUtils.getInstance().stopRecord();
        SoundAMREvent event = new SoundAMREvent();
        event.soundPath = soundPath;
        event.fromId = fromId;
        // Ends the poll loop; the thread leaves after at most one more 100 ms sleep.
        timer.running = false;
        EventBus.getDefault().post(event);//发事件;
        finish();
    }

    /**
     * Loops while running is true, reading the amplitude level off the main thread.
     */
    class MyTimer implements Runnable{
        public boolean running = true;
        @Override
        public void run() {
            while (running) {
                final int level = AMRSoundUtils.getInstance().getAmplitudeLevel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Levels 0 to 7 map to mic0 to mic7; for example, level 3 shows mic3. Any
                        // other value leaves the current image in place.
                        switch (level) {
                            case 0:
                                micView.setImageResource(R.drawable.mic0);
                                break;
                            case 1:
                                micView.setImageResource(R.drawable.mic1);
                                break;
                            case 2:
                                micView.setImageResource(R.drawable.mic2);
                                break;
                            case 3:
                                micView.setImageResource(R.drawable.mic3);
                                break;
                            case 4:
                                micView.setImageResource(R.drawable.mic4);
                                break;
                            case 5:
                                micView.setImageResource(R.drawable.mic5);
                                break;
                            case 6:
                                micView.setImageResource(R.drawable.mic6);
                                break;
                            case 7:
                                micView.setImageResource(R.drawable.mic7);
                                break;

                        }
                    }
                });
                try {
                    // A 100 ms pause gives about ten level updates per second.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps going while running is true.
                    e.printStackTrace();
                }
            }
        }

    }

}
