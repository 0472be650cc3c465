package com.zalvotec.who.event;

/**
 * Asks the play tab to load its game list, coins and score again.
 */
public class GameRefreshEvent {
}
