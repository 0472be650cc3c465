package com.zalvotec.who.event;

/**
 * Posted when a send panel has shown its input bar, so the screen can hand it the room's settings.
 */
public class InputPanelEvent {
}
