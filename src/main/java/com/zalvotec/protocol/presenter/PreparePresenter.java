package com.zalvotec.protocol.presenter;

import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldavia.bean.RoomBody;
import com.beldavia.bean.RoomSeat;
import com.beldavia.bean.RoomUser;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.fragment.BasePrepareFragment;

import java.util.List;

/**
 * Keeps a game room's seat screen in step with the room's messages: the seats and watchers of
 * each "roominfo", and the countdown before the game starts.
 */
public class PreparePresenter {

    private BasePrepareFragment view;
    private RecyclerView.Adapter seatAdapter;
    private TextView countDownView;
    private CountDownTimer countDownTimer;

    public PreparePresenter(BasePrepareFragment view, RecyclerView.Adapter seatAdapter, TextView countDownView) {
        this.view = view;
        this.seatAdapter = seatAdapter;
        this.countDownView = countDownView;
    }

    /**
     * Puts the body's seats and watchers into the lists the screen shows. The user's own watcher
     * seat shows their avatar while they watch, and stays free to take while they are seated,
     * except while the countdown runs.
     */
    public void updateRoomInfo(RoomBody body, List<RoomSeat> seats, List<RoomUser> observers) {
        if (body == null) {
            return;
        }
        seats.clear();
        if (body.seats != null) {
            seats.addAll(body.seats);
        }
        seatAdapter.notifyDataSetChanged();

        observers.clear();
        if (body.observers != null) {
            observers.addAll(body.observers);
        }
        view.refreshObservers();
        view.setObserverNum(Math.max(body.observerNum, observers.size()));

        RoomUser me = null;
        for (RoomUser observer : observers) {
            if (observer != null && SettingManager.getInstance().getUid().equals(observer.uid)) {
                me = observer;
            }
        }
        view.updateMineAvatar(me, me != null);
        if (me == null && countDownTimer == null) {
            view.showObserverSeat();
        }
    }

    /**
     * Counts the seconds down to the game; nobody can change seats meanwhile.
     */
    public void startCountDown(int seconds) {
        stopCountDown();
        view.showObserverSeatDisabled();
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showCountDown((int) Math.ceil(millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                showCountDown(0);
            }
        };
        countDownTimer.start();
    }

    public void showCountDown(int seconds) {
        countDownView.setVisibility(View.VISIBLE);
        countDownView.setText(String.valueOf(seconds));
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            view.showObserverSeat();
        }
        countDownView.setVisibility(View.GONE);
    }

    public void release() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        view = null;
    }
}
