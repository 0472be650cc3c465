// Plain stand-in for the Cocos game engine's screen (the engine is not rebuilt): it shows the
// game's name and room, marks the game as running while it is open, and goes back to the caller
// (or leaves the room) when the player ends the game.
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beldavia.bean.RoomGameConfig;
import com.google.gson.Gson;
import com.zalvotec.who.R;
import com.zalvotec.who.event.QuitRoomEvent;

import de.greenrobot.event.EventBus;

public class CocosGameActivity extends AppCompatActivity {

    /**
     * True while a game is open, so that the screens the player comes back to return to it.
     */
    public static boolean gameStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cocos_game);
        gameStarted = true;
        String gameName = getIntent().getStringExtra("gameName");
        if (TextUtils.isEmpty(gameName) && getIntent().hasExtra("rgConfig")) {
            gameName = new Gson().fromJson(getIntent().getStringExtra("rgConfig"), RoomGameConfig.class).getGameName();
        }
        ((TextView) findViewById(R.id.game_name)).setText(gameName);
        ((TextView) findViewById(R.id.game_room)).setText(getIntent().getStringExtra("roomId"));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_quit_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new QuitRoomEvent());
                finish();
            }
        });
    }

    @Override
    public void finish() {
        gameStarted = false;
        super.finish();
    }
}
