package com.zalvotec.config;

import com.zalvotec.model.Game;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app learnt from the server while it runs.
 */
public class AppRuntime {
    /**
     * The name of each game type of the last game list.
     */
    public static final Map<String, String> gameNames = new HashMap<>();

    public static void updateGameNames(List<Game> games) {
        for (Game game : games) {
            if (game.gameName != null) {
                gameNames.put(game.gameType, game.gameName);
            }
        }
    }
}
