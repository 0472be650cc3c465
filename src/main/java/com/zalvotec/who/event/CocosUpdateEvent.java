/*
 * Event announcing a game upgrade, holding the Game it concerns, which is set once through the
 * constructor.
 */
package com.zalvotec.who.event;

import com.zalvotec.model.Game;

/**
 * 游戏升级 事件提醒
 */
public class CocosUpdateEvent {
    /**
     * 当前的Game信息
     */
    private Game game;

    public CocosUpdateEvent(Game game){
        this.game = game;
    }

    public Game getGame() {
        return game;
    }
}
