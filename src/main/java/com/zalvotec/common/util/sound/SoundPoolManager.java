package com.zalvotec.common.util.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.zalvotec.who.R;

/**
 * The short sounds of the game rooms: the liar's dice shake (load), its shouts, opens and result
 * (loadWithProgress), and draw and guess's right, wrong and game over (loadSounds). A sound plays
 * only after it is loaded.
 */
public class SoundPoolManager {
    private Context context;
    private SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    private int shake;
    private int shoutMale;
    private int shoutFemale;
    private int openMale;
    private int openFemale;
    private int roundStart;
    private int roundEnd;
    private int right;
    private int wrong;
    private int gameOver;

    public SoundPoolManager(Context context) {
        this.context = context;
    }

    public void load() {
        shake = soundPool.load(context, R.raw.liar_shake, 1);
    }

    /**
     * Loads the result sounds and tells the handler the loaded percentage as the message's what.
     */
    public void loadWithProgress(Handler handler) {
        int[] resources = {R.raw.liar_shout_male, R.raw.liar_shout_female, R.raw.liar_open_male,
                R.raw.liar_open_female, R.raw.liar_round_start, R.raw.liar_round_end};
        int[] ids = new int[resources.length];
        for (int i = 0; i < resources.length; i++) {
            ids[i] = soundPool.load(context, resources[i], 1);
            handler.sendEmptyMessage((i + 1) * 100 / resources.length);
        }
        shoutMale = ids[0];
        shoutFemale = ids[1];
        openMale = ids[2];
        openFemale = ids[3];
        roundStart = ids[4];
        roundEnd = ids[5];
    }

    public void loadSounds() {
        right = soundPool.load(context, R.raw.paint_right, 1);
        wrong = soundPool.load(context, R.raw.paint_wrong, 1);
        gameOver = soundPool.load(context, R.raw.paint_game_over, 1);
    }

    public void playShake() {
        play(shake);
    }

    /**
     * The bid's voice: the same sound for every count and face, by the speaker's gender.
     */
    public void playShout(int count, int dice, boolean isMale) {
        play(isMale ? shoutMale : shoutFemale);
    }

    public void playOpen(boolean isMale) {
        play(isMale ? openMale : openFemale);
    }

    public void playRoundStart() {
        play(roundStart);
    }

    public void playRoundEnd() {
        play(roundEnd);
    }

    public void playRight() {
        play(right);
    }

    public void playWrong() {
        play(wrong);
    }

    public void playGameOver() {
        play(gameOver);
    }

    public void release() {
        soundPool.release();
    }

    private void play(int soundId) {
        if (soundId != 0) {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}
