package com.zalvotec.who.container;

/**
 * The game-room screen, as its RoomContainer calls it back.
 */
public interface RoomContainerListener {
    /**
     * Goes back into the game if one is running.
     */
    void returnToCocosGame();

    /**
     * The chat list changed: show it from its last message.
     */
    void scrollChatToBottom();
}
